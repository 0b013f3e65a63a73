/*
 * Lists massage products in an AdapterView, one row per product, with the name and price. When a
 * coupon is active, a row also shows the discounted price, the coupon description and the
 * struck-through original price. Rows are recycled through a ViewHolder stored as the view's tag.
 * Every order button shares one click handler built with this adapter, and each button is tagged
 * with its row position on every bind.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.massage.CouponInfo2;
import com.fenvolin.qualator.buyer.model.massage.CouponManager;
import com.fenvolin.qualator.buyer.model.massage.MassageProduct;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatter;

import java.util.ArrayList;

public class MechanicProductAdapter extends BaseAdapter{

	/**
	 * Owned by the adapter; setItems replaces its contents rather than the reference, so the
	 * caller's later changes to its own list do not reach the rows.
	 */
	ArrayList<MassageProduct> items = new ArrayList<MassageProduct>();
	ProductSelectListener listener;

	/**
	 * Created once per adapter and attached only to newly inflated buttons; recycled rows keep the
	 * one they already have.
	 */
	private View.OnClickListener clickListener = new MechanicProductClickHandler(this);
	
	public Object getItem(int position) {
		return getProduct(position);
	}

	public void setListener(ProductSelectListener listener){
		this.listener = listener;
	}
	/**
	 * A null argument just empties the list, and notifyDataSetChanged makes the list redraw with
	 * the new count.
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
	 * Returns null for an index past the end instead of throwing; a negative index still reaches
	 * ArrayList.get and throws.
	 */
	public MassageProduct getProduct(int index){
		return index < items.size() ? items.get(index) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.mechanic_product_item, parent, false);
			holder = new ViewHolder();
			ButterKnife.inject(holder, convertView);
			convertView.setTag(holder);
			
			holder.btnOrder.setOnClickListener(clickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MassageProduct p = items.get(position);
		holder.textName.setText(p.getName());

		// The coupon is read on every bind, so rows reflect whatever coupon is current at draw
		// time. Its discount is subtracted and floored at zero: price 100 with discount 30 shows
		// 70, and with discount 120 shows 0.
		CouponInfo2 coupon = CouponManager.getInstance().getCoupon();
		if(coupon != null){
			holder.textDiscountInfo.setText(coupon.getDescription());
			holder.textDiscountInfo.setVisibility(View.VISIBLE);
			holder.textPrice.setText(PriceFormatter.formatPrice(Math.max(0.0, p.getPrice() - coupon.getDiscount())));
			holder.textOriginalPrice.setVisibility(View.VISIBLE);
			// This sets the paint flags to strike-through alone, replacing any other flags the
			// view had.
			holder.textOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.textOriginalPrice.setText("原价:" +PriceFormatter.formatOriginalPrice(p.getPrice()));
		} else {
			holder.textDiscountInfo.setVisibility(View.GONE);
			holder.textPrice.setText(PriceFormatter.formatPrice(p.getPrice()));
			// INVISIBLE keeps the original-price slot's space in the layout, while the GONE
			// discount text collapses entirely.
			holder.textOriginalPrice.setVisibility(View.INVISIBLE);
		}

		// Refreshed on each bind because a recycled view still holds the position of the row it
		// showed before.
		holder.btnOrder.setTag(position);
		return convertView;
	}

	static class ViewHolder{
		@InjectView(2131296366)
		TextView textName;
		@InjectView(2131296367)
		TextView textPrice;
		@InjectView(R.id.text_original_price)
		TextView textOriginalPrice;
		@InjectView(2131296476)
		TextView textDiscountInfo;
		@InjectView(2131296477)
		Button btnOrder;
	}
}
