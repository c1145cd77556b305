/*
 * Form screen that adds a new delivery address or edits one passed in through the "address" intent
 * extra. initView picks the mode from the intent and fills the fields. Tapping the region text
 * loads the province, city and district tree from the server once, then opens a three-column
 * picker. The picker writes the province, city and distrinct fields and the region label. Save
 * checks the form and posts it through onEditAddress, which closes the screen with result code 200
 * on success. The activity is also the TextWatcher for four views, and it only recolors the save
 * button.
 */
package com.beltario.zxhq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.beltario.zxhq.BuildConfig;
import com.beltario.zxhq.R;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.AddressInfoBean;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.JsonBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.utils.Utils;
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.Network;
import com.valravex.library.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Registered as its own TextWatcher on the name, phone, detail-address and region views, so every
 * edit to any of them reaches onTextChanged below.
 */
public class AddOrEditAddressActivity extends BaseActivity implements TextWatcher {

    @BindView(R.id.et_name)
    TextInputEditText etName;
    @BindView(R.id.et_phone)
    TextInputEditText etPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.et_detail_address)
    TextInputEditText etDetailAddress;
    @BindView(R.id.save_btn)
    TextView btSave;
    @BindView(R.id.cb_select)
    CheckBox cbSelect;

    /**
     * Stays 0 when adding; in edit mode it takes the AddressID of the passed bean. It is sent with
     * every save request.
     */
    private int userJointlyAddressID = 0;
    /**
     * 0 means add and 1 means edit. It is sent as the request type and chooses which success toast
     * appears.
     */
    private int operateType = 0;
    /**
     * Fallback names used by the picker callback when the selected item's text is empty.
     */
    private String mProvince = "北京";
    private String mCity = "北京";
    private String mCounty = "东城";
    /**
     * Current region selection. These stay null in add mode until the picker is confirmed, and
     * save refuses to run while any of them is empty.
     */
    private String province;
    private String city;
    private String distrinct;

    /*省份*/
    private List<String> options1Items = new ArrayList<>();
    /*城市*/
    private List<ArrayList<String>> options2Items = new ArrayList<>();
    /*区域*/
    private List<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Starting wheel positions handed to the picker. showPickerView computes them from the current
     * names, and a level whose name finds no match keeps the value it already had.
     */
    private int options1;
    private int options2;
    private int options3;

    @Override
    protected boolean isHideKeyboard() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this,true);
        setContentView(R.layout.activity_add_or_edit_address);
        ButterKnife.bind(this);

        backActivity();

        initView();
        // The watchers are attached after initView, so the setText calls made in edit mode do not
        // reach onTextChanged. That is why initView sets the red button background itself.
        etName.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);
        etDetailAddress.addTextChangedListener(this);
        tvAddress.addTextChangedListener(this);
    }

    private void initView() {
        Intent intent = getIntent();
        // Any extras at all switch to edit mode and set the edit title. If the "address" extra is
        // missing, the early return leaves operateType at 0, so saving still adds a new address.
        if(intent.getExtras() != null){
            setTitleName(R.string.title_edit_address);
            AddressInfoBean addressInfoBean = (AddressInfoBean) intent.getSerializableExtra("address");

            if(addressInfoBean == null)
                return;

            userJointlyAddressID = addressInfoBean.AddressID;
            operateType = 1;

            province = addressInfoBean.Province;
            city = addressInfoBean.City;
            distrinct = addressInfoBean.Distrinct;

            etName.setText(!TextUtils.isEmpty(addressInfoBean.ReceiveName)?addressInfoBean.ReceiveName:"");
            etPhone.setText(!TextUtils.isEmpty(addressInfoBean.Mobile)?addressInfoBean.Mobile:"");
            etDetailAddress.setText(!TextUtils.isEmpty(addressInfoBean.Address) ? addressInfoBean.Address:"");
            // Same tab-separated format as the picker callback. onTextChanged only checks that
            // this label is non-empty.
            tvAddress.setText(province+"\t\t"+city+"\t\t"+distrinct);
            cbSelect.setChecked(addressInfoBean.IsDefault);
            cbSelect.setTextColor(ContextCompat.getColor(mContext,addressInfoBean.IsDefault?R.color.login_red_color:R.color.logistics_gray));

            // Sets the red background here because the watchers are not attached yet, and a loaded
            // address is assumed complete.
            btSave.setBackgroundResource(R.drawable.bt_shade_red_bg);

        }else{
            setTitleName(R.string.title_new_address);
            operateType = 0;
            userJointlyAddressID = 0;
        }
    }

    @OnClick({R.id.save_btn, R.id.tv_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.save_btn:
                // Checks run in this order: region, detail address, name, phone present, then
                // phone format through Utils.isMobile. Only the first failure shows its toast, and
                // the method then returns without a request.
                if(TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(distrinct)){
                    showToast(R.string.input_location_str_hint);
                    return;
                }

                String name = etName.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();
                String address = etDetailAddress.getText().toString().trim();

                if (TextUtils.isEmpty(address)) {
                    showToast(R.string.input_address_str_hint);
                    return;
                }

                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.input_name_str_hint);
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.input_phone_str_hint);
                    return;
                }

                if (!Utils.isMobile(phone)) {
                    showToast(R.string.phone_format_error);
                    return;
                }

                onEditAddress(name, phone, province, city, distrinct, address, cbSelect.isChecked(), operateType);
                break;

            case R.id.tv_address:
                // The region tree is fetched on the first tap. requestData opens the picker itself
                // once the data arrives, so this branch must not call showPickerView too.
                if(options1Items.size() == 0 || options2Items.size() == 0 || options3Items.size() == 0){
                    requestData();
                    break;
                }

                showPickerView();
                break;
        }
    }

    private void showPickerView() {
        if (options1Items == null || options2Items == null || options3Items == null)
            return;

        // With no region chosen yet, the wheels start on the first province, city and district.
        if(TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(distrinct)) {
            options1 = 0;
            options2 = 0;
            options3 = 0;
        }else{
            // Searches level by level and breaks at the first match. For example, if the saved
            // province is at index 2 and its city is first in that province, options1 becomes 2
            // and options2 becomes 0. Only then are that city's districts searched for options3.
            for(int i=0;i<options1Items.size();i++){
                if(options1Items.get(i).equals(province)){
                    options1 = i;
                    for(int j=0;j<options2Items.get(options1).size();j++){
                        if(options2Items.get(options1).get(j).equals(city)){
                            options2 = j;
                            for(int h=0;h<options3Items.get(options1).get(options2).size();h++){
                                if(options3Items.get(options1).get(options2).get(h).equals(distrinct)){
                                    options3 = h;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            // These parameters shadow the options1 to options3 fields, so the fields are not
            // updated here. The next showPickerView call recomputes them from the chosen names.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = TextUtils.isEmpty(options1Items.get(options1))?mProvince:options1Items.get(options1);
                city = TextUtils.isEmpty(options2Items.get(options1).get(options2))?mCity:options2Items.get(options1).get(options2);
                // An empty district falls back to mCounty. The "" placeholder for cities with no
                // districts leads here.
                distrinct = TextUtils.isEmpty(options3Items.get(options1).get(options2).get(options3))?mCounty:options3Items.get(options1).get(options2).get(options3);
                // Setting the label fires onTextChanged through the watcher, which updates the
                // save button color.
                tvAddress.setText(province+"\t\t"+city+"\t\t"+distrinct);
            }
        }).setCancelText("取消")
                .setSubmitText("确认")
                .setSubCalSize(15)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setTitleBgColor(Color.WHITE)
                .setSubmitColor(Color.parseColor("#2893FF"))
                .setCancelColor(Color.parseColor("#888888"))
                .setContentTextSize(16)
                .setBgColor(Color.WHITE)
                .isCenterLabel(false)
                .setCyclic(false,false,false)
                .setSelectOptions(1, 1, 1)
                .setOutSideCancelable(false)
                .isDialog(false)
                .isRestoreItem(true)
                .setLineSpacingMultiplier(2)
                .setDividerColor(0)
                .setTextColorCenter(Color.parseColor("#333333"))
                .setTextColorOut(Color.parseColor("#999999"))
                .setSelectOptions(options1, options2, options3)
                .build();


        // The three lists are parallel. The cities for province i are options2Items.get(i), and
        // the districts for city j are options3Items.get(i).get(j).
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    private void requestData() {
        if(!Network.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
        }else {
            // The loading dialog is dismissed in both the response callback and the error
            // callback.
            loadingDialog.show();

            String url = BuildConfig.BASE_URL + "User/GetAllThirdCity";
            HttpUtils.doWXGet(url, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    loadingDialog.dismiss();
                    JLog.json(response);
                    // Data holds a JSON array of provinces. Each province has children cities, and
                    // each city may have children districts; the loop below flattens this tree
                    // into the three option lists.
                    BaseResponseBean fqxd = JSON.parseObject(response, BaseResponseBean.class);
                    // If the response does not report success, the dialog is gone but nothing else
                    // happens. The lists stay empty, so the next tap requests the data again.
                    if(fqxd.isSuccess()) {
                        List<JsonBean> jsonBeanList = JSON.parseArray(fqxd.Data, JsonBean.class);
                        for(int i=0; i<jsonBeanList.size(); i++){
                            String provinceName = jsonBeanList.get(i).text;
                            options1Items.add(provinceName);

                            ArrayList<String> CityList = new ArrayList<>();
                            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
                            for(int c=0; c<jsonBeanList.get(i).children.size(); c++){
                                String CityName = jsonBeanList.get(i).children.get(c).text;
                                CityList.add(CityName);
                                ArrayList<String> City_AreaList = new ArrayList<>();
                                // A city with null or empty children gets a single "" entry. This
                                // keeps the third column indexable for every city.
                                if(jsonBeanList.get(i).children.get(c).children == null || jsonBeanList.get(i).children.get(c).children.size() == 0){
                                    City_AreaList.add("");
                                }else{
                                    for(int n=0; n<jsonBeanList.get(i).children.get(c).children.size(); n++){
                                        String Name = jsonBeanList.get(i).children.get(c).children.get(n).text;
                                        City_AreaList.add(Name);
                                    }
                                }
                                Province_AreaList.add(City_AreaList);
                            }
                            options2Items.add(CityList);
                            options3Items.add(Province_AreaList);
                        }

                        // Opens the picker right away, so the first tap ends with the picker on
                        // screen once loading succeeds.
                        showPickerView();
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

    public void onEditAddress(String realName, String phoneNum, String province, String city, String district, String address,
                              boolean isDefault, final int type) {
        if(!Network.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
        }else {
            loadingDialog.show();

            // The arguments are forwarded in the order the helper expects, together with
            // userJointlyAddressID and the add or edit type.
            HttpUtils.doPost(this, "User/EditUserAddress", HttpHelper.getInstance()
                    .editAddress(realName, phoneNum, true, province, city, district, null, address, userJointlyAddressID, isDefault, type),
                    new HttpUtils.IStringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            JLog.json(response);
                            loadingDialog.dismiss();
                            BaseResponseBean fqxd = JSON.parseObject(response, BaseResponseBean.class);
                            if(fqxd.isSuccess()) {
                                // Reads the operateType field rather than the type parameter. Both
                                // hold the same value because onViewClicked passes the field.
                                if(operateType == 0) {
                                    showToast(R.string.add_info_success);
                                }else {
                                    showToast(R.string.modify_info_success);
                                }
                                // On success, result code 200 goes back to the launching activity
                                // before the screen closes. On failure the form stays open so the
                                // user can retry.
                                setResult(200);
                                finish();
                            }else {
                                // The server's own message is preferred, and the generic failure
                                // text is used only when it is empty.
                                if (!TextUtils.isEmpty(fqxd.Message)) {
                                    showToast(fqxd.Message);
                                } else {
                                    showToast(R.string.interface_failure_hint);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showToast(R.string.interface_failure_hint);
                            loadingDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs for any of the four watched views and recomputes the whole form each time.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All four values are read again on each keystroke instead of using the changed
        // CharSequence, because the event may come from any of the watched views.
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String address = etDetailAddress.getText().toString().trim();
        String region = tvAddress.getText().toString().trim();
        // Only the background changes. The button is never disabled, so a gray save button still
        // reaches the full validation in onViewClicked.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(address) || TextUtils.isEmpty(region)) {
            btSave.setBackgroundResource(R.drawable.bt_shade_gray_bg);
        } else {
            btSave.setBackgroundResource(R.drawable.bt_shade_red_bg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
