/*
 * Robolectric tests for the cart tab of MainActivity on a tall 360x1600 dp screen. Goods are put
 * into the cart directly through the server API, and the tab is then opened and driven by clicks,
 * swipes, typed amounts and pulls. The tests compare the visible texts in list order, the checkout
 * bar and the server's cart lines, joined as "sku x amount". The helpers find rows and warehouse
 * groups by their displayed names, walking the view tree depth-first, and many assertions follow
 * Host.until or Host.run, so that the app has taken the server's answer before anything is read.
 * Each test begins with Host.fresh(), and all except the first and the last log in with their own
 * number.
 */
package com.beltario.zxhq;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beltario.zxhq.activity.GoodsDetailActivity;
import com.beltario.zxhq.activity.LoginActivity;
import com.beltario.zxhq.activity.order.OrderConfirmActivity;
import com.beltario.zxhq.fragment.ShoppingCartFragment;
import com.daimajia.swipe.SwipeLayout;
import com.valravex.library.util.ACache;

import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 10: the cart tab (login gate, list, quantity, delete, clear expired, select and settle). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartTest {

    /**
     * Logged out, the tab shows its empty view and a login prompt. Cancel returns to page 0 with
     * the recommend item selected; tapping the cart again and confirming starts LoginActivity with
     * isShopGo set.
     */
    @Test
    public void loggedOutCartAsksToLogInCancelGoesHomeConfirmOpensLogin() {
        Host.fresh();
        View cart = cartTab();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_view).getVisibility());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您没有登录，是否登录？", text(ask.findViewById(R.id.title)));
        ask.findViewById(R.id.tv_cancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(0, ((ViewPager) cart.getRootView().findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(R.id.navigation_recommend, ((BottomNavigationView) cart.getRootView().findViewById(R.id.navigation)).getSelectedItemId());

        // Tapping the cart item again raises a new prompt, and getLatestDialog returns that new
        // one.
        cart.getRootView().findViewById(R.id.navigation_shop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isShopGo", false));
    }

    @Test
    public void listGroupsGoodsByWarehouseWithEmptyStateAndPullToRefresh() {
        Host.fresh();
        String token = Host.login("13700100001");
        View cart = cartTab();
        // The tab loaded before any goods were added, so it starts empty and hides the checkout
        // bar.
        Host.until(() -> cart.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.pay_ll).getVisibility());
        assertTrue(Host.texts(cart.findViewById(R.id.empty_view)).contains("购物车还是空的"));

        add(token, 40004, 2);
        add(token, 40009, 1);
        add(token, 40007, 1);
        // The goods were added behind the tab's back, so only the pull makes it load them.
        pull(cart);
        Host.until(() -> cart.findViewById(R.id.empty_view).getVisibility() == View.GONE);
        // Each group header is followed, for each of its goods, by name, spec, price, minus,
        // amount and plus; with nothing checked the bar shows a zero total and a count of 0.
        Host.run(300);
        assertEquals(Arrays.asList("宁波保税仓", "花王婴儿纸尿裤", "M", "¥99.00", "－", "2", "＋",
                "香港直邮仓", "Swisse 婴幼儿鱼油", "90粒", "¥158.00", "－", "1", "＋",
                "杭州国内仓", "贝亲宽口径玻璃奶瓶", "160ml", "¥89.00", "－", "1", "＋"), Host.texts(list(cart)));
        assertEquals(Arrays.asList("合计：", "¥0.00", "结算(0)"), Host.texts(cart.findViewById(R.id.pay_ll)));
        // The badge counts amounts, not lines: 2 + 1 + 1 = 4 over three lines.
        assertTrue("the pull re-counts the tab badge",
                Host.texts(cart.getRootView().findViewById(R.id.navigation)).contains("4"));

        ((SwipeLayout) row(cart, "Swisse 婴幼儿鱼油")).getSurfaceView().performClick();
        // Tapping the row's surface opens goods detail for that sku.
        Intent detail = Host.nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(40009, detail.getIntExtra("CommodityID", 0));
    }

    @Test
    public void plusMinusAndTypedNumberChangeTheLineOnTheServer() {
        Host.fresh();
        String token = Host.login("13700100002");
        add(token, 40004, 2);
        View cart = loaded(cartTab());
        // Checking the row first makes the bar follow its amount: 2 x 99.00 = 198.00.
        tap(row(cart, "花王婴儿纸尿裤"));
        assertEquals(Arrays.asList("合计：", "¥198.00", "结算(2)"), Host.texts(cart.findViewById(R.id.pay_ll)));

        row(cart, "花王婴儿纸尿裤").findViewById(R.id.ll_add_number).performClick();
        // The next assertions read the server only after the row's controls are enabled again.
        answered(cart);
        assertEquals("40004x3", cart(token));
        assertEquals(Arrays.asList("3", "合计：", "¥297.00", "结算(3)"), shown(cart));
        row(cart, "花王婴儿纸尿裤").findViewById(R.id.ll_reduce_number).performClick();
        answered(cart);
        assertEquals("40004x2", cart(token));
        assertEquals(Arrays.asList("2", "合计：", "¥198.00", "结算(2)"), shown(cart));

        // The done action submits the typed amount: 100 x 99.00 = 9900.00, and the count is shown
        // as 99+ once it passes 99.
        type(cart, "100").onEditorAction(EditorInfo.IME_ACTION_DONE);
        answered(cart);
        assertEquals("40004x100", cart(token));
        assertEquals(Arrays.asList("100", "合计：", "¥9900.00", "结算(99+)"), shown(cart));
        // Hiding the keyboard with back also submits the typed amount.
        type(cart, "30").onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        answered(cart);
        assertEquals("40004x30", cart(token));

        // 101 exceeds the stock, so the server refuses it and both the server and the display stay
        // at 30 (30 x 99.00 = 2970.00).
        type(cart, "101").onEditorAction(EditorInfo.IME_ACTION_DONE);
        answered(cart);
        assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("40004x30", cart(token));
        assertEquals(Arrays.asList("30", "合计：", "¥2970.00", "结算(30)"), shown(cart));
    }

    @Test
    public void eachRowActsOnItsOwnControlsAndAmountWhileAnotherRowWaits() {
        Host.fresh();
        String token = Host.login("13700100007");
        add(token, 40004, 2);
        add(token, 40001, 2);
        View cart = loaded(cartTab());
        View nappies = row(cart, "花王婴儿纸尿裤"), milk = row(cart, "爱他美婴儿配方奶粉 800g");
        nappies.findViewById(R.id.ll_add_number).performClick();
        // While one row waits for the server, only that row's controls are disabled, and the other
        // row stays usable.
        assertFalse("the tapped row waits for its answer", nappies.findViewById(R.id.ll_add_number).isEnabled());
        assertTrue(milk.findViewById(R.id.ll_reduce_number).isEnabled());
        milk.findViewById(R.id.ll_reduce_number).performClick();
        // The two requests are independent: the nappies go from 2 to 3 and the milk powder from 2
        // to 1.
        Host.until(() -> cart(token).equals("40004x3,40001x1"));
        Host.until(() -> row(cart, "花王婴儿纸尿裤").findViewById(R.id.ll_add_number).isEnabled()
                && row(cart, "爱他美婴儿配方奶粉 800g").findViewById(R.id.ll_add_number).isEnabled());
        Host.run(300);
        assertEquals("3", text(row(cart, "花王婴儿纸尿裤").findViewById(R.id.et_good_num)));
        assertEquals("1", text(row(cart, "爱他美婴儿配方奶粉 800g").findViewById(R.id.et_good_num)));

        // a number typed in one row, then the keyboard hidden over the other: that row keeps its amount
        ((EditText) row(cart, "花王婴儿纸尿裤").findViewById(R.id.et_good_num)).setText("5");
        // Back is pressed in the other row's field, so the 5 typed into the nappies row must not
        // be sent.
        row(cart, "爱他美婴儿配方奶粉 800g").findViewById(R.id.et_good_num)
                .onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.until(() -> row(cart, "爱他美婴儿配方奶粉 800g").findViewById(R.id.ll_add_number).isEnabled());
        Host.run(300);
        assertEquals("40004x3,40001x1", cart(token));
    }

    @Test
    public void nothingReachesTheCartTabOnceItsViewIsGone() {
        Host.fresh();
        String token = Host.login("13700100008");
        add(token, 40004, 1);
        View cart = loaded(cartTab());
        MainActivity main = (MainActivity) cart.getContext();
        Fragment tab = cartFragment(main);
        EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_SHOP_LIST)); // its answer comes after the view goes
        // The view is detached after the refresh request but before its answer arrives, and the
        // price event then comes while no view exists.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_SHOP_PRIRCE));
        // This gives the pending answer and event time to arrive while the tab is detached.
        Host.run(1000);
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        View again = loaded(tab.getView());
        // After reattaching, the reloaded view shows a zero total with nothing checked.
        assertEquals(Arrays.asList("合计：", "¥0.00", "结算(0)"), Host.texts(again.findViewById(R.id.pay_ll)));
    }

    @Test
    public void swipeDeleteAndMinusAtOneAfterConfirmRemoveTheLine() {
        Host.fresh();
        String token = Host.login("13700100003");
        add(token, 40004, 2);
        add(token, 40001, 1);
        add(token, 40007, 1);
        View cart = loaded(cartTab());
        SwipeLayout swipe = (SwipeLayout) row(cart, "花王婴儿纸尿裤");
        // Opening without animation uncovers bottom_wrapper, and clicking it deletes the line.
        swipe.open(false);
        swipe.findViewById(R.id.bottom_wrapper).performClick();
        Host.until(() -> cart(token).equals("40001x1,40007x1"));
        Host.run(200);
        // Names include the group headers; the first group stays because another of its goods
        // remains.
        assertEquals(Arrays.asList("宁波保税仓", "爱他美婴儿配方奶粉 800g", "杭州国内仓", "贝亲宽口径玻璃奶瓶"), names(cart));

        // Minus at an amount of 1 asks for confirmation instead of going to 0.
        row(cart, "贝亲宽口径玻璃奶瓶").findViewById(R.id.ll_reduce_number).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定删除该商品吗？", text(ask.findViewById(R.id.title)));
        ask.findViewById(R.id.tv_cancel).performClick();
        Host.run(300);
        // Cancel leaves the server's cart unchanged.
        assertEquals("40001x1,40007x1", cart(token));
        row(cart, "贝亲宽口径玻璃奶瓶").findViewById(R.id.ll_reduce_number).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Host.until(() -> cart(token).equals("40001x1"));
        // Removing the last item of a group removes its header too.
        Host.until(() -> names(cart).equals(Arrays.asList("宁波保税仓", "爱他美婴儿配方奶粉 800g")));
    }

    @Test
    public void clearExpiredEmptiesTheExpiredGroupOnTheServer() {
        Host.fresh();
        String token = Host.login("13700100004");
        add(token, 40017, 2);
        add(token, 40010, 1);
        // The stock is restored in finally, so the change does not outlive this test even when an
        // assertion fails.
        int stock = Host.server.stock(40010);
        Host.server.setStock(40010, 0);
        try {
            View cart = loaded(cartTab());
            // Out of stock, the wipes move into the expired group, which has a clear button and
            // shows an out-of-stock label and no amount controls.
            assertEquals(Arrays.asList("杭州国内仓", "儿童软毛牙刷套装", "4支装", "¥29.90", "－", "2", "＋",
                    "失效商品", "清空失效商品", "婴儿手口湿巾 80抽×6包", "6包", "无货", "商品已失效"), Host.texts(list(cart)));
            cart.findViewById(R.id.clear_btn).performClick();
            Host.until(() -> cart(token).equals("40017x2"));
            Host.until(() -> names(cart).equals(Arrays.asList("杭州国内仓", "儿童软毛牙刷套装")));
        } finally {
            Host.server.setStock(40010, stock);
        }
    }

    @Test
    public void settleWithNothingCheckedWarnsElseOpensOrderConfirmWithCheckedCartIds() {
        Host.fresh();
        String token = Host.login("13700100005");
        add(token, 40004, 2);
        add(token, 40001, 1);
        add(token, 40007, 1);
        View cart = loaded(cartTab());
        // With nothing checked, settle shows a toast and starts nothing.
        cart.findViewById(R.id.pay_foy_btn).performClick();
        assertEquals("没有选择要购买的商品哟~", ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted());

        // The group's box checks all of its goods: 2 x 99.00 + 1 x 228.00 = 426.00, and the count
        // is 2 + 1 = 3.
        tap(group(cart, "宁波保税仓"));
        assertEquals("宁波保税仓 花王婴儿纸尿裤 爱他美婴儿配方奶粉 800g", checked(cart));
        assertEquals(Arrays.asList("合计：", "¥426.00", "结算(3)"), Host.texts(cart.findViewById(R.id.pay_ll)));
        cart.findViewById(R.id.pay_foy_btn).performClick();
        Intent confirm = Host.nextStarted();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(confirm.getBooleanExtra("isShopCart", false));
        // ShopCartIds holds the checked lines' CartIDs, comma-joined in list order.
        assertEquals(cartId(token, 40004) + "," + cartId(token, 40001), confirm.getStringExtra("ShopCartIds"));

        // Unchecking one item also unchecks its group's box, leaving only the other item checked.
        tap(row(cart, "爱他美婴儿配方奶粉 800g"));
        assertEquals("花王婴儿纸尿裤", checked(cart));
        assertEquals(Arrays.asList("合计：", "¥198.00", "结算(2)"), Host.texts(cart.findViewById(R.id.pay_ll)));
    }

    /**
     * The first group and the fish-oil group can be checked together (198.00 + 158.00 = 356.00).
     * Checking goods in the domestic group clears them, and checking a group clears the goods of
     * the other kind.
     */
    @Test
    public void crossBorderAndOtherGoodsAreNeverCheckedTogetherAndGroupBoxesFollowTheirGoods() {
        Host.fresh();
        String token = Host.login("13700100006");
        add(token, 40004, 2);
        add(token, 40007, 1);
        add(token, 40033, 1);
        add(token, 40009, 1);
        View cart = loaded(cartTab());
        tap(row(cart, "花王婴儿纸尿裤"));
        // The group's box is checked once every item in that group is checked.
        assertEquals("宁波保税仓 花王婴儿纸尿裤", checked(cart));
        tap(row(cart, "Swisse 婴幼儿鱼油"));
        assertEquals("宁波保税仓 花王婴儿纸尿裤 香港直邮仓 Swisse 婴幼儿鱼油", checked(cart));
        assertEquals(Arrays.asList("合计：", "¥356.00", "结算(3)"), Host.texts(cart.findViewById(R.id.pay_ll)));
        tap(row(cart, "花王婴儿纸尿裤"));
        assertEquals("香港直邮仓 Swisse 婴幼儿鱼油", checked(cart));
        assertEquals(Arrays.asList("合计：", "¥158.00", "结算(1)"), Host.texts(cart.findViewById(R.id.pay_ll)));

        tap(row(cart, "贝亲宽口径玻璃奶瓶"));
        assertEquals("杭州国内仓 贝亲宽口径玻璃奶瓶", checked(cart));
        assertEquals(Arrays.asList("合计：", "¥89.00", "结算(1)"), Host.texts(cart.findViewById(R.id.pay_ll)));
        tap(group(cart, "宁波保税仓"));
        assertEquals("宁波保税仓 花王婴儿纸尿裤", checked(cart));
        tap(group(cart, "杭州国内仓"));
        assertEquals("杭州国内仓 贝亲宽口径玻璃奶瓶", checked(cart));
    }

    /**
     * With a session the server refuses, the cart request ends in a login toast and the empty
     * view, and the bar stays hidden.
     */
    @Test
    public void cartRefusedByTheServerShowsTheEmptyView() {
        Host.fresh();
        ACache.get(RuntimeEnvironment.getApplication()).put("", "a-session-the-server-ended");
        View cart = cartTab();
        Host.until(() -> cart.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cart.findViewById(R.id.pay_ll).getVisibility());
    }

    // ---- helpers ----

    /** The main screen the app opens after the splash, with the cart tab tapped; answers the cart tab's view. */
    private static View cartTab() {
        MainActivity main = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // This drains every start that MainActivity queued on opening, so later nextStarted calls
        // see only what the cart itself starts.
        while (Host.nextStarted() != null) {
            continue; // the start's own requests (permissions), not the cart's
        }
        main.findViewById(R.id.navigation_shop).performClick();
        Host.run(100);
        return cartFragment(main).getView();
    }

    private static Fragment cartFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShoppingCartFragment) {
                return f;
            }
        }
        // Fails the test outright when MainActivity holds no cart fragment.
        throw new AssertionError("no cart tab");
    }

    private static View loaded(View cart) {
        // A visible checkout bar marks the list as loaded; the extra 300 ms lets the rows settle.
        Host.until(() -> cart.findViewById(R.id.pay_ll).getVisibility() == View.VISIBLE);
        Host.run(300);
        return cart;
    }

    private static View list(View cart) {
        return cart.findViewById(R.id.recyclerView);
    }

    /** Pulls the list down past the header's height and lets go. */
    private static void pull(View cart) {
        View layout = cart.findViewById(R.id.twinkling_refresh);
        long t = SystemClock.uptimeMillis();
        // The gesture is down at y 10, moves to 300 and then 600, and lifts at 600: a 590 px drag,
        // all at x 100 and stamped with one time.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        }
    }

    /** Adds goods to the user's cart on the server, as the goods pages do. */
    private static void add(String token, int sku, int amount) {
        // Type 1 is the value the goods pages send for adding; the amount is added to the line.
        String json = "{\"CommodityID\":" + sku + ",\"Amount\":" + amount + ",\"Type\":1}";
        Host.api(token, "ShopCart/OperationShopCart", json);
    }

    /** The server's cart lines as "sku x amount", comma-joined. */
    private static String cart(String token) {
        // The result has the form "40004x3,40001x1", in the order the server returns the lines.
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> line : Host.server.cart(token)) {
            sb.append(sb.length() > 0 ? "," : "").append(line.get("CommodityID")).append('x').append(line.get("Amount"));
        }
        return sb.toString();
    }

    private static Object cartId(String token, int sku) {
        for (Map<String, Object> line : Host.server.cart(token)) {
            // equals boxes sku as an Integer, so the server's value matches only when it is an
            // Integer too; the method returns null when no line matches.
            if (line.get("CommodityID").equals(sku)) {
                return line.get("CartID");
            }
        }
        return null;
    }

    /** Types the number into the one row's amount field, which has the focus. */
    private static EditText type(View cart, String number) {
        // findViewById returns the first amount field, so tests that use this helper hold one cart
        // line only.
        EditText field = cart.findViewById(R.id.et_good_num);
        field.requestFocus();
        field.setText(number);
        return field;
    }

    /** Taps the check box of the row or group. */
    private static void tap(View rowOrGroup) {
        // Finds the checkbox under either a row or a group; the 100 ms run lets the totals update.
        rowOrGroup.findViewById(R.id.checkbox).performClick();
        Host.run(100);
    }

    /** Waits for the app to take the server's answer on the one row (its controls come back on). */
    private static void answered(View cart) {
        // Reads the first row only, like type().
        Host.until(() -> cart.findViewById(R.id.ll_add_number).isEnabled());
        Host.run(100);
    }

    /** The one row's amount and the checkout bar. */
    private static List<String> shown(View cart) {
        List<String> out = new ArrayList<>(Collections.singletonList(text(cart.findViewById(R.id.et_good_num))));
        out.addAll(Host.texts(cart.findViewById(R.id.pay_ll)));
        return out;
    }

    /** The row of the goods (its swipe layout). */
    private static View row(View cart, String goods) {
        // Walks up from the name to the row's swipe layout (sample1); a name that is not shown
        // leaves v null and throws a NullPointerException.
        View v = named(list(cart), R.id.good_name, goods);
        while (v.getId() != R.id.sample1) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The group of the warehouse (a child of the cart list). */
    private static View group(View cart, String warehouse) {
        View v = named(list(cart), R.id.warehouse_name, warehouse);
        // Walks up until the parent is the list itself, so the group's whole child view is
        // returned.
        while (v.getParent() != list(cart)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Warehouse and goods names in list order. */
    private static List<String> names(View cart) {
        List<String> out = new ArrayList<>();
        collect(list(cart), out, false);
        return out;
    }

    /** Checked warehouse and goods names in list order, space-joined. */
    private static String checked(View cart) {
        List<String> out = new ArrayList<>();
        collect(list(cart), out, true);
        return String.join(" ", out);
    }

    /**
     * Depth-first in view order. Each name's checkbox is looked for beside it first, then one
     * level up, as goods and group layouts differ.
     */
    private static void collect(View v, List<String> out, boolean checkedOnly) {
        if (v.getId() == R.id.warehouse_name || v.getId() == R.id.good_name) {
            View box = ((View) v.getParent()).findViewById(R.id.checkbox);
            if (box == null) {
                box = ((View) v.getParent().getParent()).findViewById(R.id.checkbox);
            }
            // With checkedOnly false every name is collected, whether checked or not.
            if (!checkedOnly || ((CheckBox) box).isChecked()) {
                out.add(text(v));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, checkedOnly);
            }
        }
    }

    private static View named(View v, int id, String text) {
        // Returns the first depth-first view that has both the id and exactly this text, or null
        // when none does.
        if (v.getId() == id && text.equals(text(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = named(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
