/*
 * Robolectric tests of the main screen cover bottom tab switching and the cart badge, leaving on a
 * second back press, and the home category tab strip and its fold-out menu. They also cover the
 * recommend list with its banner, category lists with paging and pull refresh, offline and empty
 * states, banner taps by type, the theme pavilion grid, and a category page surviving recreation.
 * Setup goes through Host: fresh state, login, filling the cart through the app's own cart API,
 * toggling goods off the shelf, and overriding one endpoint's answer inside try-with-resources.
 * Pages are reached through the pager adapters, touches are built as MotionEvent sequences, and
 * connectivity is switched through the ConnectivityManager shadow.
 */
package com.beltario.zxhq;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltario.zxhq.activity.BannerWebActivity;
import com.beltario.zxhq.activity.GoodsDetailActivity;
import com.beltario.zxhq.activity.ThemePavilionActivity;
import com.beltario.zxhq.bean.HomeGoodsBean;
import com.beltario.zxhq.fragment.HomeFragment;
import com.beltario.zxhq.fragment.HomeItemFragment;
import com.beltario.zxhq.fragment.HomeRecommendFragment;
import com.valravex.library.convenientbanner.ConvenientBanner;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.tablayout.SlidingTabLayout;
import com.valravex.library.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-7: main shell, home categories, recommend and category lists, banner taps, theme pavilion. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The category names the server returns, in tab order, with recommend as tab 0.
     */
    private static final List<String> CATEGORIES = Arrays.asList("推荐", "母婴", "美妆", "服饰", "数码");

    @Test
    public void mainTabsSwitchPagesCartBadgeCountsAndBackTwiceLeaves() throws Exception {
        Host.fresh();
        String token = Host.login("13700080001");
        // Two of 40004 and one of 40029 make the expected badge of 3, the total amount rather than
        // the number of lines.
        addToCart(token, 40004, 2);
        addToCart(token, 40029, 1);
        MainActivity main = openMain();
        QBadgeView badge = StartTest.find(main.findViewById(R.id.navigation), QBadgeView.class);
        Host.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        ViewPager pages = main.findViewById(R.id.view_pager);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Tapping cart, me and then recommend must move the pager to pages 1, 2 and 0, and also
        // update the selected item, including going back to the first page.
        int[] tabs = {R.id.navigation_shop, R.id.navigation_me, R.id.navigation_recommend};
        int[] expected = {1, 2, 0};
        for (int i = 0; i < tabs.length; i++) {
            navigation.findViewById(tabs[i]).performClick();
            Host.run(100);
            assertEquals(expected[i], pages.getCurrentItem());
            assertEquals(tabs[i], navigation.getSelectedItemId());
        }

        // The first back press only shows the exit toast. A second one straight after finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeCategoriesFillTabStripAndMenuChoosesTab() {
        Host.fresh();
        HomeFragment home = home(openMain());
        View view = home.getView();
        assertEquals(CATEGORIES, Host.texts(view.findViewById(R.id.tab_home)));

        view.findViewById(R.id.iv_more).performClick();
        View unfold = view.findViewById(R.id.ll_unfold);
        assertTrue(unfold.isShown());
        Host.run(100);
        RecyclerView menu = view.findViewById(R.id.recyclerView);
        assertEquals(CATEGORIES, Host.texts(menu));
        // Menu item 3 must close the fold-out and select tab 3 in both the pager and the tab
        // strip.
        menu.getChildAt(3).performClick();
        Host.run(100);
        assertFalse(unfold.isShown());
        assertEquals(3, ((ViewPager) view.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(3, ((SlidingTabLayout) view.findViewById(R.id.tab_home)).getCurrentTab());

        view.findViewById(R.id.iv_more).performClick();
        Host.run(100);
        TextView chosen = menu.getChildAt(3).findViewById(R.id.tv_title);
        TextView other = menu.getChildAt(0).findViewById(R.id.tv_title);
        // On reopening, the chosen item is drawn in the red menu colour and the others in black.
        assertEquals(main(home).getColor(R.color.home_menu_red), chosen.getCurrentTextColor());
        assertEquals(main(home).getColor(R.color.home_menu_black), other.getCurrentTextColor());
        unfold.performClick();
        assertFalse(unfold.isShown());
    }

    @Test
    public void homeOfflineShowsEmptyViewAndReloadFetchesCategories() {
        Host.fresh();
        // With no active network the home fragment shows a toast and its empty view instead of
        // creating category pages.
        setOnline(false);
        MainActivity main = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Host.run(300);
        View view = home(main).getView();
        assertEquals(main.getString(R.string.check_network_setting), ShadowToast.getTextOfLatestToast());
        View empty = view.findViewById(R.id.empty_view);
        assertTrue(empty.isShown());
        assertEquals(Arrays.asList(main.getString(R.string.network_unavailable), "点击重新加载"), Host.texts(empty));
        assertEquals(0, ((ViewPager) view.findViewById(R.id.view_pager)).getAdapter().getCount());

        setOnline(true);
        view.findViewById(R.id.reload).performClick();
        // After a reload the pager must get all five category pages.
        Host.until(() -> ((ViewPager) view.findViewById(R.id.view_pager)).getAdapter().getCount() == 5);
        assertFalse(empty.isShown());
        assertEquals(CATEGORIES, Host.texts(view.findViewById(R.id.tab_home)));
    }

    @Test
    public void recommendTabShowsBannerOverSaleList() {
        Host.fresh();
        HomeRecommendFragment recommend = (HomeRecommendFragment) page(openMain(), 0);
        RecyclerView list = list(recommend);
        Host.until(() -> rows(list) > 0);
        ConvenientBanner banner = StartTest.find(list, ConvenientBanner.class);
        assertTrue(banner.isShown());
        // The banner's second child holds the page indicator, with one point for each of the 4
        // banners.
        assertEquals("one point per running banner", 4, ((ViewGroup) banner.getChildAt(1)).getChildCount());
        List<String> shown = Host.texts(list);
        assertEquals("爱他美婴儿配方奶粉 800g", shown.get(0));
        assertTrue(shown.contains("¥228.00"));
        assertEquals(7, rows(list));
        scrollToEnd(list);
        List<String> end = Host.texts(list);
        // The last text at the end of the list is the no-more footer.
        assertEquals(recommend.getString(R.string.no_more), end.get(end.size() - 1));
    }

    @Test
    public void recommendWithoutSaleGoodsShowsEmptyHintUnderBanner() {
        Host.fresh();
        HomeRecommendFragment recommend = (HomeRecommendFragment) page(openMain(), 0);
        RecyclerView list = list(recommend);
        Host.until(() -> rows(list) > 0);
        BaseQuickAdapter<HomeGoodsBean, ?> adapter = adapter(list);
        int[] ids = new int[rows(list)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = adapter.getItem(i).CommodityID;
            // Every listed goods is taken off the shelf, so the refresh that follows returns no
            // sale goods. The finally block puts them all back.
            Host.server.setOnShelf(ids[i], false);
        }
        try {
            pullDown(recommend.getView().findViewById(R.id.twinkling_refresh));
            Host.until(() -> rows(list) == 0);
            Host.run(300);
        } finally {
            for (int id : ids) {
                Host.server.setOnShelf(id, true);
            }
        }
        // Even with no rows, the hint is shown and the banner stays.
        assertTrue(Host.texts(list).contains(recommend.getString(R.string.hint_recommend_no_goods)));
        assertTrue(StartTest.find(recommend.getView(), ConvenientBanner.class).isShown());
    }

    @Test
    public void categoryTabPagesToTheEndAndRefreshStartsOver() {
        Host.fresh();
        MainActivity main = openMain();
        // Clicking strip tab 1 opens the first category page, which loads 10 rows at first.
        tabStrip(home(main)).getChildAt(1).performClick();
        HomeItemFragment category = (HomeItemFragment) page(main, 1);
        RecyclerView list = list(category);
        TwinklingRefreshLayout refresh = category.getView().findViewById(R.id.twinkling_refresh);
        Host.until(() -> rows(list) == 10);
        assertEquals("爱他美婴儿配方奶粉 800g", Host.texts(list).get(0));

        scrollToEnd(list);
        // Dragging up at the end loads the next page, bringing the count to 12 with the no-more
        // footer last.
        dragUp(refresh);
        Host.until(() -> rows(list) == 12);
        scrollToEnd(list);
        List<String> end = Host.texts(list);
        assertEquals("有机婴儿高铁米粉", end.get(end.size() - 6));
        assertEquals(main.getString(R.string.no_more), end.get(end.size() - 1));
        // Another drag up after the last page must not add rows.
        dragUp(refresh);
        Host.run(500);
        assertEquals(12, rows(list));

        list.scrollToPosition(0);
        Host.run(100);
        // A pull down from the top starts over at the first 10 rows, and the footer is gone
        // because more pages remain.
        pullDown(refresh);
        Host.until(() -> rows(list) == 10);
        scrollToEnd(list);
        assertFalse(Host.texts(list).contains(main.getString(R.string.no_more)));
    }

    @Test
    public void categoryWithoutGoodsShowsNoGoodsAndOfflineOffersReload() {
        Host.fresh();
        // The page for category 4 loads while 40037 and 40039 are off the shelf, so it shows no
        // goods. Putting them back afterwards lets the later reload find exactly 2 rows.
        Host.server.setOnShelf(40037, false);
        Host.server.setOnShelf(40039, false);
        MainActivity main;
        try {
            main = openMain();
            Fragment page = page(main, 4);
            Host.until(() -> page.getView() != null && Host.texts(list(page)).contains(page.getString(R.string.no_goods)));
        } finally {
            Host.server.setOnShelf(40037, true);
            Host.server.setOnShelf(40039, true);
        }
        HomeItemFragment digital = (HomeItemFragment) page(main, 4);
        RecyclerView list = list(digital);
        assertEquals(Arrays.asList(main.getString(R.string.no_goods), main.getString(R.string.hint_reload_data)),
                Host.texts(list));

        setOnline(false);
        // An offline pull refresh shows a toast and switches the empty row to the
        // network-unavailable text.
        pullDown(digital.getView().findViewById(R.id.twinkling_refresh));
        Host.run(100);
        assertEquals(main.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(main.getString(R.string.network_unavailable), main.getString(R.string.hint_reload_data)),
                Host.texts(list));
        setOnline(true);
        list.findViewById(R.id.reload).performClick();
        Host.until(() -> rows(list) == 2);
    }

    @Test
    public void bannerTapsOpenWebPageGoodsOrThemeByType() {
        Host.fresh();
        // The first four banner taps are, in order, a web page, goods 40001, a theme and a picture
        // banner, and the picture banner starts nothing.
        List<Intent> taps = tapBanners(4);
        assertEquals(BannerWebActivity.class.getName(), taps.get(0).getComponent().getClassName());
        assertEquals(GoodsDetailActivity.class.getName(), taps.get(1).getComponent().getClassName());
        assertEquals(40001, taps.get(1).getIntExtra("CommodityID", 0));
        assertEquals(ThemePavilionActivity.class.getName(), taps.get(2).getComponent().getClassName());
        assertEquals("b1a7c3e0-0003-4c1e-9d10-5a1e00000003", taps.get(2).getStringExtra("ActiveTypeID"));
        assertNull("a picture banner (type 1) opens nothing", taps.get(3));

        BannerWebActivity web = Host.open(taps.get(0));
        assertEquals("新人专享", ((TextView) web.findViewById(R.id.default_title_text)).getText().toString());
        String html = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>首单满199元包邮，跨境商品正品保障。</p>"));
    }

    @Test
    public void themePavilionShowsGridAndOpensGoodsDetail() throws Exception {
        Host.fresh();
        ThemePavilionActivity pavilion = Host.open(tapBanners(3).get(2));
        assertEquals("海外直邮馆", ((TextView) pavilion.findViewById(R.id.default_title_text)).getText().toString());
        RecyclerView grid = pavilion.findViewById(R.id.recyclerview);
        Host.until(() -> grid.getChildCount() == 3);
        Host.run(100);
        // The first grid cell spans the full width and the second takes half of it.
        assertEquals(grid.getWidth(), grid.getChildAt(0).getWidth());
        assertEquals(grid.getWidth() / 2, grid.getChildAt(1).getWidth());
        grid.getChildAt(1).performClick();
        Intent detail = Host.nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(40026, detail.getIntExtra("CommodityID", 0));

        // With an empty answer for the themes call, the loading dialog must close and the grid
        // must stay empty.
        try (AutoCloseable shop = Host.answering("Commodity/GetAdvertisementThemes", "")) {
            ThemePavilionActivity empty = Host.open(pavilion.getIntent());
            Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recyclerview)).getChildCount());
        }
    }

    @Test
    public void recommendListShowsWhenTheBannerRequestFails() throws Exception {
        Host.fresh();
        // The banner call fails with a server status of false, yet the sale list must still load,
        // with no banner in it.
        try (AutoCloseable shop = Host.answering("Commodity/GetAdvertisementInfo",
                "{\"Status\":false,\"ResponseCode\":1,\"Message\":\"系统繁忙\"}")) {
            RecyclerView list = list(page(openMain(), 0));
            Host.until(() -> rows(list) > 0);
            Host.run(300);
            assertEquals("爱他美婴儿配方奶粉 800g", Host.texts(list).get(0));
            assertNull(StartTest.find(list, ConvenientBanner.class));
        }
    }

    @Test
    public void categoryPageKeepsItsCategoryWhenTheScreenIsMadeAgain() {
        Host.fresh();
        // A controller is used instead of Host.open so that the activity can be recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.until(() -> home(controller.get()).getView() != null && tabStrip(home(controller.get())).getChildCount() == 5);
        tabStrip(home(controller.get())).getChildAt(3).performClick();
        Host.until(() -> page(controller.get(), 3).getView() != null && rows(list(page(controller.get(), 3))) == 2);
        MainActivity again = controller.recreate().get();
        // After recreation the fragments are found by their tags from the fragment managers
        // instead of through the adapters.
        Fragment home = again.getSupportFragmentManager().findFragmentByTag(PAGE + 0);
        Host.until(() -> {
            Fragment clothes = home.getChildFragmentManager().findFragmentByTag(PAGE + 3);
            return clothes.getView() != null && rows(list(clothes)) > 0;
        });
        Host.run(300);
        Fragment clothes = home.getChildFragmentManager().findFragmentByTag(PAGE + 3);
        // Category 3 must still list its own two goods after the screen is made again.
        assertEquals(Arrays.asList("纯棉圆领短袖T恤", "加绒连帽运动卫衣"), names(list(clothes)));
    }

    // ---- helpers ----

    /** Opens the recommend tab and taps the banner's first pages as it turns; what each tap started. */
    private static List<Intent> tapBanners(int count) {
        RecyclerView list = list(page(openMain(), 0));
        Host.until(() -> rows(list) > 0);
        // The banner's inner ViewPager is what turns, so its current item and scroll offset
        // identify the visible page.
        ViewPager banner = StartTest.find(StartTest.find(list, ConvenientBanner.class), ViewPager.class);
        List<Intent> started = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            int at = banner.getCurrentItem();
            if (i > 0) {
                // From the second tap on, the loop waits up to 30 times 100 ms for the banner to
                // turn, then lets the turn finish.
                for (int wait = 0; wait < 30 && banner.getCurrentItem() == at; wait++) {
                    Host.run(100);
                }
                Host.run(500);
                banner.computeScroll(); // a draw pass would run the turn's scroll; none runs here
                Host.run(100);
            }
            for (int c = 0; c < banner.getChildCount(); c++) {
                // Only the child whose left edge equals the pager's scroll offset is the one in
                // view, so only that page is clicked.
                if (banner.getChildAt(c).getLeft() == banner.getScrollX()) {
                    banner.getChildAt(c).performClick();
                }
            }
            // Host.nextStarted can give null when the tap started nothing, and the picture banner
            // check relies on that.
            started.add(Host.nextStarted());
        }
        return started;
    }

    /** The tag a pager adapter gives the fragment of a page, plus its position. */
    private static final String PAGE = "android:switcher:" + R.id.view_pager + ":";

    /** The goods names of the list's rows. */
    private static List<String> names(RecyclerView list) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            out.add(adapter(list).getItem(i).SpuName);
        }
        return out;
    }

    private static ViewGroup tabStrip(HomeFragment home) {
        // The tab strip's first child holds the tab views, so its children can be clicked by tab
        // index.
        return (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tab_home)).getChildAt(0);
    }

    /** The fragment of a home category tab. */
    private static Fragment page(MainActivity main, int tab) {
        ViewPager pages = home(main).getView().findViewById(R.id.view_pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(tab);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recommend_recyclerView);
    }

    @SuppressWarnings("unchecked")
    private static BaseQuickAdapter<HomeGoodsBean, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<HomeGoodsBean, ?>) list.getAdapter();
    }

    /** Goods rows the list holds. */
    private static int rows(RecyclerView list) {
        // The count comes from the adapter's data, so it includes rows that are not laid out on
        // screen.
        return adapter(list).getPureItemCount();
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolls to the last adapter position, which can be the footer, so the no-more text gets
        // laid out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.run(100);
    }

    /** The finger drags the list down from its top and lets go. */
    private static void pullDown(View layout) {
        // Finger moves 100 to 500 on y: down at 100, moves to 200, 300, 400 and 500, 10 ms apart,
        // then up at 500 after 50 ms.
        drag(layout, 100, 500);
    }

    /** The finger drags the list up at its end. */
    private static void dragUp(View layout) {
        // Finger moves 300 to 100 on y, through 250, 200, 150 and 100, which pulls up at the
        // list's end.
        drag(layout, 300, 100);
    }

    private static void drag(View layout, float from, float to) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        // Four even steps along y at a fixed x of 100, each 10 ms after the last, give the layout
        // a continuous gesture.
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, to, 0));
    }

    private static MainActivity openMain() {
        MainActivity main = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Host.until(() -> {
            HomeFragment home = home(main);
            return home.getView() != null
                    && ((ViewPager) home.getView().findViewById(R.id.view_pager)).getAdapter().getCount() > 0;
        });
        Host.run(300);
        // Drains the intents started during startup, so later nextStarted calls see only what the
        // test itself started.
        while (Host.nextStarted() != null) {
            // the update check's storage permission request
        }
        return main;
    }

    private static MainActivity main(Fragment fragment) {
        return (MainActivity) fragment.getActivity();
    }

    private static HomeFragment home(MainActivity main) {
        ViewPager pages = main.findViewById(R.id.view_pager);
        return (HomeFragment) ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(0);
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            // A null active network makes the app see no connection.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** Puts goods in the user's cart as the app's add-to-cart call does. */
    private static void addToCart(String token, int commodityId, int amount) {
        // The amount goes into the same JSON body the app sends, with Type 1, so the badge counts
        // it as a normal cart line.
        String json = "{\"CommodityID\":" + commodityId + ",\"Amount\":" + amount + ",\"Type\":1}";
        Host.api(token, "ShopCart/OperationShopCart", json);
    }
}
