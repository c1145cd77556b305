package com.valravex.library.tkrefreshlayout.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valravex.library.tkrefreshlayout.IHeaderView;

/**
 * Refresh header: a hint that follows the pull ("下拉刷新" / "释放刷新") and a spinner with the
 * refreshing text while refreshing.
 */
public class SinaRefreshView extends LinearLayout implements IHeaderView {

    private final ProgressBar mProgress;
    private final TextView mText;
    private String mRefreshingStr = "正在刷新...";

    public SinaRefreshView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        addView(mProgress);
        mText = new TextView(context);
        mText.setTextColor(Color.parseColor("#777777"));
        mText.setTextSize(14);
        mText.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(mText);
    }

    public void setRefreshingStr(String refreshingStr) {
        mRefreshingStr = refreshingStr;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction) {
        mProgress.setVisibility(GONE);
        mText.setText(fraction < 1f ? "下拉刷新" : "释放刷新");
    }

    @Override
    public void startAnim() {
        mProgress.setVisibility(VISIBLE);
        mText.setText(mRefreshingStr);
    }

    @Override
    public void onFinish() {
        mProgress.setVisibility(GONE);
        mText.setText("下拉刷新");
    }
}
