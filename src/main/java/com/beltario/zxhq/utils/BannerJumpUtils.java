/*
 * Opens a different screen for a tapped banner, chosen by the banner's AdvertisementTypeID. Type 2
 * shows a web page, type 3 shows one product's detail, and type 4 shows a theme pavilion. Any
 * other type, or a null banner, does nothing.
 */
package com.beltario.zxhq.utils;

import android.content.Context;
import android.content.Intent;

import com.beltario.zxhq.activity.BannerWebActivity;
import com.beltario.zxhq.activity.GoodsDetailActivity;
import com.beltario.zxhq.activity.ThemePavilionActivity;
import com.beltario.zxhq.bean.BannerInfoBean;
import com.valravex.library.jlog.JLog;

public class BannerJumpUtils {
    private static String TAG = "BannerJumpUtils";

    public static void jumpToAct(Context context, BannerInfoBean spread) {
        if (spread != null) {
            // Type 2 sends ActiveDetail as the web content and ActiveTitle as the title. Type 3
            // reads ActiveDetail as a product id. Type 4 sends the advertisement id and the title.
            switch (spread.AdvertisementTypeID) {
                case 2:
                    Intent web = new Intent(context, BannerWebActivity.class);
                    web.putExtra("content", spread.ActiveDetail);
                    web.putExtra("title", spread.ActiveTitle);
                    context.startActivity(web);
                    break;
                case 3:
                    try {
                        // A non-numeric ActiveDetail, such as "abc", throws NumberFormatException
                        // here; the error is only logged, and no screen opens.
                        int commodityId = Integer.parseInt(spread.ActiveDetail);
                        GoodsDetailActivity.jumpToDetail(context, commodityId);
                    } catch (Exception e) {
                        JLog.e(TAG, "---- 单商品解析商品ID 异常----");
                    }
                    break;
                case 4:
                    Intent intent = new Intent(context, ThemePavilionActivity.class);
                    // The theme screen gets AdvertisementInfoID, passed under the "ActiveTypeID"
                    // extra key.
                    intent.putExtra("ActiveTypeID", spread.AdvertisementInfoID);
                    intent.putExtra("title", spread.ActiveTitle);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
