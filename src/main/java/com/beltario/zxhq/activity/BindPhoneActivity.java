/*
 * Binds a phone number to a WeChat sign-in. The intent must carry non-empty "token" and "openid"
 * extras, or the screen shows an error toast and closes. The user enters a phone number and
 * requests an SMS code; a successful send starts a countdown on the code button. A watcher on the
 * code field enables the login button. Tapping it validates the inputs and posts the phone, code,
 * token and openid. On success, the returned Data becomes HttpUtils.header and is cached together
 * with the phone. A LOGIN_IN event is then posted on EventBus and the screen closes.
 */
package com.beltario.zxhq.activity;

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
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.StatusBarUtil;
import com.valravex.library.util.Utils;
import com.valravex.library.util.VerificationCountdown;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseActivity {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_sms_code)
    EditText etSmsCode;
    @BindView(R.id.tv_sms_code)
    TextView tvSmsCode;
    @BindView(R.id.bt_login)
    TextView btLogin;

    /**
     * Countdown length for the resend button.
     */
    private int mCountdown = 60;
    /**
     * Both WeChat fields are checked for emptiness once in onCreate and are later passed unchanged
     * to login.
     */
    private String weChatToken;
    private String weChatOpenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_bind_phone);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            showToast(R.string.hint_parameter_error);
            finish();
        } else {
            weChatToken = bundle.getString("token");
            weChatOpenId = bundle.getString("openid");
            if (!TextUtils.isEmpty(weChatToken) && !TextUtils.isEmpty(weChatOpenId)) {
                // Button state is re-evaluated only when the code field changes, so editing only
                // the phone does not toggle it. The click handler re-checks both fields, so a
                // stale enabled state still cannot submit an empty phone.
                etSmsCode.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String phone = etPhone.getText().toString().trim();
                        // The phone is trimmed but the code text is not. For example, a code of "
                        // " enables the button, but the click handler trims it to "" and shows the
                        // empty-code toast.
                        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(s)) {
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
                });
            } else {
                showToast(R.string.hint_parameter_error);
                finish();
            }
        }
    }

    @Override
    protected boolean isHideKeyboard() {
        return true;
    }

    /**
     * Handles the code, login and back buttons.
     */
    @OnClick({R.id.tv_sms_code, R.id.bt_login, R.id.iv_default_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_sms_code:
                // An empty phone shows phone_null and a number failing Utils.isMobile shows a
                // format error. Only a valid number reaches getCode.
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.phone_null);
                } else if (!Utils.isMobile(phone)) {
                    showToast(R.string.phone_format_error);
                } else {
                    getCode(phone);
                }
                break;
            case R.id.bt_login:
                String phone2 = etPhone.getText().toString().trim();
                String smsCode = etSmsCode.getText().toString().trim();
                // Checks run in order: empty phone, then format, then empty code. Only the first
                // failure's toast is shown.
                if (TextUtils.isEmpty(phone2)) {
                    showToast(R.string.hint_login_phone_null);
                } else if (!Utils.isMobile(phone2)) {
                    showToast(R.string.phone_format_error);
                } else if (TextUtils.isEmpty(smsCode)) {
                    showToast(R.string.hint_login_code_null);
                } else {
                    // Passes the WeChat fields stored in onCreate, which are already known to be
                    // non-empty.
                    login(phone2, smsCode, weChatToken, weChatOpenId);
                }
                break;
            case R.id.iv_default_back:
                finish();
                break;
        }

    }

    /**
     * 获取验证码
     */
    private void getCode(String phone) {
        // When offline, only a toast is shown; no dialog opens and no request is sent.
        if (!NetworkUtils.isNetAvailable(this)) {
            showToast(R.string.network_not_connected);
        } else {
            // The loading dialog opens before the request and is dismissed in both callbacks.
            loadingDialog.show();
            HttpUtils.doPost(this, "User/SendCode", HttpHelper.getInstance().getVCode(phone), new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    JLog.json(response);
                    loadingDialog.dismiss();
                    FqxdResponse fqxdResponse = JSON.parseObject(response, FqxdResponse.class);
                    // Status true means the code was sent. The countdown is then built on
                    // tvSmsCode with mCountdown (60) and the two button colours.
                    if (fqxdResponse.Status) {
                        VerificationCountdown countdown = new VerificationCountdown(mContext, tvSmsCode,
                                mCountdown, R.color.login_red_color, R.color.code_gray_color);
                        countdown.execute(mCountdown);
                    } else {
                        // Shows the server's message if it has one, otherwise a generic failure
                        // text.
                        if (!TextUtils.isEmpty(fqxdResponse.Message)) {
                            showToast(fqxdResponse.Message);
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
     * 登录
     */
    private void login(final String phone, String code, String weChatToken, String weChatOpenId) {
        // Same offline guard and dialog handling as getCode.
        if (!NetworkUtils.isNetAvailable(this)) {
            showToast(R.string.network_not_connected);
        } else {
            loadingDialog.show();
            // phone is final because the anonymous callback reads it when caching.
            HttpUtils.doPost(this, "User/MobileLogin", HttpHelper.getInstance().userLogin(phone, code, weChatToken, weChatOpenId), new HttpUtils.IStringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    showToast(R.string.request_hint_busy);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response, int id) {
                    loadingDialog.dismiss();
                    FqxdResponse fqxdResponse = JSON.parseObject(response, FqxdResponse.class);
                    if (fqxdResponse.Status) {
                        showToast("登录成功");
                        // The token is stored in the shared static header before the event is
                        // posted, so anything reacting to LOGIN_IN already sees it.
                        HttpUtils.header = fqxdResponse.Data;
                        mCache.put("", fqxdResponse.Data);
                        // The trimmed phone is cached under "phone" alongside the token.
                        mCache.put("phone", phone);
                        EventBus.getDefault().post(new MessageEvent(MessageType.LOGIN_IN));
                        // The screen closes only on success; on failure the user stays on the form
                        // to retry.
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(fqxdResponse.Message)) {
                            showToast(fqxdResponse.Message);
                        } else {
                            showToast(R.string.request_hint_busy);
                        }
                    }
                }
            });
        }
    }
}
