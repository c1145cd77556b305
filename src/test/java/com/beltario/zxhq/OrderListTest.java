/*
 * Exercises the order screens against the ShopServer stub: the Me page's order rows and badges,
 * the AllOrderActivity tabs with paging and pull-to-refresh, the buttons each row shows for each
 * order status, the order detail with its pay countdown, and the logistics timeline. Each test
 * calls shopper() first, which resets the server, logs in, records the wipes' stock and saves a
 * default address. order() and shipped() then place orders with the same HttpHelper bodies the app
 * builds, and markPaid and markShipped move those orders along on the server. Small helpers read
 * the views: list() finds a tab's RecyclerView, pure() counts its items, and row() scrolls a row
 * into view.
 */
package com.beltario.zxhq;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltario.zxhq.activity.order.AllOrderActivity;
import com.beltario.zxhq.activity.order.LogisticsDetailsActivity;
import com.beltario.zxhq.activity.order.OrderDetailActivity;
import com.beltario.zxhq.activity.order.OrderPayActivity;
import com.beltario.zxhq.fragment.UserFragment;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-20: order list tabs and their row buttons, the order detail, the logistics timeline. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    private static final int WIPES = 40010; // 39.90, domestic warehouse, no freight
    private ShopServer server;
    private String token;
    private int addressId;
    /**
     * -1 means shopper() never ran in this test, so restoreStock has no recorded count to put
     * back.
     */
    private int stockBefore = -1;

    @After
    public void restoreStock() {
        if (stockBefore >= 0) {
            // Restores the wipes' stock to the count recorded before any order was placed.
            server.setStock(WIPES, stockBefore);
        }
    }

    @Test
    public void meRowsOpenOrderTabsAndCancelRefreshesListAndBadges() {
        shopper("13700140001");
        // One unpaid, one paid and one shipped order, so the to-pay badge starts at 1.
        String unpaid = order("");
        server.markPaid(order(""));
        shipped();

        MainActivity main = Host.open(new Intent(app(), MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        UserFragment me = fragment(main, UserFragment.class);
        Host.until(() -> badge(me, R.id.ll_order_tab1) == 1);
        // Tapping the first order row opens AllOrderActivity already on tab 1, which the pager
        // check confirms.
        tap(me.getView().findViewById(R.id.order_tab1_ll));
        Intent started = Host.nextStarted();
        assertEquals(AllOrderActivity.class.getName(), started.getComponent().getClassName());
        AllOrderActivity orders = Host.open(started);
        ViewPager pager = orders.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());

        RecyclerView toPay = list(orders, 1);
        Host.until(() -> pure(toPay) == 1);
        View row = row(toPay, 0);
        List<String> texts = Host.texts(row);
        // subList(1, ...) drops the row's first text, so only the status, goods, price and button
        // labels are compared.
        assertEquals(Arrays.asList("待付款", "婴儿手口湿巾 80抽×6包", "规格：6包", "¥39.90", "x1", "共1件商品", "实付款：",
                "¥39.90", "取消订单", "立即付款"), texts.subList(1, texts.size()));
        tap(row.findViewById(R.id.order_left_btn));
        confirm("您确定要取消订单吗？");
        // 199 is the status the server holds after a cancel; the list and the badge must then
        // catch up to that change.
        Host.until(() -> status(unpaid) == 199);
        Host.until(() -> Host.texts(toPay).contains("您还没有相关订单"));
        Host.until(() -> badge(me, R.id.ll_order_tab1) == 0);

        // Expected counts per tab after the cancel, from the three orders: all 3, to-pay 0, then
        // 1, 1 and 0 in the remaining tabs.
        int[] rows = {3, 0, 1, 1, 0};
        for (int tab = 0; tab < rows.length; tab++) {
            // The tab strip's first child holds one view per tab, so child index tab is the tab
            // with the same position as the pager page.
            tap(((ViewGroup) ((ViewGroup) orders.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(tab));
            RecyclerView rv = list(orders, tab);
            int expected = rows[tab];
            Host.until(() -> pure(rv) == expected);
        }
    }

    @Test
    public void listPagesByTenAndPagesAgainAfterAPullToRefresh() {
        shopper("13700140002");
        // Twelve orders are more than one page of ten, so the list needs a second load to show
        // them all.
        for (int i = 0; i < 12; i++) {
            order("");
        }
        AllOrderActivity orders = Host.open(new Intent(app(), AllOrderActivity.class).putExtra("CurrentIndex", 0));
        RecyclerView all = list(orders, 0);
        Host.until(() -> pure(all) == 10);
        // Scrolling far past the end triggers loading the next page, which takes the count from 10
        // to 12.
        all.scrollBy(0, 100000);
        Host.until(() -> pure(all) == 12);

        // Goes back to the top first, because the pull gesture below starts from the list's top.
        all.scrollToPosition(0);
        Host.run(100);
        // The refresh layout is the list's parent; a refresh reloads only page one, so the count
        // drops to 10 and a second scroll must load the rest again.
        pullDown((View) all.getParent());
        Host.until(() -> pure(all) == 10);
        Host.run(100);
        all.scrollBy(0, 100000);
        Host.until(() -> pure(all) == 12);
    }

    @Test
    public void rowButtonsFollowTheOrderStatus() {
        shopper("13700140003");
        String cancelled = order("");
        post("order/CancelOrder", HttpHelper.getInstance().cancelOrder(cancelled));
        String received = shipped();
        post("order/OrderDelivery", HttpHelper.getInstance().confirmDelivery(received));
        String shipped = shipped();
        String paid = order("");
        server.markPaid(paid);
        String unpaid = order("");
        // The list shows the newest order first, so rows 0 to 4 are unpaid, paid, shipped,
        // received and cancelled, in the reverse of the order they were placed above.
        AllOrderActivity orders = Host.open(new Intent(app(), AllOrderActivity.class).putExtra("CurrentIndex", 0));
        RecyclerView all = list(orders, 0);
        Host.until(() -> pure(all) == 5);
        List<List<String>> buttons = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            buttons.add(buttons(row(all, i)));
        }
        assertEquals(Arrays.asList(Arrays.asList("取消订单", "立即付款"), Arrays.asList("取消订单"),
                Arrays.asList("查看物流", "确认收货"), Arrays.asList("查看物流", "查看详情"), Arrays.asList("查看详情")), buttons);

        tap(row(all, 0).findViewById(R.id.order_right_btn));
        Intent pay = Host.nextStarted();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getStringExtra("orderId"));
        // 39.90 is the wipes' price with no freight, as WIPES notes.
        assertEquals(39.9, pay.getDoubleExtra("payPrice", 0), 0.001);
        assertEquals(view(unpaid).get("EndPayTime"), pay.getStringExtra("endPayTime"));
        tap(row(all, 0));
        assertStarted(OrderDetailActivity.class, unpaid);
        tap(row(all, 2).findViewById(R.id.order_left_btn));
        assertStarted(LogisticsDetailsActivity.class, shipped);
        tap(row(all, 3).findViewById(R.id.order_right_btn));
        assertStarted(OrderDetailActivity.class, received);
        tap(row(all, 4).findViewById(R.id.order_left_btn));
        assertStarted(OrderDetailActivity.class, cancelled);

        // Cancelling the paid order in row 1 must leave that row with only the detail button.
        tap(row(all, 1).findViewById(R.id.order_left_btn));
        confirm("您确定要取消订单吗？");
        Host.until(() -> status(paid) == 199);
        // buttons() returns an empty list for the null row seen during a reload, so until keeps
        // polling instead of failing.
        Host.until(() -> buttons(row(all, 1)).equals(Arrays.asList("查看详情")));
        tap(row(all, 2).findViewById(R.id.order_right_btn));
        confirm("您要确认收货吗？");
        Host.until(() -> status(shipped) == 112);
        Host.until(() -> buttons(row(all, 2)).equals(Arrays.asList("查看物流", "查看详情")));
        assertEquals(Arrays.asList("查看详情"), buttons(row(all, 1)));
    }

    @Test
    public void orderDetailShowsTheOrderCountsDownAndCancels() {
        shopper("13700140004");
        String id = order("请尽快发货");
        Map<String, Object> v = view(id);
        OrderDetailActivity detail = Host.open(new Intent(app(), OrderDetailActivity.class).putExtra("orderId", id));
        Host.until(() -> text(detail, R.id.order_num_tv).length() > 0);
        assertEquals(Arrays.asList("林小测", "13700140004", "收货地址：浙江省杭州市西湖区文三路 1 号", "请尽快发货",
                "¥39.90", "¥0.00", "¥0.00", "¥39.90", v.get("SaleOrderCode"), v.get("SubmitTime")),
                Arrays.asList(text(detail, R.id.consignee_name), text(detail, R.id.consignee_phone),
                        text(detail, R.id.consignee_address), text(detail, R.id.consignee_memo_tv),
                        text(detail, R.id.goods_all_amount), text(detail, R.id.goods_freight),
                        text(detail, R.id.goods_taxation), text(detail, R.id.goods_pay_price),
                        text(detail, R.id.order_num_tv), text(detail, R.id.place_order_time_tv)));
        assertTrue(Host.texts(detail.findViewById(R.id.recyclerView)).contains("婴儿手口湿巾 80抽×6包"));
        assertEquals("等待买家付款", text(detail, R.id.tv_order_status));
        String countdown = text(detail, R.id.tv_order_status_memo);
        // A new order shows about 29 minutes left out of the 30-minute window, with the seconds
        // varying by how long setup took.
        assertTrue(countdown, countdown.matches("请在29分\\d\\d秒内完成支付，超时订单自动取消！"));
        Host.run(2000);
        // After 2 s, the remaining-time text sorts lower; for example, 29分56秒 comes before 29分58秒,
        // and a minute rollover to 28分 also sorts lower.
        assertTrue(text(detail, R.id.tv_order_status_memo).compareTo(countdown) < 0);

        tap(detail.findViewById(R.id.copy_tv));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(v.get("SaleOrderCode"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("订单编号已复制", ShadowToast.getTextOfLatestToast());
        tap(detail.findViewById(R.id.bt_right));
        assertEquals(v.get("EndPayTime"), assertStarted(OrderPayActivity.class, id).getStringExtra("endPayTime"));

        tap(detail.findViewById(R.id.bt_left));
        confirm("您确定要取消订单吗？");
        Host.until(() -> "交易关闭".equals(text(detail, R.id.tv_order_status)));
        assertEquals(199, status(id));
        // Once the order is cancelled, the whole bottom button bar is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
        detail.onBackPressed();
        // Going back after the cancel reports result code 200 to the screen that opened the
        // detail.
        assertEquals(200, shadowOf(detail).getResultCode());
    }

    @Test
    public void orderTabsKeepTheirFilterAndHearOrderChangesWhenMadeAgain() {
        shopper("13700140007");
        String unpaid = order("");
        server.markPaid(order(""));
        ActivityController<AllOrderActivity> controller = Robolectric.buildActivity(AllOrderActivity.class,
                new Intent(app(), AllOrderActivity.class)).setup();
        Host.until(() -> pure(list(controller.get(), 0)) == 2);
        // After recreation, the all tab must still list every order, not only those of another
        // tab's status filter.
        AllOrderActivity orders = controller.recreate().get();
        Host.until(() -> pure(list(orders, 0)) > 0);
        // The extra 300 ms lets any late reload land before the count is checked again.
        Host.run(300);
        assertEquals("the all tab still lists every order", 2, pure(list(orders, 0)));

        ViewPager pager = orders.findViewById(R.id.view_pager);
        Fragment toPay = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        // Detaching and reattaching the to-pay fragment rebuilds its view; the rebuilt tab must
        // still react to a REFRESH_ORDER event.
        orders.getSupportFragmentManager().beginTransaction().detach(toPay).commitNow();
        orders.getSupportFragmentManager().beginTransaction().attach(toPay).commitNow();
        Host.until(() -> pure(list(orders, 1)) == 1);
        // The order is cancelled on the server directly, so only the posted event can make the tab
        // reload and drop to 0 rows.
        post("order/CancelOrder", HttpHelper.getInstance().cancelOrder(unpaid));
        EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_ORDER));
        Host.until(() -> pure(list(orders, 1)) == 0);
    }

    @Test
    public void detailCountdownStopsWithTheScreen() {
        shopper("13700140008");
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(app(), OrderDetailActivity.class).putExtra("orderId", order(""))).setup();
        OrderDetailActivity detail = controller.get();
        Host.until(() -> text(detail, R.id.tv_order_status_memo).startsWith("请在"));
        // Once the screen is destroyed, its countdown must stop: the text stays the same through
        // the next 2 s.
        controller.pause().stop().destroy();
        String left = text(detail, R.id.tv_order_status_memo);
        Host.run(2000);
        assertEquals(left, text(detail, R.id.tv_order_status_memo));
    }

    @Test
    public void detailOfAShippedOrderConfirmsReceiptAndNeedsAnId() {
        shopper("13700140005");
        String id = shipped();
        OrderDetailActivity detail = Host.open(new Intent(app(), OrderDetailActivity.class).putExtra("orderId", id));
        Host.until(() -> "卖家已发货".equals(text(detail, R.id.tv_order_status)));
        assertEquals(view(id).get("PayTime"), text(detail, R.id.pay_time_tv));
        // The deal time row stays hidden until receipt is confirmed.
        assertEquals(View.GONE, detail.findViewById(R.id.deal_time_ll).getVisibility());
        tap(detail.findViewById(R.id.bt_left));
        assertStarted(LogisticsDetailsActivity.class, id);
        tap(detail.findViewById(R.id.bt_right));
        confirm("您要确认收货吗？");
        Host.until(() -> "交易完成".equals(text(detail, R.id.tv_order_status)));
        assertEquals(112, status(id));
        assertEquals(view(id).get("ConfirmSignTime"), text(detail, R.id.deal_time_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.bt_right).getVisibility());

        // Without an orderId extra, the detail screen shows the data-error toast and finishes at
        // once.
        Activity noId = Host.open(new Intent(app(), OrderDetailActivity.class));
        assertEquals("数据有误，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(noId.isFinishing());
    }

    @Test
    public void logisticsShowsTheTrackNewestFirst() {
        shopper("13700140006");
        String id = shipped();
        post("order/OrderDelivery", HttpHelper.getInstance().confirmDelivery(id));
        Activity logistics = Host.open(new Intent(app(), LogisticsDetailsActivity.class).putExtra("orderId", id));
        RecyclerView track = logistics.findViewById(R.id.recyclerView);
        // A confirmed receipt gives three track entries, with the newest (the receipt) first and
        // the warehouse entry last.
        Host.until(() -> pure(track) == 3);
        assertEquals("物流公司：顺丰速运", text(logistics, R.id.tv_logistics_company));
        assertTrue(text(logistics, R.id.tv_logistics_code).matches("运单编号：SF\\d{10}"));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            rows.add(text(row(track, i), R.id.tv_logistics_info));
        }
        assertEquals("您已确认收货，感谢您的购买", rows.get(0));
        assertTrue(rows.get(1).startsWith("【顺丰速运】快递员已揽件"));
        assertEquals("【杭州国内仓】您的订单已出库", rows.get(2));
        // The first row hides its top connector and the last row hides its bottom connector, so
        // the timeline has open ends.
        assertEquals(View.INVISIBLE, row(track, 0).findViewById(R.id.top_line).getVisibility());
        assertEquals(View.INVISIBLE, row(track, 2).findViewById(R.id.bottom_line).getVisibility());

        // For an order not yet shipped, the screen only toasts and leaves the track empty.
        Activity unshipped = Host.open(new Intent(app(), LogisticsDetailsActivity.class).putExtra("orderId", order("")));
        Host.until(() -> "订单尚未发货，暂无物流信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, pure(unshipped.findViewById(R.id.recyclerView)));
    }

    // ---- helpers ----

    private void shopper(String phone) {
        server = Host.fresh();
        token = Host.login(phone);
        // Stock is read before any order so that restoreStock can put it back after the test.
        stockBefore = server.stock(WIPES);
        post("User/EditUserAddress", HttpHelper.getInstance().editAddress("林小测", phone, true, "浙江省", "杭州市",
                "西湖区", "", "文三路 1 号", 0, true, 0));
        // The saved address's id is read back from the server, because orders must reference it.
        addressId = ((Number) server.addresses(token).get(0).get("AddressID")).intValue();
    }

    /** Submits a direct-buy order of one pack of wipes as the confirm screen does; answers its OrderID. */
    private String order(String memo) {
        // The new order's id comes back in the response's Data field.
        return post("order/SubmitOrder", HttpHelper.getInstance().submitOrder(false, WIPES, 1, memo, addressId, 0, null))
                .getString("Data");
    }

    /** Posts as HttpUtils does: a JSON string as JSON, a map as form fields; asserts success. */
    private com.alibaba.fastjson.JSONObject post(String path, Object body) {
        return Host.api(token, path, body);
    }

    /** An order paid and shipped. */
    private String shipped() {
        String id = order("");
        server.markPaid(id);
        server.markShipped(id);
        return id;
    }

    private Map<String, Object> view(String orderId) {
        // A linear search over the user's orders on the server; an unknown id raises an
        // AssertionError so that status() fails loudly.
        for (Map<String, Object> o : server.orders(token)) {
            if (orderId.equals(o.get("OrderID"))) {
                return o;
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    private int status(String orderId) {
        return ((Number) view(orderId).get("OrderStatus")).intValue();
    }

    private static Intent assertStarted(Class<?> type, String orderId) {
        Intent started = Host.nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertEquals(orderId, started.getStringExtra("orderId"));
        return started;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The labels of the visible buttons of an order row. */
    private static List<String> buttons(View row) {
        List<String> out = new ArrayList<>();
        // A null row yields an empty list; otherwise only buttons that are VISIBLE are listed,
        // left before right.
        for (int id : row == null ? new int[0] : new int[]{R.id.order_left_btn, R.id.order_right_btn}) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                out.add(text(row, id));
            }
        }
        return out;
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger moves from y 20 to 500, a 480-pixel drag, with events 10 ms apart, and lifts
        // at 500.
        int[] ys = {20, 60, 500, 500};
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int badge(UserFragment me, int row) {
        ViewGroup parent = (ViewGroup) me.getView().findViewById(row).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // The badge is a QBadgeView added beside the row's view in the same parent; -1 means
            // no badge has been attached yet.
            if (parent.getChildAt(i) instanceof q.rorbin.badgeview.QBadgeView) {
                return ((q.rorbin.badgeview.QBadgeView) parent.getChildAt(i)).getBadgeNumber();
            }
        }
        return -1;
    }

    /** The order list of a tab of the order screen. */
    private static RecyclerView list(AllOrderActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.view_pager);
        // Asks the pager's adapter for the fragment at that tab position, then reads its list
        // view.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return f.getView().findViewById(R.id.recyclerView);
    }

    private static int pure(RecyclerView rv) {
        // Counts through the adapter rather than the laid-out children, so rows that are scrolled
        // off screen still count.
        return ((com.valravex.library.recyclerview.BaseQuickAdapter<?, ?>) rv.getAdapter()).getPureItemCount();
    }

    /** The row view at the adapter position, scrolled into view (null while the list reloads). */
    private static View row(RecyclerView rv, int position) {
        // Scrolls first and runs the looper so that the row is laid out; the holder is null if it
        // still is not laid out.
        rv.scrollToPosition(position);
        Host.run(100);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A tap: the click, then the main looper runs what it posted (ButterKnife re-arms its clicks so). */
    private static void tap(View view) {
        view.performClick();
        Host.run(50);
    }

    /** Checks the latest dialog asks the question and presses its confirm button. */
    private static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(question));
        // Clicks confirm without running the looper, so callers wait with Host.until for the
        // request's effect.
        dialog.findViewById(R.id.tv_confirm).performClick();
    }
}
