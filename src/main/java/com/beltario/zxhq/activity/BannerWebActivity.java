/*
 * Shows an HTML fragment passed in the launching intent inside a WebView under a title bar.
 * onCreate reads the "content" and "title" extras, substitutes a default title when the title is
 * empty, and hands the content to setGoodsDetailImage, which configures the WebView and loads the
 * markup after passing it through Utils.accumulateContext. If the intent has no extras bundle, the
 * screen shows an error toast and closes.
 */
package com.beltario.zxhq.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltario.zxhq.R;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.utils.Utils;
import com.valravex.library.util.StatusBarUtil;
import com.valravex.library.widgit.MyWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 轮播广告页面
 */
public class BannerWebActivity extends BaseActivity {

    /**
     * Null until ButterKnife.bind runs in onCreate, so setGoodsDetailImage must only be called
     * after binding.
     */
    @BindView(R.id.web_view)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_banner_web);
        backActivity();
        // Binding must come before the setGoodsDetailImage call below, because that method
        // dereferences mWebView.
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            showToast(R.string.hint_parameter_error);
            finish();
        } else {
            String content = bundle.getString("content");
            String title = bundle.getString("title");
            // A missing or empty title falls back to the fixed default label, so the title bar is
            // never blank.
            title = TextUtils.isEmpty(title) ? "自定义轮播" : title;
            setTitleName(title);

            setGoodsDetailImage(content);
        }
    }

    /**
     * 加载HTML
     */
    public void setGoodsDetailImage(String context) {
        // Null or empty content loads nothing and leaves the WebView unconfigured and blank.
        if (!TextUtils.isEmpty(context)) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            mWebView.setWebViewClient(new MyWebViewClient());
            webSettings.setDomStorageEnabled(true);
            // The string is loaded as UTF-8 HTML data rather than fetched from a URL. With a null
            // base URL, relative links in the markup have no origin to resolve against.
            mWebView.loadDataWithBaseURL(null, Utils.accumulateContext(context), "text/html", "utf-8", null);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(String content) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置是否出现缩放工具
        webSettings.setUseWideViewPort(true); // 是否支持viewport属性，默认值 false，页面通过‘<meta>’标签引入
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // webview中缩放等操作
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
        Map<String, String> header = new HashMap<String, String>();
        header.put("Agent-AppAuth", HttpUtils.header);
        mWebView.loadUrl(content, header);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
}
