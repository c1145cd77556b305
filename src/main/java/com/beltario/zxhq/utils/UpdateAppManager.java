/*
 * Checks a server for a newer app version and offers to download it. checkUpdateInfo reads the
 * installed versionName and posts a request to System/SytemVersion. The response is parsed first
 * as FqxdResponse and then, from its Data field, as VersionInfo. If the download URL is non-empty
 * and the server version string differs from the local one, a dialog is shown. The update button
 * starts downloadApk, which queues the APK with the system DownloadManager. The static downloadId
 * and APP survive across instances, so a second manager sees the first one's download.
 */
package com.beltario.zxhq.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.FqxdResponse;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.DisplayUtil;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

public class UpdateAppManager {

    private static final String SAVE_APP_LOCATION  = "/download";
    /**
     * On Android, File.separator is "/", so this evaluates to "//sdcard/download/".
     */
    public final static String APP_FILE_NAME = "//sdcard" + SAVE_APP_LOCATION + File.separator;
    /**
     * The file name of the most recent download, set by downloadApk.
     */
    public static String APP = "";
    private Activity mContext;
    /**
     * The DownloadManager id of the last queued download, which the next downloadApk call checks
     * to avoid a duplicate.
     */
    private static long downloadId;

    public UpdateAppManager(Activity context) {
        this.mContext = context;
    }

    public void checkUpdateInfo() throws  PackageManager.NameNotFoundException {
        PackageInfo packageInfo = mContext.getApplicationContext().getPackageManager()
                .getPackageInfo(mContext.getPackageName(), 0);
        // The versionName, not the numeric versionCode, is compared with the server's
        // AppVersionCode.
        String localVersionCode = packageInfo.versionName.trim();
        getServerVersion(localVersionCode);
    }

    private void getServerVersion(final String localVersionCode) {
        Map<String, String> data = HttpHelper.getInstance().getAppVersionInfo();
        HttpUtils.doPost(this,"System/SytemVersion", data, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String message,int i) {
                try {
                    // A failed parse, or a null result or bean, is caught by the empty catch below
                    // and silently shows nothing.
                    FqxdResponse result = JSON.parseObject(message,FqxdResponse.class);
                    if (result.isSuccess()) {
                        VersionInfo bean = JSON.parseObject(result.Data, VersionInfo.class);
                        if (!TextUtils.isEmpty(localVersionCode)) {
                            // The check is string inequality, not a newer-than test. Local "1.2"
                            // against server "1.1" still prompts an update, and so does "1.2"
                            // against "1.2.0".
                            if (!TextUtils.isEmpty(bean.AppDownloadURL) && !localVersionCode.equals(bean.AppVersionCode)) {
                                showNoticeDialog(bean.AppDownloadURL, bean.AppVersionCode, bean.AppVersionMemo);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Call call,Exception e,int id) {
            }
        });
    }

    /**
     * 弹出提示更新对话框
     */
    public void showNoticeDialog(final String downloadUrl, final String version, final String message) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The dialog is skipped when the activity lacks window focus, for example when the
        // response arrives after the user has left the screen.
        if (mContext.hasWindowFocus()) {
            JLog.v("TAG","-- 显示更新框! --"+downloadUrl);
            final Dialog dialog = new Dialog(mContext, R.style.custom_dialog);
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
            v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            v.findViewById(R.id.bt_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The download title comes from the app_name_update string resource, formatted
                    // with the server version.
                    downloadApk(mContext, downloadUrl, "版本更新...",
                            mContext.getString(R.string.app_name_update, version));
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(v);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            // The dialog spans the full display width.
            lp.width = display.getWidth(); // 宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
            dialogWindow.setAttributes(lp);
            // This is the same bt_update view as the button above; it is sized here as an image.
            ImageView imageView = v.findViewById(R.id.bt_update);
            ViewGroup.LayoutParams imagelp = imageView.getLayoutParams();
            // A worked example: at 1080px width and density 3, 110dp is 330px, so the width is
            // 750. The height is then 750*1.338 = 1003.5, truncated to 1003.
            imagelp.width = lp.width - DisplayUtil.dip2px(mContext, 110);
            imagelp.height = new Double(imagelp.width * 1.338).intValue();
            imageView.setLayoutParams(imagelp);
            imageView.setBackgroundResource(R.mipmap.update_bg);
            dialog.show();
        } else {
            JLog.v("UpdateAppManager","不显示更新框！！！");
        }
    }

    private static void downloadApk(final Context context, String downLoadUrl, String description, String infoName) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // 上一次的下载仍在进行中则不再重复下载
        DownloadManager.Query query = new DownloadManager.Query();
        // Only a download still in STATUS_RUNNING blocks a new one. Pending, paused or failed
        // downloads let a new request through.
        query.setFilterById(
                downloadId);
        query.setFilterByStatus(
                DownloadManager.STATUS_RUNNING);
        Cursor c = manager.query(query);
        // moveToNext is true only if a matching row exists.
        boolean running = c.moveToNext();
        c.close();
        if (running) {
            return;
        }

        DownloadManager.Request request;
        try {
            // The Request constructor rejects URIs that are not http or https. Such a URL is
            // logged and dropped with no notice to the user.
            request = new DownloadManager.Request(Uri.parse(downLoadUrl));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        request.setTitle(infoName);
        request.setDescription(description);
        request.allowScanningByMediaScanner();
        // From Android N on, the notification stays after completion; earlier versions show it
        // only while downloading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }

        // The delete uses the APP_FILE_NAME path, which is separate from the destination set
        // below.
        File file = new File(APP_FILE_NAME + infoName);
        APP = infoName;
        if (file.exists()) {
            file.delete();
        }

        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, infoName);
        // The id is saved statically so that the next call can detect this download while it is
        // running.
        downloadId = manager.enqueue(request);
    }

    /**
     * fastjson fills these public fields by name from the response's Data JSON.
     */
    public static class VersionInfo {
        public String AppDownloadURL;
        public String AppVersionCode;
        public String AppVersionMemo;
    }
}
