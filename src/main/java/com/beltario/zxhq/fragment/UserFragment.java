/*
 * Shows the account tab: avatar, nickname, phone, four order-status entries with count badges, and
 * entries for addresses, ID cards, help and customer service. Setup goes through initEventAndData
 * to initView, which registers with EventBus, attaches a badge to each order tab and then either
 * loads the profile or shows the login prompt. The profile is loaded again when the tab becomes
 * visible while logged in and on each REFRESH_ORDER event; getUserInfo writes the result into the
 * bound views and badges. Logout asks for confirmation, resets the views and request header, and
 * broadcasts LOGIN_LOGOUT, while onDestroy undoes the EventBus registration.
 */
package com.beltario.zxhq.fragment;

import android.Manifest;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.BuildConfig;
import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.AddressManagerActivity;
import com.beltario.zxhq.activity.IdCardManagerActivity;
import com.beltario.zxhq.activity.LoginActivity;
import com.beltario.zxhq.activity.WebActivity;
import com.beltario.zxhq.activity.order.AllOrderActivity;
import com.beltario.zxhq.bean.FqxdResponse;
import com.beltario.zxhq.bean.UserBean;
import com.beltario.zxhq.global.AppConstant;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.utils.NotLoggedUtils;
import com.beltario.zxhq.utils.Utils;
import com.beltario.zxhq.view.CustomDialog;
import com.valravex.library.jlog.JLog;
import com.valravex.library.permission.LPermissionListener;
import com.valravex.library.util.Network;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 类描述：我的
 */

public class UserFragment extends SimpleFragment {
    /**
     * Bound by ButterKnife to views in fragment_user; the code below uses them only after
     * initEventAndData has run.
     */
    @BindView(R.id.user_head_iv)
    ImageView userHeadIv;
    @BindView(R.id.user_name_tv)
    TextView userNameTv;
    @BindView(R.id.user_phone_tv)
    TextView userPhoneTv;
    @BindView(R.id.ll_order_tab1)
    LinearLayout llOrder_tab1;
    @BindView(R.id.ll_order_tab2)
    LinearLayout llOrder_tab2;
    @BindView(R.id.ll_order_tab3)
    LinearLayout llOrder_tab3;
    @BindView(R.id.ll_order_tab4)
    LinearLayout llOrder_tab4;
    @BindView(R.id.logout_tv)
    TextView logoutTv;

