package com.beltario.zxhq.utils;

import android.content.Context;

import com.valravex.library.util.ACache;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Default handler for uncaught exceptions: writes the time and stack trace to files/crash.log,
 * stores that path under the cache key "errorPath" (MainActivity uploads it at the next start),
 * then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps only the application context, so the handler never holds an Activity.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init (a new Application in the same VM) must not chain this handler to itself.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File file = new File(mContext.getFilesDir(), "crash.log");
        // FileWriter without append: each crash replaces the previous log.
        try (Writer writer = new FileWriter(file)) {
            writer.write(Utils.getCurrentTime() + "\n");
            ex.printStackTrace(new PrintWriter(writer));
            writer.flush();
            // The path is stored only after the trace was written; after an IOException no path is
            // stored.
            ACache.get(mContext).put("errorPath", file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without an earlier handler nothing further happens here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
