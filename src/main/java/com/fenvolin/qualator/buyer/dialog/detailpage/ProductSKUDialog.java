/*
 * Bottom-sheet dialog for picking a product SKU and quantity, then adding the product to the cart
 * or going straight to order creation. onCreate reads product data, prices, stock, sale limit and
 * promotion window from the arguments. onViewCreated binds the views and renders one chip per SKU,
 * and toggleSku and selectSku update price, stock and the limit tip for the chosen SKU. The plus
 * and minus buttons change the count. The confirm button checks selection, count, stock and limit
 * before either requesting a cart add or saving order info and opening order creation. The count
 * and the selected SKU index are static, so they are shared across instances and reset in
 * onDetach.
 */
package com.fenvolin.qualator.buyer.dialog.detailpage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.cart.model.BuyCart;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.CommoditySkuBean;
import com.fenvolin.qualator.buyer.request.AddShoppingCartRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatter;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.FlowLayout;
import com.fenvolin.qualator.buyer.view.WDBImageView;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductSKUDialog extends DetailPageDialog implements View.OnClickListener{

	private TextView priceView;
	EditText countEdit;
	TextView stockView;
	private TextView limitTipView;

	private TextView originalPriceView;

	private ImageView addButton;
	private ImageView subButton;

	private TextView[] skuViews;
	private TextView defaultSkuView;

	private boolean isBuy;
	private ArrayList<CommoditySkuBean> skus;
	private FlowLayout skuFlowLayout;
	private Context context;
	private String productName;
	private String productImg;
	private String productId;
	private String selectedSkuId = "";
	private String reqId;
	private String enterFrom;
	private String selectedPrice = "";
	private String noSkuPrice = "";
	private String originalSkuPrice = "";
	private boolean skuSelected = false;
	boolean saleLimit;
	private boolean hasSkus;
	/**
	 * 9999, like 0 or below, means no purchase limit (see onCreate).
	 */
	int saleLimitCount = 9999;

	final static int MIN_COUNT = 1;
	/**
	 * Static, so every open dialog shares one count; onDetach resets it to MIN_COUNT.
	 */
	static int selectedCount = MIN_COUNT;
	static int stockCap = 0;
	private int stockSum;
	private boolean isPromoActive = false;
	private boolean isOrderChannel = false;
	private long promoStart;
	private long promoEnd;

	public interface SkuCallback {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		skus = (ArrayList<CommoditySkuBean>)JSON.parseArray(args.getString("product_skus"), CommoditySkuBean.class);
		productName = args.getString("product_name");
		productImg = args.getString("product_img");
		productId = args.getString("product_id");
		stockSum = args.getInt("stock_sum", 0);
		isBuy = args.getBoolean("is_buy");
		reqId = args.getString("reqID");
		enterFrom = args.getString("enterFrom");
		selectedPrice = args.getString("no_sku_price");
		noSkuPrice = args.getString("no_sku_price");
		originalSkuPrice = args.getString("original_sku_price");
		saleLimitCount = args.getInt("product_sale_limit_count");
		isOrderChannel = args.getBoolean("order_channel");
		promoStart = args.getLong("pomotion_start");
		promoEnd = args.getLong("pomotion_end");
		// The promotion flag is set whenever the original price string differs from the no-SKU
		// price string, for example "1000" against "800". The time window is checked separately
		// when prices are shown.
		if (!originalSkuPrice.equals(selectedPrice)) {
			isPromoActive = true;
		}
		// A missing argument reads as 0, so only values from 1 up to 9998 enable the limit.
		// Example: 3 enables it, while 0 or 9999 do not.
		saleLimit = (saleLimitCount != 9999 && saleLimitCount > 0);
		hasSkus = !(skus == null || skus.size() <= 0);
		context = getActivity();

	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog d = getDialog();
		if (d != null) {
			Window window = d.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			// Multiplying before dividing keeps precision: a 2000 px screen gives 2000*76/100 =
			// 1520 px.
			params.height = framework.display.ScreenUtils.getScreenHeight(getActivity()) * 76 / 100;
			window.setAttributes(params);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
		    return inflater.inflate(R.layout.view_detail_dialog_sku, null);
	}

	@Override
	public void onViewCreated(View root, Bundle state) {
		super.onViewCreated(root, state);

		WDBImageView productImgView = root.findViewById(R.id.product_img);
		ImageFetcher.loadImage(productImgView, productImg);
		priceView = root.findViewById(R.id.product_cur_price);
		originalPriceView = root.findViewById(R.id.product_cur_original_price);
		defaultSkuView = root.findViewById(R.id.default_sku);
		skuFlowLayout = root.findViewById(R.id.model);
		countEdit = root.findViewById(R.id.count);
		stockView = root.findViewById(R.id.stock);
		subButton = (ImageView)(root.findViewById(R.id.sub));
		limitTipView = (TextView)(root.findViewById(R.id.limit_count));
		root.findViewById(R.id.close).setOnClickListener(this);
		root.findViewById(R.id.ok).setOnClickListener(this);
		addButton = (ImageView)(root.findViewById(R.id.add));
		addButton.setOnClickListener(this);
		subButton.setOnClickListener(this);
		// The count field cannot be edited by the user. Count changes come from changeCount and
		// from selectSku's clamping.
		setSubEnabled(false);
		countEdit.setFocusable(false);
		countEdit.setEnabled(false);
		countEdit.setOnEditorActionListener(new EditorActionHandler(this));
		countEdit.addTextChangedListener(new CountTextWatcher(this));
		updatePriceView();
		skuSelected = false;
		renderSkus();

	}

	private void setSubEnabled(boolean enable) {
		subButton.setClickable(enable);
		subButton.setImageResource(enable ? R.drawable.product_add_cart_reduce_black : R.drawable.product_add_cart_reduce_gray);
	}

	private void setAddEnabled(boolean enable) {
		addButton.setClickable(enable);
		addButton.setImageResource(enable ? R.drawable.product_add_cart_plus_black : R.drawable.product_add_cart_plus_gray);
	}

	private void renderSkus() {
		if (hasSkus) {
			skuFlowLayout.setVisibility(View.VISIBLE);
			defaultSkuView.setVisibility(View.GONE);
			LayoutInflater inflater = LayoutInflater.from(context);
			int size = skus.size();
			skuViews = new TextView[size];
			for (int i = 0; i < size; ++i) {
				final CommoditySkuBean sku = skus.get(i);
				// Each SKU id starts with 0 in clickData, which is sent with tracking events.
				clickData.put(sku.id + "", 0);
				skuViews[i] = (TextView) inflater.inflate(R.layout.product_sku_model_item, null);
				skuViews[i].setText(sku.title);
				// SKUs with no stock are only greyed out; they still get a click listener.
				if (sku.stock == 0) {
					skuViews[i].setTextColor(context.getResources().getColor(R.color.font_light));
				} else {
					skuViews[i].setTextColor(context.getResources().getColor(R.color.font_dark));
				}
				skuViews[i].setTag(Integer.valueOf(i));
				skuFlowLayout.addView(skuViews[i]);
				skuViews[i].setOnClickListener(new SkuClickListener(this, sku));
			}
			if (size == 1) {
				clickData.put(skus.get(0).id + "", 1);
				// With exactly one SKU, it is marked in clickData and selected through the static
				// index, which onDetach resets to 0.
				toggleSku(selectedSkuIndex);
			}
		} else {
			skuFlowLayout.setVisibility(View.GONE);
			defaultSkuView.setVisibility(View.VISIBLE);
			// Without SKUs the product counts as already selected, so confirming proceeds with an
			// empty selectedSkuId.
			skuSelected = true;
		}
		// The stock text is not just for display: changeCount and the confirm checks parse their
		// stock bound back from this view.
		stockView.setText(String.valueOf(stockSum));
		updateLimitTip(stockSum);
	}

	private void updatePriceView() {
		// The struck-through original price and the promo price appear only when the flag is set
		// and the current time is strictly between promoStart and promoEnd.
		if (isPromoActive && (promoStart - System.currentTimeMillis() < 0) && (promoEnd - System.currentTimeMillis() > 0)) {
			originalPriceView.setVisibility(View.VISIBLE);
			originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			originalPriceView.setText("\uffe5" + PriceFormatter.format(originalSkuPrice, 100.0));
			priceView.setText("\uffe5" + PriceFormatter.format(noSkuPrice, 100.0));
		} else {
			originalPriceView.setVisibility(View.GONE);
			priceView.setText("\uffe5" + PriceFormatter.format(originalSkuPrice, 100.0));
		}
	}

	//Update the display status of every view
	private static int selectedSkuIndex = 0;
	void toggleSku(int skuIndex) {
		// The previously selected SKU is read before selectedSkuIndex changes, because its stock
		// decides which color it gets back.
		CommoditySkuBean selectedSku = skus.get(selectedSkuIndex);

		try {
			// Tapping an unselected chip selects it and moves the highlight to it. Tapping the
			// selected chip clears the selection and restores the total stock and the no-SKU
			// price.
			if (!skuViews[skuIndex].isSelected()) {
				skuSelected = true; //选中了sku
				skuViews[selectedSkuIndex].setSelected(false);
				skuViews[skuIndex].setSelected(true);
				if (selectedSkuIndex != skuIndex) {
					skuViews[selectedSkuIndex].setTextColor(context.getResources().getColor(selectedSku.stock != 0 ? R.color.font_dark : R.color.font_light));
				}
				skuViews[skuIndex].setTextColor(Color.WHITE);
				selectedSkuIndex = skuIndex;
				selectSku(skuIndex);
			} else {
				skuSelected = false; //取消选中
				skuViews[selectedSkuIndex].setSelected(false);
				skuViews[skuIndex].setSelected(false);
				if (selectedSkuIndex != skuIndex && selectedSku.stock != 0) {
					skuViews[selectedSkuIndex].setTextColor(context.getResources().getColor(R.color.font_dark));
				}
				skuViews[skuIndex].setTextColor(context.getResources().getColor(R.color.font_dark));
				updatePriceView();
				// This overwrites the main price set by updatePriceView with the no-SKU price.
				priceView.setText("\uffe5" + PriceFormatter.format(noSkuPrice, 100.0));
				stockView.setText(String.valueOf(stockSum));
				updateLimitTip(stockSum);
			}
		} catch (Exception e) {
		}
	}

	private void selectSku(int skuIndex) {
		if (skus == null || skuIndex >= skus.size()) return;
		CommoditySkuBean sku = skus.get(skuIndex);
		if (sku == null) return;
		int stock = parseCount(String.valueOf(sku.stock));
		// The count is clamped down to this SKU's stock. Example: stock 2 and count 5 give count
		// 2. Stock 0 gives count 0, which confirming then rejects.
		if (stock < selectedCount) {
			countEdit.setText(String.valueOf(stock));
			stockCap = stock;
			selectedCount = stock;
		}
		// 若已购买数量超过sku限购数量，点击sku立即消息提示
		if (saleLimit && selectedCount > saleLimitCount) {
			AppUtil.makeToast(context, "该商品限购" + saleLimitCount + "件哦", Toast.LENGTH_SHORT).show();
		}

		selectedSkuId = String.valueOf(sku.id);
		selectedPrice = sku.price + "";
		// During an active promotion, the SKU price goes into the struck-through original-price
		// view and the main price stays unchanged. Otherwise the main price shows the SKU price.
		if (isPromoActive && (promoStart - System.currentTimeMillis() < 0) && (promoEnd - System.currentTimeMillis() > 0)) {
			originalPriceView.setText("\uffe5" + PriceFormatter.format(selectedPrice, 100.0));
			originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			priceView.setText("\uffe5" + PriceFormatter.format(selectedPrice, 100.0));
		}
		stockView.setText(String.valueOf(stock));
		updateLimitTip(stock);

	}

	private void updateLimitTip(int stock) {
		// A stock of exactly 1 shows the last-item tip instead of the limit tip.
		if(stock == 1) {
			limitTipView.setText("只剩最后一件啦，赶快下手！");
		} else if (saleLimit) {
			limitTipView.setText("每人限购" + saleLimitCount + "件");
		} else {
			limitTipView.setText("");
		}
	}

	private int parseCount(String countStr) {
		// Empty or non-numeric text parses as 0.
		int count = 0;
		if (!TextUtils.isEmpty(countStr)) {
			try {
				count = Integer.parseInt(countStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	//购物车购买或者黄牛下单
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				dismissDialog();
				break;
			case R.id.ok:
				// When offline, the toast depends on buy versus cart mode, and no validation runs.
				if (!AppUtil.hasNetWork(context)) {
					if (isBuy) {
						AppUtil.makeToast(context, R.string.wdb_feed_publish_system_fail_shoping, Toast.LENGTH_SHORT).show();
					} else {
						AppUtil.makeToast(context, R.string.wdb_network_disable_add, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (isBuy) {
					buyNow();
				} else {
					addToCart();
				}
				break;
			case R.id.sub:
			case R.id.add:
				changeCount(v.getId());
				break;
		}
	}

	private void addToCart() {
		if (!AppUtil.checkLogin(getActivity(), null)) {
			return;
		}

		// Checks run in this order: login, SKU selection, a count of at least 1 with non-empty
		// text, count within the displayed stock, then the sale limit. The first check that fails
		// shows its toast and stops.
		if (!skuSelected) {
			AppUtil.makeToast(context, "请选择型号", Toast.LENGTH_SHORT).show();
			return;
		}

		if (selectedCount <= 0 || TextUtils.isEmpty(countEdit.getText())) {
			AppUtil.makeToast(context, "至少买一件嘛", Toast.LENGTH_SHORT).show();
			return;
		}
		int stock = parseCount(stockView.getText().toString());
		if (selectedCount > stock) {
			AppUtil.makeToast(context, "库存只有" + stock + "件啦", Toast.LENGTH_SHORT).show();
			return;
		}
		if (saleLimit && selectedCount > saleLimitCount) {
			AppUtil.makeToast(context, "该商品限购" + saleLimitCount + "件哦", Toast.LENGTH_SHORT).show();
			return;
		}

		trackClick("item_order_sku_queding");
		requestAddToCart(productId, String.valueOf(selectedCount), selectedSkuId);
	}

	private void requestAddToCart(String productId, String count, String skuId) {
		AddShoppingCartRequest requestBo = new AddShoppingCartRequest();
		requestBo.setId(productId);
		requestBo.setSkuId(skuId);
		requestBo.setNum(count);
		VapService.getAresServer().addCartCommodityDetail(requestBo, new AddToCartCallback(this, this));
	}

	void onAddToCartSuccess(Object result) {
		AppUtil.makeToast(getActivity(), "已添加购物车", Toast.LENGTH_SHORT).show();
		dismissDialog();

	}

	void showMessage(String message) {
		AppUtil.makeToast(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	Map<String, Integer> clickData = new HashMap<String, Integer>();
	private void trackClick(String id) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("dianjishu", clickData.toString());
		args.put("sku_id", selectedSkuId);
		args.put("shuliang", selectedCount + "");
		// The tracked price follows only the promotion flag, not the time window.
		String curPrice = isPromoActive ? PriceFormatter.format(selectedPrice, 100.0) : PriceFormatter.format(originalSkuPrice, 100.0);
		args.put("totalPrice", curPrice);
		args.put("itemId", productId);
		WDUT.commitClickEvent(id, args);
	}

	private void buyNow() {
		if (!AppUtil.checkLogin(getActivity(), null)){
			return;
		}
		String skuData = null;
		if (!skuSelected) {
			AppUtil.makeToast(context, "请选择型号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (selectedCount <= 0 || TextUtils.isEmpty(countEdit.getText())) {
			AppUtil.makeToast(context, "至少买一件嘛", Toast.LENGTH_SHORT).show();
			return;
		}
		int stock = parseCount(stockView.getText().toString());
		if (selectedCount > stock) {
			AppUtil.makeToast(context, "库存只有" + stock + "件啦", Toast.LENGTH_SHORT).show();
			return;
		}
		if (saleLimit && selectedCount > saleLimitCount) {
			AppUtil.makeToast(context, "该商品限购" + saleLimitCount + "件哦", Toast.LENGTH_SHORT).show();
			return;
		}
		trackClick("item_buy_sku_queding");
		// The order key joins product id, count and SKU id with underscores, for example
		// "123_2_456". The last argument is "1" for the order channel and null otherwise.
		com.jalnelix.transaction.TransactionManager.getInstance().saveOrderInfo(productId+"_"+selectedCount+"_"+selectedSkuId, selectedPrice, "", "", isOrderChannel ? "1" : skuData);
		goToCreateOrder();
	}

	/**
	 * 直接进入订单创建页
	 */
	public void goToCreateOrder() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
		BuyCart cart = new BuyCart();
		cart.setId(productId);
		cart.setSkuId(selectedSkuId);
		cart.setNum(selectedCount);
		cart.setPrice(selectedPrice);
		cart.put("reqID", reqId);
		cart.put("enterFrom", enterFrom);
		CommonService.createOrder(context, cart);
		dismissDialog();
	}

	private void changeCount(int id) {
		// The upper bound is the stock currently shown, which is either the total or the selected
		// SKU's stock.
		int max = parseCount(stockView.getText().toString());
		if (id == R.id.add) {
			// The limit check runs before the stock check. With limit 3, count 3 and stock 10,
			// pressing plus shows the limit toast.
			if (saleLimit && selectedCount >= saleLimitCount) {
				AppUtil.makeToast(context, "该商品限购" + saleLimitCount + "件哦", Toast.LENGTH_SHORT).show();
			} else if (selectedCount >= max) {
				AppUtil.makeToast(context, "库存只有" + max + "件啦", Toast.LENGTH_SHORT).show();
			} else {
				++selectedCount;
			}
		} else {
			// Minus stops at 0, not at MIN_COUNT; confirming then rejects 0.
			if (selectedCount > 0) {
				--selectedCount;
			}
		}
		countEdit.setText("" + selectedCount);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		//  Reset the count once the dialog is closed.
		selectedCount = MIN_COUNT;
		selectedSkuIndex = 0;
	}

}
