/*
 * Shows up to four tappable tag labels in a horizontal row. The labels are four text views
 * inflated from a layout and kept in order in a list. setTags binds the first tags to those views
 * and hides the views left over. The prefix, background and text colour setters apply to all four
 * views. A tap on a visible tag passes that tag to tagClickListener.
 */
package com.fenvolin.qualator.buyer.view.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.search.ShopTag;

import java.util.ArrayList;
import java.util.List;

public class ShopStreetTags extends LinearLayout{
	private TextView firstTag;
	private TextView secondTag;
	private TextView thirdTag;
	private TextView fourthTag;
	private List<TextView> tagViews;	
	private List<ShopTag> tags;
	private Context context;
	private String tagPrefix;
	/**
	 * Read at click time, so assigning it after setTags still takes effect; while it is null, taps
	 * do nothing.
	 */
	ShopTagClickListener tagClickListener;
	
	public interface ShopTagClickListener{
		public void onTagClick(ShopTag tag);
	}
	
	public ShopStreetTags(Context context) {
		super(context);
		initView(context, null);
	}
	
	public ShopStreetTags(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		View.inflate(context,R.layout.wdb_shop_tags_layout, this);
		setOrientation(LinearLayout.HORIZONTAL);
		this.context = context;
		firstTag = findViewById(R.id.shop_tag1);
		secondTag = findViewById(R.id.shop_tag2);
		thirdTag = findViewById(R.id.shop_tag3);
		fourthTag = findViewById(R.id.shop_tag4);
		tagViews = new ArrayList<TextView>();
		tagViews.add(firstTag);
		tagViews.add(secondTag);
		tagViews.add(thirdTag);
		tagViews.add(fourthTag);
	}
	
	public void setTags(List<ShopTag> tags){
		// A null list returns without changes and leaves the previous tags shown. With six tags
		// only the first four are bound; with two tags, views three and four are hidden.
		if(tags == null) return;
		this.tags = tags;
		int index = 0;
		for(; index < this.tags.size() && index < this.tagViews.size(); index++){
			bindTag(index);
		}
		for(; index < this.tagViews.size(); index++){
			TextView view = tagViews.get(index);
			view.setVisibility(View.GONE);
		}
	}
	
	private void bindTag(int index){
		if(tagViews == null || tagViews.size() <= index ||
				tags == null || tags.size() <= index) return;
		final TextView view = tagViews.get(index);
		final ShopTag tag = tags.get(index);
		view.setVisibility(View.VISIBLE);
		// A null tag, or one with an empty name, hides its slot instead of showing blank text.
		if(tag == null){
			view.setVisibility(View.GONE);
		} else if(!TextUtils.isEmpty(tag.getTagName())){
			String tagName = tag.getTagName();
			// The prefix is read here at bind time, so setTagPrefix must be called before setTags.
			// For example, prefix "# " and name "shoes" give "# shoes".
			view.setText(TextUtils.isEmpty(tagPrefix) ? tagName : tagPrefix + tagName);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(tagClickListener != null){
						tagClickListener.onTagClick(tag);
					}
				}
			});
		} else {
			view.setVisibility(View.GONE);
		}
			
	}

	public void setTagBackground(int res){
		for(TextView view: tagViews){
			view.setBackgroundResource(res);
		}
	}
	
	public void setTagTextColor(int color){
		for(TextView view: tagViews){
			view.setTextColor(color);
		}
	}

	public void setTagPrefix(String tagName){
		tagPrefix = tagName;
	}

}
