/*
 * Shows a goods variant picker with a quantity field. It loads a commodity's detail using the
 * CommodityID extra and puts the spec groups (SpuNature) into SpecItemAdapter. For the chosen
 * variant (RespGoodsNature) it shows price, stock and thumbnail. An option tap arrives through the
 * IChooseGoodsSpec callback, findGood ranks the variants against the tapped option and the options
 * currently marked, and setGoodsSpec with fillGoodsDetail redraws the screen and re-marks the
 * options. The option status flags written by fillGoodsDetail are read again by the next findGood,
 * so the two must stay in step.
 */
package com.beltario.zxhq.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.adapter.SpecItemAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.GoodsDetailBean;
import com.beltario.zxhq.bean.RespGoodsNature;
import com.beltario.zxhq.bean.SpuNature;
import com.beltario.zxhq.global.AppConstant;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.utils.IChooseGoodsSpec;
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.NetworkUtil;
import com.valravex.library.util.StatusBarUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * mCommodityId also marks whether the first selection is still pending: it holds the requested id
 * until the first setGoodsSpec call, and is -1 after that.
 */
public class AddShoppingCartActivity extends BaseActivity implements IChooseGoodsSpec {

    @BindView(R.id.img_goods_thumb)
    ImageView ivThumb;
    @BindView(R.id.tv_goods_price)
    TextView tvPrice;
    @BindView(R.id.tv_goods_inventory)
    TextView tvInventory;
    @BindView(R.id.et_good_num)
    EditText etNum;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    private SpecItemAdapter mAdapter;
    private int mCommodityId;

    /**
     * All variants of the commodity. The list starts empty, so a tap before the detail arrives
     * scores nothing.
     */
    private List<RespGoodsNature> mGoodsList = new ArrayList<>();
    /**
     * Spec groups from the detail response, also handed to the adapter. It stays null until a
     * response with SpuNature arrives, and while it is null fillGoodsDetail clears the option
     * list.
     */
    private List<SpuNature> mSpuNatureList;
    /**
     * Variant currently shown. It stays null until one is picked, and the minus, plus and add
     * buttons each stop with a toast while it is null.
     */
    private RespGoodsNature mChooseGoods = null;

