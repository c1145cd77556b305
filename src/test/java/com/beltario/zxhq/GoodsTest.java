/*
 * Robolectric tests drive the goods detail page, its SKU bottom sheets, the quick add on the home
 * grid and the standalone spec sheet against the in-process Host server. They check both what the
 * screens show and what the server's cart holds afterwards. Each test starts from Host.fresh(),
 * usually logs in, opens screens through Host.open and polls with Host.until, because every screen
 * fills in asynchronously. Tests that change a goods' shelf flag or stock put it back in a finally
 * block, so the seeded data holds for the next test. The helpers find sheets as ShadowDialog's
 * latest dialog, find chips by their text, and turn the server cart into a sorted string for exact
 * comparison.
 */
package com.beltario.zxhq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beltario.zxhq.activity.AddShoppingCartActivity;
import com.beltario.zxhq.activity.GoodsDetailActivity;
import com.beltario.zxhq.activity.LoginActivity;
import com.beltario.zxhq.activity.order.OrderConfirmActivity;
import com.beltario.zxhq.sku.DialogGoodsSpu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-9: goods detail with SKU choice, add to cart, buy now, quick add from the home grid, the spec sheet. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Test
    public void detailShowsTheGoodsAndEverySkuDialogUpdatesIt() {
        Host.fresh();
        Host.login("13700090001");
        MainActivity main = home();
        // Climbs from the grid's add icon to the view whose parent is the RecyclerView, which is
        // the whole grid row. Clicking the row opens the detail page, while clicking the icon
        // itself would start the quick add.
        View row = main.findViewById(R.id.iv_add_shopping);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent started = Host.nextStarted();
        // The first row of the home grid is goods 40001, which the rest of this test inspects.
        assertEquals(40001, started.getIntExtra("CommodityID", 0));
        GoodsDetailActivity page = Host.open(started);
        // The title is only filled once the detail answer has arrived, so its length is the signal
        // that the page has loaded.
        Host.until(() -> ((TextView) page.findViewById(R.id.tv_goods_title)).length() > 0);
        // containsAll checks title, sale price, market price, freight, warehouse and the
        // preselected first spec without depending on where each sits in the view tree.
        assertTrue(Host.texts(page.getWindow().getDecorView()).containsAll(Arrays.asList(
                "爱他美婴儿配方奶粉 800g", "¥228.00", "¥268.00", "运费：¥0.00", "宁波保税仓", "1段")));
        assertEquals(3, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The description is loaded through loadDataWithBaseURL, which the WebView shadow records,
        // so the check reads the last HTML passed in.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
                .contains("<p>爱他美婴儿配方奶粉 800g</p>"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) page.findViewById(R.id.web_view)).getSettings().getMixedContentMode());

        // each of the three sheets keeps its own choice and reports it to the page
        String[] chosen = {"2段", "3段", "2段"};
        // The choose, add and buy buttons each open their own sheet, and the choices in chosen
        // line up with them by index.
        int[] opens = {R.id.tv_goods_choose, R.id.tv_goods_add, R.id.tv_goods_buy};
        for (int i = 0; i < 3; i++) {
            Dialog sheet = open(page, opens[i]);
            chip(sheet, chosen[i]).performClick();
            // The expected price follows the chip: 2段 gives ¥218.00 and 3段 gives ¥208.00. The
            // sheet and the page must show the same value.
            String price = chosen[i].equals("2段") ? "¥218.00" : "¥208.00";
            assertEquals(price, text(sheet, R.id.tv_goods_price));
            assertEquals(price, text(page, R.id.tv_goods_price));
            assertEquals(chosen[i], text(page, R.id.tv_goods_choose));
            // The sheet is closed before the next button is tapped, so each pass works on a
            // freshly opened sheet.
            sheet.findViewById(R.id.img_dismiss).performClick();
        }
        // The last choice was 2段, so the market price on the page follows that SKU at ¥258.00.
        assertEquals("¥258.00", text(page, R.id.tv_market_price));

        // Takes 40001 off the shelf only for a freshly opened page. The page must show the
        // sold-out marker and disable add and buy.
        Host.server.setOnShelf(40001, false);
        try {
            GoodsDetailActivity off = detail(40001);
            assertEquals(View.VISIBLE, off.findViewById(R.id.tv_sell_out).getVisibility());
            assertFalse(off.findViewById(R.id.tv_goods_add).isEnabled());
            assertFalse(off.findViewById(R.id.tv_goods_buy).isEnabled());
        } finally {
            Host.server.setOnShelf(40001, true);
        }
    }

    @Test
    public void addToCartFromTheDetailPagePutsTheLineInTheServerCartAndRaisesTheBadge() {
        Host.fresh();
        String token = Host.login("13700090002");
        GoodsDetailActivity page = detail(40024);

        // The add sheet starts at a count of 1, so two clicks on plus make 3. The badge and the
        // server cart must both show 3.
        Dialog sheet = open(page, R.id.tv_goods_add);
        sheet.findViewById(R.id.ll_add_number).performClick();
        sheet.findViewById(R.id.ll_add_number).performClick();
        sheet.findViewById(R.id.bt_add_goods).performClick();
        toast("添加成功");
        Host.until(() -> "3".equals(badge(page.findViewById(R.id.ll_my_shop))));
        assertEquals("{40024=3}", cart(token));

        // Choosing 50ml on a new sheet picks the other SKU, 40025, at a count of 1. The badge is
        // then 4, the total amount over both lines.
        sheet = open(page, R.id.tv_goods_choose);
        chip(sheet, "50ml").performClick();
        sheet.findViewById(R.id.bt_add_goods).performClick();
        toast("添加成功");
        Host.until(() -> "4".equals(badge(page.findViewById(R.id.ll_my_shop))));
        assertEquals("{40024=3, 40025=1}", cart(token));
        // A second detail page, for different goods, must show the same 4, so the badge follows
        // the session's cart rather than the page.
        GoodsDetailActivity again = detail(40001);
        Host.until(() -> "4".equals(badge(again.findViewById(R.id.ll_my_shop))));
    }

    @Test
    public void buyNowOpensOrderConfirmWithTheSkuMatchingTheChosenSpecsAndTheCount() {
        Host.fresh();
        Host.login("13700090003");
        GoodsDetailActivity page = detail(40029);
        Dialog sheet = open(page, R.id.tv_goods_choose);
        // One click on plus makes 2. Buying with the preselected specs must start order confirm
        // for SKU 40029 and close the detail page.
        sheet.findViewById(R.id.ll_add_number).performClick();
        sheet.findViewById(R.id.bt_buy_goods).performClick();
        Intent confirm = Host.nextStarted();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(40029, confirm.getIntExtra("CommodityID", 0));
        assertEquals(2, confirm.getIntExtra("CommodityNum", 0));
        assertTrue(page.isFinishing());

        page = detail(40029);
        sheet = open(page, R.id.tv_goods_buy);
        // Black and L together resolve to SKU 40032. The choose label joins the chosen values with
        // ";" and two plus clicks make a count of 3.
        chip(sheet, "黑色").performClick();
        chip(sheet, "L").performClick();
        assertEquals("黑色;L", text(page, R.id.tv_goods_choose));
        sheet.findViewById(R.id.ll_add_number).performClick();
        sheet.findViewById(R.id.ll_add_number).performClick();
        sheet.findViewById(R.id.bt_buy_goods).performClick();
        confirm = Host.nextStarted();
        assertEquals(40032, confirm.getIntExtra("CommodityID", 0));
        assertEquals(3, confirm.getIntExtra("CommodityNum", 0));
        Activity order = Host.open(confirm);
        // The confirm page loads the order asynchronously, so the test waits for the count text
        // before checking the goods name.
        Host.until(() -> Host.texts(order.getWindow().getDecorView()).contains("x3"));
        assertTrue(Host.texts(order.getWindow().getDecorView()).contains("纯棉圆领短袖T恤"));
    }

    @Test
    public void quickAddFromTheHomeGridAsksToLogInThenAddsThroughTheMainScreen() {
        Host.fresh();
        MainActivity main = home();
        // With no login, the grid's quick add asks in a dialog first, and confirming it starts the
        // login screen.
        main.findViewById(R.id.iv_add_shopping).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("你没有登录，是否登录？", text(ask, R.id.title));
        ask.findViewById(R.id.tv_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        String token = Host.login("13700090004");
        main.findViewById(R.id.iv_add_shopping).performClick();
        // The sheet only appears after the goods have been fetched, so the test waits until the
        // latest dialog is the SKU sheet.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof DialogGoodsSpu);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("¥228.00", text(sheet, R.id.tv_goods_price));
        assertTrue(chip(sheet, "1段").isSelected());
        sheet.findViewById(R.id.bt_add_goods).performClick();
        toast("添加成功");
        assertEquals("{40001=1}", cart(token));
        // Quick add from the grid raises the badge on the bottom navigation's cart tab instead of
        // a detail page badge.
        Host.until(() -> "1".equals(badge(main.findViewById(R.id.navigation_shop))));
    }

    @Test
    public void skuChoiceFollowsStockAndTheQuantityStaysWithinIt() {
        Host.fresh();
        Host.login("13700090005");
        GoodsDetailActivity page = detail(40029);
        Dialog sheet = open(page, R.id.tv_goods_choose);
        // white L has no stock: its chip can't be chosen while white is chosen
        assertFalse(chip(sheet, "L").isEnabled());
        // The disabled chip ignores the click, so the choice stays white and M.
        chip(sheet, "L").performClick();
        assertEquals("白色;M", text(page, R.id.tv_goods_choose));
        // unchoosing a value leaves no SKU: nothing can be added
        chip(sheet, "M").performClick();
        assertFalse(sheet.findViewById(R.id.bt_add_goods).isEnabled());
        chip(sheet, "黑色").performClick();
        chip(sheet, "L").performClick();
        assertEquals("库存25件", text(sheet, R.id.tv_goods_inventory));

        // plus stops at the stock; a typed count over it is refused, and Done clamps it
        int stock = Host.server.stock(40032);
        Host.server.setStock(40032, 2);
        try {
            page = detail(40032);
            sheet = open(page, R.id.tv_goods_add);
            // Three clicks on plus from 1 must stop at 2, after which plus is disabled.
            for (int i = 0; i < 3; i++) {
                sheet.findViewById(R.id.ll_add_number).performClick();
            }
            assertEquals("2", text(sheet, R.id.et_good_num));
            assertFalse(sheet.findViewById(R.id.ll_add_number).isEnabled());
            ((TextView) sheet.findViewById(R.id.et_good_num)).setText("5");
            // A typed 5 goes over the stock, so adding is refused with a toast and the sheet stays
            // open.
            sheet.findViewById(R.id.bt_add_goods).performClick();
            assertEquals("商品数量超出库存，请修改数量", ShadowToast.getTextOfLatestToast());
            assertTrue(sheet.isShowing());
            ((TextView) sheet.findViewById(R.id.et_good_num)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("2", text(sheet, R.id.et_good_num));
        } finally {
            Host.server.setStock(40032, stock);
        }

        // a sold-out SKU can't be added or bought
        page = detail(40027);
        sheet = open(page, R.id.tv_goods_choose);
        assertEquals("库存不足", text(sheet, R.id.tv_goods_inventory));
        assertFalse(sheet.findViewById(R.id.bt_add_goods).isEnabled());
        assertFalse(sheet.findViewById(R.id.bt_buy_goods).isEnabled());
    }

    @Test
    public void addToCartShowsTheServersRefusalsAndAsksLoggedOutUsersToLogIn() {
        Host.fresh();
        GoodsDetailActivity page = detail(40039);
        // Logged out, the add button on the detail page goes straight to login, with no asking
        // dialog as on the home grid.
        tap(page, R.id.tv_goods_add);
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        String token = Host.login("13700090006");
        page = detail(40039);
        int stock = Host.server.stock(40039);
        try {
            // With the stock at 1 and the count raised to 2, the server refuses the line and its
            // message is shown as a toast.
            Host.server.setStock(40039, 1);
            Dialog sheet = open(page, R.id.tv_goods_add);
            sheet.findViewById(R.id.ll_add_number).performClick();
            sheet.findViewById(R.id.bt_add_goods).performClick();
            toast("商品库存不足");
            Host.server.setOnShelf(40039, false);
            sheet = open(page, R.id.tv_goods_add);
            sheet.findViewById(R.id.bt_add_goods).performClick();
            toast("商品已经失效");
        } finally {
            Host.server.setStock(40039, stock);
            Host.server.setOnShelf(40039, true);
        }
        // Neither refusal may leave a line behind, so the cart stays empty.
        assertEquals("{}", cart(token));
    }

    @Test
    public void pricesFollowTheChosenSkuAndAnIdOfNoSkuShowsTheGoodsPrice() {
        Host.fresh();
        Host.login("13700090007");
        GoodsDetailActivity page = detail(40011);
        assertEquals("¥99.00", text(page, R.id.tv_market_price));
        Dialog sheet = open(page, R.id.tv_goods_choose);
        chip(sheet, "蓝色").performClick();
        // SKU 蓝色 has no market price of its own, so the struck-through price is cleared rather
        // than keeping the goods' ¥99.00.
        assertEquals("a SKU without a market price strikes none", "", text(page, R.id.tv_market_price));

        // When the opening id matches no SKU, the page and every sheet fall back to the goods' own
        // price.
        page = detail(30001); // the goods' own id: no SKU has it
        assertEquals("¥228.00", text(page, R.id.tv_goods_price));
        for (int button : new int[]{R.id.tv_goods_choose, R.id.tv_goods_add, R.id.tv_goods_buy}) {
            sheet = open(page, button);
            assertEquals("¥228.00", text(sheet, R.id.tv_goods_price));
            sheet.findViewById(R.id.img_dismiss).performClick();
        }
    }

    @Test
    public void specSheetOnAnIdOfNoSkuFollowsThePickedOptionAndNeedsNoGoodsList() throws Exception {
        Host.fresh();
        // The real detail answer is fetched with an empty token, then every option of every spec
        // is marked with status 1 before being served back.
        JSONObject answer = Host.api("", "Commodity/CommodityDetail", "{\"commodityID\":30001}");
        for (Object nature : answer.getJSONObject("Data").getJSONArray("SpuNature")) {
            for (Object option : ((JSONObject) nature).getJSONArray("NatureOptions")) {
                ((JSONObject) option).put("status", 1); // 可选
            }
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddShoppingCartActivity.class)
                .putExtra("CommodityID", 30001);
        // The first pass serves the answer with its goods list. The second pass removes
        // RespGoodsNature from the same object, and there clicking a chip must simply not fail, so
        // no price is checked.
        for (boolean withGoods : new boolean[]{true, false}) {
            if (!withGoods) {
                answer.getJSONObject("Data").remove("RespGoodsNature");
            }
            // Host.answering overrides the endpoint only inside the try block, and closing it
            // restores the normal answer.
            try (AutoCloseable shop = Host.answering("Commodity/CommodityDetail", answer.toJSONString())) {
                Activity sheet = Host.open(open);
                View specs = sheet.findViewById(R.id.recyclerview);
                Host.until(() -> find(specs, "2段") != null);
                find(specs, "2段").performClick();
                if (withGoods) {
                    assertEquals("¥218.00", text(sheet, R.id.tv_goods_price));
                }
            }
        }
    }

    // ---- helpers ----

    /** The main screen with the home grid loaded. */
    private static MainActivity home() {
        MainActivity main = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The add icon only exists once the home grid has rows.
        Host.until(() -> main.findViewById(R.id.iv_add_shopping) != null);
        return main;
    }

    private static GoodsDetailActivity detail(int id) {
        GoodsDetailActivity page = Host.open(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
                .putExtra("CommodityID", id));
        // After the title has loaded, 300 ms more lets the rest of the page, such as the badge and
        // the pictures, settle.
        Host.until(() -> ((TextView) page.findViewById(R.id.tv_goods_title)).length() > 0);
        Host.run(300);
        return page;
    }

    /** Clicks a page button as a user would, letting the frame pass (ButterKnife drops a second click in one frame). */
    private static void tap(Activity page, int button) {
        page.findViewById(button).performClick();
        Host.run(50);
    }

    /** Clicks a page button and answers the bottom sheet it shows. */
    private static Dialog open(Activity page, int button) {
        tap(page, button);
        // A sheet is a Dialog, so the one just shown is the latest dialog Robolectric has
        // recorded.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static TextView chip(Dialog sheet, String value) {
        // The search is limited to the SKU list, so the same text elsewhere on the sheet, such as
        // the choice label, is not matched.
        return find(sheet.findViewById(R.id.scroll_sku_list), value);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals value
     * exactly, or null when none matches. Views that are not groups are not descended into.
     */
    private static TextView find(View view, String value) {
        if (view instanceof TextView && value.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), value);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The badge shown on a view ("" when hidden). */
    private static String badge(View target) {
        // The badge view is looked up among the target's siblings, and the first visible one wins.
        ViewGroup box = (ViewGroup) target.getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            if (child instanceof QBadgeView && child.getVisibility() == View.VISIBLE) {
                return ((QBadgeView) child).getText().toString();
            }
        }
        return "";
    }

    /** Waits for a new toast and checks its text. */
    private static void toast(String expected) {
        // Counts the toasts before waiting, so an older toast with the same text cannot satisfy
        // the check.
        int before = ShadowToast.shownToastCount();
        Host.until(() -> ShadowToast.shownToastCount() > before);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** The server's cart of the session: SKU id = amount. */
    private static String cart(String token) {
        // TreeMap sorts the lines by SKU id, so two lines always print as, for example, {40024=3,
        // 40025=1}. A repeated id keeps the last amount.
        Map<Object, Object> lines = new TreeMap<>();
        for (Map<String, Object> line : Host.server.cart(token)) {
            lines.put(line.get("CommodityID"), line.get("Amount"));
        }
        return lines.toString();
    }
}
