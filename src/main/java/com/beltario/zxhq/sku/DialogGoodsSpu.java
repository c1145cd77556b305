/*
 * Bottom dialog where the user picks a product variant and a quantity, then passes both to a
 * caller-supplied callback. The constructor only inflates the views; setData must run next. It
 * stores the product detail, builds a fallback variant from product-level fields, starts on the
 * variant whose CommodityID matches the given id, and fills the thumbnail, price and stock views.
 * The attribute list's listener replaces selectedSku, which the minus, plus, Done-key and add
 * handlers all read. updateQuantityOperator keeps the input text and the enabled state of the
 * quantity controls in line with the selected variant's stock.
 */
package com.beltario.zxhq.sku;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.GoodsSpuBean;
import com.beltario.zxhq.global.AppConstant;
import com.valravex.library.sku.bean.Sku;
import com.valravex.library.sku.bean.SkuAttribute;
import com.valravex.library.sku.view.OnSkuListener;
import com.valravex.library.sku.view.SkuSelectScrollView;

import java.util.List;

public class DialogGoodsSpu extends Dialog {

	/**
	 * Kept for string, color and image loading calls made from the listeners.
	 */
	private Context context;
	// 当前选中商品
	private Sku selectedSku;
	// 商品Sku列表
	private List<Sku> skuList;
	private ImageView ivThumb;
	private TextView tvPrice;
	private TextView tvInventory;
	private SkuSelectScrollView svList;
	private LinearLayout btMinus;
	private LinearLayout btPlus;
	private EditText etInput;
	private TextView btAdd;
	// 初始化参数
	private GoodsSpuBean mDetail;
	private Callback mCallback;

	public DialogGoodsSpu( @NonNull Context context ) {
		this( context, R.style.CommonBottomDialogStyle );
	}

	/**
	 * initView runs here, so every view field exists before setData is called.
	 */
	public DialogGoodsSpu( @NonNull Context context, @StyleRes int themeResId ) {
		super( context, themeResId );
		this.context = context;
		initView();
	}

