/*
 * Covers checkout: OrderConfirmActivity's preview and submit for cart and buy-now orders, the
 * address and ID-card pickers it starts, OrderPayActivity's WeChat and Alipay buttons and its
 * countdown, and OrderPaySuccessActivity's two exits. Account data and orders are set up by
 * posting JSON bodies to the ShopServer stub through Host.api, and goods stock is set back after
 * each submit. WeChat is a fake package whose metadata names a pay entry. The pay request is read
 * back from the started intent, and the reply is a PayResp delivered straight to
 * WXPayEntryActivity. tap() idles the main looper after every click, so work posted by the click
 * has run before the next assertion.
 */
package com.beltario.zxhq;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltario.zxhq.activity.AddressManagerActivity;
import com.beltario.zxhq.activity.IdCardManagerActivity;
import com.beltario.zxhq.activity.order.AllOrderActivity;
import com.beltario.zxhq.activity.order.OrderConfirmActivity;
import com.beltario.zxhq.activity.order.OrderPayActivity;
import com.beltario.zxhq.activity.order.OrderPaySuccessActivity;
import com.beltario.zxhq.service.TimeService;
import com.beltario.zxhq.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16, 17 and 23: order confirm and submit, WeChat/Alipay pay with its countdown, pay success. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {
    private static final String WECHAT_PAY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity";
    /**
     * Uses the same pattern as the nowTime and endPayTime extras, so those strings can be parsed
     * and subtracted in milliseconds.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Test
    public void cartOrderShowsThePreviewAndSubmitCreatesTheOrderAndOpensPay() throws Exception {
        ShopServer server = Host.fresh();
        String token = Host.login("13700130001");
        addAddress(token, "王小明", "13700130001", "文二路 1 号");
        int stock = server.stock(40007);
        // Two cart lines, two of 40007 and one of 40017, whose ids are joined with a comma for the
        // ShopCartIds extra.
        String ids = cart(token, 40007, 2) + "," + cart(token, 40017, 1);

        OrderConfirmActivity confirm = confirm(new Intent().putExtra("isShopCart", true).putExtra("ShopCartIds", ids));
        assertEquals(Arrays.asList("王小明", "13700130001", "浙江省杭州市西湖区文二路 1 号"),
                Host.texts(confirm.findViewById(R.id.ll_address_info)));
        assertEquals(Arrays.asList("贝亲宽口径玻璃奶瓶", "¥89.00", "儿童软毛牙刷套装", "¥29.90"),
                names(confirm.findViewById(R.id.rv_goods)));
        // Worked total: 2 × 89.00 + 29.90 = 207.90, then adding 8.00 freight and no tax gives the
        // 215.90 to pay.
        assertEquals("¥207.90", text(confirm, R.id.tv_goods_total_price));
        assertEquals("¥8.00", text(confirm, R.id.tv_goods_freight_price));
        assertEquals("¥0.00", text(confirm, R.id.tv_goods_tax_price));
        assertEquals("¥215.90", text(confirm, R.id.tv_pay_price));
        // The ID-card row stays hidden because neither item needs one.
        assertEquals(View.GONE, confirm.findViewById(R.id.ll_id_card).getVisibility());

        ((EditText) confirm.findViewById(R.id.et_recipients_memo)).setText("工作日送货");
        tap(confirm, R.id.bt_submit_order);
        Host.until(confirm::isFinishing);
        Map<String, Object> order = server.orders(token).get(0);
        assertEquals(100, order.get("OrderStatus"));
        assertEquals("王小明", order.get("Consignee"));
        assertEquals("工作日送货", order.get("CustomMemo"));
        // TotalAmount counts pieces, 2 + 1 = 3, not order lines.
        assertEquals(3, order.get("TotalAmount"));
        assertTrue("the ordered lines left the cart", server.cart(token).isEmpty());
        assertEquals(200, shadowOf(confirm).getResultCode());
        // Puts back the stock the submit took: 40007 to its recorded count, and 40017 by adding
        // its one piece.
        server.setStock(40007, stock);
        server.setStock(40017, server.stock(40017) + 1);

        Intent pay = Host.nextStarted();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("OrderID"), pay.getStringExtra("orderId"));
        assertEquals(215.9, pay.getDoubleExtra("payPrice", 0), 0.001);
        // The pay deadline is exactly 30 minutes after the server's time at submit.
        assertEquals(30 * 60_000L, TIME.parse(pay.getStringExtra("endPayTime")).getTime()
                - TIME.parse(pay.getStringExtra("nowTime")).getTime());
    }

    @Test
    public void buyNowTakesTheAddressAndIdCardPickedOnTheListScreens() {
        ShopServer server = Host.fresh();
        String token = Host.login("13700130002");
        addAddress(token, "李雷", "13700130002", "文三路 2 号");
        addAddress(token, "韩梅梅", "13700130022", "学院路 3 号");
        addCard(token, "李雷", "330106199001011234");
        addCard(token, "韩梅梅", "33010619900202123X");
        int stock = server.stock(40009);

        OrderConfirmActivity confirm = confirm(new Intent().putExtra("CommodityID", 40009).putExtra("CommodityNum", 2));
        assertEquals(Arrays.asList("Swisse 婴幼儿鱼油", "¥158.00"), names(confirm.findViewById(R.id.rv_goods)));
        assertEquals("¥316.00", text(confirm, R.id.tv_goods_total_price));
        // 2 × 158.00 = 316.00 plus 28.76 tax is 344.76, so the 359.76 total includes a further
        // 15.00 that is not asserted separately.
        assertEquals("¥28.76", text(confirm, R.id.tv_goods_tax_price));
        assertEquals("¥359.76", text(confirm, R.id.tv_pay_price));
        assertEquals("李雷", text(confirm, R.id.tv_recipients_name));
        // The card number is masked to its first four and last four characters, and the name and
        // number are separated by two tabs.
        assertEquals("李雷\t\t3301**********1234", text(confirm, R.id.tv_id_card));

        // Tapping the address row starts the address picker in select mode; pick() chooses the
        // second row and feeds the result back.
        tap(confirm, R.id.ll_switch_address);
        pick(confirm, AddressManagerActivity.class, 1);
        assertEquals(Arrays.asList("韩梅梅", "13700130022", "浙江省杭州市西湖区学院路 3 号"),
                Host.texts(confirm.findViewById(R.id.ll_address_info)));
        tap(confirm, R.id.tv_id_card);
        pick(confirm, IdCardManagerActivity.class, 1);
        assertEquals("韩梅梅\t\t3301**********123X", text(confirm, R.id.tv_id_card));

        tap(confirm, R.id.bt_submit_order);
        Host.until(confirm::isFinishing);
        server.setStock(40009, stock);
        Map<String, Object> order = server.orders(token).get(0);
        assertEquals("韩梅梅", order.get("Consignee"));
        assertEquals(359.76, ((Number) order.get("TotalPayPrice")).doubleValue(), 0.001);
        assertEquals(order.get("OrderID"), Host.nextStarted().getStringExtra("orderId"));
    }

    @Test
    public void confirmWantsAnAddressAndCrossBorderOrdersAnIdCard() {
        ShopServer server = Host.fresh();
        String token = Host.login("13700130003");
        OrderConfirmActivity confirm = confirm(new Intent().putExtra("CommodityID", 40010).putExtra("CommodityNum", 1));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_address_null_hint).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.ll_address_info).getVisibility());
        // With no address, submitting only toasts and stays on the screen.
        tap(confirm, R.id.bt_submit_order);
        assertEquals("请添加地址信息", ShadowToast.getTextOfLatestToast());

        addAddress(token, "张三", "13700130003", "文一路 4 号");
        // 40009 needs an ID card, so the card row shows; submitting without a card raises the
        // dialog instead of an order.
        confirm = confirm(new Intent().putExtra("CommodityID", 40009).putExtra("CommodityNum", 1));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_id_card).getVisibility());
        tap(confirm, R.id.bt_submit_order);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("订单包含跨境购商品，必须填写身份证信息", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        tap(dialog.findViewById(R.id.tv_confirm));
        Intent picker = Host.nextStarted();
        assertEquals(IdCardManagerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("isSelect", false));
        // Runs the looper a little longer so that any stray submit would have reached the server
        // before the orders are checked.
        Host.run(200);
        assertTrue("no order was placed", server.orders(token).isEmpty());

        ShadowToast.reset();
        // 999 exceeds the stock, so the preview never fills; loaded is false and the test waits
        // for the stock toast instead.
        confirm(new Intent().putExtra("CommodityID", 40010).putExtra("CommodityNum", 999), false);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("婴儿手口湿巾 80抽×6包 库存不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatPayHandsThePayReqToWeChatAndItsSuccessOpensPaySuccess() {
        ShopServer server = Host.fresh();
        String token = Host.login("13700130004");
        Map<String, Object> order = placeOrder(server, token);
        OrderPayActivity pay = Host.open(payIntent(order));
        assertEquals("¥" + String.format("%.2f", order.get("TotalPayPrice")), text(pay, R.id.tv_order_amount));
        // Allows the exact 30:00 or any second of 29:5x, because a few seconds may pass between
        // placing the order and opening the screen.
        assertTrue(text(pay, R.id.tv_time), text(pay, R.id.tv_time).matches("请在(30分00|29分5\\d)秒内支付订单"));

        // Without WeChat installed, the pay button only shows the hint and starts nothing.
        tap(pay, R.id.bt_confirm);
        assertEquals(app().getString(R.string.hint_uninstalled_wechat), ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted());

        installWeChat();
        tap(pay, R.id.bt_confirm);
        // The request to WeChat starts only after a server round trip, so the test waits for a
        // started activity.
        Host.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent toWeChat = Host.nextStarted();
        assertEquals(WECHAT_PAY, toWeChat.getComponent().getClassName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        assertEquals("YOUR_WX_APP_ID", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        // The stub builds the prepay id so that it ends with the order id, which ties the request
        // to this order.
        assertTrue(req.prepayId, req.prepayId.endsWith((String) order.get("OrderID")));

        // Reply code 0 shows the success toast, opens the success screen and finishes the pay
        // screen.
        Host.open(weChatReply(0));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderPaySuccessActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(pay.isFinishing());
        shadowOf(app().getPackageManager()).removePackage("com.tencent.mm");
    }

    @Test
    public void weChatFailureAndCancelShowTheirToastsAndAlipayNeedsItsApp() {
        ShopServer server = Host.fresh();
        String token = Host.login("13700130005");
        Map<String, Object> order = placeOrder(server, token);
        OrderPayActivity pay = Host.open(payIntent(order));
        installWeChat();
        tap(pay, R.id.bt_confirm);
        Host.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Host.nextStarted();
        // Code -2 shows the cancel toast and -1 shows the failure toast; in both cases the pay
        // screen stays open and nothing is started.
        Host.open(weChatReply(-2));
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
        Host.open(weChatReply(-1));
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertNull(Host.nextStarted());
        shadowOf(app().getPackageManager()).removePackage("com.tencent.mm");

        // Selects the Alipay row first, so the confirm tap takes the Alipay path, which needs its
        // own app.
        tap(pay, R.id.ll_pay_ali);
        tap(pay, R.id.bt_confirm);
        assertEquals(app().getString(R.string.hint_uninstalled_alipay), ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted());
    }

    @Test
    public void countdownRunsOnTheServerClockAndTheDeadlineDisablesPay() throws Exception {
        Host.fresh();
        // Server time is set an hour behind the device clock and cut to whole seconds, with the
        // deadline 3 s later; if the device clock drove the countdown, it would start at zero.
        long serverNow = System.currentTimeMillis() / 1000 * 1000 - 3600_000L;
        Intent intent = new Intent(app(), OrderPayActivity.class).putExtra("orderId", "B1").putExtra("payPrice", 9.9)
                .putExtra("nowTime", TIME.format(serverNow)).putExtra("endPayTime", TIME.format(serverNow + 3000));
        Host.open(intent);
        // The first open starts TimeService, so the test builds that service itself and runs its
        // start command before opening the screen again with the clock running.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(TimeService.class.getName(), service.getComponent().getClassName());
        ServiceController<TimeService> clock = Robolectric.buildService(TimeService.class, service).create().startCommand(0, 1);
        try {
            OrderPayActivity pay = Host.open(intent);
            assertTrue(text(pay, R.id.tv_time), text(pay, R.id.tv_time).matches("请在0分0\\d秒内支付订单"));
            // 3.1 s takes the countdown past the 3 s deadline, so the text switches to the timeout
            // message and the button is disabled.
            Host.run(3100);
            assertEquals("订单超时，请重新下单", text(pay, R.id.tv_time));
            assertFalse(pay.findViewById(R.id.bt_confirm).isEnabled());
            tap(pay, R.id.bt_confirm);
            assertEquals(app().getString(R.string.hint_order_timeout), ShadowToast.getTextOfLatestToast());
        } finally {
            clock.destroy();
        }
    }

    @Test
    public void paySuccessGoesBackHomeOnTheHomeTabOrToMyOrders() {
        Host.fresh();
        MainActivity main = Host.open(new Intent(app(), MainActivity.class));
        // Moves main to the shop tab first, so the return to tab 0 below shows that back-home
        // switched tabs.
        tap(main, R.id.navigation_shop);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());

        OrderPaySuccessActivity success = Host.open(new Intent(app(), OrderPaySuccessActivity.class));
        tap(success, R.id.tv_back_home);
        // The tab switch happens after the tap's own idle, so the looper runs a little longer
        // before the pager is checked.
        Host.run(100);
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(success.isFinishing());

        success = Host.open(new Intent(app(), OrderPaySuccessActivity.class));
        tap(success, R.id.tv_back_order);
        assertEquals(AllOrderActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(success.isFinishing());
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A tap on the view, then the main looper runs as it would before the next tap. */
    private static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private static void tap(View view) {
        view.performClick();
        // Idling runs every task that is due now on the main looper, not tasks delayed into the
        // future.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens order confirm with the extras and waits for its preview. */
    private static OrderConfirmActivity confirm(Intent extras) {
        return confirm(extras, true);
    }

    private static OrderConfirmActivity confirm(Intent extras, boolean loaded) {
        // setClass keeps the caller's extras and only adds the target screen.
        OrderConfirmActivity a = Host.open(extras.setClass(app(), OrderConfirmActivity.class));
        RecyclerView goods = a.findViewById(R.id.rv_goods);
        if (loaded) {
            // Laid-out goods rows show that the preview request has returned.
            Host.until(() -> goods.getChildCount() > 0);
        }
        return a;
    }

    /** Opens the list screen the confirm screen started, taps the row and hands its result back. */
    private static void pick(OrderConfirmActivity confirm, Class<? extends Activity> screen, int row) {
        Intent started = Host.nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isSelect", false));
        Activity list = Host.open(started);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Host.until(() -> rows.getChildCount() > row);
        rows.getChildAt(row).performClick();
        assertTrue(list.isFinishing());
        // Hands the picker's result code and intent to the confirm screen, as the system would on
        // return.
        shadowOf(confirm).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Goods names and prices of the confirm rows. */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, which covers the short goods lists used here.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i), R.id.tv_goods_name));
            out.add(text(rv.getChildAt(i), R.id.tv_goods_price));
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** An unpaid order placed on the server (one bottle of 40008), as the order list would show it. */
    private static Map<String, Object> placeOrder(ShopServer server, String token) {
        addAddress(token, "赵六", "13700130009", "文四路 5 号");
        // The order is posted as raw JSON against the first saved address, with no card.
        Host.api(token, "order/SubmitOrder", "{\"CommodityID\":40008,\"Amout\":1,\"AddressID\":"
                + server.addresses(token).get(0).get("AddressID") + ",\"CardID\":0,\"Memo\":\"\"}");
        // Adds the ordered bottle back, so the submit leaves stock unchanged for other tests.
        server.setStock(40008, server.stock(40008) + 1);
        return server.orders(token).get(0);
    }

    /** The pay screen as the order list opens it. */
    private static Intent payIntent(Map<String, Object> order) {
        return new Intent(app(), OrderPayActivity.class).putExtra("orderId", (String) order.get("OrderID"))
                .putExtra("payPrice", ((Number) order.get("TotalPayPrice")).doubleValue())
                .putExtra("nowTime", (String) order.get("NowTime")).putExtra("endPayTime", (String) order.get("EndPayTime"));
    }

    /** Plays the WeChat app installed, declaring the pay entry the SDK opens. */
    private static void installWeChat() {
        Bundle metaData = new Bundle();
        // The SDK reads this metadata key to find which WeChat class to start for payment, which
        // is why WECHAT_PAY is the class checked later.
        metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY);
        Host.installWeChat(metaData);
    }

    /** The intent WeChat sends back to the app's WXPayEntryActivity with a PayResp. */
    private static Intent weChatReply(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdk = 638058496;
        return new Intent(app(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    private static void addAddress(String token, String name, String mobile, String street) {
        Host.api(token, "User/EditUserAddress", "{\"OperateType\":0,\"ReceiveName\":\"" + name + "\",\"Mobile\":\"" + mobile
                + "\",\"Province\":\"浙江省\",\"City\":\"杭州市\",\"Distrinct\":\"西湖区\",\"Address\":\"" + street + "\"}");
    }

    private static void addCard(String token, String name, String number) {
        Host.api(token, "User/EditUserIdCard", "{\"operaType\":0,\"CardID\":-1,\"CardName\":\"" + name + "\",\"IDCard\":\"" + number + "\"}");
    }

    /** Puts goods in the cart on the server; answers the cart line's id. */
    private static String cart(String token, int sku, int amount) {
        Host.api(token, "ShopCart/OperationShopCart", "{\"CommodityID\":" + sku + ",\"Amount\":" + amount + ",\"Type\":1}");
        List<Map<String, Object>> lines = Host.server().cart(token);
        // Takes the last cart line as the one just added.
        return String.valueOf(lines.get(lines.size() - 1).get("CartID"));
    }
}
