/*
 * Renders red envelope cards and builds the data their taps carry. createView picks a received or
 * sent layout, and handleMessage fills title, content, bottom label and icon on each bind.
 * buildClickEventData sends a click report and puts the card's jump URL into the Bundle. The show
 * type chooses the label and icon: 100, 101, or a default.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonCardMsgItemViewProxy;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.IMReportManager;

public class CardMsgRedEnvelopeViewProxy extends CommonCardMsgItemViewProxy {
	/**
	 * Tag key on the icon view holding the URL last requested, so a rebind with the same URL skips
	 * the load.
	 */
	private static int IMAGE_VIEW_KEY = R.string.image_view_key;
	
	public CardMsgRedEnvelopeViewProxy(MessageAdapter msgAdapter) {
		super(msgAdapter);
	}
	
	@Override
	protected View createView(Context context, IMMessage message, ViewGroup container) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = null;
        // Here mMsgDirect 2 picks the received layout and every other value the sent one.
        if (message.mMsgDirect == 2) {
        	contentView = inflater.inflate(R.layout.lib_im_row_received_redenvelope, null);
        } else {
        	contentView = inflater.inflate(R.layout.lib_im_row_send_redenvelope, null);
        }
		return contentView;
	}
	
	@Override
	public Bundle buildClickEventData(IMMessage message) {
        // The report is sent each time click data is built, before and regardless of the content
        // check below.
        IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), "au2a3g.d4jcml3g.phXPzYyWUF.hongbaolingqu");
		Bundle data = super.buildClickEventData(message);

		CardMsgContent contentItem = null;
		if (message.mMsgContent instanceof CardMsgContent) {
			contentItem = (CardMsgContent) message.mMsgContent;
		}
		
		// Non-card content returns the parent's data without "jump_url".
		if (contentItem == null)
			return data;
		
		data.putString("jump_url", contentItem.getStrAttributeFromDetail("jump_url"));
		return data;
	}
	
	@Override
	protected CommonMsgItemViewProxy.CommonViewHolder createViewHolder(View contentView) {
		ViewHolder holder = new ViewHolder();
		
		holder.iconView = (ImageView) contentView.findViewById(R.id.im_id_msg_redenvelope_icon);
		holder.titileTV = (TextView) contentView.findViewById(R.id.im_id_msg_redenvelope_title);
		holder.contentTV = (TextView) contentView.findViewById(R.id.im_id_msg_redenvelope_content);
		holder.bottomTV = (TextView) contentView.findViewById(R.id.im_id_msg_redenvelope_bottom);

		return holder;
	}

	@Override
	protected void handleMessage(Context context, IMMessage message, CommonMsgItemViewProxy.CommonViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		CardMsgContent cardContent = (CardMsgContent) message.mMsgContent;
		// With no content the view gets blank text, the default label and the shop icon. The tag
		// is cleared so a later bind with a URL is not skipped.
		if(cardContent == null) {
			viewHolder.titileTV.setText("");
			viewHolder.contentTV.setText("");
			viewHolder.bottomTV.setText(context.getResources().getString(R.string.msg_redenvelope));
			viewHolder.iconView.setTag(IMAGE_VIEW_KEY, null);
			viewHolder.iconView.setImageResource(R.drawable.lib_im_ic_msg_shop_redenvelope_icon);
			return;
		}
		
        String title = cardContent.getStrAttributeFromDetail("text");
        String content = cardContent.getMsgSub();
        String bottom = cardContent.getAttributeFromData("bottomText");
        String redpacketUrl = cardContent.getAttributeFromData("redPacketUrl");
        int showType = cardContent.getShowType();
        
        // An empty title or content clears the text, so a recycled view does not keep its previous text.
        if(!TextUtils.isEmpty(title)){
        	viewHolder.titileTV.setText(title);
        } else {
        	viewHolder.titileTV.setText("");
        }
        if(!TextUtils.isEmpty(content)){
        	viewHolder.contentTV.setText(content);
        } else {
        	viewHolder.contentTV.setText("");
        }
        // A bottom label from the card data wins; otherwise show types 100 and 101 get their own
        // labels and all other types the generic one.
        if(TextUtils.isEmpty(bottom)) {
            if (showType == 100) {
                bottom = context.getResources().getString(R.string.msg_redenvelope_logo);
            } else if (showType == 101) {
                bottom = context.getResources().getString(R.string.msg_shop_redenvelope_logo);
            } else {
                bottom = context.getResources().getString(R.string.msg_redenvelope);
            }
        }
        viewHolder.bottomTV.setText(bottom);
        // Only types 100 and 101 set the icon here, before the image load below; other types keep
        // whatever the view last showed until that load.
        if (showType == 100) {
            viewHolder.iconView.setImageResource(R.drawable.lib_im_ic_msg_redenvelope_icon);
        }else if(showType == 101){
            viewHolder.iconView.setImageResource(R.drawable.lib_im_ic_msg_shop_redenvelope_icon);
        }
        
        // Type 100 uses its own icon as placeholder; every other type uses the shop icon.
        int placeHolderResId;
        if (showType == 100) {
            placeHolderResId = R.drawable.lib_im_ic_msg_redenvelope_icon;
        } else {
            placeHolderResId = R.drawable.lib_im_ic_msg_shop_redenvelope_icon;
        }
        
        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
        // Without a red packet URL, the placeholder resource itself is loaded through a URI built
        // by the loader's scheme, so the same load and tag check below run in both cases.
        if (!TextUtils.isEmpty(redpacketUrl)){
            builder.setBorderWidth(16).setPlaceholderRes(placeHolderResId).setUrl(redpacketUrl);
        }else{
            builder.setBorderWidth(16).setPlaceholderRes(placeHolderResId).setUrl(IMLoadImageUtil.getScheme().buildUri(String.valueOf(placeHolderResId), 6));
        }
        ImageOptions options = builder.build();
        
    	// Skips the load when the tag already holds this URL, avoiding a reload when the row is
    	// rebound.
    	if (!options.getUrl().equals(viewHolder.iconView.getTag(IMAGE_VIEW_KEY))) {
    		viewHolder.iconView.setTag(IMAGE_VIEW_KEY, options.getUrl());
    		IMLoadImageUtil.getImageLoader().loadImage(viewHolder.iconView, options,
				null);
    	} 
	}
	
    private static class ViewHolder extends CommonMsgItemViewProxy.CommonViewHolder{
		public ImageView iconView;
		public TextView titileTV;
		public TextView contentTV;
		public TextView bottomTV;
		
    }
}
