/*
 * Runs a once-a-second countdown on a background thread and shows it on a text view, which stays
 * disabled while it counts. onPreExecute disables the view, doInBackground publishes each second
 * from the starting count down to zero, onProgressUpdate writes it in the show colour, and
 * onPostExecute re-enables the view with a string resource in the default colour.
 */
package com.valravex.library.util;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.TextView;

import com.valravex.library.R;

/**
 * <p><b>Classname</b> VerificationCountdown
 * <p><b>Description</b> 验证码倒计时 控件
 */

public class VerificationCountdown extends AsyncTask<Integer, Integer, String> {

    private TextView mSendVerification;
    private Context mContext;
    private int mCountdown = 0;
    /**
     * Both colours stay white unless the five-argument constructor sets them.
     */
    private int showColor = R.color.white;
    private int defaultColor = R.color.white;

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param v          展示控件
     * @param countdown  倒计时时长
     */
    public VerificationCountdown(Context context, Button v, int countdown) {
        this.mSendVerification = v;
        this.mContext = context;
        this.mCountdown = countdown;
    }

    public VerificationCountdown(Context context, TextView v, int countdown, int defaultColor, int showColor) {
        this.mSendVerification = v;
        this.mContext = context;
        this.mCountdown = countdown;
        this.defaultColor = defaultColor;
        this.showColor = showColor;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mSendVerification.setEnabled(false);
    }

    @Override
    protected String doInBackground(Integer... integers) {
        int countTime = mCountdown;
        // Counts inclusively, so a countdown of 3 shows 3s, 2s, 1s and 0s and takes about four
        // seconds, while a negative countdown publishes nothing.
        while (countTime >= 0) {
            publishProgress(countTime);
            try {
                // An interrupt (cancel(true)) ends the countdown.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            countTime--;
        }
        // The same resource text is returned whether the loop ran out or broke on an interrupt.
        return mContext.getResources().getString(R.string.toast_get_register_vCode);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mSendVerification.setText(values[0] + "s");
        mSendVerification.setTextColor(ContextCompat.getColor(mContext, showColor));
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        mSendVerification.setEnabled(true);
        mSendVerification.setText(s);
        mSendVerification.setTextColor(ContextCompat.getColor(mContext, defaultColor));
    }
}
