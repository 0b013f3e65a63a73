/*
 * Renders card messages in the IM chat list and supplies their click data. createView inflates the
 * send layout when the message direction is 1 and the receive layout otherwise. createViewHolder
 * caches the title, subtitle, button and image views. handleMessage fills them from CardMsgContent
 * and hides any text view whose value is empty. The image gets a fixed width from
 * getQuoteImageSize, with its aspect ratio clamped. buildClickEventData adds the direction and the
 * jump_url detail attribute to the base class's bundle.
 */
package com.jalnelix.android.wdb.im.extent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.CommonCardMsgItemViewProxy;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.extension.common.CardMsgContent;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.R;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.chatutil.CommonUtils2;
import melrelor.chatutil.ImageSize2;

/**
 * 卡片消息
 */


public class CardMsgDynamicViewProxy extends CommonCardMsgItemViewProxy {

    /**
     * Resource id used as the key when reading the image view's last URL tag.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    public CardMsgDynamicViewProxy(MessageAdapter messageAdapter) {
        super(messageAdapter);
    }

    @Override
    protected View createView(Context context, IMMessage msg, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // Only direction 1 selects the send layout; every other value gets the receive layout.
        if (msg.mMsgDirect == 1) {
            view = inflater.inflate(R.layout.wdb_im_row_card_dynamic_send, null);
        } else {
            view = inflater.inflate(R.layout.wdb_im_row_card_dynamic_receive, null);
        }
        return view;
    }

    @Override
    protected CommonMsgItemViewProxy.CommonViewHolder createViewHolder(View view) {
        CardViewHolder holder = new CardViewHolder();
        holder.title = (TextView) view.findViewById(R.id.im_id_card_msg_title);
        holder.subTitle = (TextView) view.findViewById(R.id.im_id_card_msg_sub_title);
        holder.button = (TextView) view.findViewById(R.id.im_id_card_msg_btn);
        holder.image = (WdImageView) view.findViewById(R.id.im_id_card_msg_image);
        return holder;
    }

    @Override
    protected void handleMessage(final Context context, IMMessage msg, final CommonMsgItemViewProxy.CommonViewHolder holder, int position) {
        // The cast relies on createViewHolder having built a CardViewHolder for this row.
        final CardViewHolder cardHolder = (CardViewHolder) holder;
        CardMsgContent content = (CardMsgContent) msg.mMsgContent;
        // A card without content returns before any view is touched, so a reused row keeps what it
        // showed before.
        if (content == null) {
            return;
        }
        //图片地址
        String url = content.getMsgPicUrl();
        //标题
        String title = content.getMsgTitle();
        //副标题
        String subTitle = content.getMsgSub();
        //按钮
        String button = content.getAttributeFromData("buttonWord");
        // Each text view is shown only when its value is non-empty and set to GONE otherwise, so a
        // reused row does not keep a stale title, subtitle or button.
        if (TextUtils.isEmpty(title)) {
            cardHolder.title.setVisibility(View.GONE);
        } else {
            cardHolder.title.setText(title);
            cardHolder.title.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(subTitle)) {
            cardHolder.subTitle.setVisibility(View.GONE);
        } else {
            cardHolder.subTitle.setText(subTitle);
            cardHolder.subTitle.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(button)) {
            cardHolder.button.setVisibility(View.GONE);
        } else {
            cardHolder.button.setText(button);
            cardHolder.button.setVisibility(View.VISIBLE);
        }
        // Image work runs only when the tag under IMAGE_VIEW_KEY differs from the URL. An empty url
        // skips it.
        if (!TextUtils.isEmpty(url) && !url.equals(cardHolder.image.getTag(IMAGE_VIEW_KEY))) {
            cardHolder.image.setTag(url);
            ImageSize2 imageSize = getQuoteImageSize(url);
            cardHolder.image.setAspectRatio(imageSize.ratio);
            cardHolder.image.load(url);
            // Writes the computed pixel width and height into the view's existing layout params.
            ViewGroup.LayoutParams layoutParams = cardHolder.image.getLayoutParams();
            layoutParams.width = imageSize.width;
            layoutParams.height = imageSize.height;
        }
    }

    @Override
    public Bundle buildClickEventData(IMMessage msg) {
        // Extends the base bundle; a message without content gets only the base fields, with no
        // is_send or jump_url.
        Bundle data = super.buildClickEventData(msg);
        CardMsgContent content = (CardMsgContent) msg.mMsgContent;
        if (content == null) {
            return data;
        }
        data.putBoolean("is_send", msg.mMsgDirect == 1);
        data.putString("jump_url", content.getStrAttributeFromDetail("jump_url"));
        return data;
    }

    private static class CardViewHolder extends CommonMsgItemViewProxy.CommonViewHolder {
        public TextView title;
        public TextView subTitle;
        public TextView button;
        public WdImageView image;
    }

    /**
     * Width is the screen width minus 144dp, and height follows from the clamped ratio. Example: a
     * 1080 px screen at density 3 gives 1080 - 432 = 648. A 2:1 image clamps to 1.333, and 648 /
     * 1.333 truncates to a height of 486. A 1:2 image clamps to 0.75 and gets a height of 864.
     */
    public static ImageSize2 getQuoteImageSize(String url) {
        float padding = 144.0F;
        int maxWidth = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), padding);
        ImageSize2 size = CommonUtils2.getImageSize(url);
        // 宽高比限制在 0.75 ~ 1.333 之间
        if (size.ratio > 1.333F) {
            size.ratio = 1.333F;
        } else if (size.ratio < 0.75F) {
            size.ratio = 0.75F;
        }
        size.height = Double.valueOf(maxWidth / size.ratio).intValue();
        size.width = maxWidth;
        // Recomputes the ratio from the truncated pixel sizes, here 648 / 486, so ratio, width and
        // height agree exactly.
        size.ratio = maxWidth * 1f / size.height;
        return size;
    }
}
