package com.beltario.zxhq.http;

import android.os.Handler;
import android.os.Looper;

import com.beltario.zxhq.BuildConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's requests through OkHttp: POSTs to paths under BuildConfig.BASE_URL (JSON, form
 * or empty body) and GETs to absolute URLs. Every request carries the login token as the
 * Agent-AppAuth header; the callback runs on the main thread, and not at all once the call is
 * cancelled.
 */
public class HttpUtils {
    /** Login token sent as Agent-AppAuth with every request; null sends no header. */
    public static String header;

    /**
     * Used for doPost's JSON bodies; the charset in the type makes OkHttp encode the string as
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bound to the main looper, so deliver runs callbacks on the UI thread whatever thread OkHttp
     * finishes on.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Both methods are called on the main thread; id is always 0.
     */
    public interface IStringCallback {
        void onResponse(String response, int id);

        void onError(Call call, Exception e, int id);
    }

    /** Posts a JSON body to a path under the API base. */
    public static void doPost(Object tag, String path, String json, IStringCallback callback) {
        send(tag, new Request.Builder().url(BuildConfig.BASE_URL + path)
                .post(RequestBody.create(JSON, json)), callback);
    }

    /** Posts the map as form fields to a path under the API base. */
    public static void doPost(Object tag, String path, Map<String, String> params, IStringCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        send(tag, new Request.Builder().url(BuildConfig.BASE_URL + path).post(form.build()), callback);
    }

    /** Posts an empty body to a path under the API base. */
    public static void doPost(Object tag, String path, IStringCallback callback) {
        send(tag, new Request.Builder().url(BuildConfig.BASE_URL + path)
                .post(RequestBody.create(null, new byte[0])), callback);
    }

    /** GETs an absolute URL (query already in it). */
    public static void doWXGet(String url, IStringCallback callback) {
        send(null, new Request.Builder().url(url).get(), callback);
    }

    /**
     * The header is read when the request is built, so a token set later does not change calls
     * already queued.
     */
    private static void send(Object tag, Request.Builder builder, final IStringCallback callback) {
        if (header != null) {
            builder.header("Agent-AppAuth", header);
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, null, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full before the status check; on a non-2xx reply it is
                    // dropped and only code and message reach onError.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(call, body, null, callback);
                    } else {
                        // e.g. "HTTP 404 Not Found".
                        deliver(call, null, new IOException("HTTP " + response.code() + " " + response.message()), callback);
                    }
                } catch (IOException e) {
                    deliver(call, null, e, callback);
                } finally {
                    // Closes the response on every path, including a failed body read.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final Call call, final String body, final Exception e, final IStringCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread just before the callback, so a cancel after the reply
                // arrived still suppresses it.
                if (call.isCanceled()) {
                    return;
                }
                if (e == null) {
                    callback.onResponse(body, 0);
                } else {
                    callback.onError(call, e, 0);
                }
            }
        });
    }
}