	private void initView() {
		setContentView( R.layout.dialog_goods_shop );

		ivThumb = findViewById( R.id.img_goods_thumb );
		tvPrice = findViewById( R.id.tv_goods_price );
		tvInventory = findViewById( R.id.tv_goods_inventory );
		svList = findViewById( R.id.scroll_sku_list );
		btMinus = findViewById( R.id.ll_reduce_number );
		btPlus = findViewById( R.id.ll_add_number );
		etInput = findViewById( R.id.et_good_num );
		btAdd = findViewById( R.id.bt_add_goods );

		findViewById( R.id.img_dismiss ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				dismiss();
			}
		} );
		// 减少数量
		btMinus.setOnClickListener( new View.OnClickListener() {
			@SuppressWarnings( "ConstantConditions" )
			@Override
			public void onClick( View v ) {
				// Decrements only when the value is above 1, so the minus button never takes the
				// quantity below 1; for example 3 becomes 2, and with stock above 2 both buttons
				// end up enabled.
				String quantity = etInput.getText().toString();
				if ( !TextUtils.isEmpty( quantity ) ) {
					int quantityInt = Integer.parseInt( quantity );
					if ( quantityInt > 1 ) {
						String newQuantity = String.valueOf( quantityInt - 1 );
						etInput.setText( newQuantity );
						etInput.setSelection( newQuantity.length() );
						updateQuantityOperator( quantityInt - 1 );
					}
				}
			}
		} );
		// 增加数量
		btPlus.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				String quantity = etInput.getText().toString();
				// Needs a selected variant because its stock is the upper bound; with stock 5 a
				// value of 5 stays 5.
				if ( !TextUtils.isEmpty( quantity ) && selectedSku != null ) {
					int quantityInt = Integer.parseInt( quantity );
					if ( quantityInt < selectedSku.getStockQuantity() ) {
						String newQuantity = String.valueOf( quantityInt + 1 );
						etInput.setText( newQuantity );
						etInput.setSelection( newQuantity.length() );
						updateQuantityOperator( quantityInt + 1 );
					}
				}
			}
		} );
		// 输入完成时校正数量
		etInput.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				// When Done is pressed, clamps the typed value into 1 to stock; with stock 5,
				// typing 8 gives 5 and typing 0 gives 1.
				if ( actionId == EditorInfo.IME_ACTION_DONE && selectedSku != null ) {
					String quantity = etInput.getText().toString();
					if ( !TextUtils.isEmpty( quantity ) ) {
						int quantityInt = Integer.parseInt( quantity );
						if ( quantityInt <= 1 ) { // 修改为最小数量
							etInput.setText( "1" );
							etInput.setSelection( 1 );
							updateQuantityOperator( 1 );
						} else if ( quantityInt >= selectedSku.getStockQuantity() ) { // 修改为最大数量
							String newQuantity = String.valueOf( selectedSku.getStockQuantity() );
							etInput.setText( newQuantity );
							etInput.setSelection( newQuantity.length() );
							updateQuantityOperator( selectedSku.getStockQuantity() );
						} else { // 更新输入内容
							// The value is already in range, so the text is kept and only the
							// cursor and button states are updated.
							etInput.setSelection( quantity.length() );
							updateQuantityOperator( quantityInt );
						}
					}
				}
				// Returning false leaves the Done action to the editor's default handling.
				return false;
			}
		} );
		// 属性选项变化
		svList.setListener( new OnSkuListener() {
			@Override
			public void onSelect( SkuAttribute selectAttribute ) {

			}

			@Override
			public void onUnselected( SkuAttribute unselectedAttribute ) {
				// Clearing an option falls back to the product-level thumbnail and stock from
				// mDetail and disables adding; the price keeps showing the last variant's value.
				selectedSku = null;
				AppConstant.showHomeCircleImage( context, mDetail.Thumb, ivThumb );
				if ( mDetail.StockAmount <= 0 ) {
					tvInventory.setText( R.string.hint_stock_insufficient );
				} else {
					tvInventory.setText( context.getString( R.string.detail_procurement_inventory, mDetail.StockAmount ) );
				}
				tvInventory.setTextColor( ContextCompat.getColor( context, mDetail.StockAmount > 0 ? R.color.text_moderate_color : R.color.text_price_color ) );
				btAdd.setEnabled( false );
				String quantity = etInput.getText().toString();
				if ( !TextUtils.isEmpty( quantity ) ) {
					// Reapplies the current quantity so that, with selectedSku now null, the
					// minus, plus and input controls are disabled; empty text becomes 0.
					updateQuantityOperator( Integer.valueOf( quantity ) );
				} else {
					updateQuantityOperator( 0 );
				}
			}

			@SuppressWarnings( "ConstantConditions" )
			@Override
			public void onSkuSelected( Sku sku ) {
				selectedSku = sku;
				// Refreshes thumbnail, price and stock text from the newly resolved variant.
				AppConstant.showHomeCircleImage( context, selectedSku.Thumb, ivThumb );
				selectedSku.getAttributes();
				tvPrice.setText( context.getString( R.string.price, selectedSku.RecommendSalePrice ) );
				if ( !selectedSku.IsUpShelf ) {
					tvInventory.setText( R.string.hint_is_shelf );
				} else if ( selectedSku.StockAmount <= 0 ) {
					tvInventory.setText( R.string.hint_stock_insufficient );
				} else {
					tvInventory.setText( context.getString( R.string.detail_procurement_inventory, selectedSku.StockAmount ) );
				}
				tvInventory.setTextColor( ContextCompat.getColor( context, (selectedSku.StockAmount > 0 && selectedSku.IsUpShelf) ? R.color.text_moderate_color : R.color.text_price_color ) );
				// Adding is enabled only when the variant is on the shelf and has stock above
				// zero.
				btAdd.setEnabled( selectedSku.IsUpShelf && selectedSku.getStockQuantity() > 0 );
				String quantity = etInput.getText().toString();
				if ( !TextUtils.isEmpty( quantity ) ) {
					updateQuantityOperator( Integer.valueOf( quantity ) );
				} else {
					updateQuantityOperator( 0 );
				}
			}
		} );
		// 订单加入
		btAdd.setOnClickListener( new View.OnClickListener() {
			@SuppressWarnings( "ConstantConditions" )
			@Override
			public void onClick( View v ) {
				String quantity = etInput.getText().toString();
				if ( !TextUtils.isEmpty( quantity ) ) {
					int quantityInt = Integer.parseInt( quantity );
					// Accepts only 1 to stock, then hands the variant and quantity to the callback
					// and closes; any other value shows a toast saying the quantity exceeds stock.
					if ( quantityInt > 0 && quantityInt <= selectedSku.getStockQuantity() ) {
						mCallback.onAdded( selectedSku, quantityInt );
						dismiss();
					} else {
						Toast.makeText( getContext(), "商品数量超出库存，请修改数量", Toast.LENGTH_SHORT ).show();
					}
				}
			}
		} );
	}

	/**
	 * The id chooses which variant starts selected; if no variant matches, the product-level
	 * fallback from spellSku is used.
	 */
	public void setData( GoodsSpuBean detail, Callback callback, int id ) {
		this.mDetail = detail;
		this.skuList = detail.getSkus();
		this.mCallback = callback;
		// 清空其他页面的商品属性选择
		svList.clearSkuList();
		// spellSku is built first so updateSkuData always has a fallback when no CommodityID
		// matches.
		updateSkuData( skuList, id, spellSku( skuList, detail ) );
		// 默认为1
		updateQuantityOperator( 1 );
	}

	// SPU默认属性
	private Sku spellSku( List<Sku> list, GoodsSpuBean detail ) {
		// Copies product-level fields into a new Sku. A nonzero IsUpShelf becomes true, and
		// PurchasingPriceApp becomes its RecommendSalePrice. NatureDetail is taken from the first
		// variant when the list is not empty.
		Sku sku = new Sku();
		sku.CommodityID = detail.CommodityID;
		sku.CommodityName = detail.CommodityName;
		sku.Thumb = detail.Thumb;
		sku.StockAmount = detail.StockAmount;
		sku.IsUpShelf = detail.IsUpShelf != 0;
		sku.MarketPrice = detail.MarketPrice;
		sku.RecommendSalePrice = detail.PurchasingPriceApp;
		sku.RollingPhotos = detail.RollingPhotos;
		sku.Context = detail.Context;
		sku.Property = detail.Property;
		sku.Freight = detail.Freight;
		if ( list != null && list.size() > 0 ) {
			sku.NatureDetail = list.get( 0 ).NatureDetail;
		}
		return sku;
	}

	// 更新Sku信息
	@SuppressWarnings( "ConstantConditions" )
	private void updateSkuData( List<Sku> skus, int id, Sku defaultSelectedSku ) {
		// 默认使用SPU数据，若有匹配id的Sku则使用该Sku
		selectedSku = defaultSelectedSku;
		// The first variant whose CommodityID equals id wins.
		for ( Sku sku : skus ) {
			if ( sku.CommodityID == id ) {
				selectedSku = sku;
				break;
			}
		}
		//若无属性配置则不显示属性列表
		if ( !TextUtils.isEmpty( selectedSku.Property ) ) {
			// The attribute list is filled only when the starting variant has a non-empty
			// Property, and preselected only when it is on the shelf.
			svList.setSkuList( skus );
			//若商品处于上架状态，默认选中属性
			if ( selectedSku.IsUpShelf ) {
				svList.setSelectedSku( selectedSku );
			}
		}
		// Uses the same thumbnail, price, stock text and color rules as onSkuSelected.
		AppConstant.showHomeCircleImage( context, selectedSku.Thumb, ivThumb );
		tvPrice.setText( context.getString( R.string.price, selectedSku.RecommendSalePrice ) );
		if ( !selectedSku.IsUpShelf ) {
			tvInventory.setText( R.string.hint_is_shelf );
		} else if ( selectedSku.StockAmount <= 0 ) {
			tvInventory.setText( R.string.hint_stock_insufficient );
		} else {
			tvInventory.setText( context.getString( R.string.detail_procurement_inventory, selectedSku.StockAmount ) );
		}
		tvInventory.setTextColor( ContextCompat.getColor( context, (selectedSku.StockAmount > 0 && selectedSku.IsUpShelf) ? R.color.text_moderate_color : R.color.text_price_color ) );
		btAdd.setEnabled( selectedSku.IsUpShelf && selectedSku.getStockQuantity() > 0 );
	}

	// 更新加减按钮状态和值
	public void updateQuantityOperator( int newQuantity ) {
		// Without a variant, all quantity controls are disabled. Otherwise the controls depend on
		// stock; with stock 3, quantity 1 leaves minus off and plus on, 2 enables both, and 3
		// leaves minus on and plus off. With stock 0, both buttons are off.
		if ( selectedSku == null ) {
			btMinus.setEnabled( false );
			btPlus.setEnabled( false );
			etInput.setEnabled( false );
		} else {
			if ( newQuantity <= 1 ) {
				btMinus.setEnabled( false );
				btPlus.setEnabled( newQuantity < selectedSku.getStockQuantity() );
			} else if ( newQuantity >= selectedSku.getStockQuantity() ) {
				btMinus.setEnabled( true );
				btPlus.setEnabled( false );
			} else {
				btMinus.setEnabled( true );
				btPlus.setEnabled( true );
			}
			etInput.setEnabled( true );
		}
		// Writes the quantity last, so the input always shows the value the button states were
		// computed from.
		if ( etInput != null ) {
			etInput.setText( String.valueOf( newQuantity ) );
		}
	}

	/**
	 * Pins the window to the bottom at full size with no decor padding, and pans instead of
	 * resizing when the soft keyboard opens over the quantity input.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window dialogWindow = getWindow();
		dialogWindow.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
		dialogWindow.setGravity( Gravity.BOTTOM );
		dialogWindow.setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT );
		dialogWindow.getDecorView().setPadding( 0, 0, 0, 0 );
	}

	/**
	 * Receives the chosen variant and a quantity the add handler has checked to be between 1 and
	 * stock.
	 */
	public interface Callback {
		void onAdded( Sku sku, int quantity );
	}
}
