/*
 * Renders a red-envelope card message with a logo, a title, a subtitle and a bottom caption, and
 * fills any empty field with a fixed default. createView picks a layout by direction, and
 * createViewHolder finds the text and logo views and adds a loader-made image view that fills the
 * icon container. handleMessage binds the texts, then either loads the icon URL into the added
 * view or hides it and shows the default drawable in the logo view. A tap reports a click event
 * and passes the card's jump URL in the bundle.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonCardMsgItemViewProxy;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.IMReportManager;

public class CardMsgStyleRedEnvelopeViewProxy extends CommonCardMsgItemViewProxy {

    /**
     * A string resource id serves as the setTag key; the tag holds the icon URL last requested for
     * the loaded image view.
     */
    private static int IMAGE_VIEW_KEY = R.string.image_view_key;

    private static class ViewHolder extends CommonMsgItemViewProxy.CommonViewHolder {
        public ImageView iconDefalutView;  //logo
        public RelativeLayout iconContainer;
        public TextView titleTV;  //主标题
        public TextView contentTV; //副标题
        public TextView bottomTV;  //下消息标题
        public ImageView iconView;
    }

    public CardMsgStyleRedEnvelopeViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View createView(Context ctx, final IMMessage message, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View itemView = null;

        // Unlike the card styles, the test here is for direction 2, which selects the received
        // layout, and every other value selects the send layout.
        if (message.mMsgDirect == 2) {
            itemView = inflater.inflate(R.layout.lib_im_row_received_redenvelope, null);
        } else {
            itemView = inflater.inflate(R.layout.lib_im_row_send_redenvelope, null);
        }

        return itemView;
    }

    @Override
    public Bundle buildClickEventData(IMMessage message) {
        // The click event is reported with a fixed identifier on every tap, before the content
        // type is checked, so non-card content is reported too.
        IMReportManager.getInstance().simpleReportWithoutPage(
                IMReportManager.getInstance().getClickEventID(),
                "au2a3g.d4jcml3g.phXPzYyWUF.hongbaolingqu"
        );
        Bundle data = super.buildClickEventData(message);
        CardMsgContent content = null;
        if (message.mMsgContent instanceof CardMsgContent) {
            content = (CardMsgContent) message.mMsgContent;
        }

        if (content == null) {
            return data;
        }

        // jump_url comes from getMsgJumpUrl here, not from the detail attributes.
        data.putString("jump_url", content.getMsgJumpUrl());

        return data;
    }

    @Override
    protected CommonMsgItemViewProxy.CommonViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.iconDefalutView = (ImageView) view.findViewById(R.id.im_id_msg_redenvelope_icon);
        viewHolder.iconContainer = (RelativeLayout) view.findViewById(R.id.im_id_msg_redenvelope_icon_container);
        // The loaded image view is stretched over the whole container with MATCH_PARENT params and
        // scaled with CENTER_INSIDE, so the icon fits without cropping.
        viewHolder.iconView = IMLoadImageUtil.getImageLoader().createImageView(view.getContext());
        viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.iconContainer.addView(viewHolder.iconView, params);
        viewHolder.titleTV = (TextView) view.findViewById(R.id.im_id_msg_redenvelope_title);
        viewHolder.contentTV = (TextView) view.findViewById(R.id.im_id_msg_redenvelope_content);
        viewHolder.bottomTV = (TextView) view.findViewById(R.id.im_id_msg_redenvelope_bottom);

        return viewHolder;
    }

    @Override
    protected void handleMessage(Context ctx, IMMessage message, CommonMsgItemViewProxy.CommonViewHolder holder,
                                 int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        CardMsgContent content = (CardMsgContent) message.mMsgContent;
        // With no content, the default texts and logo are shown and the loaded image view is
        // hidden, so only the logo view remains visible.
        if (content == null) {
            viewHolder.titleTV.setText("送你示例商城红包");
            viewHolder.contentTV.setText("领取红包");
            viewHolder.bottomTV.setText(ctx.getResources().getString(R.string.msg_redenvelope));
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.iconDefalutView.setImageResource(R.drawable.lib_im_ic_msg_shop_redenvelope_icon);
            return;
        }

        String title = content.getMsgTitle();
        String subTitle = content.getMsgText();
        String bottomTitle = content.getMsgSub();
        String icon = content.getMsgPicUrl();

        // Each field falls back on its own: an empty title with subtitle "A" shows the default
        // title above "A".
        viewHolder.titleTV.setText(TextUtils.isEmpty(title) ? "送你示例商城红包" : title);
        viewHolder.contentTV.setText(TextUtils.isEmpty(subTitle) ? "领取红包" : subTitle);
        bottomTitle = TextUtils.isEmpty(bottomTitle) ? ctx.getResources().getString(R.string.msg_redenvelope) : bottomTitle;
        viewHolder.bottomTV.setText(bottomTitle);

        // A non-empty icon URL shows the loaded view and requests the image unless the tag already
        // holds that URL. An empty URL hides that view and puts the default drawable in the logo
        // view.
        if (!TextUtils.isEmpty(icon)) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
            ImageOptions options = builder.setBorderWidth(16).setUrl(icon).build();
            if (options.getUrl().equals(viewHolder.iconView.getTag(IMAGE_VIEW_KEY))) {
                return;
            }
            viewHolder.iconView.setTag(IMAGE_VIEW_KEY, options.getUrl());
            IMLoadImageUtil.getImageLoader().loadImage(
                    viewHolder.iconView, options, null);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.iconDefalutView.setImageResource(R.drawable.lib_im_ic_msg_shop_redenvelope_icon);
        }
    }
}