    ArrayList<RespGoodsNature> matchedGoods = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_shop);
        //Butterknife注解
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(mContext, R.color.transparent));
        // A missing extra gives -1, and any negative id finishes the screen at once; an id of 0 or
        // above goes on to load the detail.
        mCommodityId = getIntent().getIntExtra("CommodityID", -1);
        if (mCommodityId <= -1) {
            showToast(R.string.hint_parameter_error);
            finish();
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter receives this activity as its IChooseGoodsSpec, which is how option taps
            // reach onClick below.
            mAdapter = new SpecItemAdapter(R.layout.item_goods_spec, this);
            mRecyclerView.setAdapter(mAdapter);
            getGoodsDetail(mCommodityId);
        }
    }


    /**
     * Uses reflection to set the activity's cached ActivityInfo.screenOrientation to unspecified.
     * Returns true when that works, and false after printing the stack trace if the field cannot
     * be read or written.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(this);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On API 26 alone, the request is dropped for a translucent or floating window, because
     * Android 8.0 rejects orientation requests from such activities. Every other API level, and
     * every opaque window, goes through to the normal implementation.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                JLog.i(TAG, "avoid calling setRequestedOrientation when Oreo.");
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reads the internal Window styleable array and invokes ActivityInfo's hidden static
     * isTranslucentOrFloating on this activity's themed attributes. Any reflection failure is
     * printed and yields false, so the orientation request then proceeds.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (Boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }


    //获取商品详情
    private void getGoodsDetail(int goodsID) {
        // Without a connection only a toast is shown and the loading dialog is never opened;
        // otherwise both callbacks dismiss the dialog.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
        } else {
            loadingDialog.show();
            HttpUtils.doPost(AddShoppingCartActivity.this,
                    HttpHelper.GOODS_DETAIL,
                    HttpHelper.getInstance().getGoodsDetail(goodsID),
                    new HttpUtils.IStringCallback() {
                        @Override
                        public void onResponse(String json, int id) {
                            // The dialog is dismissed before parsing, so it is already gone if the
                            // body fails to parse.
                            loadingDialog.dismiss();
                            JLog.json(json);
                            //详情
                            BaseResponseBean responseBean = JSON.parseObject(json, BaseResponseBean.class);
                            if (responseBean.isSuccess()) {
                                // View updates are skipped if the screen was closed while the
                                // request ran.
                                if (!isDestroyed()) {
                                    GoodsDetailBean data = JSON.parseObject(responseBean.Data, GoodsDetailBean.class);
                                    if (data != null) {
                                        // Spec groups must be stored before the variants are
                                        // handled, because setGoodsSpec calls fillGoodsDetail,
                                        // which needs mSpuNatureList to mark option states. In the
                                        // reverse order the first variant would be drawn with its
                                        // options unmarked.
                                        if (data.SpuNature != null) {
                                            mSpuNatureList = data.SpuNature;
                                            mAdapter.clear();
                                            mAdapter.addData(data.SpuNature);
                                        }
                                        if (data.RespGoodsNature != null) {
                                            mGoodsList = data.RespGoodsNature;
                                            setGoodsSpec(data.RespGoodsNature);
                                        }
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(responseBean.Message)) {
                                    showToast(responseBean.Message);
                                } else {
                                    showToast(R.string.interface_failure_hint);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception exception, int id) {
                            loadingDialog.dismiss();
                            showToast(R.string.interface_failure_hint);
                        }
                    });
        }
    }


    /**
     * On the first call mCommodityId still holds the requested id, so the matching goods is chosen
     * and the id is reset to -1, matched or not; later calls, from findGood, take the top-ranked
     * entry instead. If no goods matches the id, mChooseGoods stays null and nothing is shown
     * until an option is picked.
     */
    public void setGoodsSpec(List<RespGoodsNature> result) {
        if (mCommodityId != -1) {
            for (RespGoodsNature goods : result) {
                if (mCommodityId == goods.CommodityID) {
                    mChooseGoods = goods;
                    break;
                }
            }
            mCommodityId = -1;
        } else if (result.size() != 0) {
            mChooseGoods = result.get(0);
        }

        if (mChooseGoods != null) {
            fillGoodsDetail(mChooseGoods);
        }
    }

    private void fillGoodsDetail(RespGoodsNature item) {
        AppConstant.showRoundImage(mContext, item.Thumb, ivThumb, 4);
        tvPrice.setText(getString(R.string.price, item.RecommendSalePrice));

        // Stock of zero or below shows the shortage hint. The colour below uses the same split:
        // the moderate colour for stock above 0, the price colour otherwise.
        if (item.StockAmount <= 0) {
            tvInventory.setText(R.string.hint_stock_insufficient);
        } else {
            tvInventory.setText(getString(R.string.detail_procurement_inventory, item.StockAmount));
        }

        tvInventory.setTextColor(ContextCompat.getColor(mContext, item.StockAmount > 0 ? R.color.text_moderate_color : R.color.text_price_color));

        // Options are marked only when the spec list exists and the variant has details whose
        // first value is non-empty; otherwise the option list is emptied.
        if (mSpuNatureList == null ||
                item.NatureDetail == null ||
                item.NatureDetail.size() <= 0
                || TextUtils.isEmpty(item.NatureDetail.get(0).OptionValue)) {
            if (mAdapter != null)
                mAdapter.clear();
        } else {
            // Each option is reset to 0, then set to 1 if the variant has that NatureID with the
            // same value, or to 2 if it has that NatureID with another value. Options of a
            // NatureID the variant lacks stay 0. Example: variant Red/M marks Color Red 1, Color
            // Blue 2, Size M 1 and Size L 2.
            for (SpuNature nature : mSpuNatureList) {
                for (SpuNature.NatureOptionsBean options : nature.NatureOptions) {
                    //按当前货品的属性更新选项状态
                    options.status = 0;
                    for (RespGoodsNature.NatureDetailBean natureDetailBean : item.NatureDetail) {
                        if (natureDetailBean.NatureID == options.NatureID) {
                            if (natureDetailBean.OptionValue.equals(options.OptionValue)) {
                                options.status = 1;
                            } else {
                                options.status = 2;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The refresh runs in both branches, so a cleared list or changed statuses appear at once.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.img_dismiss, R.id.ll_add_number, R.id.ll_reduce_number, R.id.bt_add_goods})
    public void onViewClicked(View view) {
        // The default of 1 is kept when the field does not parse, so the minus and plus branches
        // still produce a number. The add button returns on a parse error instead.
        int number = 1;
        String str = this.etNum.getText().toString().trim();
        switch (view.getId()) {
            case R.id.img_dismiss:
                finish();
                break;
            case R.id.ll_reduce_number:
                if (mChooseGoods == null) {
                    showToast(R.string.hint_parameter_error);
                    return;
                }
                // Example: "3" becomes 2. "1" becomes 0, which is rejected below with the field
                // unchanged. Unparsable text keeps 1 and resets the field to "1" after the error
                // toast.
                try {
                    number = Integer.parseInt(str) - 1;
                } catch (Exception e) {
                    showToast(R.string.detail_input_amount_err);
                }

                if (number <= 0) {
                    showToast(R.string.detail_buy_amount_hint);
                    return;
                }

                //库存为0时数量固定为1
                number = mChooseGoods.StockAmount == 0 ? 1 : number;
                str = String.valueOf(number);
                this.etNum.setText(str);
                this.etNum.setSelection(str.length());
                this.etNum.requestFocus();
                break;
            case R.id.ll_add_number:
                if (mChooseGoods == null) {
                    showToast(R.string.hint_parameter_error);
                    return;
                }
                // Example with stock 5: "4" becomes 5, while "5" becomes 6 and is clamped to 5
                // with the stock toast. With stock 0, any tap writes 0, because even 1 exceeds it.
                try {
                    number = Integer.parseInt(str) + 1;
                } catch (Exception e) {
                    showToast(R.string.detail_input_amount_err);
                }

                if (number > mChooseGoods.StockAmount) {
                    number = mChooseGoods.StockAmount;
                    showToast(R.string.detail_buy_stock_amount_hint);
                }

                str = String.valueOf(number);
                this.etNum.setText(str);
                this.etNum.setSelection(str.length());
                this.etNum.requestFocus();
                break;
            case R.id.bt_add_goods:
                if (mChooseGoods == null) {
                    showToast(R.string.hint_parameter_error);
                    return;
                }
                // This button only checks that the field holds a positive integer. Empty or
                // non-numeric text gets one toast, and a value of 0 or below gets another, and
                // both stop here.
                try {
                    number = Integer.parseInt(str);
                    if (number <= 0) {
                        showToast(R.string.detail_buy_amount_zero_hint);
                        return;
                    }
                } catch (Exception e) {
                    showToast(R.string.detail_goods_amount_err);
                    return;
                }
                break;
            default:
                break;
        }
    }


    /**
     * IChooseGoodsSpec callback carrying a NatureID and an option value; it only forwards them to
     * findGood.
     */
    @Override
    public void onClick(int id, String option) {
        findGood(id, option);
    }


    /**
     * 查找符合条件的货品信息
     *
     * @param id     属性ID
     * @param option 选中的选项值
     */
    private void findGood(int id, String option) {
        // matchedGoods is reused across clicks and cleared first, so results from an earlier
        // selection never carry over.
        matchedGoods.clear();
        // First pass gives each goods one point for having the clicked option and puts it in
        // matchedGoods.
        for (RespGoodsNature goods : mGoodsList) {
            // Each variant's score restarts at 0, so counts from an earlier tap never affect this
            // ranking.
            goods.sort = 0;
            for (RespGoodsNature.NatureDetailBean detailBean : goods.NatureDetail) {
                if (detailBean.NatureID == id && detailBean.OptionValue.equals(option)) {
                    //NatureDetail 中选项符合当前点击事件选择的选项
                    goods.sort++;
                    matchedGoods.add(goods);
                }
            }
        }

        //判断matchedGoods集合中的RespGoodsNature是否符合当前选中的选项
        for (RespGoodsNature goods : matchedGoods) {
            // The second pass adds one point for each detail equal to an option currently marked
            // 1. With the flags as fillGoodsDetail set them for a shown Red/M, tapping Blue gives
            // Blue/M 1 + 1 (Size M) = 2 and Blue/L only 1. Blue/M is then picked, keeping the size
            // unchanged.
            for (RespGoodsNature.NatureDetailBean detailBean : goods.NatureDetail) {
                for (SpuNature spuNature : mSpuNatureList) {
                    for (SpuNature.NatureOptionsBean options : spuNature.NatureOptions) {
                        if (detailBean.NatureID == options.NatureID) {
                            if (options.status == 1 && detailBean.OptionValue.equals(options.OptionValue)) {
                                goods.sort++;
                            }
                        }
                    }
                }
            }
        }

        //按匹配数从高到低排序
        Collections.sort(matchedGoods, new Comparator<RespGoodsNature>() {
            // If no variant has the tapped option, the list is empty, and setGoodsSpec keeps the
            // previous variant and redraws it.
            @Override
            public int compare(RespGoodsNature lhs, RespGoodsNature rhs) {
                // Sorts by score, highest first. Collections.sort is stable, so variants with
                // equal scores keep their mGoodsList order and the earliest one wins.
                return lhs.sort < rhs.sort ? 1 : (lhs.sort == rhs.sort ? 0 : -1);
            }
        });

        //更新页面
        setGoodsSpec(matchedGoods);
    }

}
