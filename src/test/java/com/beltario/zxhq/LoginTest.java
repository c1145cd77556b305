/*
 * Drives the login screens end to end under Robolectric against the ShopServer stub: phone login
 * with an SMS code, WeChat login that binds a phone on first use, and the failure paths of each.
 * Every test starts with fresh(), which resets the stub through Host.fresh() and gives AsyncTask
 * its own executor. Screens are opened with Host.open, and the screens they start are read back
 * with Host.nextStarted. WeChat is played by installing a fake package, checking the SendAuth
 * request the app hands to it, and sending a SendAuth.Resp back through the SDK's message channel.
 * After a success, the cached token must equal HttpUtils.header.
 */
package com.beltario.zxhq;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.beltario.zxhq.activity.BindPhoneActivity;
import com.beltario.zxhq.activity.LoginActivity;
import com.beltario.zxhq.http.HttpUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valravex.library.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 11 and 12: phone + SMS login, WeChat login and binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void phoneLoginKeepsTokenAndRestartsMainLoggedIn() {
        ShopServer server = fresh();
        MainActivity main = UserPageTest.openMe();
        // While logged out, tapping the user name on the Me page starts LoginActivity, which is
        // picked up as the next started intent.
        UserPageTest.tap(main, R.id.user_name_tv);
        LoginActivity login = Host.open(Host.nextStarted());

        type(login, R.id.et_phone, "13700110001");
        click(login, R.id.tv_sms_code);
        TextView countdown = login.findViewById(R.id.tv_sms_code);
        // The label turns into the countdown only after the code request succeeds, so seeing "60s"
        // proves the code was sent and the timer started.
        Host.until(() -> "60s".equals(countdown.getText().toString()));
        assertFalse("no new code while counting down", countdown.isEnabled());
        // The stub records the code it sent for each phone, so the test types the real code
        // instead of a guessed one.
        type(login, R.id.et_sms_code, server.lastCode("13700110001"));
        click(login, R.id.bt_login);
        Host.until(login::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The app caches the session token, and HttpUtils.header must hold the same value so that
        // later requests carry it.
        String token = ACache.get(login).getAsString("");
        assertNotNull(token);
        assertEquals(token, HttpUtils.header);
        // The login broadcast finishes the old main screen and starts a new MainActivity, which is
        // opened on the Me page next.
        assertTrue("LOGIN_IN restarts the main screen", main.isFinishing());
        MainActivity again = UserPageTest.openMe(Host.nextStarted());
        // The new Me page loads the user from the server, so the test waits until the phone number
        // appears before checking the default name.
        Host.until(() -> "13700110001".equals(UserPageTest.text(again, R.id.user_phone_tv)));
        assertEquals("用户0001", UserPageTest.text(again, R.id.user_name_tv));
    }

    @Test
    public void phoneLoginChecksPhoneAndCode() {
        ShopServer server = fresh();
        LoginActivity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Each toastOf clicks and returns the toast it raised, so these lines pin the check order:
        // an empty phone is reported first, then a bad format.
        assertEquals(login.getString(R.string.phone_null), toastOf(login, R.id.tv_sms_code));
        type(login, R.id.et_phone, "12345678901");
        assertEquals(login.getString(R.string.phone_format_error), toastOf(login, R.id.tv_sms_code));
        // The format check runs before any request, so the stub never records a code for this
        // number.
        assertNull("nothing sent for a number that is not a mobile", server.lastCode("12345678901"));

        type(login, R.id.et_phone, "13700110003");
        type(login, R.id.et_sms_code, "  ");
        assertEquals(login.getString(R.string.hint_login_code_null), toastOf(login, R.id.bt_login));
        type(login, R.id.et_sms_code, "123456");
        type(login, R.id.et_phone, "  ");
        // The login button tracks both fields: a blank phone disables it even when a code is
        // already typed.
        assertFalse("a blank phone typed after the code turns login off", login.findViewById(R.id.bt_login).isEnabled());
        type(login, R.id.et_phone, "12345678901");
        assertEquals(login.getString(R.string.phone_format_error), toastOf(login, R.id.bt_login));

        type(login, R.id.et_phone, "13700110003");
        click(login, R.id.tv_sms_code);
        Host.until(() -> server.lastCode("13700110003") != null);
        // Picks whichever of the two codes differs from the one actually sent, so the login is
        // sure to be refused.
        String wrong = server.lastCode("13700110003").equals("000000") ? "111111" : "000000";
        type(login, R.id.et_sms_code, wrong);
        ShadowToast.reset();
        click(login, R.id.bt_login);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused code must leave neither a header nor a cached token behind.
        assertNull(HttpUtils.header);
        assertNull(ACache.get(login).getAsString(""));
    }

    @Test
    public void weChatLoginBindsPhoneOnFirstUseAndLogsInDirectlyAfter() throws Exception {
        ShopServer server = fresh();
        // An empty metadata bundle is enough here, because auth does not need the pay entry that
        // OrderPayTest declares.
        Host.installWeChat(new Bundle());
        LoginActivity login = openLoginAndAskWeChat();
        // The first reply carries a code the server has not yet linked to a phone, so login closes
        // and starts BindPhoneActivity instead of logging in.
        replyFromWeChat(BaseResp.ErrCode.ERR_OK, "t11-first");
        Host.until(login::isFinishing);
        Intent bindIntent = Host.nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());

        BindPhoneActivity bind = Host.open(bindIntent);
        type(bind, R.id.et_phone, "13700110002");
        click(bind, R.id.tv_sms_code);
        Host.until(() -> server.lastCode("13700110002") != null);
        type(bind, R.id.et_sms_code, server.lastCode("13700110002"));
        click(bind, R.id.bt_login);
        Host.until(bind::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        String token = ACache.get(bind).getAsString("");
        assertEquals(token, HttpUtils.header);

        ShadowToast.reset();
        LoginActivity second = openLoginAndAskWeChat();
        // The same code again: the server now links it to the bound phone, so login finishes
        // directly without a bind screen.
        replyFromWeChat(BaseResp.ErrCode.ERR_OK, "t11-first");
        Host.until(second::isFinishing);
        assertNull("a bound WeChat needs no phone again", Host.nextStarted());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Each login issues a new token, so the header must change and the cache must follow it.
        assertNotEquals(token, HttpUtils.header);
        assertEquals(HttpUtils.header, ACache.get(second).getAsString(""));
    }

    @Test
    public void weChatLoginNeedsTheAppAndAnAcceptedReply() throws Exception {
        fresh();
        LoginActivity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Without the WeChat package installed, the tap shows the hint and starts nothing.
        assertEquals(login.getString(R.string.hint_uninstalled_wechat), toastOf(login, R.id.bt_wechat));
        assertNull(Host.nextStarted());

        Host.installWeChat(new Bundle());
        // cancelled, refused, and accepted with a code WeChat's token service turns down
        for (int reply : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_OK}) {
            // Clears the toast at the start of each round, so the wait below sees this round's
            // toast and not the previous one.
            ShadowToast.reset();
            openLoginAndAskWeChat();
            // An empty code is sent in all three rounds; only the error code differs, and every
            // round must end in the same failure toast.
            replyFromWeChat(reply, "");
            Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(login.getString(R.string.wechat_login_fail), ShadowToast.getTextOfLatestToast());
        }
        // None of the three replies may set a session header.
        assertNull(HttpUtils.header);
    }

    /**
     * A new app process: besides Host.fresh(), its own AsyncTask queue, so a countdown left running by
     * an earlier test in this JVM does not hold up this one's.
     */
    private static ShopServer fresh() {
        // A single-threaded executor is set per test, so this test's AsyncTasks run in order and
        // do not queue behind another test's tasks.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        return Host.fresh();
    }

    /** Opens the login screen, taps the WeChat button and checks the auth request handed to WeChat. */
    private static LoginActivity openLoginAndAskWeChat() {
        LoginActivity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        click(login, R.id.bt_wechat);
        Intent request = Host.nextStarted();
        // The auth request must be addressed to the WeChat package and ask for the user-info
        // scope.
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // Rebuilds the request from the intent extras, the same way the receiving side reads them.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        return login;
    }

    /** Plays WeChat answering the auth request: its SDK channel sends the reply to WXEntryActivity. */
    private static void replyFromWeChat(int errCode, String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_fqxd";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.launchMode = 1;
        // The wrapper reports WeChat's package name, so the message leaves as if WeChat had sent
        // it.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The channel starts the app's entry activity; opening it delivers the reply, and the
        // entry activity must finish right after handing the reply on.
        Activity entry = Host.open(Host.nextStarted());
        assertTrue(entry.isFinishing());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // Asserting first means a click on a disabled view fails the test instead of passing
        // without doing anything.
        assertTrue("enabled", activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
        // Lets Host.run advance 100 ms so that work posted by the click, such as requests and
        // their callbacks, gets a chance to run.
        Host.run(100);
    }

    private static String toastOf(Activity activity, int id) {
        // Resetting first means a click that raises no toast returns null rather than an older
        // toast.
        ShadowToast.reset();
        click(activity, id);
        return ShadowToast.getTextOfLatestToast();
    }
}
