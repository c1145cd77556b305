/*
 * Covers four background jobs against the stub server that Host.fresh returns. The main screen
 * raises an update prompt 3 s after opening when the server names another version, and a crash
 * file is uploaded, then cleared, by the next main screen. TimeService keeps the server clock, and
 * WeChat receives mini-program share requests. Dialogs and started intents are read back from
 * Robolectric's shadows, and the update test restores SEED_URL's version in a finally block for
 * the other tests.
 */
package com.beltario.zxhq;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.beltario.zxhq.base.MyApplication;
import com.beltario.zxhq.service.TimeService;
import com.beltario.zxhq.utils.PhoneUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.valravex.library.util.ACache;
import com.valravex.library.wechat.WeChatShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import shopstub.ShopServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-23 (update check, crash log upload, server time) and the WeChat mini-program share. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    /**
     * 1.0.1 is the version the app reports as APPVersion, so serving it means no update.
     */
    private static final String SEED_URL = "http://api.mall.example/download/zxhq-1.0.1.apk";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newServerVersionShowsUpdateDialogWhoseButtonStartsTheDownload() {
        ShopServer server = Host.fresh();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = "http://api.mall.example/download/zxhq-1.0.2.apk";
        server.setVersion("1.0.2", url);
        try {
            // Building time is subtracted: if openMain takes 150 ms, 2750 ms more pass, so the
            // check falls at 2900 ms; the next 200 ms crosses 3 s.
            long opened = SystemClock.uptimeMillis();
            openMain();
            Host.run(2900 - (SystemClock.uptimeMillis() - opened));
            assertNull("asked only after 3 s", updateDialog());
            Host.run(200);
            Host.until(() -> updateDialog() != null);
            Dialog dialog = updateDialog();
            dialog.findViewById(R.id.bt_update).performClick();
            assertFalse(dialog.isShowing());
            // The first queued download must carry the served URL and the app_name_update title
            // formatted with the new version.
            DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
            assertEquals(url, shadowOf(request).getUri().toString());
            assertEquals(app.getString(R.string.app_name_update, "1.0.2"), shadowOf(request).getTitle().toString());

            // Same version as the app: a later run asks again but shows nothing.
            server.setVersion("1.0.1", SEED_URL);
            // The flag is set on the shared application before the second screen opens, and 4000
            // ms covers that screen's 3 s delay.
            MyApplication.getApplication().isUpdate = true;
            openMain();
            Host.run(4000);
            assertNull(updateDialog());
        } finally {
            // Runs even when an assertion fails, so later tests still get 1.0.1.
            server.setVersion("1.0.1", SEED_URL);
        }
    }

    @Test
    public void crashIsWrittenToAFileAndUploadedByTheNextMainScreen() throws Exception {
        ShopServer server = Host.fresh();
        // Thrown on its own thread so the uncaught-exception handling records it without ending
        // the test; join waits for that before the cache is read.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("t15 'crash'");
        });
        thread.start();
        thread.join();
        ACache cache = ACache.get(app);
        String path = cache.getAsString("errorPath");
        assertTrue(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8")
                .contains("IllegalStateException: t15 'crash'"));

        openMain();
        // The upload is done once errorPath is emptied; the uploaded text must lack the single
        // quotes that the file still holds.
        Host.until(() -> "".equals(cache.getAsString("errorPath")));
        Map<String, Object> upload = server.lastException();
        assertTrue(String.valueOf(upload.get("ExceptionTxt")).contains("IllegalStateException: t15 crash"));
        assertEquals(PhoneUtil.getPhoneInformation(), upload.get("EqmentType"));
        assertEquals("1.0.1", upload.get("APPVersion"));
    }

    @Test
    public void serverTimeIsSetTicksEachSecondAndStopsWithTheService() throws Exception {
        Host.fresh();
        String now = "2020-05-06 10:00:00";
        long set = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(now).getTime();
        TimeService.startService(app, now);
        // Robolectric only records the started intent, so the service is built from it and given
        // onStartCommand with flags 0 and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class, start).create()
                .startCommand(0, 1);
        assertEquals(set, TimeService.currentTimeMillis());
        long began = System.nanoTime();
        // Reaching set + 2000 must take over 1.9 s of real time and land on a whole second, so the
        // clock moves 1000 ms per tick.
        Host.until(() -> TimeService.currentTimeMillis() >= set + 2000);
        assertTrue("one tick a second", System.nanoTime() - began > 1_900_000_000L);
        assertEquals("whole seconds", 0, (TimeService.currentTimeMillis() - set) % 1000);

        service.destroy();
        assertTrue("back to the device clock", Math.abs(TimeService.currentTimeMillis() - System.currentTimeMillis()) < 1000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps decoded, scaled and recycled as on a device
    public void miniProgramShareHandsTheMessageWithItsCoverToWeChat() throws Exception {
        Host.fresh();
        installWeChat();
        WeChatShareUtil share = new WeChatShareUtil(app, "wx_t15");

        // The local cover comes from a resource. The request must name the id with @app added and
        // use the test type and the timeline scene.
        share.ShareMiniLocal("gh_t15", "奶粉特惠", "限时", "http://m.mall.example/", "pages/goods", R.mipmap.ic_launcher);
        SendMessageToWX.Req local = sentToWeChat();
        WXMiniProgramObject mini = (WXMiniProgramObject) local.message.mediaObject;
        assertEquals("gh_t15@app", mini.userName);
        assertEquals(WXMiniProgramObject.MINIPROGRAM_TYPE_TEST, mini.miniprogramType);
        assertEquals("奶粉特惠", local.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, local.scene);
        assertTrue(local.message.thumbData.length > 0);
        RuntimeEnvironment.setQualifiers("+500dpi"); // the 48 dp icon now decodes to the cover's own 150 x 150
        share.ShareMiniLocal("gh_t15", "奶粉特惠", "限时", "http://m.mall.example/", "pages/goods", R.mipmap.ic_launcher);
        assertTrue(sentToWeChat().message.thumbData.length > 0);

        // The online share must pass these three cover bytes through unchanged and use the release
        // type.
        byte[] cover = {1, 2, 3};
        share.ShareMiniOnline("gh_t15", "纸尿裤", "限时", "http://m.mall.example/", "pages/goods", cover);
        SendMessageToWX.Req online = sentToWeChat();
        assertEquals(WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE, ((WXMiniProgramObject) online.message.mediaObject).miniprogramType);
        assertArrayEquals(cover, online.message.thumbData);
    }

    private static MainActivity openMain() {
        // setup creates, starts and resumes the screen before window focus is reported.
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    /**
     * Returns the first recorded dialog that is still showing and holds the update button, or
     * null.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.bt_update) != null) {
                return d;
            }
        }
        return null;
    }

    /** Plays WeChat installed, declaring the open-SDK level it supports. */
    private void installWeChat() {
        Bundle metaData = new Bundle();
        metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        Host.installWeChat(metaData);
    }

    /** The request the SDK handed to WeChat's entry activity, read back as WeChat would. */
    private SendMessageToWX.Req sentToWeChat() {
        // Each call takes the next started intent, so one call is needed per share, in share
        // order.
        Intent intent = Host.nextStarted();
        assertNotNull("nothing sent to WeChat", intent);
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(intent.getExtras());
        return req;
    }
}
