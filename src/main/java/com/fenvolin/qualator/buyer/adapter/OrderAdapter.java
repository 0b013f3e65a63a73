/*
 * Lists orders as rows showing a type icon, title, time, state label and price lines, and lets
 * callers change an order's state by its id. getView picks the icon from the order type, then sets
 * the state text, color, button visibility and cost template from the state. It builds the price
 * and cost text last, using that template. The mark and update methods change the Order objects in
 * place and return whether a matching id was found. They do not notify, so the rows redraw only
 * after notifyDataSetChanged is called.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.order.Order;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.HtmlUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatter;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter{

	ArrayList<Order> items = new ArrayList<Order>();
	
	OrderListener listener;
	private View.OnClickListener cancelClickListener = new OrderCancelClickHandler(this);
	private View.OnClickListener detailClickListener = new OrderDetailClickHandler(this);
	private View.OnClickListener payClickListener = new OrderPayClickHandler(this);

	public Object getItem(int position) {
		return getOrder(position);
	}

	public void setItems(ArrayList<Order> items){
		this.items.clear();
		if(items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing orders; null only triggers a redraw.
	 */
	public void addItems(ArrayList<Order> items){
		if(items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void setListener(OrderListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	/**
	 * There is no bounds check, so an index out of range throws from ArrayList.get.
	 */
	public Order getOrder(int index){
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.order_item, parent, false);
			holder = new ViewHolder();
			ButterKnife.inject(holder, convertView);
			convertView.setTag(holder);
			
			holder.btnPay.setOnClickListener(payClickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Refreshed on every bind so a recycled pay button carries its current row's position.
		holder.btnPay.setTag(position);
		
		Order order = items.get(position);
		holder.textTitle.setText(order.getTitle());
		holder.textTime.setText(order.getTime());

		// Type 2 picks its icon by project type, and any unlisted type gets group_shop, the same
		// icon as type 2's non-wash branch.
		switch (order.getType()){
			case 2:
				if("project_wash_protect".equals(order.getProjectType()))
					holder.ivType.setImageResource(R.drawable.wash_protect);
				else
					holder.ivType.setImageResource(R.drawable.group_shop);
				break;
			case 3:
				holder.ivType.setImageResource(R.drawable.mechanic);
				break;
			case 4:
				holder.ivType.setImageResource(R.drawable.appointment);
				break;
			case 6:
				holder.ivType.setImageResource(R.drawable.online);
				break;
			case 99:
				holder.ivType.setImageResource(R.drawable.degree_money);
				break;
			case 7:
				holder.ivType.setImageResource(R.drawable.buy);
				break;
			default:
				holder.ivType.setImageResource(R.drawable.group_shop);
				break;
		}

		// This template is the default; only state 0 switches to the not-paid template.
		int costStrId = R.string.pay_cost;
		// Only state 0 shows the cancel view and the pay button. States 1, 2, 4 and 5 hide both,
		// and state 2 alone uses the dark gray color.
		switch (order.getState()){
			case 0:
				holder.cancelView.setVisibility(View.VISIBLE);
				holder.btnPay.setVisibility(View.VISIBLE);
				holder.textState.setText(R.string.state_not_in_pay);
				holder.textState.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_orange));
				costStrId = R.string.pay_cost_not_paied;
				break;
			case 1:
				holder.cancelView.setVisibility(View.GONE);
				holder.btnPay.setVisibility(View.GONE);
				holder.textState.setText(R.string.state_paied);
				holder.textState.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_orange));
				break;
			case 2:
				holder.cancelView.setVisibility(View.GONE);
				holder.btnPay.setVisibility(View.GONE);
				holder.textState.setText(R.string.state_finished);
				holder.textState.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_dark_gray));
				break;
			case 4:
				holder.cancelView.setVisibility(View.GONE);
				holder.btnPay.setVisibility(View.GONE);
				holder.textState.setText(R.string.state_canceled);
				holder.textState.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_orange));
				break;
			case 5:
				holder.cancelView.setVisibility(View.GONE);
				holder.btnPay.setVisibility(View.GONE);
				holder.textState.setText(R.string.state_in_meituan);
				holder.textState.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_orange));
				break;
		}

		// A price of zero or less means offline settlement: the price line shows order_offline,
		// and the cost template is filled with fixed text instead of an amount.
		if(order.getPrice() > 0){
			// The pay cost is floored at zero before formatting, so a negative pay cost shows as
			// 0.
			String formatedPrice = PriceFormatter.formatPrice(Math.max(0.0, order.getPayCost()));
			String payCost = AppUtil.getAppContext().getResources().getString(costStrId, formatedPrice);
			holder.textPrice.setText(PriceFormatter.formatPrice(order.getPrice()));
			// unpaid orders highlight the amount still due
			if(order.getState() == 0) {
				// The color span starts at the first index of the formatted amount within the
				// filled template text.
				holder.textCost.setText(HtmlUtil.colorSpan(payCost, payCost.indexOf(formatedPrice), R.color.wdb_orange));
			} else
				holder.textCost.setText(payCost);

		} else {
			holder.textPrice.setText(R.string.order_offline);
			holder.textCost.setText(AppUtil.getAppContext().getString(costStrId, "线下结算"));
		}
		return convertView;
	}

	/**
	 * Sets state 2 on the first order whose id equals junctionCode and returns true. Any later
	 * order with the same id is left unchanged, and no match returns false.
	 */
	public boolean markOrderProcessed(String junctionCode){
		boolean result = false;
		for(Order order : items){
			if(order.getOrderId().equals(junctionCode)){
				order.setState(2);
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Uses the same first-match search as markOrderProcessed but sets state 4.
	 */
	public boolean markOrderClosed(String junctionCode){
		boolean result = false;
		for(Order order : items){
			if(order.getOrderId().equals(junctionCode)){
				order.setState(4);
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns false without searching for an empty or null id or a negative state. Otherwise it
	 * sets the given state on the first matching order; for example, updateOrderState("a", 1) on
	 * orders a and b changes only a.
	 */
	public boolean updateOrderState(String junctionCode, int state){
		boolean result = false;
		if(!TextUtils.isEmpty(junctionCode) && state >= 0){
			for(Order order : items){
				if(order.getOrderId().equals(junctionCode)){
					order.setState(state);
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Empties the list; no change notification is sent here.
	 */
	public void clearItems(){
		items.clear();
	}

	static class ViewHolder{
		@InjectView(R.id.iv_type)
		ImageView ivType;
		@InjectView(R.id.text_title)
		TextView textTitle;
		@InjectView(2131296484)
		TextView textPrice;
		@InjectView(R.id.text_time)
		TextView textTime;
		@InjectView(R.id.text_state)
		TextView textState;
		@InjectView(R.id.cancel_view)
		View cancelView;
		@InjectView(R.id.text_cost)
		TextView textCost;
		@InjectView(R.id.btn_pay)
		Button btnPay;
	}
}
