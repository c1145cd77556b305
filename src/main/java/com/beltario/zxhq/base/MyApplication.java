/*
 * Application entry that stores itself in a static field at startup, installs the crash handler,
 * and configures JLog with debug output and file writing off and a log directory named from the
 * app_name string.
 */
package com.beltario.zxhq.base;

import android.support.multidex.MultiDexApplication;

import com.beltario.zxhq.R;
import com.beltario.zxhq.utils.CrashHandler;
import com.valravex.library.jlog.JLog;
import com.valravex.library.jlog.constant.ZoneOffset;

import java.text.DecimalFormat;
import java.util.Map;

public class MyApplication extends MultiDexApplication {
    private static MyApplication application;
    public static Map<String, Long> TimeMap;
    /**
     * Formats numbers to two decimals, so 3 becomes "3.00" and 2.5 becomes "2.50".
     */
    public static DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
    public boolean isUpdate=true;
    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static synchronized MyApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Registered before JLog is configured, so it is in place for the rest of startup.
        CrashHandler.getInstance().init(this);
        JLog.init(this)
                .setDebug(false)
                .writeToFile(false)
                .setLogDir(getString(R.string.app_name))
                // 东8区时间
                .setZoneOffset(ZoneOffset.P0800);
    }

}
