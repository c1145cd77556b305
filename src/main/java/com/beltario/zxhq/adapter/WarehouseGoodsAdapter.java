/*
 * Lists the goods of one warehouse group in the shopping cart. Each row has swipe-to-delete, a
 * checkbox, plus and minus buttons and an editable amount field. setData binds one commodity and
 * wires its listeners; each edit path (add, reduce, swipe delete or a typed amount) stores an
 * operation type and an amount in mType and mAmount, then calls onModifyShopCart, which posts them
 * to ShopCart/OperationShopCart. The local amount changes, or the delete callback fires, only
 * after a successful reply with response code 0, followed by a redraw and EventBus events.
 * setIsExpire must be set before rows are bound, because setData reads it to hide the editing
 * controls.
 */
package com.beltario.zxhq.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.GoodsDetailActivity;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.ShopCartListBean;
import com.beltario.zxhq.global.AppConstant;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.view.CustomDialog;
import com.beltario.zxhq.view.TextEditTextView;
import com.valravex.library.jlog.JLog;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;
import com.valravex.library.util.Network;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WarehouseGoodsAdapter extends BaseQuickAdapter<ShopCartListBean.Commodity,BaseViewHolder> {
    private CheckBox mCheckbox;
    private ImageView GoodImage;
    private TextView tvGoodName, tvGoodSpec,noStockTip,invalidGoodsTip;
    private TextView tvGoodPrice;
    private OnItemViewClick mOnItemViewClick;
    private LinearLayout mAdd, mReduce, mModifyCartLl;
    private TextEditTextView etGoodNum;
    private Context mContext;
    private SwipeLayout swipeLayout;
    private View deleteView;
    /**
     * Position of the owning group in the parent list, reported with every check and delete
     * callback.
     */
    private int mParentPosition = 0;
    /**
     * Count to apply with mType. Listeners set both just before calling onModifyShopCart, which
     * copies them at once.
     */
    private int mAmount;
    /**
     * Operation code sent to the server: 1 adds mAmount, -1 subtracts it, 0 deletes the item.
     */
    private int mType;
    private String inputNum;
    /**
     * When true, setData hides the checkbox, price and amount controls and shows the invalid-goods
     * tip.
     */
    private boolean isExpire = false;
    public WarehouseGoodsAdapter(int layoutResId,int position) {
        super(layoutResId);
        this.mParentPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ShopCartListBean.Commodity item) {
        // The context comes from the row view, because the constructor receives only a layout ID
        // and a position.
        mContext = helper.getConvertView().getContext();
        tvGoodName = helper.getView(R.id.good_name);
        tvGoodSpec = helper.getView(R.id.good_spec);
        tvGoodPrice = helper.getView(R.id.good_price);
        GoodImage = helper.getView(R.id.good_image);
        mCheckbox = helper.getView(R.id.checkbox);
        mModifyCartLl = helper.getView(R.id.modify_shop_cart_ll);
        etGoodNum = helper.getView(R.id.et_good_num);
        mReduce = helper.getView(R.id.ll_reduce_number);
        mAdd = helper.getView(R.id.ll_add_number);
        noStockTip = helper.getView(R.id.no_stock_tip);
        invalidGoodsTip = helper.getView(R.id.invalid_goods_tip_tv);
        deleteView = helper.getView(R.id.bottom_wrapper);
        swipeLayout = helper.getView(R.id.sample1);
        // Pulling the row's surface to the left reveals the bottom_wrapper delete view from the
        // right edge.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, deleteView);
        swipeLayout.addRevealListener(R.id.delete, new SwipeLayout.OnRevealListener() {
            @Override
            public void onReveal(View child, SwipeLayout.DragEdge edge, float fraction, int distance) {


            }
        });
        // Tapping the surface, not the revealed delete area, opens the detail screen for this
        // commodity.
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               GoodsDetailActivity.jumpToDetail(mContext,item.CommodityID);
            }
        });
        // This position is captured in every listener that setData creates for the row.
        setData(helper.getClickPosition(), item);

    }

    public void setIsExpire(boolean isExpire){
        this.isExpire = isExpire;
    }
    @Override
    public void setData(final int position, final ShopCartListBean.Commodity item) {

        if (item.IsUpShelf){
            mCheckbox.setEnabled(false);
            mCheckbox.setButtonDrawable(R.mipmap.shop_no_choose);
        }
        // Stock of 0 or below shows the out-of-stock tip and disables the checkbox. Positive stock
        // re-enables it with the normal drawable, so a reused row never keeps an earlier row's
        // state.
        if (item.StockAmount<=0){
            noStockTip.setVisibility(View.VISIBLE);
            mCheckbox.setEnabled(false);
            mCheckbox.setButtonDrawable(R.mipmap.shop_no_choose);
        }else {
            noStockTip.setVisibility(View.GONE);
            mCheckbox.setEnabled(true);
            mCheckbox.setButtonDrawable(R.drawable.checkbox_bg_goods);
        }
        tvGoodName.setText(item.GoodsName);
        tvGoodSpec.setText(item.Property);
        etGoodNum.setText(String.valueOf(item.Amount));
        // The price is formatted through the R.string.price format string.
        tvGoodPrice.setText(mContext.getResources().getString(R.string.price,item.RecommendSalePrice));
        AppConstant.showHomeCircleImage(mContext, item.GoodsThumb, GoodImage);
        mCheckbox.setChecked(item.isChecked);
        if (isExpire){
            mCheckbox.setVisibility(View.GONE);
            tvGoodPrice.setVisibility(View.GONE);
            mModifyCartLl.setVisibility(View.GONE);
            invalidGoodsTip.setVisibility(View.VISIBLE);
        }else {
            mCheckbox.setVisibility(View.VISIBLE);
            tvGoodPrice.setVisibility(View.VISIBLE);
            mModifyCartLl.setVisibility(View.VISIBLE);
            invalidGoodsTip.setVisibility(View.GONE);
        }
        // This row's own controls: the fields above point at whichever row was bound last.
        final View add = mAdd, reduce = mReduce;
        final TextEditTextView num = etGoodNum;
        mCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model flag is flipped before the callback, so the listener sees the new
                // state when it recounts selections.
                item.isChecked = !item.isChecked;
                if (mOnItemViewClick != null) {
                    mOnItemViewClick.onCheck(mParentPosition, position);
                }
            }
        });
        // This watcher only records the latest text in inputNum; the commit paths below read the
        // field directly.
        etGoodNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                inputNum = charSequence.toString();

            }
        });
        // Hiding the keyboard commits the typed amount, the same as pressing Done.
        etGoodNum.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent keyEvent) {
                setGoodNum(item, position, add, reduce, num);
            }
        });
        etGoodNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action commits and is consumed; other editor actions return false
                // and get default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    setGoodNum(item, position, add, reduce, num);
                    //关闭键盘
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the activity's focused view, so the context
                    // must be a BaseActivity with a focused view.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(((BaseActivity) mContext)
                                .getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return handled;
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A swipe delete sends type 0 with the full current amount.
                mType = 0;
                mAmount = item.Amount;
                onModifyShopCart(item, position, add, reduce, num);
            }
        });

        mReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At amount 1, reducing asks for confirmation and then deletes instead of going to
                // 0. For example, amount 1 leads to the dialog and then to type 0 with amount 1.
                if (item.Amount == 1) {
                    new CustomDialog(mContext).builder()
                            .setTitleText("您确定删除该商品吗？")
                            .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new CustomDialog.OnClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog, View view) {
                                    dialog.dismiss();
                                    mType = 0;//删除商品
                                    mAmount = item.Amount;
                                    onModifyShopCart(item, position, add, reduce, num);
                                }
                            })
                            .setCanceledOnTouchOutside(false)
                            .show();

                } else {
                    mType = -1;//数量减一
                    mAmount = 1;
                    onModifyShopCart(item, position, add, reduce, num);
                }

            }
        });

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //修改购物车数量加1
                mType = 1;
                // For example, amount 3 becomes 4 once the server accepts type 1 with 1.
                mAmount = 1;
                onModifyShopCart(item, position, add, reduce, num);

            }
        });
    }

    /**
     * Turns the text typed in the row's field into a change from the current amount. For example,
     * if the amount is 3 and 5 is typed, type 1 is sent with 2. If 1 is typed, type -1 is sent
     * with 2.
     */
    private void setGoodNum(ShopCartListBean.Commodity item, int position, View add, View reduce, TextEditTextView num) {
        String typed = num.getText().toString();
        // An empty field sends nothing and restores the current amount.
        if (!TextUtils.isEmpty(typed)) {
            try {
                // Non-numeric text throws and is caught here, so nothing is sent and the field
                // keeps the typed text.
                int number = Integer.parseInt(typed);
                // Typing the current amount takes the else branch: with amount 3 and 3 typed, type
                // -1 is sent with 0.
                if (number > item.Amount) {
                    //修改购物车数量加
                    mType = 1;
                    mAmount = number - item.Amount;

                } else {
                    //修改购物车数量减
                    mType = -1;
                    mAmount = item.Amount - number;

                }
                onModifyShopCart(item, position, add, reduce, num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            num.setText(String.valueOf(item.Amount));
        }
    }

    /**
     * 编辑购物车
     */
    public void onModifyShopCart(final ShopCartListBean.Commodity bean, final int position,
                                 final View add, final View reduce, final TextEditTextView num) {
        // Kept for the reply, as another row's action may set the shared fields meanwhile.
        final int type = mType, amount = mAmount;
        // The check comes before the controls are disabled, so when offline the row stays enabled
        // and nothing is sent.
        if (!Network.isConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // The row's controls are disabled until the reply or the error, so its taps cannot stack
        // a second request.
        add.setEnabled(false);
        reduce.setEnabled(false);
        num.setEnabled(false);
        // The request body is built from the commodity ID, amount, type and cart ID, and this
        // adapter is passed as the request's tag.
        HttpUtils.doPost(this, "ShopCart/OperationShopCart", HttpHelper.getInstance().modifyShopCart(bean.CommodityID, amount, type, bean.CartID), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String message, int id) {
                JLog.json(message);
                BaseResponseBean fqxd = JSON.parseObject(message, BaseResponseBean.class);
                // isSuccess and ResponseCode are checked separately: the amount is applied only
                // when both indicate success.
                if (fqxd.isSuccess()) {
                    // A non-zero code shows the server message and resets the field to the
                    // unchanged amount; the redraw then rebinds all rows.
                    if (fqxd.ResponseCode != 0) {
                        Toast.makeText(mContext, fqxd.Message, Toast.LENGTH_SHORT).show();
                        num.setText(String.valueOf(bean.Amount));
                        notifyDataSetChanged();
                    } else {
                        // The local amount only changes after the server accepts, by the type and
                        // amount this request sent.
                        if (type==1){
                            //加
                            bean.Amount+=amount;
                        }else if(type==-1){
                            //减
                            bean.Amount-=amount;
                        }else if(type==0){
                            //删除
                            mOnItemViewClick.onDelete(mParentPosition,position);
                        }
                        notifyDataSetChanged();
                        // The cart-count event is posted after every accepted change. The price
                        // refresh is posted only when the changed item is checked.
                        EventBus.getDefault().post(new MessageEvent(MessageType.HOME_REFRESH_SHOP_NUM));
                        if (bean.isChecked){
                            EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_SHOP_PRIRCE));
                        }
                    }
                } else {
                    // If the server message is empty, a generic failure hint is shown instead.
                    if (!TextUtils.isEmpty(fqxd.Message)) {

                        Toast.makeText(mContext, fqxd.Message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.interface_failure_hint, Toast.LENGTH_SHORT).show();
                    }
                }
                // Re-enables the row that sent the request.
                add.setEnabled(true);
                reduce.setEnabled(true);
                num.setEnabled(true);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a transport error the amount stays unchanged and the row's controls are
                // enabled again.
                add.setEnabled(true);
                reduce.setEnabled(true);
                num.setEnabled(true);
                Toast.makeText(mContext, R.string.interface_failure_hint, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * WarehouseAdapter sets itself here each time it binds a group.
     */
    public void setOnItemViewClick(OnItemViewClick onItemViewClick) {
        mOnItemViewClick = onItemViewClick;
    }

    /**
     * Implemented by WarehouseAdapter, which forwards both calls to its own parent listener.
     */
    public interface OnItemViewClick {
        void onCheck(int parentPosition, int position);

        void onDelete(int parentPosition, int position);

    }
}
