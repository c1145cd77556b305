/*
 * Lists the user's saved identity cards from the server and lets the user add, edit, delete or
 * mark one as default, each change sent to the same edit endpoint with an integer type: 0 add, 1
 * edit, 2 delete, 3 set default. Every successful change triggers a full reload, so the list
 * mirrors the server's reply rather than being patched locally. When started with the isSelect
 * extra set to true, tapping a row returns that card to the caller. A single add dialog is built
 * once and reused, while each edit builds a new dialog.
 */
package com.beltario.zxhq.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.adapter.IdCardInfoAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.IdCardBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.valravex.library.jlog.JLog;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.tkrefreshlayout.Footer.LoadingView;
import com.valravex.library.tkrefreshlayout.RefreshListenerAdapter;
import com.valravex.library.tkrefreshlayout.TwinklingRefreshLayout;
import com.valravex.library.tkrefreshlayout.header.SinaRefreshView;
import com.valravex.library.util.AlphabetReplaceMethod;
import com.valravex.library.util.Identity;
import com.valravex.library.util.Network;
import com.valravex.library.util.StatusBarUtil;

import java.util.List;

import okhttp3.Call;

public class IdCardManagerActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.twinkling_refresh)
    TwinklingRefreshLayout mRefreshLayout;
    private IdCardInfoAdapter mAdapter = null;
    /**
     * Read from the launching intent and false by default, in which case row taps do nothing and
     * only the row's child buttons act.
     */
    private boolean isSelect;
    private Dialog newDialog; //新增身份证弹窗
    /**
     * Fields of the reused add dialog, cleared each time it opens.
     */
    private EditText etNewName, etNewNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_id_card_manager);
        ButterKnife.bind(this);
        setTitleName(R.string.title_id_manager);
        backActivity();
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        initView();
    }

    private void initView() {
        // The add dialog is built here, before any click can reach onClick, which uses newDialog
        // without a null check.
        initDialog();
        SinaRefreshView refreshView = new SinaRefreshView(this);
        refreshView.setRefreshingStr("正在刷新数据...");
        mRefreshLayout.setHeaderView(refreshView);
        mRefreshLayout.setBottomView(new LoadingView(this));
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.startRefresh();  //启动就刷新
        // Pull-down clears and refetches; load-more appends without clearing, though each
        // successful response disables load-more again, since the whole list arrives in one reply.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                requestData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                requestData(false);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new IdCardInfoAdapter(R.layout.item_id_card_layout);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN); //设置动画
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In select mode the tapped card is returned with RESULT_OK under the key
                // "IdCardBean" and this screen closes; a null item shows a parameter error and
                // keeps the screen open.
                if (isSelect) {
                    IdCardBean item = mAdapter.getItem(position);
                    if (item == null) {
                        showToast(R.string.hint_parameter_error);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("IdCardBean", item);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                IdCardBean item = mAdapter.getItem(position);
                if (item == null) {
                    showToast(R.string.hint_parameter_error);
                    return;
                }
                // Checked before the switch so no action, including opening the edit dialog,
                // starts while offline.
                if (!Network.isConnected(mContext)) {
                    showToast(R.string.network_not_connected);
                    return;
                }
                switch (view.getId()) {
                    // Set default and delete send the row's current id, number and name straight
                    // to the server with types 3 and 2; only editing goes through a dialog first.
                    case R.id.is_default: //设为默认
                        onEditIDCard(item.CardID, item.IDCard, item.CardName, 3);
                        break;
                    case R.id.tv_delete: //删除
                        onEditIDCard(item.CardID, item.IDCard, item.CardName, 2);
                        break;
                    case R.id.tv_edit: //编辑
                        initEditDialog(item);
                        break;
                }
            }
        });
        // Tapping reload in the empty view performs the same clearing refresh as a pull-down.
        setEmptyView(mAdapter, 130, new OnEmptyViewClick() {
            @Override
            public void reloadData() {
                requestData(true);
            }
        });
    }

    /**
     * 请求网络数据
     *
     * @param isClear 是否清空数据源
     */
    public void requestData(final boolean isClear) {
        // Offline: both refresh animations are stopped so the header and footer do not keep
        // spinning, the no-network empty view with a reload hint is shown, and the current list is
        // left untouched.
        if (!Network.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
            mRefreshLayout.finishRefreshing();
            mRefreshLayout.finishLoadmore();
            setEmptyViewStatus(R.mipmap.home_pic_netless, R.string.network_unavailable);
            setEmptyViewReload(R.string.hint_reload_data);
            return;
        }
        // A clearing load empties the adapter and footers and turns load-more back on before the
        // request, so the reply is appended to an empty list.
        if (isClear) {
            setEmptyVisibility(true);
            mAdapter.clear();
            mAdapter.removeAllFooterView();
            mRefreshLayout.setAutoLoadMore(true);
            mRefreshLayout.setEnableLoadmore(true);
        }
        HttpUtils.doPost(this, "User/GetUserIdCard", new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String string, int id) {
                setEmptyVisibility(false);
                if (null != mRefreshLayout) {
                    mRefreshLayout.finishRefreshing();
                    mRefreshLayout.finishLoadmore();
                }

                JLog.json(string);
                BaseResponseBean fqxd = JSON.parseObject(string, BaseResponseBean.class);
                // On success the DataList string is parsed as an array of IdCardBean and appended;
                // if the list is still empty afterwards, the no-card empty view is shown.
                // Load-more is switched off in both branches, so it is only enabled again by the
                // next clearing refresh.
                if (fqxd.isSuccess()) {
                    List<IdCardBean> list = JSON.parseArray(fqxd.DataList, IdCardBean.class);
                    mAdapter.addData(list);
                    if (mAdapter.getPureItemCount() <= 0) {
                        setEmptyViewStatus(R.mipmap.pic_dentity, R.string.no_add_idcard_info);
                        mRefreshLayout.setEnableLoadmore(false);
                    } else {
                        mRefreshLayout.setEnableLoadmore(false);
                        if (null != mFoot) {
                        }
                    }
                } else {
                    // A failed reply keeps whatever rows are already shown, sets the no-card empty
                    // view, and toasts the server's Message or, if that is blank, a generic
                    // failure text.
                    setEmptyViewStatus(R.mipmap.pic_dentity, R.string.no_add_idcard_info);
                    if (!TextUtils.isEmpty(fqxd.Message)) {
                        showToast(fqxd.Message);
                    } else {
                        showToast(R.string.interface_failure_hint);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                setEmptyVisibility(false);
                if (null != mRefreshLayout) {
                    mRefreshLayout.finishRefreshing();
                    mRefreshLayout.finishLoadmore();
                    setEmptyViewStatus(R.mipmap.pic_dentity, R.string.no_add_idcard_info);
                }
                showToast(R.string.interface_failure_hint);
            }
        });
    }

    //新增身份证
    @OnClick(R.id.btn_add)
    public void onClick() {
        // The dialog is reused, so its fields are emptied and focus moved to the name before
        // showing; a tap while it is already open does nothing.
        if (!newDialog.isShowing()) {
            etNewName.setText("");
            etNewName.requestFocus();
            etNewNumber.setText("");
            newDialog.show();
        }
    }

    /**
     * 初始化新增身份证弹窗
     */
    private void initDialog() {
        newDialog = new Dialog(this, R.style.dialogStyle);
        // Inflated against the content root with attachToRoot false, so the layout's root
        // parameters are resolved without adding the view to the screen.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_add_id_card, this.findViewById(android.R.id.content), false);
        etNewName = v.findViewById(R.id.et_name);
        etNewNumber = v.findViewById(R.id.et_id);
        etNewNumber.setTransformationMethod(new AlphabetReplaceMethod());
        v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDialog.dismiss();
            }
        });
        // Checks run in order: network first, then an empty name, an empty number, then the
        // number's validity, and each failure leaves the dialog open with a toast; for example an
        // empty name with a valid number only shows the name hint. A new card has no server id
        // yet, so -1 is sent with type 0.
        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Network.isConnected(mContext)) {
                    showToast(R.string.network_not_connected);
                    return;
                }
                String name = etNewName.getText().toString();
                String Id = etNewNumber.getText().toString().toUpperCase(); //英文字母转大写
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.hint_input_name);
                } else if (TextUtils.isEmpty(Id)) {
                    showToast(R.string.hint_input_idcard);
                } else if (!Identity.checkIDCard(Id)) {
                    showToast(R.string.hint_input_idcard_err);
                } else {
                    newDialog.dismiss();
                    onEditIDCard(-1, Id, name , 0);
                }
            }
        });
        // Taps outside the dialog do not close it.
        newDialog.setCanceledOnTouchOutside(false);
        newDialog.setContentView(v);
    }

    /**
     * 初始化编辑弹窗
     */
    private void initEditDialog(final IdCardBean bean) {
        // Each edit builds a new dialog from the same layout as the add dialog, prefilled with the
        // card's name and number, with the cursor placed after the name.
        final Dialog editDialog = new Dialog(mContext, R.style.dialogStyle);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_id_card, null);
        final EditText etName = v.findViewById(R.id.et_name);
        final EditText etNumber = v.findViewById(R.id.et_id);
        etName.setText(bean.CardName);
        etName.setSelection(etName.length());
        etNumber.setText(bean.IDCard);
        v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Network.isConnected(mContext)) {
                    showToast(R.string.network_not_connected);
                    return;
                }
                String name = etName.getText().toString();
                // Upper-cased as on the add path.
                String Id = etNumber.getText().toString().toUpperCase(); //英文字母转大写
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.hint_input_name);
                } else if (TextUtils.isEmpty(Id)) {
                    showToast(R.string.hint_input_idcard);
                } else if (!Identity.checkIDCard(Id)) {
                    showToast(R.string.hint_input_idcard_err);
                } else {
                    editDialog.dismiss();
                    // Same validation order as the add dialog; on success the card keeps its
                    // server id and type 1 marks the call as an edit.
                    onEditIDCard(bean.CardID, Id, name , 1);
                }
            }
        });
        editDialog.setContentView(v);
        editDialog.show();
    }

    /**
     * Sends one change to the edit endpoint, with the body built by HttpHelper from the id,
     * number, name and type; in the calls here id is -1 only for additions.
     */
    private void onEditIDCard(final int id, final String IdCard, String name ,final int type) {
        if (!Network.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
            return;
        }
        // The loading dialog is dismissed in both callbacks, so it does not stay up after a reply
        // or an error.
        loadingDialog.show();
        HttpUtils.doPost(this, "User/EditUserIdCard", HttpHelper.getInstance().editIdCard(id , IdCard, name, type),
                new HttpUtils.IStringCallback() {
                    @Override
                    public void onResponse(String data, int i) {
                        JLog.json(data);
                        loadingDialog.dismiss();
                        BaseResponseBean fqxd = JSON.parseObject(data, BaseResponseBean.class);
                        // A successful change reloads the whole list with a clearing refresh
                        // rather than editing rows in place; a failure leaves the list as it was
                        // and toasts the server message or a generic one.
                        if (fqxd.isSuccess()) {
                            requestData(true);
                        } else {
                            if (!TextUtils.isEmpty(fqxd.Message)) {
                                showToast(fqxd.Message);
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
