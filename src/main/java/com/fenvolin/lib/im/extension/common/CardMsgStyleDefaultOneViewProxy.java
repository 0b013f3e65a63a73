/*
 * Renders a card chat message as a row with a title, three lines of text and an image, and builds
 * the data handed on when the row is tapped. The adapter calls createView to inflate a layout
 * chosen by message direction and createViewHolder to find the text views and add a loader-made
 * image view. It then calls handleMessage on each bind. The image view keeps the URL it last
 * requested as a tag under IMAGE_VIEW_KEY, which handleMessage reads to skip repeat loads and
 * clears when content is null.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonCardMsgItemViewProxy;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.MessageAdapter;

public class CardMsgStyleDefaultOneViewProxy extends CommonCardMsgItemViewProxy {

    /**
     * View.setTag with a key needs an app resource id, so a string resource id serves as the key
     * for the image view's last requested URL.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    private static class ViewHolder extends CommonMsgItemViewProxy.CommonViewHolder {
        public FrameLayout iconLayout;
        public TextView titleView;
        public TextView contentView;
        public TextView subView;
        public ImageView iconView;
    }

    public CardMsgStyleDefaultOneViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View createView(Context ctx, final IMMessage message, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View itemView = null;

        // Direction 1 inflates the send layout, and every other value inflates the receive layout;
        // with a null root the layout's own root layout params are not applied here.
        if (message.mMsgDirect == 1) {
            itemView = inflater.inflate(R.layout.lib_im_row_card_default_send, null);
        } else {
            itemView = inflater.inflate(R.layout.lib_im_row_card_default_receive, null);
        }

        return itemView;
    }

    @Override
    protected CommonMsgItemViewProxy.CommonViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.iconLayout = (FrameLayout) view.findViewById(R.id.im_id_card_img_container);
        // The image view comes from the image loader rather than the layout, so it is built here
        // and added into the container; CENTER_CROP fills the container and crops the overflow.
        viewHolder.iconView = IMLoadImageUtil.getImageLoader().createImageView(view.getContext());
        viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.iconLayout.addView(viewHolder.iconView);
        viewHolder.titleView = (TextView) view.findViewById(R.id.im_id_card_msg_title);
        viewHolder.contentView = (TextView) view.findViewById(R.id.im_id_card_msg_content);
        viewHolder.subView = (TextView) view.findViewById(R.id.im_id_card_msg_sub);

        return viewHolder;
    }

    @Override
    protected void handleMessage(Context ctx, IMMessage message, CommonMsgItemViewProxy.CommonViewHolder holder,
                                 int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Null content clears the recycled row's texts and image and binds nothing else.
        CardMsgContent content = (CardMsgContent) message.mMsgContent;
        if (content == null) {
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.titleView.setText("");
            viewHolder.contentView.setText("");
            viewHolder.iconView.setTag(IMAGE_VIEW_KEY, null);
            viewHolder.iconView.setImageDrawable(null);
            return;
        }

        String imgUrl = content.getMsgPicUrl();
        String title = content.getMsgTitle();
        String msgContent = content.getMsgText();
        String sub = content.getMsgSub();
        if (TextUtils.isEmpty(title)) {
            viewHolder.titleView.setVisibility(View.GONE);
        } else {
            viewHolder.titleView.setVisibility(View.VISIBLE);
        }

        // This style always gives the content three lines and hides the sub line, so the sub text
        // set below is never shown.
        viewHolder.contentView.setLines(3);
        viewHolder.subView.setVisibility(View.GONE);

        viewHolder.titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        viewHolder.contentView.setText(TextUtils.isEmpty(msgContent) ? "" : msgContent);
        viewHolder.subView.setText(TextUtils.isEmpty(sub) ? "" : sub);

        final int defaultBackId = R.drawable.lib_im_ic_default_chat_top_group_event_post;

        ImageOptions.ImageOptionsBuilder optionsBuilder = new ImageOptions.ImageOptionsBuilder();
        // With a URL the image loads from it over the placeholder; without one, the placeholder
        // drawable id is wrapped by the loader's scheme into an address, so both cases go through
        // the same tag check and load.
        if (!TextUtils.isEmpty(imgUrl)) {
            optionsBuilder.setBorderWidth(16).setPlaceholderRes(defaultBackId).setUrl(
                    imgUrl);
        } else {
            // 没有图片地址时以默认图资源作为加载地址
            optionsBuilder.setBorderWidth(16).setPlaceholderRes(defaultBackId).setUrl(
                    IMLoadImageUtil.getScheme().wrap(
                            String.valueOf(defaultBackId), 6));
        }

        ImageOptions options = optionsBuilder.build();
        String oldUrl = options.getUrl();
        // A rebind of a row whose image view already holds this URL returns here, and the texts
        // above are already refreshed, so only a repeat image request is skipped.
        if (oldUrl.equals(viewHolder.iconView.getTag(IMAGE_VIEW_KEY))) {
            return;
        }
        // The tag is set before loading starts, so a bind of the same URL that comes while this
        // load runs is also skipped.
        viewHolder.iconView.setTag(IMAGE_VIEW_KEY, options.getUrl());
        IMLoadImageUtil.getImageLoader().loadImage(
                viewHolder.iconView, options, null);
    }

    @Override
    public Bundle buildClickEventData(IMMessage message) {
        // Non-card content gets the base bundle unchanged; card content adds is_send, true only
        // for direction 1, and jump_url read from the content's detail attributes.
        Bundle data = super.buildClickEventData(message);
        CardMsgContent content = null;
        if (message.mMsgContent instanceof CardMsgContent) {
            content = (CardMsgContent) message.mMsgContent;
        }

        if (content == null) {
            return data;
        }

        data.putBoolean("is_send", message.mMsgDirect == 1);
        data.putString("jump_url", content.getStrAttributeFromDetail("jump_url"));

        return data;
    }
}