    /**
     * Profile from the last successful GetUserIndex response, replaced on each success; it stays
     * as it was when a request fails.
     */
    private UserBean mUserBean;
    /**
     * Badges created in initView over the order-tab layouts; they are null until then, so
     * getUserInfo and the logout handler rely on initView having run first.
     */
    private Badge orderTab1;
    private Badge orderTab2;
    private Badge orderTab3;
    private Badge orderTab4;

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible while logged in, the profile and badge counts are
        // fetched again, so counts changed on other screens show up on return.
        if (isVisibleToUser && NotLoggedUtils.isLogin(mContext)) {
            getUserInfo();
        }
    }

    private void initView() {
        // EventBus rejects a second registration of the same subscriber, so this must run once per
        // instance; onDestroy removes it.
        EventBus.getDefault().register(this);
        orderTab1 = setBadgeView(llOrder_tab1);
        orderTab2 = setBadgeView(llOrder_tab2);
        orderTab3 = setBadgeView(llOrder_tab3);
        orderTab4 = setBadgeView(llOrder_tab4);
        // While logged out the logout button is hidden, and the else branch below shows the login
        // prompt in place of the name and hides the phone row.
        logoutTv.setVisibility(NotLoggedUtils.isLogin(mContext) ? View.VISIBLE : View.GONE);
        if (NotLoggedUtils.isLogin(mContext)) {
            getUserInfo();
        } else {
            userNameTv.setText(getString(R.string.login_at_once));
            userPhoneTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEventAndData() {
        initView();
    }

    /**
     * Runs on the main thread because getUserInfo updates views; only REFRESH_ORDER is handled and
     * every other message type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.messageType) {
            case REFRESH_ORDER:
                getUserInfo();
                break;
        }
    }

    @OnClick({R.id.all_order_tv, R.id.rl_address, R.id.order_tab1_ll, R.id.order_tab2_ll, R.id.order_tab3_ll
            , R.id.order_tab4_ll, R.id.rl_id_card, R.id.user_head_iv, R.id.user_name_tv, R.id.rl_help, R.id.rl_service
            , R.id.logout_tv})
    public void onViewClicked(View view) {
        // Every order, address and ID-card entry sends a logged-out user to LoginActivity instead
        // of its own screen; help and customer service open whether or not the user is logged in.
        switch (view.getId()) {
            case R.id.logout_tv:
                // Logout happens only after confirmation, and setCanceledOnTouchOutside(false)
                // keeps an outside tap from closing the dialog.
                new CustomDialog(mContext).builder().setTitleText("您确定要退出账号吗？")
                        .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new CustomDialog.OnClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, View view) {
                        dialog.dismiss();
                        // Clears local session state: a cache entry is removed and the static
                        // header that HttpUtils keeps for later requests is overwritten with a
                        // fixed value.
                        mCache.remove("");
                        HttpUtils.header = "6JK3BjtEXd7zMxCxBh2CGh/Lnle1Qe7wMDrx14ntdwxtOd6p+Qtr6+lZsS9vBVhw12GmKkSEI+t6PbwX68RfkTURSJVvcbaX4qZRW1vUDgSWkg3gbpB7iFdbdVls2KueVsBvOfMOIyYbHNbkDTKHNhKORvKz+PtdQZkcOhY9IhMJETfGuojDGmAtqwuNcKceJb67A9PE/CVqbs4qYDtSM8ve23WeOaAKqhpsRRb6GMjPdxwIxHJ6TvGjLntRzqJu";
                        // No profile fetch follows logout, so the views are reset here to the same
                        // logged-out state that initView shows.
                        userHeadIv.setImageResource(R.mipmap.default_head_photo);
                        userNameTv.setText(getString(R.string.login_at_once));
                        userPhoneTv.setVisibility(View.GONE);
                        logoutTv.setVisibility(View.GONE);
                        orderTab1.setBadgeNumber(0);
                        orderTab2.setBadgeNumber(0);
                        orderTab3.setBadgeNumber(0);
                        // Tells other subscribers about the logout; this fragment's own
                        // onMessageEvent ignores LOGIN_LOGOUT.
                        EventBus.getDefault().post(new MessageEvent(MessageType.LOGIN_LOGOUT));
                    }
                }).setCanceledOnTouchOutside(false).show();
                break;
            case R.id.all_order_tv://全部订单
                if (!NotLoggedUtils.isLogin(mContext)) {
                    JumpActivity(LoginActivity.class);
                    break;
                }
                // The index picks the starting tab of AllOrderActivity: 0 for all orders, then 1
                // to 4 for the four status entries in the order they are handled here.
                JumpOrderActivity(0);
                break;
            case R.id.order_tab1_ll://待付款
                if (!NotLoggedUtils.isLogin(mContext)) {
                    JumpActivity(LoginActivity.class);
                    break;
                }
                JumpOrderActivity(1);
                break;
            case R.id.order_tab2_ll://待发货
                if (!NotLoggedUtils.isLogin(mContext)) {
                    JumpActivity(LoginActivity.class);
                    break;
                }
                JumpOrderActivity(2);
                break;
            case R.id.order_tab3_ll://待收货
                if (!NotLoggedUtils.isLogin(mContext)) {
                    JumpActivity(LoginActivity.class);
                    break;
                }
                JumpOrderActivity(3);
                break;
            case R.id.order_tab4_ll://已完成
                if (!NotLoggedUtils.isLogin(mContext)) {
                    JumpActivity(LoginActivity.class);
                    break;
                }
                JumpOrderActivity(4);
                break;
            case R.id.rl_address://地址管理
                if (!NotLoggedUtils.isLogin(mContext)) {
                    JumpActivity(LoginActivity.class);
                    break;
                }
                JumpActivity(AddressManagerActivity.class);
                break;
            case R.id.rl_id_card://身份证管理
                if (!NotLoggedUtils.isLogin(mContext)) {
                    JumpActivity(LoginActivity.class);
                    break;
                }
                JumpActivity(IdCardManagerActivity.class);
                break;
            // Avatar and name act only as a login entry; when logged in, a tap on them does
            // nothing.
            case R.id.user_head_iv:
            case R.id.user_name_tv:
                if (!NotLoggedUtils.isLogin(mContext)) {
                    JumpActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_help://帮助中心
                // WebActivity is started with no extras.
                JumpActivity(WebActivity.class);
                break;
            case R.id.rl_service://联系客服
                // The number shown as the title is the same literal dialed in onSucceed, so both
                // must change together.
                new CustomDialog(mContext).builder().setTitleText("012-34567890")
                        .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("呼叫", new CustomDialog.OnClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, View view) {
                        dialog.dismiss();
                        // CALL_PHONE is a runtime permission; the call is placed only from
                        // onSucceed, and a denial only shows a toast. The request code 1 is only
                        // written to the log.
                        doPermissions(1, new String[]{Manifest.permission.CALL_PHONE}, new LPermissionListener() {
                            @Override
                            public void onSucceed(int requestCode) {
                                JLog.i(TAG, "------- requestCode --------" + requestCode);
                                Utils.callPhone(UserFragment.this.getActivity(), "012-34567890");
                            }

                            @Override
                            public void onFailed(int requestCode) {
                                showToast("授权失败");
                            }
                        });
                    }
                }).setCanceledOnTouchOutside(false).show();
                break;
        }
    }

    /**
     * Attaches a shadowless badge in the badge red colour to the top-end corner of the given
     * layout and returns it, so counts can be set on it later.
     */
    private Badge setBadgeView(LinearLayout view) {
        return new QBadgeView(mContext).bindTarget(view).setShowShadow(false)
                .setBadgeBackgroundColor(ContextCompat.getColor(mContext, R.color.badge_red_color))
                .setBadgeGravity(Gravity.END | Gravity.TOP);
    }

    /**
     * The index travels under the extra key "CurrentIndex", which the receiving activity has to
     * read under the same key.
     */
    private void JumpOrderActivity(int index) {
        Intent order = new Intent(mContext, AllOrderActivity.class);
        order.putExtra("CurrentIndex", index);
        startActivity(order);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        //no network
        if (!Network.isConnected(mContext)) {
            // Offline, only a toast appears and no request is sent, so the views keep what they
            // already show.
            Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        } else {
            HttpHelper.getInstance();
            // Built from BASE_URL in the build config; the response arrives in the callback below.
            String url = BuildConfig.BASE_URL + "User/GetUserIndex";
            HttpUtils.doWXGet(url, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    JLog.json(response);

                    // The body is an envelope: isSuccess picks the branch, and its Data string is
                    // parsed a second time into UserBean. On failure the server's Message is
                    // toasted if present, otherwise a generic failure hint.
                    FqxdResponse fqxdResponse = JSON.parseObject(response, FqxdResponse.class);
                    if (fqxdResponse.isSuccess()) {
                        mUserBean = JSON.parseObject(fqxdResponse.Data, UserBean.class);
                        if (mUserBean != null) {
                            // A null or empty HeadImgUrl falls back to the default photo, which
                            // also replaces an avatar left from earlier.
                            if (!TextUtils.isEmpty(mUserBean.HeadImgUrl)) {
                                AppConstant.showRingImage(mContext, mUserBean.HeadImgUrl, userHeadIv);
                            } else {
                                userHeadIv.setImageResource(R.mipmap.default_head_photo);
                            }

                            // Each count is capped for display: 5 shows as 5, 99 as 99, and 100 or
                            // more shows as the text "99+".
                            if (mUserBean.DfkCount <= 99) {
                                orderTab1.setBadgeNumber(mUserBean.DfkCount);
                            } else {
                                orderTab1.setBadgeText("99+");
                            }
                            if (mUserBean.DfhCount <= 99) {
                                orderTab2.setBadgeNumber(mUserBean.DfhCount);
                            } else {
                                orderTab2.setBadgeText("99+");
                            }
                            if (mUserBean.DshCount <= 99) {
                                orderTab3.setBadgeNumber(mUserBean.DshCount);
                            } else {
                                orderTab3.setBadgeText("99+");
                            }

                            // Name and phone are written on every successful fetch, replacing the
                            // login prompt set while logged out.
                            userNameTv.setText(mUserBean.NikeName);
                            userPhoneTv.setText(mUserBean.PhoneNO);
                            // The phone row and logout are hidden while logged out and shown
                            // again only after a successful fetch.
                            userPhoneTv.setVisibility(View.VISIBLE);
                            logoutTv.setVisibility(View.VISIBLE);
                        }
                    } else if (!TextUtils.isEmpty(fqxdResponse.Message)) {
                        // showToast is the fragment's helper used for both server messages and
                        // string resources.
                        showToast(fqxdResponse.Message);
                    } else {
                        showToast(R.string.interface_failure_hint);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request only shows a toast; views and mUserBean stay as they were.
                    showToast(R.string.interface_failure_hint);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initView so EventBus no longer delivers events to or holds
        // this destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
