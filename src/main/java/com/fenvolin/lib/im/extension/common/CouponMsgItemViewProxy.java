/*
 * Renders and handles coupon chat messages whose content is a CouponMsgContent. createView
 * inflates a received or sent layout, and createViewHolder finds its views and adds a shop image
 * created in code. handleMessage fills the title and switches between a plain footer and a shop
 * footer for CPM coupons. buildClickEventData adds the coupon URL to the base click data, plus
 * shop and coupon identifiers for CPM coupons. reportMessageCPM sends a show report at most once
 * per content object.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.ImLog;

import java.util.HashMap;

public class CouponMsgItemViewProxy extends CommonMsgItemViewProxy {

    /**
     * A resource id used as a View tag key, as setTag(int, Object) requires. It stores the last
     * shop image URL requested for the recycled image view.
     */
    private static final int IMAGE_VIEW_KEY_COUPON = R.string.image_view_key_coupon;

    public CouponMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View createView(Context context, IMMessage itemMessage, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView;
        // Direction 2 picks the received layout; every other direction value uses the sent layout.
        if (itemMessage.mMsgDirect == 2) {
            convertView = inflater.inflate(R.layout.lib_im_row_received_coupon, null);
        } else {
            convertView = inflater.inflate(R.layout.lib_im_row_send_coupon, null);
        }
        return convertView;
    }

    @Override
    public Bundle buildClickEventData(IMMessage itemMessage) {
        // The cast expects this proxy to be bound only to messages that carry coupon content.
        CouponMsgContent content = (CouponMsgContent) itemMessage.mMsgContent;
        String clickUrl = content.getCouponUrl();
        Bundle clickEventData = super.buildClickEventData(itemMessage);
        clickEventData.putString("url", clickUrl);
        // The CPM extras are added only when isCPMCoupon is true, so non-CPM clicks carry just the
        // base data plus url.
        if(content.isCPMCoupon()) {
            clickEventData.putBoolean("isCPM", content.isCPMCoupon());
            clickEventData.putString("shopId", content.getShopId());
            clickEventData.putString("adsk", content.getAdsk());
            clickEventData.putString("couponId", content.getCouponID());
        }
        return clickEventData;
    }

    @Override
    protected CommonViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.im_id_msg_coupon_title);
        holder.bottomSingle = (TextView) convertView.findViewById(R.id.lib_im_msg_coupon_bottom_single);
        holder.bottomMultiple = convertView.findViewById(R.id.lib_im_msg_coupon_bottom_multiple);
        holder.bottomMultipleText = (TextView) convertView.findViewById(R.id.lib_im_msg_coupon_bottom_text);
        holder.bottomMultipleImageLayout = (ViewGroup) convertView.findViewById(R.id.lib_im_msg_coupon_bottom_image_layout);
        // The shop image is created by the image loader rather than inflated. It is added with
        // square layout params sized from im_chat_msg_coupon_shopimg_icon, the same size
        // handleMessage later requests when loading.
        holder.bottomMultipleImage = IMLoadImageUtil.getImageLoader().createImageView(convertView.getContext());
        holder.bottomMultipleImage.setBackgroundResource(R.drawable.lib_im_default_contact_icon);
        holder.bottomMultipleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imageSize = convertView.getResources().getDimensionPixelSize(R.dimen.im_chat_msg_coupon_shopimg_icon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
        holder.bottomMultipleImageLayout.addView(holder.bottomMultipleImage, params);
        return holder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage item, CommonViewHolder holder,
                                 int pos) {
        CouponMsgContent content = (CouponMsgContent) item.mMsgContent;
        //优惠券标题内容
        String couponContent = content.getCouponContent();
        //店铺名称
        String shopName = content.getShopName();
        //店铺头像
        String shopHeadImg = content.getShopHeadimg();

        ViewHolder vh = (ViewHolder) holder;
        vh.titleView.setText(couponContent);
        // CPM coupons show the multi-part footer with shop name and avatar. Other coupons show
        // only the single footer, and the avatar view keeps whatever it last held.
        if(content.isCPMCoupon()) {
            vh.bottomSingle.setVisibility(View.GONE);
            vh.bottomMultiple.setVisibility(View.VISIBLE);
            vh.bottomMultipleText.setText(shopName);
            int imageSize = vh.bottomMultipleImage.getResources().getDimensionPixelSize(R.dimen.im_chat_msg_coupon_shopimg_icon);
            ImageOptions options = new ImageOptions.ImageOptionsBuilder().setUrl(shopHeadImg)
                .setWidth(imageSize).setHeight(imageSize).setCacheOnDisk(true)
                .setPlaceholderRes(R.drawable.lib_im_default_contact_icon).build();
            // Comparing against the stored tag skips reloading when a recycled row is rebound to
            // the same avatar URL. The tag is updated before the load starts, so a second bind
            // with that URL is also skipped.
            if (!options.getUrl().equals(vh.bottomMultipleImage.getTag(IMAGE_VIEW_KEY_COUPON))) {
                vh.bottomMultipleImage.setTag(IMAGE_VIEW_KEY_COUPON, options.getUrl());
                IMLoadImageUtil.getImageLoader().loadImage(vh.bottomMultipleImage, options, null);
            }

        } else {
            vh.bottomSingle.setVisibility(View.VISIBLE);
            vh.bottomMultiple.setVisibility(View.GONE);
        }
    }

    @Override
    public void reportMessageCPM(Context context, IMMessage message) {
        CouponMsgContent content = (CouponMsgContent) message.mMsgContent;
        // mHasReportCPM lives on the message content, so repeated binds of the same message report
        // its show only once.
        if(content.mHasReportCPM) {
            return;
        }
        // The flag is set before the context check. A call whose context is not an IMActivity
        // therefore also marks the content as reported, without sending anything.
        content.mHasReportCPM = true;
        ImLog.debug("report coupon show : coupon_id = "+content.getCouponID());
        content.mHasReportCPM = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shopId", content.getShopId());
        params.put("adsk", content.getAdsk());
        params.put("coupon_id", content.getCouponID());
        if(context instanceof IMActivity) {
            IMReportManager.getInstance().simpleReportShow((IMActivity)context, "a68b3f.detail.couponzhushou.0", params);
        }
    }

    /**
     * Holds the views found once in createViewHolder, so handleMessage can rebind recycled rows
     * without further lookups.
     */
    private static class ViewHolder extends CommonViewHolder {
        public TextView titleView;
        public TextView bottomSingle;
        public View bottomMultiple;
        public TextView bottomMultipleText;
        public ViewGroup bottomMultipleImageLayout;
        public ImageView bottomMultipleImage;
    }
}
