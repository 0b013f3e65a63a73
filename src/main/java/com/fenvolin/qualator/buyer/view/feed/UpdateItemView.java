/*
 * One product cell in a feed strip. The constructor inflates the cell layout, sizes the picture,
 * and binds the item's image, name and prices. bindData ends by switching back to the item layout,
 * so showMoreCount (which swaps the cell for a "+N" counter) only takes effect when called after
 * binding, as the constructor's order allows.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedItems;
import com.fenvolin.qualator.buyer.util.AppUtil;
import melrelor.buyertip.AppUtil2;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;

public class UpdateItemView extends LinearLayout {

	private Context context;
	private WdImageView pictureView;
	private TextView priceView, originalPriceView, nameView, moreNumView;
	private DiscountAndUpdateFeedItems item;
	private View itemLayout, moreLayout;
	private int position;
	private boolean showLarge;

	public UpdateItemView(Context context, DiscountAndUpdateFeedItems item, int position, boolean showLarge) {
		super(context);
		this.context = context;
		this.item = item;
		this.position = position;
		this.showLarge = showLarge;
		initViews();
	}

	private void initViews() {

		LayoutInflater.from(context).inflate(R.layout.wdb_update_new_cell_view_item, this, true);
		pictureView = findViewById(R.id.item_picture);
		priceView = (TextView) findViewById(R.id.item_price);
		originalPriceView = (TextView) findViewById(R.id.wdb_original_price);
		nameView = (TextView) findViewById(R.id.item_name);
		itemLayout = findViewById(R.id.item_layout);
		moreLayout = findViewById(R.id.more_layout);
		moreNumView = (TextView) findViewById(R.id.more_num);
		// The picture's minimum width and height are both 120dp in large mode and 100dp otherwise,
		// which keeps it square.
		int height = showLarge ? AppUtil2.DensityUtil.dpToPx(context, 120.0F) : AppUtil2.DensityUtil.dpToPx(context, 100.0F);
		pictureView.setMinimumWidth(height);
		pictureView.setMinimumHeight(height);
		try {
			bindData();
		} catch (Exception e) {
			setVisibility(View.GONE);
		}
	}

	public void bindData() {
		ImageFetcher.loadImage(pictureView, item.itemImg);
		nameView.setText(item.itemName);
		String price = item.getItemPriceFormat();
		String originalPrice = item.getItemOriginalPriceFormat();
		if (!TextUtils.isEmpty(price)) {
			priceView.setVisibility(View.VISIBLE);
			priceView.setText("");
			priceView.append(getContext().getString(R.string.wdb_rmb));
			// stripTrailingZeros drops redundant decimals and toPlainString avoids exponent form,
			// so "12.50" shows as 12.5 and "100.00" as 100 rather than 1E+2.
			priceView.append((new BigDecimal(price)).stripTrailingZeros().toPlainString());
		}else{
			priceView.setVisibility(View.GONE);
		}

		// The struck-through original price appears only when it is present and textually
		// different from the price, so "10" against "10.00" would still show both.
		if (!TextUtils.isEmpty(originalPrice) && !TextUtils.equals(price, originalPrice)) {
			originalPriceView.setText("");
			StrikethroughSpan strike = new StrikethroughSpan();
			SpannableStringBuilder span = new SpannableStringBuilder();
			span.append(getContext().getString(R.string.wdb_rmb)).append((new BigDecimal(originalPrice)).stripTrailingZeros().toPlainString());
			span.setSpan(strike, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			originalPriceView.setText(span);
			originalPriceView.setVisibility(View.VISIBLE);
		} else {
			originalPriceView.setVisibility(View.GONE);
		}
		updateVisibility();
	}

	public void showMoreCount(int num) {
		itemLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.VISIBLE);
		moreNumView.setText("+" + num);
	}

	/**
	 * Returns the cell to item mode, undoing an earlier showMoreCount.
	 */
	private void updateVisibility() {
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
		}
		if (itemLayout.getVisibility() == View.GONE) {
			itemLayout.setVisibility(View.VISIBLE);
		}
	}

}
