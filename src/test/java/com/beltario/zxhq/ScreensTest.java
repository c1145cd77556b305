/*
 * Opens every activity the manifest lists except the WeChat reply receivers, each with the extras
 * it reads, after logging in through Host. It keeps each opened screen by simple name so later
 * clicks can reach it, drives the goods detail, ID card and main screens until their dialogs
 * appear, and then checks each expected dialog by class and by a view it must hold.
 */
package com.beltario.zxhq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.text.TextUtils;
import android.widget.TextView;

import com.beltario.zxhq.sku.DialogDetailBuySpu;
import com.beltario.zxhq.sku.DialogDetailShopSpu;
import com.beltario.zxhq.sku.DialogGoodsDetailSpu;
import com.beltario.zxhq.sku.DialogGoodsSpu;
import com.beltario.zxhq.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Every screen of the manifest and every dialog the app shows, opened the way the app opens them:
 * a missing resource, or a looked-up view missing or of another type, throws on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenAndDialogInflatesWithTheViewsItsCodeLooksUp() throws Exception {
        Host.fresh();
        Host.login("13700150002");
        Context app = RuntimeEnvironment.getApplication();
        Intent goods = new Intent().putExtra("CommodityID", 40001);
        Intent order = new Intent().putExtra("orderId", "t15-none");
        // Keyed by an activity's simple class name; a screen with no entry gets an empty intent.
        // The goods and order intents are shared by several entries.
        Map<String, Intent> extras = new HashMap<>();
        extras.put("ThemePavilionActivity", new Intent().putExtra("ActiveTypeID", "b1a7c3e0-0003-4c1e-9d10-5a1e00000003"));
        extras.put("BannerWebActivity", new Intent().putExtra("content", "<p>t15</p>"));
        extras.put("BindPhoneActivity", new Intent().putExtra("token", "t15").putExtra("openid", "t15"));
        extras.put("GoodsDetailActivity", goods);
        extras.put("AddShoppingCartActivity", goods);
        extras.put("OrderConfirmActivity", new Intent(goods).putExtra("CommodityNum", 1));
        extras.put("OrderDetailActivity", order);
        extras.put("LogisticsDetailsActivity", order);
        extras.put("OrderPayActivity", new Intent(order).putExtra("payPrice", 228.0)
                .putExtra("nowTime", "2020-01-01 10:00:00").putExtra("endPayTime", "2020-01-01 10:30:00"));

        Map<String, Activity> opened = new HashMap<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.contains(".wxapi.")) {
                continue; // WeChat's reply receivers: no screen, they close unless WeChat replies
            }
            // Text after the last dot: com.beltario.zxhq.MainActivity gives MainActivity, the key
            // into extras and opened.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            // The looked-up intent is copied before setClassName, so the shared goods and order
            // intents never get a component.
            Intent intent = new Intent(extras.getOrDefault(name, new Intent())).setClassName(app, info.name);
            Activity activity = Host.open(intent);
            Host.run(300);
            assertFalse(name + " closed at once", activity.isFinishing());
            opened.put(name, activity);
        }

        Activity detail = opened.get("GoodsDetailActivity");
        // Waits until the goods title is filled before pressing the three buttons.
        Host.until(() -> !TextUtils.isEmpty(((TextView) detail.findViewById(R.id.tv_goods_title)).getText()));
        for (int button : new int[]{R.id.tv_goods_choose, R.id.tv_goods_add, R.id.tv_goods_buy}) {
            detail.findViewById(button).performClick();
            Host.run(100); // ButterKnife takes one click per frame
        }
        opened.get("IdCardManagerActivity").findViewById(R.id.btn_add).performClick();
        Activity main = opened.get("MainActivity");
        // The add-to-cart icon is polled because it is not on the main screen at first.
        Host.until(() -> main.findViewById(R.id.iv_add_shopping) != null);
        main.findViewById(R.id.iv_add_shopping).performClick();
        Host.until(() -> shown(DialogGoodsSpu.class, R.id.bt_add_goods));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        Host.run(300);
        main.findViewById(R.id.logout_tv).performClick();

        // Each row pairs a dialog class with a view id that a shown dialog of exactly that class
        // must hold; 0 asks for the class alone, and plain Dialog appears once per id.
        Object[][] dialogs = {{LoadingDialog.class, 0},
                {DialogGoodsDetailSpu.class, R.id.bt_buy_goods}, {DialogDetailShopSpu.class, R.id.bt_add_goods},
                {DialogDetailBuySpu.class, R.id.bt_buy_goods}, {Dialog.class, R.id.tv_confirm}, {Dialog.class, R.id.et_id}};
        for (Object[] d : dialogs) {
            assertTrue(d[0] + " with " + d[1], shown((Class<?>) d[0], (Integer) d[1]));
        }
    }

    /**
     * Matches the class exactly, so subclasses don't count, and skips the view lookup for id 0.
     * isShowing is not checked, so a dialog shown and later closed still counts.
     */
    private static boolean shown(Class<?> type, int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getClass() == type && (id == 0 || d.findViewById(id) != null)) {
                return true;
            }
        }
        return false;
    }
}
