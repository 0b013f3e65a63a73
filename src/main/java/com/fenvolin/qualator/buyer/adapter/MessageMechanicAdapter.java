/*
 * Shows mechanics as list rows with avatar, name, availability, distance, an age/label/tags line
 * and an HTML intro. setItems replaces the list, addItems appends to it, and both notify the list
 * to redraw. getView recycles rows through a ViewHolder kept in the view's tag and sets every
 * displayed field on each bind, so no text from a previous row survives.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.massage.Mechanic;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

public class MessageMechanicAdapter extends BaseAdapter{

	private ArrayList<Mechanic> items = new ArrayList<Mechanic>();

	public Object getItem(int position) {
		return getMechanic(position);
	}

	/**
	 * Null clears the list and still notifies.
	 */
	public void setItems(ArrayList<Mechanic> items){
		this.items.clear();
		if(items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing rows without removing duplicates; null only triggers a redraw.
	 */
	public void addItems(ArrayList<Mechanic> items){
		if(items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null past the end; a negative index still throws from ArrayList.get.
	 */
	public Mechanic getMechanic(int index){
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
			convertView = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.massage_item, parent, false);
			holder = new ViewHolder();
			ButterKnife.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Mechanic m = items.get(position);
		holder.textMechanicName.setText(m.getName());
		// An unavailable mechanic gets an empty string, which also clears text left over from a
		// recycled row.
		holder.textMechanicState.setText(getStateText(m));
		// distances below one kilometer are shown in meters
		if(m.getDistance() < 1){
			// Meters are truncated, not rounded: 0.35 km shows 350 and 0.9996 km shows 999, while
			// exactly 1 takes the kilometer branch.
			holder.textMechanicDistance.setText(AppUtil.getAppContext().getString(R.string.distance_in_meter, (int)(m.getDistance() * 1000)));
		} else {
			holder.textMechanicDistance.setText(AppUtil.getAppContext().getString(R.string.distance_in_kilometer, m.getDistance()));
		}
		holder.textMechanicInfo.setText(getInfoText(m));
		// The intro is parsed as HTML, so its markup renders as styled text.
		holder.textMechanicIntro.setText(Html.fromHtml(m.getIntro()));

		ImageFetcher.display(holder.ivMechanic, m.getAvatarUrl());
		
		return convertView;
	}

	private String getStateText(Mechanic m){
		String result = "";
		if(m.isAvailable())
			result = AppUtil.getAppContext().getString(R.string.mechanic_availble);
		return result;
	}

	/**
	 * Each piece is followed by a space, and the final space is removed: age 25, label X and tags
	 * a and b give "25岁 X a b". With no tags, the space after the label is the one removed.
	 */
	private String getInfoText(Mechanic m){
		StringBuilder builder = new StringBuilder();
		builder.append(m.getAge()).append("岁 ").append(m.getLabel()).append(" ");
		for(String tech : m.getTags())
			builder.append(tech).append(" ");
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	public static class ViewHolder{
		@InjectView(R.id.iv_mechanic)
		SimpleDraweeView ivMechanic;
		@InjectView(R.id.text_mechanic_name)
		TextView textMechanicName;
		@InjectView(R.id.text_mechanic_state)
		TextView textMechanicState;
		@InjectView(R.id.text_mechanic_info)
		TextView textMechanicInfo;
		@InjectView(R.id.text_mechanic_intro)
		TextView textMechanicIntro;
		@InjectView(R.id.text_mechanic_distance)
		TextView textMechanicDistance;
	}
}
