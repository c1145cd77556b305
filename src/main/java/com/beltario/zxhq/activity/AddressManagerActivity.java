/*
 * Lists the user's shipping addresses in a pull-to-refresh list loaded from
 * User/GetUserAddressList. Each row can be edited in AddOrEditAddressActivity, or deleted or made
 * the default through User/EditUserAddress. A successful change, or result code 200 from the form,
 * restarts the refresh layout, whose onRefresh handler reloads the whole list with
 * requestData(true). When started with the isSelect extra, tapping a row returns that address to
 * the caller. The latest instance is kept in a static field for other screens to reach.
 */
package com.beltario.zxhq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.BuildConfig;
import com.beltario.zxhq.R;
import com.beltario.zxhq.adapter.AddressInfoAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.AddressInfoBean;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.valravex.library.jlog.JLog;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.tkrefreshlayout.Footer.LoadingView;
import com.valravex.library.tkrefreshlayout.RefreshListenerAdapter;
import com.valravex.library.tkrefreshlayout.TwinklingRefreshLayout;
import com.valravex.library.tkrefreshlayout.header.SinaRefreshView;
import com.valravex.library.util.Network;
import com.valravex.library.util.StatusBarUtil;

import java.util.List;

import okhttp3.Call;

public class AddressManagerActivity extends BaseActivity {

    private RecyclerView mRecyclerView = null;


    /**
     * 适配器
     **/
    private AddressInfoAdapter mAdapter = null;
    private TwinklingRefreshLayout mRefreshLayout = null;
    /**
     * True when the caller wants an address picked. It is read once from the isSelect extra and is
     * false when the extra is absent.
     */
    private boolean isSelect;
    /**
     * Static reference to the latest instance so other screens can reach it; cleared when that
     * instance is destroyed.
     */
    private static AddressManagerActivity activity;

