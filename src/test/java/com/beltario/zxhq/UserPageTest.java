package com.beltario.zxhq;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltario.zxhq.activity.LoginActivity;
import com.beltario.zxhq.activity.WebActivity;
import com.beltario.zxhq.http.HttpUtils;
import com.valravex.library.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13 ("me" page), 24 (help centre) and 25 (customer service call). */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
    /**
     * Commodity ordered in the first test; each submitted order takes its stock, so the stock is
     * read first and written back in the finally block.
     */
    private static final int WIPES = 40010;

    @Test
    public void loggedInShowsProfileAndOrderCountsAndLogoutClearsThem() throws IOException {
        ShopServer server = Host.fresh();
        String token = Host.login("13700110011");
        // Saved so the finally block can restore it whatever the orders and cancellations changed.
        int stock = server.stock(WIPES);
        List<String> orders = new ArrayList<>();
        try {
            Host.api(token, "User/EditUserAddress", "{OperateType:0,ReceiveName:'张三',Mobile:'13700110011',"
                    + "Province:'浙江省',City:'杭州市',Address:'文一路1号',IsDefault:true}");
            // The address just added is the user's first one, and SubmitOrder needs its ID.
            Object address = server.addresses(token).get(0).get("AddressID");
            // 103 orders: after 3 are paid, 100 stay unpaid, one more than 99, so the first badge
            // must read "99+" rather than the number.
            for (int i = 0; i < 103; i++) {
                orders.add(Host.api(token, "order/SubmitOrder", "{CommodityID:" + WIPES + ",Amout:1,CardID:0,AddressID:"
                        + address + "}").getString("Data"));
            }
            // Orders 0 to 2 become paid and order 2 is then shipped, leaving 2 paid but unshipped
            // and 1 shipped for the second and third badges.
            for (int i = 0; i < 3; i++) {
                server.markPaid(orders.get(i));
            }
            server.markShipped(orders.get(2));

            MainActivity main = openMe();
            // The profile arrives over HTTP after the tab opens, so the test waits for the phone
            // number before reading the other fields.
            Host.until(() -> "13700110011".equals(text(main, R.id.user_phone_tv)));
            assertEquals("用户0011", text(main, R.id.user_name_tv));
            assertEquals("100 unpaid", "99+", badge(main, R.id.ll_order_tab1));
            assertEquals("2", badge(main, R.id.ll_order_tab2));
            assertEquals("1", badge(main, R.id.ll_order_tab3));

            tap(main, R.id.logout_tv);
            assertEquals("您确定要退出账号吗？", dialogText(R.id.title));
            // Cancelling must leave the cached session token as it was.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
            assertEquals(token, ACache.get(main).getAsString(""));
            tap(main, R.id.logout_tv);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            // Lets the logout's posted work run before the cache and the header are checked.
            Host.run(100);
            assertNull(ACache.get(main).getAsString(""));
            // The shared request header must no longer carry the old session token.
            assertNotEquals(token, HttpUtils.header);
            assertEquals(main.getString(R.string.login_at_once), text(main, R.id.user_name_tv));
            assertEquals(View.GONE, main.findViewById(R.id.user_phone_tv).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.logout_tv).getVisibility());
            // Signed out, every order badge is hidden, which badge reports as null.
            for (int tab : new int[]{R.id.ll_order_tab1, R.id.ll_order_tab2, R.id.ll_order_tab3}) {
                assertNull(badge(main, tab));
            }
        } finally {
            // Runs even after a failed assert, so the submitted orders are cancelled rather than
            // left open on the server.
            for (int i = 0; i < orders.size(); i++) {
                if (i != 2) { // the shipped one can't be cancelled: its stock comes back by setStock
                    Host.api(token, "order/CancelOrder", "{OrderID:'" + orders.get(i) + "'}");
                }
            }
            server.setStock(WIPES, stock);
        }
    }

    @Test
    public void loggedOutPageOffersLoginAndItsRowsLeadToLogin() {
        Host.fresh();
        MainActivity main = openMe();
        assertEquals(main.getString(R.string.login_at_once), text(main, R.id.user_name_tv));
        assertEquals(View.GONE, main.findViewById(R.id.user_phone_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.logout_tv).getVisibility());
        // Each tap must start LoginActivity; nextStarted takes that intent off the queue, so each
        // row's check sees only the intent its own tap started.
        for (int row : new int[]{R.id.user_head_iv, R.id.user_name_tv, R.id.all_order_tv, R.id.order_tab1_ll,
                R.id.order_tab2_ll, R.id.order_tab3_ll, R.id.order_tab4_ll, R.id.rl_address, R.id.rl_id_card}) {
            tap(main, row);
            assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void helpOpensTheHelpCentrePage() {
        Host.fresh();
        MainActivity main = openMe();
        tap(main, R.id.rl_help);
        // Host.open brings up the activity the help row started, so its WebView can be checked.
        WebActivity web = Host.open(Host.nextStarted());
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view));
        assertEquals(BuildConfig.HELP_URL, webView.getLastLoadedUrl());
    }

    @Test
    public void customerServiceAsksThenCallsWhenAllowed() {
        Host.fresh();
        // Opened without openMe, so the storage permission request made at start-up is still
        // queued and can be denied here.
        MainActivity main = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        answer(main, Host.nextStarted(), false); // the storage question asked at start
        tap(main, R.id.navigation_me);
        // Denied first, then allowed: the first round grants nothing, so the second tap must ask
        // for CALL_PHONE again.
        for (boolean allowed : new boolean[]{false, true}) {
            // Clears earlier toasts so the denied round's check reads only its own.
            ShadowToast.reset();
            tap(main, R.id.rl_service);
            assertEquals("012-34567890", dialogText(R.id.title));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            Intent ask = Host.nextStarted();
            String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
            answer(main, ask, allowed);
            Intent call = Host.nextStarted();
            if (allowed) {
                assertEquals(Intent.ACTION_CALL, call.getAction());
                assertEquals("tel:012-34567890", call.getDataString());
            } else {
                // A denied request must start nothing; nextStarted gives null when no intent was
                // started.
                assertNull(call);
                assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Plays the system's permission dialog: the user answers the request for all it asks. */
    private static void answer(Activity activity, Intent ask, boolean allow) {
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application only when allowed makes later permission checks agree
        // with the answer.
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // Hands the answer back to the activity as the result of the request intent, with the
        // names and results as the system's dialog returns them.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    static MainActivity openMe() {
        return openMe(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Opens the main screen from the intent and taps the "me" tab. */
    static MainActivity openMe(Intent intent) {
        MainActivity main = Host.open(intent);
        tap(main, R.id.navigation_me);
        // Drains after the tap so intents started at start-up, such as a permission request, never
        // turn up as a test's next started intent.
        drain();
        return main;
    }

    /** Drops the intents started so far (such as the system's permission dialog). */
    static void drain() {
        // nextStarted gives null once no started intent is left, which ends the loop.
        while (Host.nextStarted() != null) {
            continue;
        }
    }

    /** Taps the view and lets the main looper run, as a user's taps are apart in time. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.run(100);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is already closed, so the text of an earlier dialog is never
        // read by mistake.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of the badge drawn over a row, or null while it is hidden. */
    private static String badge(Activity activity, int id) {
        // The stub QBadgeView's bindTarget wraps the target in a FrameLayout with the target at
        // index 0 and the badge at index 1, so the badge is the second child of the target's
        // parent.
        ViewGroup box = (ViewGroup) activity.findViewById(id).getParent();
        TextView badge = (TextView) box.getChildAt(1);
        // Any visibility other than VISIBLE gives null, as for a badge with no number or text.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }
}
