/*
 * Signs a user in either by phone number plus SMS code or through WeChat authorisation, then
 * shares the result with the rest of the app. Clicks go through onViewClicked, which validates
 * input and calls getCode or login; the WeChat button registers a callback that later passes a
 * token and openid to weChatLogin. Each request shows loadingDialog before posting and dismisses
 * it in both the response and the error callback. A successful login sets HttpUtils.header and
 * mCache from the response Data, posts LOGIN_IN on EventBus and finishes. The isShopGo extra
 * decides whether leaving without logging in posts DIALOG_SHOP_LOGIN.
 */
package com.beltario.zxhq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.FqxdResponse;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.utils.NetworkUtils;
import com.beltario.zxhq.wxapi.WXEntryActivity;
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.StatusBarUtil;
import com.valravex.library.util.Utils;
import com.valravex.library.util.VerificationCountdown;
import com.valravex.library.wechat.IWeChatAuthCode;
import com.valravex.library.wechat.WeChatShareUtil;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {


    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_sms_code)
    EditText etSmsCode;
    @BindView(R.id.tv_sms_code)
    TextView tvSmsCode;
    @BindView(R.id.bt_login)
    TextView btLogin;

    /**
     * Created in onCreate and used only by the WeChat button, both to check that the app is
     * installed and to send the auth request.
     */
    private WeChatShareUtil mWeChat = null;
    /**
     * Passed both to the VerificationCountdown constructor and to its execute call each time a
     * code request succeeds; nothing here ever changes the field.
     */
    private int mCountdown = 60;
    /**
     * Read once from the launching intent and false when the extra is absent; it only controls
     * whether leaving the page posts DIALOG_SHOP_LOGIN.
     */
    private boolean isShopGo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_login);
        //初始化ButterKnife
        ButterKnife.bind(this);
        mWeChat = new WeChatShareUtil(this, "YOUR_WECHAT_APP_ID");
        isShopGo = getIntent().getBooleanExtra("isShopGo", false);
        // Both fields are watched, so the login button follows whichever is filled last.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The shared watcher ignores the edited text s and rereads both fields on every
                // change.
                String phone = etPhone.getText().toString().trim();
                // The phone is trimmed but the code is not, so a code made only of spaces enables
                // the button; the click handler then trims it and shows hint_login_code_null
                // instead of logging in.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(etSmsCode.getText())) {
                    btLogin.setBackgroundResource(R.drawable.login_btn_focus_bg);
                    btLogin.setEnabled(true);
                } else {
                    btLogin.setBackgroundResource(R.drawable.login_btn_normal_bg);
                    btLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etSmsCode.addTextChangedListener(watcher);
        etPhone.addTextChangedListener(watcher);
    }

    @Override
    protected boolean isHideKeyboard() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Skips super.onBackPressed and finishes directly; the event is posted only when the
        // activity was started with isShopGo true.
        if (isShopGo) {
            EventBus.getDefault().post(new MessageEvent(MessageType.DIALOG_SHOP_LOGIN));
        }
        finish();
    }

    @OnClick({R.id.bt_login, R.id.bt_wechat, R.id.iv_default_back, R.id.tv_sms_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                // Checks run in the order empty phone, phone format via Utils.isMobile, then empty
                // code, and only the first failing check shows a toast; the two openid arguments
                // are null for phone login.
                String phone1 = etPhone.getText().toString().trim();
                String code = etSmsCode.getText().toString().trim();
                if (TextUtils.isEmpty(phone1)) {
                    this.showToast(R.string.hint_login_phone_null);
                } else if (!Utils.isMobile(phone1)) {
                    this.showToast(R.string.phone_format_error);
                } else if (TextUtils.isEmpty(code)) {
                    this.showToast(R.string.hint_login_code_null);
                } else {
                    login(phone1, code, null, null);
                }
                break;
            case R.id.bt_wechat:
                // Without the WeChat app installed, no auth request is sent and no callback is
                // registered.
                if (!mWeChat.isWXAppInstalled()) {
                    showToast(R.string.hint_uninstalled_wechat);
                    return;
                }
                mWeChat.sendSendAuth("snsapi_userinfo", "wechat_fqxd");
                // The callback hands token and openid to weChatLogin and does not use the code
                // argument; failure and cancel show the same toast.
                WXEntryActivity.setAuthCodeCallBack(new IWeChatAuthCode() {
                    @Override
                    public void responseCodeInfo(String code, String token, String openid) {
                        weChatLogin(token, openid);
                    }

                    @Override
                    public void failed() {
                        showToast(R.string.wechat_login_fail);
                    }

                    @Override
                    public void cancel() {
                        showToast(R.string.wechat_login_fail);
                    }
                });
                break;
            case R.id.iv_default_back:
                // Here finish is called before the event is posted; finish only schedules the
                // close, so the post still runs.
                finish();
                if (isShopGo) {
                    EventBus.getDefault().post(new MessageEvent(MessageType.DIALOG_SHOP_LOGIN));
                }
                break;
            case R.id.tv_sms_code:
                // Uses the same phone checks as login, but the empty case shows phone_null rather
                // than hint_login_phone_null.
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    this.showToast(R.string.phone_null);
                } else if (!Utils.isMobile(phone)) {
                    this.showToast(R.string.phone_format_error);
                } else {
                    getCode(phone);
                }
                break;
        }
    }

    /**
     * 微信登录
     *
     * @param token  授权凭证
     * @param openid 用户唯一标识
     */
    private void weChatLogin(final String token, final String openid) {
        // Both values must be non-empty before the network check; otherwise only
        // hint_parameter_error is shown and no request is made.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openid)) {
            if (!NetworkUtils.isNetAvailable(this)) {
                showToast(R.string.network_not_connected);
            } else {
                loadingDialog.show();
                HttpUtils.doPost(this, "User/WechatLogin", HttpHelper.getInstance().weChatLogin(token, openid), new HttpUtils.IStringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JLog.json(response);
                        loadingDialog.dismiss();
                        FqxdResponse result = JSON.parseObject(response, FqxdResponse.class);
                        // Only ResponseCode 0 and 3 are handled; any other code leaves the user on
                        // this page with just the dialog dismissed.
                        switch (result.ResponseCode) {
                            case 0: //返回成功
                                // On success the Data string becomes the header for later
                                // HttpUtils calls and is cached; unlike phone login, no phone
                                // number is stored.
                                if (result.Status) {
                                    showToast("\u767b\u5f55\u6210\u529f");
                                    HttpUtils.header = result.Data;
                                    mCache.put("", result.Data);
                                    EventBus.getDefault().post(new MessageEvent(MessageType.LOGIN_IN));
                                    finish();
                                } else {
                                    if (!TextUtils.isEmpty(result.Message)) {
                                        showToast(result.Message);
                                    } else {
                                        showToast(R.string.request_hint_busy);
                                    }
                                }
                                break;
                            case 3:
                                // ResponseCode 3 passes the same token and openid to
                                // BindPhoneActivity and closes this page, so the flow continues
                                // there.
                                Intent i = new Intent(mContext, BindPhoneActivity.class);
                                i.putExtra("token", token);
                                i.putExtra("openid", openid);
                                startActivity(i);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        showToast(R.string.request_hint_busy);
                        e.printStackTrace();
                    }
                });
            }
        } else {
            showToast(R.string.hint_parameter_error);
        }
    }


    /**
     * 请求验证码并进行验证计时
     */
    private void getCode(String phone) {
        // With no network nothing is posted, and the countdown cannot start.
        if (!NetworkUtils.isNetAvailable(this)) {
            showToast(R.string.network_not_connected);
        } else {
            loadingDialog.show();
            HttpUtils.doPost(this, "User/SendCode", HttpHelper.getInstance().getVCode(phone), new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    JLog.json(response);
                    loadingDialog.dismiss();
                    FqxdResponse result = JSON.parseObject(response, FqxdResponse.class);
                    if (result.Status) {
                        // The countdown starts only after the server reports Status true, so a
                        // failed send never starts it.
                        new VerificationCountdown(mContext, tvSmsCode, mCountdown, R.color.login_red_color, R.color.code_gray_color).execute(mCountdown);
                    } else {
                        if (!TextUtils.isEmpty(result.Message)) {
                            showToast(result.Message);
                        } else {
                            showToast(R.string.interface_failure_hint);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    showToast(R.string.hint_parameter_error);
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Posts phone and code to User/MobileLogin; userOpenID and unionID go to HttpHelper.userLogin
     * unchanged and are null when called from the login button.
     */
    private void login(final String phone, final String code, String userOpenID, String unionID) {
        // 判断网络是否可用
        if (!NetworkUtils.isNetAvailable(this)) {
            showToast(R.string.network_not_connected);
        } else {
            loadingDialog.show();
            HttpUtils.doPost(this, "User/MobileLogin", HttpHelper.getInstance().userLogin(phone, code, userOpenID, unionID), new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    JLog.json(response);
                    loadingDialog.dismiss();
                    FqxdResponse result = JSON.parseObject(response, FqxdResponse.class);
                    if (result.Status) {
                        showToast("\u767b\u5f55\u6210\u529f");
                        // Data becomes the shared HttpUtils.header and is cached together with the
                        // phone, and LOGIN_IN is posted before the page finishes.
                        HttpUtils.header = result.Data;
                        mCache.put("", result.Data);
                        mCache.put("phone", phone);
                        EventBus.getDefault().post(new MessageEvent(MessageType.LOGIN_IN));
                        finish();
                    } else {
                        // A server-provided Message takes priority; request_hint_busy is shown
                        // only when it is empty.
                        if (!TextUtils.isEmpty(result.Message)) {
                            showToast(result.Message);
                        } else {
                            showToast(R.string.request_hint_busy);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    showToast(R.string.request_hint_busy);
                    e.printStackTrace();
                }
            });
        }
    }
}
