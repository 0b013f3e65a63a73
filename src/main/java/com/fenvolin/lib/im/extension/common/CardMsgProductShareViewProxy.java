/*
 * Renders product share cards in the chat list and builds the data their taps carry. createView
 * inflates a sent or received layout, and createViewHolder adds a loader-made image view into the
 * layout's frame. handleMessage fills title, price and picture on each bind. buildClickEventData
 * copies the card's jump URL, order id, product and shop ids and a normalized subType into the
 * Bundle that CardMsgEvent reads.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonCardMsgItemViewProxy;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.others.DensityUtil;

import org.json.JSONObject;

public class CardMsgProductShareViewProxy extends CommonCardMsgItemViewProxy {
	/**
	 * Tag key on the image view that records the URL last requested, so a rebind with the same URL
	 * does not reload.
	 */
	private static final int IMAGE_VIEW_KEY = R.string.image_view_key;
	public String isGroupGoods = "0";

	public CardMsgProductShareViewProxy(MessageAdapter msgAdapter) {
		super(msgAdapter);
	}

	@Override
	protected View createView(Context context, IMMessage message, ViewGroup container) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = null;
		// mMsgDirect 1 gets the sent layout; any other value gets the received one.
		if (message.mMsgDirect == 1) {
			contentView = inflater.inflate(R.layout.lib_im_row_sent_product_info, null);
		} else {
			contentView = inflater.inflate(R.layout.lib_im_row_received_product_info, null);
		}
		return contentView;
	}

	@Override
	protected CommonMsgItemViewProxy.CommonViewHolder createViewHolder(View contentView) {
		ViewHolder holder = new ViewHolder();
		{
			holder.fryPicture = (FrameLayout) contentView.findViewById(R.id.im_id_product_img);
			// The image view comes from the loader rather than the layout, so its FrameLayout
			// params are what calculateImageSize later casts.
			holder.pictureIV = IMLoadImageUtil.getImageLoader().createImageView(contentView.getContext());
			holder.pictureIV.setScaleType(ScaleType.CENTER_CROP);
			holder.fryPicture.addView(holder.pictureIV);

			holder.titleTV = (TextView) contentView.findViewById(R.id.im_id_product_title_tv);

			holder.price = (TextView) contentView.findViewById(R.id.im_id_product_price);
		}
		return holder;
	}

	@Override
	protected void handleMessage(final Context context, final IMMessage message,
			CommonMsgItemViewProxy.CommonViewHolder commonViewHolder, int position) {
		ViewHolder holder = (ViewHolder) commonViewHolder;

		buildDefaultHandleMessage(message, holder);
	}

	@Override
	public Bundle buildClickEventData(IMMessage message) {
		// When the content is not a CardMsgContent, only the parent's data is returned, with none
		// of the keys below.
		Bundle data = super.buildClickEventData(message);
		CardMsgContent contentItem = null;
		if (message.mMsgContent instanceof CardMsgContent) {
			contentItem = (CardMsgContent) message.mMsgContent;
		}

		if (contentItem == null)
			return data;

		data.putBoolean("is_send", message.mMsgDirect == 1);
		data.putString("jump_url", contentItem.getStrAttributeFromDetail("jump_url"));
		data.putString("order_id", contentItem.getStrAttributeFromDetail("order_id"));
		data.putString("extension", contentItem.getStrAttributeFromDetail("extension"));
		data.putString("productID", contentItem.getAttributeFromData("productID"));
		data.putString("shopId", contentItem.getAttributeFromData("shopId"));
		String subType = contentItem.getAttributeFromData("subType");
		// Only the exact string "1" becomes 1; null, empty or any other value becomes 0, which
		// CardMsgEvent.click treats as a non-product card.
		if (!TextUtils.isEmpty(subType) && subType.equals("1")){
			data.putInt("subType", 1);
		} else {
			data.putInt("subType", 0);
		}
		return data;
	}

	private void buildDefaultHandleMessage(IMMessage message, ViewHolder holder) {

		// Cast without a check, so this proxy must only be bound to messages holding
		// CardMsgContent.
		CardMsgContent contentItem = (CardMsgContent) message.mMsgContent;

		// 设置标题
		String title = contentItem.getMsgTitle();
		// The message text stands in for a missing title; if both are empty the title view is
		// hidden.
		if (TextUtils.isEmpty(title)) {
			title = contentItem.getMsgText();
		}
		if (!TextUtils.isEmpty(title)) {
			holder.titleTV.setVisibility(View.VISIBLE);
			holder.titleTV.setText(title);
		} else {
			holder.titleTV.setVisibility(View.GONE);
		}
		// 设置子标题
		String subTitle = contentItem.getMsgSub();
		if (!TextUtils.isEmpty(subTitle)) {
			holder.price.setVisibility(View.VISIBLE);
			SpannableString ss = new SpannableString(subTitle);
			// Shrinks only the first character to 70%; for a subtitle "$9.90" the "$" is drawn
			// smaller than "9.90".
			ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.price.setText(ss);
		} else {
			holder.price.setVisibility(View.GONE);
		}

		String pictureUrl = contentItem.getMsgPicUrl();

		// Size must be set before handleImage, which reads the width and height from these layout
		// params.
		calculateImageSize(holder.pictureIV.getContext(), holder, pictureUrl);

		handleImage(message, holder, pictureUrl);
	}

	private void handleImage(IMMessage message, ViewHolder holder, String pictureUrl) {
		int rotation = 0;
		int scale = 0;
		// Sent and received cards swap the 8dp and 2dp values given as rotation and scale.
		if (message.mMsgDirect == 1) {
			rotation = DensityUtil.dip2px(holder.pictureIV.getContext(), 8.0f);
			scale = DensityUtil.dip2px(holder.pictureIV.getContext(), 2.0f);
		} else {
			rotation = DensityUtil.dip2px(holder.pictureIV.getContext(), 2.0f);
			scale = DensityUtil.dip2px(holder.pictureIV.getContext(), 8.0f);
		}

		ImageOptions options = new ImageOptions.ImageOptionsBuilder().setUrl(pictureUrl)
				.setWidth(holder.pictureIV.getLayoutParams().width)
				.setHeight(holder.pictureIV.getLayoutParams().height)
				.setRotation(rotation)
				.setScale(scale)
				.build();

		// With no URL nothing is loaded, and a recycled view is cleared of the image it last showed.
		if (options.getUrl() == null) {
			holder.pictureIV.setTag(IMAGE_VIEW_KEY, null);
			holder.pictureIV.setImageDrawable(null);
			return;
		}

		// Loads only when the URL differs from the tag, and the tag is set before the load starts.
		if (!options.getUrl().equals(holder.pictureIV.getTag(IMAGE_VIEW_KEY))) {
			holder.pictureIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
			IMLoadImageUtil.getImageLoader().loadImage(holder.pictureIV, options,
					null);
		}
	}

	private void calculateImageSize(Context ctx, ViewHolder holder, String url) {
		// Sets a fixed 232dp square whatever the URL; the cast holds because the view was added to
		// a FrameLayout.
		int imageHalfScreenSize = DensityUtil.dip2px(ctx,
				232);
		FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) holder.pictureIV
				.getLayoutParams();
		rl.width = imageHalfScreenSize;
		rl.height = imageHalfScreenSize;
		holder.pictureIV.setLayoutParams(rl);
	}

	/*
	 * JSON字符串串化成JSON对象, 获取subtitle的值
	 */
	private String getMsgSub(String subString) {
		String strRet = null;
		try {
			JSONObject jobj = new JSONObject(subString);
			strRet = jobj.getString("subTitle");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}

	private static class ViewHolder extends CommonMsgItemViewProxy.CommonViewHolder {

		public ImageView pictureIV;
		public TextView titleTV, price;
		public FrameLayout fryPicture;
	}
	
}
