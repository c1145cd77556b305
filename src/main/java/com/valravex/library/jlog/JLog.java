/*
 * Every level method leads into log, which reads the current Settings once and sends the line to
 * logcat, a file, both or neither. init swaps in a new Settings, so options set on an earlier one
 * stop applying. Before init, the placeholder has no context, so nothing goes to file. Each file
 * line is written by a synchronized method that opens the day's file, appends and closes it.
 */
package com.valravex.library.jlog;

import android.content.Context;
import android.util.Log;

import com.valravex.library.jlog.constant.ZoneOffset;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide logging helper over android.util.Log. Set up once with init(Context) and its Settings
 * chain: debug off sends nothing to logcat, writeToFile appends every line to
 * files/&lt;logDir&gt;/&lt;yyyy-MM-dd&gt;.log stamped in the chosen zone. Calls without a tag use the
 * caller's simple class name.
 */
public final class JLog {

    /**
     * Placeholder until init: debug on, no context.
     */
    private static Settings settings = new Settings(null);

    private JLog() {
    }

    public static Settings init(Context context) {
        settings = new Settings(context.getApplicationContext());
        return settings;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, callerTag(), msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, callerTag(), msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    /** Logs a JSON text indented by 4; text that is not JSON is logged as it is. */
    public static void json(String json) {
        String out = json;
        try {
            // Null becomes empty text, which matches neither bracket, so "null" is logged through
            // String.valueOf.
            String s = json == null ? "" : json.trim();
            if (s.startsWith("{")) {
                out = new JSONObject(s).toString(4);
            } else if (s.startsWith("[")) {
                out = new JSONArray(s).toString(4);
            }
        } catch (Exception ignored) {
            // not JSON: keep the raw text
        }
        log(Log.DEBUG, callerTag(), out);
    }

    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Index 0 is callerTag, 1 the public JLog method and 2 its caller. This holds only when a
        // public method calls callerTag directly, as i, e and json do.
        String name = trace.length > 2 ? trace[2].getClassName() : "JLog";
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        // E.g. com.app.MainActivity$1 becomes MainActivity; a name beginning with '$' is kept
        // whole.
        return inner > 0 ? name.substring(0, inner) : name;
    }

    private static void log(int priority, String tag, String msg) {
        // Read once into a local, so a concurrent init cannot change the settings partway through
        // one line.
        Settings s = settings;
        String text = String.valueOf(msg);
        if (s.debug) {
            Log.println(priority, tag, text);
        }
        if (s.writeToFile && s.context != null) {
            s.write(priority, tag, text);
        }
    }

    /** The options init returns; each setter returns this for chaining. */
    public static final class Settings {
        private final Context context;
        private boolean debug = true;
        private boolean writeToFile;
        private String logDir = "jlog";
        private TimeZone zone = TimeZone.getDefault();

        Settings(Context context) {
            this.context = context;
        }

        public Settings setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Settings writeToFile(boolean writeToFile) {
            this.writeToFile = writeToFile;
            return this;
        }

        public Settings setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Settings setZoneOffset(ZoneOffset offset) {
            this.zone = TimeZone.getTimeZone(offset.getId());
            return this;
        }

        private synchronized void write(int priority, String tag, String msg) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            day.setTimeZone(zone);
            time.setTimeZone(zone);
            // One Date for both stamps, so the file name and the line time always agree.
            Date now = new Date();
            File dir = new File(context.getFilesDir(), logDir);
            // If the folder can't be made, the line is dropped without a warning.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            // Appends to the file named for today in the chosen zone, so a new file starts at that
            // zone's midnight.
            try (FileWriter w = new FileWriter(new File(dir, day.format(now) + ".log"), true)) {
                // Log.VERBOSE is 2 and the levels run in order, so the offset indexes the letters,
                // e.g. ERROR (6) gives 'E'.
                w.write(time.format(now) + " " + "VDIWEA".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + msg + "\n");
            } catch (Exception e) {
                Log.w("JLog", "log file not written", e);
            }
        }
    }
}
