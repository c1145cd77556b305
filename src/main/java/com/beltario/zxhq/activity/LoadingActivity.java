/*
 * Splash screen: shows a full-screen layout, then after a 2000 ms delay opens GuideActivity on the
 * first run or MainActivity afterwards, finishing itself either way. A first run is recognised by
 * the absence of a value under firstRun in mCache.
 */
package com.beltario.zxhq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.beltario.zxhq.MainActivity;
import com.beltario.zxhq.R;
import com.beltario.zxhq.base.BaseActivity;

public class LoadingActivity extends BaseActivity {
    /**
     * Cache key whose stored value marks that the guide has already been shown.
     */
    public String firstRun = "appFirstRun";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);

        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The user left during the delay (back pressed): nothing opens.
                if (isFinishing()) {
                    return false;
                }
                // The "ok" marker is written before leaving, so the guide shows only once.
                if (TextUtils.isEmpty(mCache.getAsString(firstRun))) {
                    if (mCache != null) {
                        mCache.put(firstRun, "ok");
                    }
                    JumpActivity(GuideActivity.class);
                    finish();
                } else {
                    JumpActivity(MainActivity.class);
                    finish();
                }
                return false;
            }

        }).sendEmptyMessageDelayed(0, 2000);
    }


}
