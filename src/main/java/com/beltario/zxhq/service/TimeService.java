/*
 * Keeps an app clock seeded from a server time string and advanced by a Timer, and callers read it
 * through the static currentTimeMillis. startService passes the string as an Intent extra. When
 * parsing yields a new non-zero time, start replaces any running task with one that adds 1000 ms
 * each second. With no timer running, reads fall back to the device clock.
 */
package com.beltario.zxhq.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valravex.library.jlog.JLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**服务器时间同步服务，每秒递增一次
 */

public class TimeService extends Service {
    /**
     * Shared across all callers through static accessors; the timer thread writes it and other
     * threads read it, so both are volatile.
     */
    private static volatile long currentTime;
    private static volatile boolean isRunning;
    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * The pattern has no zone, so the string is read in the device's default time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public TimeService() {

    }

    public static void startService(Context activity, String SystemTime) {
        if (activity != null) {
            Intent intent = new Intent(activity, TimeService.class);
            intent.putExtra("SystemTime", SystemTime);
            activity.startService(intent);
        }
    }

    /**获取同步的api时间
     *
     * @return
     */
    public static long currentTimeMillis(){
        // While stopped, each read overwrites currentTime with the device clock, which also covers
        // reads before any sync.
        if (!isRunning || currentTime == 0){
            currentTime = System.currentTimeMillis();
        }
        return currentTime;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays 0 when the extra is missing or parsing throws, which skips the restart below.
        long time = 0l;
        if (intent != null && intent.getExtras() != null){
            try {
                String SystemTime = intent.getStringExtra("SystemTime");
                JLog.v("TimeService", "SystemTime=" + SystemTime);
                time = dateFormat.parse(SystemTime).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A time equal to the current value keeps the running timer instead of restarting it.
        if (time != 0 && currentTime != time){
            currentTime = time;
            start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void cancel(){
        if (mTimer != null){
            mTimer.cancel();
        }
        if (mTimerTask != null){
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
        isRunning = false;
    }

    /**
     * Cancels the old timer first, so only one task adds to currentTime.
     */
    private void start(){
        if (mTimer != null){
            mTimer.cancel();
        }
        if (mTimerTask != null){
            mTimerTask.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                currentTime += 1000;
            }
        };
        mTimer.schedule(mTimerTask, 1000, 1000);
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        // Stops the timer and clears isRunning, so reads return to the device clock.
        cancel();
        super.onDestroy();
    }
}
