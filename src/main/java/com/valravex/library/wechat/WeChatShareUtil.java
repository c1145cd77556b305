package com.valravex.library.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.valravex.library.jlog.JLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */

public class WeChatShareUtil {
    private String TAG = "WeChatShareUtil";
    private IWXAPI mIWXAPI;
    private Context mContext;
    private static final int THUMB_SIZE = 150;

    /**
     * registerApp must run before any sendReq.
     */
    public WeChatShareUtil(Context activity, String appId) {
        if (mIWXAPI == null) {
            mIWXAPI = WXAPIFactory.createWXAPI(activity, null);
        }
        mIWXAPI.registerApp(appId);
        mContext = activity;
    }

    /**
     * 判断应用是否安装
     */
    public boolean isWXAppInstalled() {
        return mIWXAPI != null && mIWXAPI.isWXAppInstalled();
    }

    /**
     * 获取微信授权登录
     *
     * @return true 代表成功发送  否则发送失败
     */
    public boolean sendSendAuth(String scope, String state) {
        // Returns false without sending if scope or state is null or empty; true means only that
        // the request was handed to the SDK, not that login succeeded.
        if (mIWXAPI == null || TextUtils.isEmpty(scope) || TextUtils.isEmpty(state)) {
            return false;
        }
        SendAuth.Req request = new SendAuth.Req();
        request.scope = scope;
        request.state = state;
        mIWXAPI.sendReq(request);
        JLog.d(TAG, "sendSendAuth--->sendReq");

        return true;
    }

    /**
     * 分享在线图片
     *
     * @param userName
     * @param title
     * @param description
     * @param webPageUrl
     * @param path
     * @param imageUrl
     */
    public void ShareMiniOnline(String userName, String title, String description, String webPageUrl, String path
            , String imageUrl) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = webPageUrl; // 兼容低版本的网页链接
        miniProgram.userName = userName;     // 小程序原始id
        miniProgram.path = path;            // 小程序页面路径；
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;          // 小程序消息title
        msg.description = description;               // 小程序消息desc
        // The cover is fetched from imageUrl inside this call, so the share waits on that
        // download.
        msg.thumbData = Util.getHtmlByteArray(imageUrl);                      // 小程序消息封面图片，
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求（必填）,类型+时间戳
        req.message = msg;
        // Every share method here targets the timeline scene rather than a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  //分享到朋友圈
        mIWXAPI.sendReq(req);
    }

    /**
     * 分享在线图片
     *
     * @param userName
     * @param title
     * @param description
     * @param webPageUrl
     * @param path
     * @param bmp
     */
    public void ShareMiniOnline(String userName, String title, String description, String webPageUrl, String path
            , byte[] bmp) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = webPageUrl; // 兼容低版本的网页链接
        miniProgram.userName = userName;     // 小程序原始id
        miniProgram.path = path;            // 小程序页面路径；
        // This overload sends the release mini-program type, while ShareMiniLocal sends the test
        // type.
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 小程序版本；
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;          // 小程序消息title
        msg.description = description;               // 小程序消息desc
        msg.thumbData = bmp;                      // 小程序消息封面图片，
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求（必填）,类型+时间戳
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  //分享到朋友圈
        mIWXAPI.sendReq(req);
    }

    /**
     * 分享本地图片
     *
     * @param userName
     * @param title
     * @param description
     * @param webPageUrl
     * @param path
     * @param imageRes
     */
    public void ShareMiniLocal(String userName, String title, String description, String webPageUrl, String path,
                               int imageRes) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = webPageUrl; // 兼容低版本的网页链接
        miniProgram.userName = userName;     // 小程序原始id
        miniProgram.path = path;            // 小程序页面路径；
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;// 小程序版本；
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;          // 小程序消息title
        msg.description = description;               // 小程序消息desc
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), imageRes);
        // The cover is scaled to 150 x 150 whatever the source aspect ratio, and the source bitmap
        // is recycled once a copy exists (a source already 150 x 150 is itself the cover).
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 小程序消息封面图片，
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求（必填）,类型+时间戳
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  //分享到朋友圈
        mIWXAPI.sendReq(req);
    }


    private String buildTransaction(final String type) {
        // Prefixes the type to the current millis, such as "webpage1700000000000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