    /**
     * Returns null before any instance has been created and after the latest one is destroyed.
     */
    public static AddressManagerActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_address_manager);
        ButterKnife.bind(this);
        setTitleName(getString(R.string.title_ship_address));
        backActivity();
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        activity = this;
        initView();

    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points at this instance, so destroying an older
        // screen after a newer one exists keeps the newer reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    private void initView() {

        mRefreshLayout = findViewById(R.id.twinkling_refresh);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setRefreshingStr("正在刷新数据...");
        mRefreshLayout.setHeaderView(headerView);
        mRefreshLayout.setBottomView(new LoadingView(this));
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.startRefresh();
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //刷新数据
                requestData(true);
            }

            // Left empty: the addresses arrive in one request, and load-more is turned off again
            // after every response.
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {

            }
        });


        mRecyclerView = this.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new AddressInfoAdapter(R.layout.item_address_list);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        // Paging starts disabled. requestData turns it on only for a clearing load, and every
        // response path turns it off.
        mRefreshLayout.setEnableLoadmore(false);
        mRecyclerView.setAdapter(mAdapter);
        //条目点击
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AddressInfoBean addressItem = mAdapter.getItem(position);
                // A null item only shows the parameter error toast.
                if (addressItem == null) {
                    showToast(R.string.hint_parameter_error);
                } else {
                    //上一个界面选取地址
                    if (isSelect) {
                        // In pick mode the tapped address is returned under the "address" key with
                        // RESULT_OK. Outside pick mode a row tap does nothing.
                        Intent data = new Intent();
                        data.putExtra("address", addressItem);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        });
        //条目上点击
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                AddressInfoBean addressItem = mAdapter.getItem(position);
                if (addressItem == null) {
                    showToast(R.string.hint_parameter_error);
                } else {
                    // Edit opens the form with request code 1, and delete sends type 2. The
                    // default toggle sends type 3 only for a row that is not already the default,
                    // so tapping the current default does nothing.
                    switch (view.getId()) {
                        case R.id.tv_edit:
                            Intent intent = new Intent(mContext, AddOrEditAddressActivity.class);
                            intent.putExtra("address", addressItem);
                            startActivityForResult(intent, 1);
                            break;
                        case R.id.tv_delete:
                            onEditAddress(addressItem, 2);
                            break;
                        case R.id.is_default:
                            if (!addressItem.IsDefault) {
                                onEditAddress(addressItem, 3);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // The empty view's reload button runs the same clearing load as a pull-down.
        setEmptyView(mAdapter, 130, new OnEmptyViewClick() {
            @Override
            public void reloadData() {
                requestData(true);
            }
        });
    }

    /**
     * With isClear true, the list and its headers and footers are emptied before the request, so
     * the response replaces the list instead of extending it; both calls in this file pass true.
     * Without a network the list is left as it is, and the empty view switches to the no-network
     * picture with a reload hint.
     */
    public void requestData(final boolean isClear) {
        if (!Network.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
            mRefreshLayout.finishRefreshing();
            mRefreshLayout.finishLoadmore();
            setEmptyViewStatus(R.mipmap.home_pic_netless, R.string.network_unavailable);
            setEmptyViewReload(R.string.hint_reload_data);
        } else {
            if (isClear) {
                setEmptyVisibility(true);
                mAdapter.clear();
                mAdapter.removeAllFooterView();
                mAdapter.removeAllHeaderView();
                mRefreshLayout.setEnableLoadmore(true);
            }
            //获取地址
            String url = BuildConfig.BASE_URL + "User/GetUserAddressList";
            HttpUtils.doWXGet(
                    url,
                    new HttpUtils.IStringCallback() {
                        @Override
                        public void onResponse(String json, int id) {
                            // The loading state is hidden and both refresh animations are stopped
                            // before parsing, so they end even if the body fails to parse.
                            setEmptyVisibility(false);
                            if (mRefreshLayout != null) {
                                mRefreshLayout.finishRefreshing();
                                mRefreshLayout.finishLoadmore();
                            }
                            JLog.json(json);
                            BaseResponseBean response = JSON.parseObject(json, BaseResponseBean.class);
                            if (response.isSuccess()) {
                                // Addresses are parsed from DataList and appended to the adapter.
                                // An empty result leaves zero items and shows the no-address
                                // picture.
                                List<AddressInfoBean> addressList = JSON.parseArray(response.DataList, AddressInfoBean.class);
                                mAdapter.addData(addressList);
                                if (mAdapter.getPureItemCount() <= 0) {
                                    setEmptyViewStatus(R.mipmap.pic_addrees, R.string.no_add_address);
                                    mRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mRefreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                mRefreshLayout.setEnableLoadmore(false);
                                // Both failure branches show the no-address picture and differ
                                // only in the toast: the server's Message when present, a generic
                                // text otherwise.
                                if (!TextUtils.isEmpty(response.Message)) {
                                    setEmptyViewStatus(R.mipmap.pic_addrees, R.string.no_add_address);
                                    showToast(response.Message);
                                } else {
                                    setEmptyViewStatus(R.mipmap.pic_addrees, R.string.no_add_address);
                                    showToast(R.string.interface_failure_hint);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network or HTTP error also ends with the no-address picture, but
                            // only while the refresh layout exists.
                            setEmptyVisibility(false);
                            if (mRefreshLayout != null) {
                                mRefreshLayout.finishRefreshing();
                                mRefreshLayout.finishLoadmore();
                                mRefreshLayout.setEnableLoadmore(false);
                                setEmptyViewStatus(R.mipmap.pic_addrees, R.string.no_add_address);
                            }
                            showToast(R.string.interface_failure_hint);
                        }
                    });
        }
    }

    /**
     * 编辑地址--type：2删除，3设为默认
     */

    public void onEditAddress(AddressInfoBean addressItem, int type) {
        // Sends the whole stored address back with the chosen type, so every field keeps its
        // current value, including IsDefault. The argument after Distrinct is passed as a literal
        // null.
        if (addressItem == null) {
            showToast(R.string.hint_parameter_error);
        } else {
            if (!Network.isConnected(mContext)) {
                showToast(R.string.network_not_connected);
            } else {
                // The loading dialog stays up while the change is sent, and both callbacks dismiss
                // it.
                loadingDialog.show();
                HttpUtils.doPost(
                        this,
                        "User/EditUserAddress",
                        HttpHelper.getInstance().editAddress(
                                addressItem.ReceiveName,
                                addressItem.Mobile,
                                addressItem.Sex,
                                addressItem.Province,
                                addressItem.City,
                                addressItem.Distrinct,
                                null,
                                addressItem.Address,
                                addressItem.AddressID,
                                addressItem.IsDefault,
                                type
                        ),
                        new HttpUtils.IStringCallback() {
                            @Override
                            public void onResponse(String json, int id) {
                                loadingDialog.dismiss();
                                JLog.json(json);
                                BaseResponseBean response = JSON.parseObject(json, BaseResponseBean.class);
                                if (response.isSuccess()) {
                                    // On success the list is reloaded from the server through the
                                    // refresh layout rather than changed locally, so a deletion or
                                    // a new default shows as the server reports it.
                                    mRefreshLayout.startRefresh();
                                } else {
                                    if (!TextUtils.isEmpty(response.Message)) {
                                        showToast(response.Message);
                                    } else {
                                        showToast(R.string.interface_failure_hint);
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                loadingDialog.dismiss();
                                showToast(R.string.interface_failure_hint);
                            }
                        });
            }
        }
    }


    @OnClick(R.id.btn_add_address)
    public void onClick() {
        Intent intent = new Intent(this, AddOrEditAddressActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so a 200 from either the add (0) or
        // the edit (1) request triggers the reload. RESULT_OK, a cancel or any other code leaves
        // the list as it is.
        switch (resultCode) {
            case 200:
                mRefreshLayout.startRefresh();
                break;
            default:
                break;
        }
    }
}
