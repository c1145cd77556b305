package com.beltario.zxhq;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltario.zxhq.http.HttpUtils;
import com.sun.net.httpserver.HttpServer;
import com.valravex.library.util.ACache;
import com.zhy.http.okhttp.OkHttpUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import shopstub.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for runs and tests under Robolectric: starts the stand-in shop server once
 * and points the JVM's proxy at it, runs the main looper while the network answers, and opens the
 * activities the app starts.
 */
public final class Host {
    /**
     * Set on the first call to server() and kept for the whole JVM, so data saved by one test
     * stays on it; tests keep apart by logging in with different phone numbers.
     */
    public static ShopServer server;

    private Host() {
    }

    /** Starts the stand-in server (once per JVM) and routes the app's HTTP through it. */
    public static synchronized ShopServer server() {
        // Only one server per JVM: later calls reuse it even after fresh().
        if (server == null) {
            server = ShopServer.start(0);
        }
        // Set on every call, not just the first: answering() moves proxyPort to its own server,
        // and its close handle calls server() to point it back here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /**
     * Starts a test as a new app process would: the server running, no session in HttpUtils and
     * a new EventBus, so activities left by earlier tests receive nothing, and ButterKnife's click
     * gate open (an earlier test may have ended before it reopened).
     */
    public static ShopServer fresh() {
        // Clears the session so no request carries an earlier test's token.
        HttpUtils.header = null;
        try {
            // Nulling the field makes EventBus.getDefault() build a new bus on its next call, so
            // subscribers registered by earlier tests' activities are dropped.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // ButterKnife shuts this static gate on each click and reopens it from a task posted
            // to the main looper. If a test ends before that task runs, every later click is
            // ignored.
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server();
    }

    /** Logs the phone in on the server and keeps the token as the app's login does; returns it. */
    public static String login(String phone) {
        String token = server().login(phone);
        // Login state goes both to the cache and to HttpUtils.header, so screens that read either
        // one see the session.
        ACache.get(RuntimeEnvironment.getApplication()).put("", token);
        HttpUtils.header = token;
        return token;
    }

    /**
     * Calls the stand-in API straight, as the app would with the session token (test set-up): a
     * JSON string goes as JSON, a map as form fields. The answer must be a success.
     */
    @SuppressWarnings("unchecked")
    public static JSONObject api(String token, String path, Object body) {
        RequestBody content;
        if (body instanceof String) {
            // The string is parsed and written again, so a body that is not a JSON object fails
            // here and not on the server.
            content = RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                    JSON.parseObject((String) body).toJSONString());
        } else {
            // Any body other than a String is cast to a map of strings; another type fails on the
            // cast.
            FormBody.Builder form = new FormBody.Builder();
            ((Map<String, String>) body).forEach(form::add);
            content = form.build();
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + server().port() + "/" + path)
                .header("Agent-AppAuth", token).post(content).build();
        // NO_PROXY, because the http.proxy* properties point at the server itself, or at the
        // answering() server while that is open.
        try (Response response = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build().newCall(request).execute()) {
            JSONObject answer = JSON.parseObject(response.body().string());
            // Success needs both Status true and ResponseCode 0; any other answer fails the test
            // and shows the whole JSON.
            if (!answer.getBooleanValue("Status") || answer.getIntValue("ResponseCode") != 0) {
                throw new AssertionError(answer.toJSONString());
            }
            return answer;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays a shop server that answers one path badly: until the handle is closed, the app's
     * requests whose path ends so get the body, and the rest go on to the stand-in server.
     */
    public static AutoCloseable answering(String path, String body) throws IOException {
        // This client uses the main server as its HTTP proxy, the same route the app's requests
        // take when nothing is intercepted.
        OkHttpClient shop = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server().port()))).build();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // Computed first; for forwarded requests it is replaced by the server's answer.
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            if (!exchange.getRequestURI().getPath().endsWith(path)) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] in = okio.Okio.buffer(okio.Okio.source(exchange.getRequestBody())).readByteArray();
                // A proxied request carries an absolute URI in its request line, so the URI can be
                // sent on unchanged.
                Request.Builder request = new Request.Builder().url(exchange.getRequestURI().toString());
                // Only Agent-AppAuth and Content-Type are copied; any other request header is
                // dropped.
                String token = exchange.getRequestHeaders().getFirst("Agent-AppAuth");
                if (token != null) {
                    request.header("Agent-AppAuth", token);
                }
                // Any method other than POST is sent on as a GET.
                if ("POST".equals(exchange.getRequestMethod())) {
                    request.post(RequestBody.create(type == null ? null : MediaType.parse(type), in));
                }
                try (Response response = shop.newCall(request.build()).execute()) {
                    out = response.body().bytes();
                }
            }
            // Always 200, whatever status the server gave. A length of -1 tells HttpServer there
            // is no body; 0 would mean a chunked body.
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        broken.start();
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        // Otherwise pooled connections to the old proxy could carry the next requests past this
        // server.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        return () -> {
            // Order matters: point the proxy back before evicting, so no new connection goes to
            // the server that is about to stop.
            server();
            OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
            broken.stop(0);
        };
    }

    /**
     * Plays the WeChat app installed: its package signed with the certificate the OpenSDK checks,
     * and the meta-data its manifest declares.
     */
    public static void installWeChat(Bundle metaData) {
        try {
            // The signature is read from the SDK's own field, so it matches whatever the SDK
            // compares the installed package against.
            Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
            weChat.applicationInfo = new ApplicationInfo();
            weChat.applicationInfo.packageName = weChat.packageName;
            weChat.applicationInfo.metaData = metaData;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for the given fake time, letting real network threads answer meanwhile. */
    public static void run(long millis) {
        // Moves in 50 ms steps, so the time is rounded up: run(120) idles 150 ms. Zero or a
        // negative value does nothing.
        for (long t = 0; t < millis; t += 50) {
            // A real 20 ms pause at each step lets OkHttp threads deliver answers, which the fake
            // clock alone would never wait for.
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs the main looper until the condition holds; a condition that throws (a view not there
     * yet) counts as not holding. Fails after 30 s of real time.
     */
    public static void until(Callable<Boolean> condition) {
        // Real time, not looper time: idle() below does not move the fake clock, so tasks posted
        // with a delay will not run while waiting.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Declared inside the loop, so the failure reports only the last attempt's exception,
            // or none if that attempt returned false.
            Exception last = null;
            try {
                // A null result fails on unboxing and, like any other exception, counts as not
                // holding.
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time", last);
            }
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the main screen, goes to the "me" tab, taps the entry and opens what it starts. */
    public static <T extends Activity> T openFromMe(int entry) {
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        run(500);
        // Drains what the main screen starts on its own, so the next started activity after the
        // tap is the entry's.
        while (nextStarted() != null) {
            run(50);
        }
        // Page index 2 is the "me" tab. With no smooth scroll, there is no animation to wait for.
        StartTest.find(main.getWindow().getDecorView(), ViewPager.class).setCurrentItem(2, false);
        run(200);
        main.findViewById(entry).performClick();
        // If the tap starts nothing, nextStarted() is null and open() fails.
        return open(nextStarted());
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name its component explicitly.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Skips the whole subtree of a view that is INVISIBLE or GONE. Only the visibility of the
        // given view and the views below it is checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so blank labels do not shift positions in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; later sleeps then return at once, so run() and until()
            // go on without pausing for real time.
            Thread.currentThread().interrupt();
        }
    }
}
