/*
 * Lists massage products as rows with an image, the name, a price line whose price part is
 * enlarged and colored, the suitable-for text and an order button. The coupon description is shown
 * or hidden according to the current coupon, but the price itself stays undiscounted. Rows recycle
 * through a ViewHolder in the view's tag. One click handler built with this adapter is shared by
 * all order buttons, and each button is tagged with its row position.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.massage.CouponInfo2;
import com.fenvolin.qualator.buyer.model.massage.CouponManager;
import com.fenvolin.qualator.buyer.model.massage.MassageProduct;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.HtmlUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatter;

import java.util.ArrayList;

public class MessageProductAdapter extends BaseAdapter{

	ArrayList<MassageProduct> items = new ArrayList<MassageProduct>();
	MessageProductListener listener;
	
	/**
	 * One instance serves the whole adapter and is attached only when a row is first inflated.
	 */
	private View.OnClickListener clickListener = new MessageProductClickHandler(this);
	
	public Object getItem(int position) {
		return getProduct(position);
	}

	public void setListener(MessageProductListener listener){
		this.listener = listener;
	}
	/**
	 * Copies the given elements, so the caller's list can change afterwards without affecting the
	 * rows; null empties the list.
	 */
	public void setItems(ArrayList<MassageProduct> items){
		this.items.clear();
		if(items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null past the end; a negative index still throws.
	 */
	public MassageProduct getProduct(int index){
		return index < items.size() ? items.get(index) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.massage_progduct_item, parent, false);
			holder = new ViewHolder();
			ButterKnife.inject(holder, convertView);
			convertView.setTag(holder);
			holder.btnOrder.setOnClickListener(clickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, before the product is read, so a recycled button points at its new
		// row.
		holder.btnOrder.setTag(position);
		MassageProduct product = items.get(position);
		holder.textProductName.setText(product.getName());
		String price = PriceFormatter.formatPrice(product.getPrice());
		// The styled span covers characters 0 to price.length(), so it lines up only while the
		// product_price string starts with the price argument.
		String priceStr = AppUtil.getAppContext().getString(R.string.product_price, price, product.getDuration());

		// the leading price part is enlarged and colored
		holder.textProductPrice.setText(HtmlUtil.styleSpan(priceStr, 0, price.length(), 1.2f, R.color.wdb_orange));
		holder.textProductSuitable.setText(AppUtil.getAppContext().getString(R.string.suite_model , product.getSuitable()));

		// Read fresh on every bind; GONE removes the discount line entirely when there is no
		// coupon.
		CouponInfo2 coupon = CouponManager.getInstance().getCoupon();
		if(coupon != null){
			holder.textDiscountInfo.setText(coupon.getDescription());
			holder.textDiscountInfo.setVisibility(View.VISIBLE);
		} else {
			holder.textDiscountInfo.setVisibility(View.GONE);
		}

		ImageFetcher.display(holder.ivProduct, product.getImageUrl());
		return convertView;
	}

	public static class ViewHolder{
		@InjectView(R.id.iv_product)
		SimpleDraweeView ivProduct;
		@InjectView(2131296366)
		TextView textProductName;
		@InjectView(2131296367)
		TextView textProductPrice;
		@InjectView(2131296369)
		TextView textDiscountInfo;
		@InjectView(R.id.text_product_suitable)
		TextView textProductSuitable;
		@InjectView(2131296327)
		Button btnOrder;
	}
}
