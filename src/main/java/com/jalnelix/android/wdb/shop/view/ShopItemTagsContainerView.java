/*
 * Shows a horizontal row of item tags built from CommonTag data. A showType of "0" gives a red
 * text tag from the title, and any other non-empty showType gives an image tag from the logo. Both
 * setData overloads clear old children before adding new ones, while null or empty input only
 * hides the row. A tag missing its field is skipped but still uses up its list index, and that
 * index sets the spacing.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.WeiShopCommodityBean.CommonTag;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

import melrelor.shop3.DensityUtil;

public class ShopItemTagsContainerView extends LinearLayout {


	public ShopItemTagsContainerView(Context context) {
		super(context);
		init();
	}

	public ShopItemTagsContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public void setData(List<CommonTag> dataList) {
		// The row is hidden and its old children are kept, since nothing is removed on this path.
		if (dataList == null || dataList.isEmpty()) {
			setVisibility(GONE);
			return;
		}
		
		// removeAllViewsInLayout does not request a layout itself; the later addView calls and the
		// visibility change do.
		removeAllViewsInLayout();
		for (int i = 0; i < dataList.size(); i++) {
			addTagView(i, dataList.get(i));
		}		
		// The row is made visible even if every tag was skipped.
		setVisibility(LinearLayout.VISIBLE);
	}

	public void setData(CommonTag activityTag) {
		if(activityTag == null) {
			setVisibility(GONE);
			return;
		}

		removeAllViewsInLayout();
		addTagView(0, activityTag);
		setVisibility(LinearLayout.VISIBLE);
	}
	
	private void addTagView(int index, CommonTag data) {
		// Tags with no showType are dropped, and so are text tags with no title and image tags
		// with no logo.
		if (data == null || TextUtils.isEmpty(data.showType)) {
			return;
		}
		if(data.showType.equals("0")) {//文字标签
			if(TextUtils.isEmpty(data.title)) {
				return;
			}
			TextView tagView = new TextView(getContext());
			tagView.setBackgroundResource(R.drawable.wdb_shop_bg_shop_item_tag);
			tagView.setPadding(DensityUtil.dip2px(getContext(), 2f), 0, DensityUtil.dip2px(getContext(), 2f), 0);
			tagView.setTextColor(getResources().getColor(R.color.wdb_shop_red00));
			tagView.setTextSize(11f);
			tagView.setText(data.title);
			applyLayoutParams(tagView, index);
			addView(tagView);
		} else {//图片标签
			if(TextUtils.isEmpty(data.logo)) {
				return;
			}
			// The image tag is 15dp tall, set by applyLayoutParams. Its aspect ratio is the
			// inverse of the ratio read from the logo URL, with 3.6666667f passed as the fallback.
			WdImageView tagView = new WDImageView(AppUtil.getAppContext());
			tagView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			applyLayoutParams(tagView, index);
			tagView.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(data.logo, 3.6666667f));
			tagView.load(data.logo);
			addView(tagView);
		}
	}

	/**
	 * Text tags wrap their content and all other views are 15dp tall. Every index except 0 gets a
	 * 5dp left margin; for example, three tags get margins of 0, 5dp and 5dp.
	 */
	public void applyLayoutParams(View view, int index) {
		LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				view instanceof TextView ? 
						LinearLayout.LayoutParams.WRAP_CONTENT :
						DensityUtil.dip2px(getContext(), 15));
		
		if (index != 0) {
			params.setMargins(DensityUtil.dip2px(getContext(), 5f), 0, 0, 0);
		}
		view.setLayoutParams(params);
	}
	
	private void applyImageInfoRatio(SimpleDraweeView img, ImageInfo imageInfo) {
		if(imageInfo==null) {
			return;
		}
		int height = imageInfo.getHeight();
		
		float aspectRatio = ((float)imageInfo.getWidth()) / height;
		
		img.setAspectRatio(aspectRatio);
	}
}
