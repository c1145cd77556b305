/*
 * Shows the shipping details of one order. onCreate sets up the title bar, two header texts and a
 * vertical list, then reads the "orderId" extra and passes it to getLogistics. getLogistics checks
 * the network, shows the shared loading dialog and posts the id. On success the response is parsed
 * twice: first the outer FqxdResponse, then its Data string as a LogisticsBean. The bean fills the
 * carrier and waybill texts and gives its track entries to the adapter. Every failure path ends in
 * a toast instead.
 */
package com.beltario.zxhq.activity.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.adapter.LogisticsAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.FqxdResponse;
import com.beltario.zxhq.bean.LogisticsBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.utils.NetworkUtils;
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.StatusBarUtil;

import okhttp3.Call;

/**
 * 物流详情: the carrier, waybill number and tracking timeline of the order in the "orderId" extra.
 */
public class LogisticsDetailsActivity extends BaseActivity {
    /**
     * Created once in onCreate, before any request is sent, so the response callback can always
     * hand tracks to it.
     */
    private LogisticsAdapter mAdapter;
    private TextView tvCompany;
    private TextView tvCarryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_logistics_details);
        backActivity();
        setTitleName(R.string.title_logistics_details);
        tvCompany = findViewById(R.id.tv_logistics_company);
        tvCarryCode = findViewById(R.id.tv_logistics_code);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LogisticsAdapter(R.layout.item_logistics);
        recyclerView.setAdapter(mAdapter);

        // A missing or empty extra shows a toast and closes the screen, and no request is sent.
        String orderId = getIntent().getStringExtra("orderId");
        if (TextUtils.isEmpty(orderId)) {
            showToast(R.string.hint_parameter_error);
            finish();
        } else {
            getLogistics(orderId);
        }
    }

    private void getLogistics(String orderId) {
        // When offline there is only a toast: the dialog is never shown and the list stays empty,
        // with no retry here.
        if (!NetworkUtils.isNetAvailable(this)) {
            showToast(R.string.network_not_connected);
            return;
        }
        // Shown here and dismissed first thing in both onResponse and onError, so every finished
        // request closes it.
        loadingDialog.show();
        HttpUtils.doPost(this, HttpHelper.ORDER_LOGISTICS, HttpHelper.getInstance().getLogisticsInfo(orderId), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                loadingDialog.dismiss();
                JLog.json(response);
                // The outer envelope: when isSuccess() is false, its Message is shown, or the
                // generic hint if Message is empty.
                FqxdResponse result = JSON.parseObject(response, FqxdResponse.class);
                if (!result.isSuccess()) {
                    showToast(TextUtils.isEmpty(result.Message) ? getString(R.string.interface_failure_hint) : result.Message);
                    return;
                }
                // Data carries the bean as a nested JSON string, so it needs a second parse; empty
                // Data gives null and takes the no-info path.
                LogisticsBean bean = TextUtils.isEmpty(result.Data) ? null : JSON.parseObject(result.Data, LogisticsBean.class);
                if (bean == null) {
                    showToast(R.string.no_logistics_info);
                    return;
                }
                // Empty or null names become "" so the format strings never show the text "null".
                tvCompany.setText(getString(R.string.logistics_company, TextUtils.isEmpty(bean.TransCompanyName) ? "" : bean.TransCompanyName));
                tvCarryCode.setText(getString(R.string.logistics_code, TextUtils.isEmpty(bean.CarryCode) ? "" : bean.CarryCode));
                // The header texts are already set at this point, so a response with no tracks
                // still shows the carrier and number next to the no-info toast.
                if (bean.LogisticsTrackList == null || bean.LogisticsTrackList.isEmpty()) {
                    showToast(R.string.no_logistics_info);
                } else {
                    mAdapter.addData(bean.LogisticsTrackList);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network or HTTP failure: the dialog is closed and only the generic hint is
                // shown.
                loadingDialog.dismiss();
                showToast(R.string.interface_failure_hint);
            }
        });
    }
}
