/*
 * Shows a help page in a WebView with JavaScript and DOM storage turned on and the page fitted to
 * the screen width, adding the Agent-AppAuth header to the first load when HttpUtils.header holds
 * a value.
 */
package com.beltario.zxhq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltario.zxhq.BuildConfig;
import com.beltario.zxhq.R;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.http.HttpUtils;
import com.valravex.library.util.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 帮助中心: the help pages at BuildConfig.HELP_URL in a WebView, sent with the login token.
 */
public class WebActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_web);
        backActivity();
        setTitleName(R.string.title_help_center);
        WebView webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode zooms the page out so its full width fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        Map<String, String> headers = new HashMap<>();
        // With no header the map stays empty and the URL loads plain; headers passed to loadUrl
        // apply only to this request, not to pages reached by links.
        if (HttpUtils.header != null) {
            headers.put("Agent-AppAuth", HttpUtils.header);
        }
        webView.loadUrl(BuildConfig.HELP_URL, headers);
    }
}
