/*
 * Supplies the row view for one entry of the recent-conversation list and binds an IMConversation
 * to it. bindViewHolder looks up the inflated row's children once, adds the avatar and label image
 * views in code, and returns a ViewHolder that the caller passes back to handleContact on each
 * bind. handleContact runs commonBindViewHolder, which sets the pinned background, official label,
 * shop/source caption and purchase count, and then baseBindViewHolder, which fills name, time,
 * last message, unread badges, send status and avatar. onItemClick reports the click and opens the
 * chat screen, putting the participant and conversation data in the intent extras. Each image view
 * keeps the URL it last loaded in a view tag, so rebinding with the same URL skips a reload.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.costomview.EmojiSpannableTextView;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonContactItemViewProxy extends AbsContactItemViewProxy {

    /**
     * View tag keys holding the URL last loaded into the avatar (IMAGE_VIEW_KEY) and the label
     * (IMAGE_VIEW_OTHER_KEY). setTag with a key needs an application resource id, so string
     * resource ids serve as the keys.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;
    private static final int IMAGE_VIEW_OTHER_KEY = R.string.image_view_key_other;

    /**
     * 聊天界面的基本View，封装了可复用的View
     */
    public static class BaseViewHolder {
        /**
         * Container into which baseFindView adds contactPhotoIV; baseBindViewHolder measures it to
         * choose the requested avatar size.
         */
        public RelativeLayout fryContactPhotoIV;
        public ImageView contactPhotoIV;
        public TextView contactNameTV;
        public EmojiSpannableTextView messageTV;
        public TextView topTimeTV;
        public TextView bottomTimeTV;
        public TextView unreadCountTV;
        /**
         * Kept as a plain View; it is shown in place of the count when the contact is blocked and
         * has unread messages.
         */
        public View unreadStatusTV;
        public ImageView sendFailStatusView;
        /**
         * Row root; commonBindViewHolder switches its background for pinned single chats.
         */
        public View convertView;
    }

    public static class ViewHolder extends BaseViewHolder{
        /**
         * Holds labelIV, which is added in code; hidden when the contact has no label URL.
         */
        public RelativeLayout labelLayout ;
        public ImageView labelIV;
        public TextView buyCountTv;
    }


    public CommonContactItemViewProxy() {
        super();
    }

    @Override
    public View CreateView(Context context, ViewGroup root) {
        // Inflated with a null root, so the row comes back unattached and the root argument goes
        // unused.
        return LayoutInflater.from(context).inflate(R.layout.lib_im_contact_item,
                null);
    }

    @Override
    public void handleContact(Context context, Object viewHolder,
                              IMConversation convs) {
        // The cast expects the object that this proxy's bindViewHolder returned, since only that
        // object carries the label and buy-count fields.
        ViewHolder holder = (ViewHolder)viewHolder;
        commonBindViewHolder(context,holder,convs);
    }

    @Override
    public Object bindViewHolder(Context context, View convertView) {
        ViewHolder holder = new ViewHolder();
        baseFindView(context,holder,convertView);
        holder.labelLayout = (RelativeLayout) convertView.findViewById(R.id.label_iv_layout);
        // The label image view comes from the image loader rather than the layout and is added
        // with wrap-content size. commonBindViewHolder later overwrites its width and height with
        // dimension resources.
        holder.labelIV = IMLoadImageUtil.getImageLoader().createImageView(context);
        holder.labelIV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.labelLayout.addView(holder.labelIV, contentLayoutParams);
        holder.buyCountTv = (TextView) convertView.findViewById(R.id.rly_im_recent_buy_count);

        return holder;
    }

    @Override
    public void onItemClick(Context context, IMConversation conv) {

        // A null conversation is ignored. Past this point the participant and mRecentContact are
        // dereferenced without checks.
        if(conv==null)
            return ;
        // A relation type of 1 selects the first report code and any other value selects the
        // second. Both reports carry the contact type and contact id.
        int relation = conv.getRelationType();
        Map<String,String> map = new HashMap<>() ;
        map.put("contact_type",String.valueOf(conv.getParticipant().getContactType()));
        map.put("contact_id",String.valueOf(conv.mParticipant.mId));
        if (relation ==1 ){
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                    "au2a3g.c2evz9qt.3iajt0rudi.0",map);
        } else {
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                    "au2a3g.mzk8anlh.3603fvfgvi.0",map);
        }

        // The chat screen is reached by an action string that IMUtils resolves for this context,
        // not by class. The extras carry the ids, chat type, title, source type, a fixed click
        // type of 2 and the consult source.
        Intent intent = new Intent(IMUtils.ActionUtil.getStartChatAction(context));
        intent.putExtra("key_to_userid", conv.mParticipant.mId);
        intent.putExtra("key_to_real_uid", conv.mParticipant.mRealUid);
        intent.putExtra("key_chat_type", conv.mChatType);
        intent.putExtra("key_title", conv.mParticipant.getName());
        intent.putExtra("key_user_source_type", conv.mRecentContact.mUserSourceType);
        intent.putExtra("key_item_click_type", 2);
        intent.putExtra("key_consult_from_source",conv.mRecentContact.mConsultSourceFrom);
        AppUtils2.startActivitySafely(context, intent);
    }

    private void commonBindViewHolder(Context context, ViewHolder holder, IMConversation convs){
        if (convs.mChatType == 0) {
            IMChatContact contact = (IMChatContact) convs.mParticipant;
            // Only single chats (mChatType 0) get the pinned background and the official label;
            // other chat types leave both as the last bind set them. A holder that is bound again
            // keeps earlier values, so each branch sets them explicitly.
            if(convs.mRecentContact.mTopStatus== 1){
                holder.convertView.setBackgroundResource(R.drawable.lib_im_recent_top_item_selector);
            }else{
                holder.convertView.setBackgroundResource(R.drawable.lib_im_item_selector);
            }
            if (TextUtils.isEmpty(contact.mExInfo.officialLable9)) {
                holder.labelLayout.setVisibility(View.GONE);
            } else {
                holder.labelLayout.setVisibility(View.VISIBLE);
                int imgWidth = 0 ;
                int imgHeight =0 ;
                String url = contact.mExInfo.officialLable9;
                try {
                    // 从图片地址中解析 _宽_高. 形式的尺寸
                    Pattern pattern = Pattern.compile("_(\\d+)_(\\d+)\\.");
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.find()) {
                        imgWidth = Integer.parseInt(matcher.group(1));
                        imgHeight = Integer.parseInt(matcher.group(2));
                    }
                } catch (Exception e) {

                }


                ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder()
                        .setUrl(url)
                        .setPlaceholderRes(R.color.im_tran_white);
                // The size is passed to the loader only when both parts are positive, so a
                // half-parsed size is never used.
                if(imgWidth>0 && imgHeight>0){
                    builder.setWidth(imgWidth).setHeight(imgHeight);
                }

                ImageOptions options = builder.build();

                // If the URL matches the tag, the image is already showing and the reload is
                // skipped. The view's params exist because bindViewHolder added it with params.
                // Its on-screen size comes from dimension resources; the parsed size only goes
                // into the load options.
                if (!url.equals(holder.labelIV.getTag(IMAGE_VIEW_OTHER_KEY))) {
                    holder.labelIV.setTag(IMAGE_VIEW_OTHER_KEY, url);
                    ViewGroup.LayoutParams layoutParams = holder.labelIV.getLayoutParams();
                    layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.im_recent_chat_official_width);
                    layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.im_recent_chat_official_height);
                    IMLoadImageUtil.getImageLoader().displayImage( holder.labelIV, options, null);
                }
            }
        }
        // The participant is cast to IMChatContact for every chat type, not only inside the
        // single-chat branch above.
        IMChatContact contact = (IMChatContact) convs.mParticipant;
        // The caption is written only when the host app's package name equals this value. The shop
        // name is used only for chain shops and is cut to 7 characters plus "...": a 9-character
        // name becomes its first 7 characters followed by "...".
        if ("com.fenvolin.weishop".equals(context.getPackageName())) {
            String shopName = "";
            if (IMSessionManager.getInstance().isChainShop() && !TextUtils.isEmpty(contact.mFirstShopName)) {
                shopName += (contact.mFirstShopName.length() > 7 ? contact.mFirstShopName.substring(0, 7) + "..." : contact.mFirstShopName);
            }
            String sourceName = IMClientConfManager.getRecentSourceName(convs.mRecentContact.mConsultSourceFrom);
            // A nonzero in-memory consult source takes precedence over the stored one.
            if(convs.mRecentContact.mConsultSourceFromOnlyMemory != 0){
                sourceName = IMClientConfManager.getRecentSourceName(convs.mRecentContact.mConsultSourceFromOnlyMemory);
            }
            // Both parts present gives "shop | source". An empty shop name shows the source name
            // alone, which may itself be empty. An empty source name shows the shop name alone.
            if (!TextUtils.isEmpty(shopName) && !TextUtils.isEmpty(sourceName)) {
                String text = shopName + " | " + sourceName;
                holder.topTimeTV.setText(text);
            } else if (TextUtils.isEmpty(shopName)) {
                holder.topTimeTV.setText(sourceName);
            } else if (TextUtils.isEmpty(sourceName)) {
                holder.topTimeTV.setText(shopName);
            } else{
                holder.topTimeTV.setText("");
            }
        }
        // Example: mDealCount 3 shows "买过3次". Zero or negative hides the view.
        if (contact.mDealCount > 0) {
            holder.buyCountTv.setVisibility(View.VISIBLE);
            String text = "买过" + contact.mDealCount + "次";
            holder.buyCountTv.setText(text);
        } else {
            holder.buyCountTv.setVisibility(View.GONE);
        }
        // Runs after the caption, so for the buyer package the time written into topTimeTV by the
        // base bind replaces any caption.
        baseBindViewHolder(context,holder,convs);
    }

    /**
     * 绑定通用的viewHolder
     */
    private void baseBindViewHolder(Context context,  BaseViewHolder holder,  IMConversation convs){
        // Binds the fields shared by every holder type, so a BaseViewHolder from
        // createTempViewHolder is enough.
        holder.contactNameTV.setText(convs.mParticipant.getName());
        // The time goes to topTimeTV only for this package and to bottomTimeTV otherwise; the
        // other view is not touched here.
        if("com.fenvolin.qualator.buyer".equals(context.getPackageName())){
            holder.topTimeTV.setText(ChatTimeFormatter.formatShortTime(context,convs.getLastMsgTime()));
        }else {
            holder.bottomTimeTV.setText(ChatTimeFormatter.formatShortTime(context,convs.getLastMsgTime()));
        }

        boolean isBlock = convs.mParticipant.mChatConfig.mIsBlock;

        // Blocked contacts with unread messages get a count prefix: 150 unread gives "[99+条]". The
        // prefix is joined to the last message content before Html.fromHtml, so that content is
        // parsed as HTML.
        String contentPrefix = (isBlock
                && convs.getUnreadCount() > 0) ? ("[" + processUnreadCount(convs.getUnreadCount()) + "条" + "]")
                : "";
        IMMessage msg = convs.getLastMsg();
        if (convs.mChatType == 1 && msg!=null) {
            int msgDirect = msg.mMsgDirect;
        }

        if(msg !=null){
            // Emoji rendering is turned on only for show type 1. With no last message, the
            // previous setting stays.
            holder.messageTV.setEnableEmoji(msg.getShowType() == 1);
        }

        String msgContentStr = convs.getLastMsgContent();


        holder.messageTV.setText(Html.fromHtml(contentPrefix + msgContentStr));


        // The numeric badge shows only for unblocked contacts with unread messages; blocked ones
        // show unreadStatusTV instead. The text is set even when the badge is hidden.
        if (convs.getUnreadCount() > 0 && !isBlock) {
            holder.unreadCountTV.setVisibility(View.VISIBLE);
        }else{
            holder.unreadCountTV.setVisibility(View.GONE);
        }


        holder.unreadCountTV.setText(processUnreadCount(convs.getUnreadCount()));
        holder.unreadStatusTV.setVisibility( isBlock && convs.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);

        // The status icon is hidden first and shown only when the last message status isn't 1.
        // Status 2 shows the failed icon unless isResendMsg accepts the message, in which case it
        // shows the sending icon. Any other status shows the sending icon.
        holder.sendFailStatusView.setVisibility(View.GONE);
        if (msg != null && msg.mMsgStatus != 1) {
            int resId = R.drawable.lib_im_icon_sending;
            if (msg.mMsgStatus == 2) {
                if (IMClientConfManager.isResendMsg(msg)) {
                    resId = R.drawable.lib_im_icon_sending;
                }else{
                    resId = R.drawable.lib_im_msg_state_failed;
                }
            }
            holder.sendFailStatusView.setImageResource(resId);
            holder.sendFailStatusView.setVisibility(View.VISIBLE);
        }

        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
        // Measuring with UNSPECIFIED specs yields the container's own width before layout. That
        // width is used for both dimensions, requesting a square avatar.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        holder.fryContactPhotoIV.measure(widthMeasureSpec, heightMeasureSpec);
        int width = holder.fryContactPhotoIV.getMeasuredWidth();

        builder.setWidth(width).setHeight(width);
        // With a head URL, the image is cached on disk, with a group placeholder for chat type 1.
        // Without one, a drawable id is turned into a URL through the loader scheme's buildUrl
        // with 6. Participant id 100 gets the system notification icon, and chat type 1 overrides
        // that choice with the group icon.
        if (!TextUtils.isEmpty(convs.mParticipant.mHeadUrl)) {
            builder.setCacheOnDisk(true)
                    .setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
            if (convs.mChatType == 1) {
                builder.setPlaceholderRes(R.drawable.lib_im_group_head_icon);
            }
            builder.setUrl(convs.mParticipant.mHeadUrl);
        } else {
            int defaultIconRes =  R.drawable.lib_im_default_contact_icon;
            if(convs.mParticipant.mId == 100){
                defaultIconRes = R.drawable.lib_im_system_notification_icon;
            }
            if (convs.mChatType == 1) {
                defaultIconRes = R.drawable.lib_im_group_head_icon;
            }
            builder.setCacheOnDisk(true).setUrl(IMLoadImageUtil.getScheme().buildUrl(String.valueOf(defaultIconRes), 6))
                    .setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
        }
        ImageOptions options = builder.build();

        // Both branches call setUrl, so the tag comparison decides whether this row already shows
        // the same avatar.
        if( !options.getUrl().equals(holder.contactPhotoIV.getTag(IMAGE_VIEW_KEY))){
            holder.contactPhotoIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
            IMLoadImageUtil.getImageLoader().displayImage(
                    holder.contactPhotoIV, options, null);
        }
    }

    private Intent getIntentStartChatAction(Context context, long toUserId,
                                            int chattype, Bundle params) {
        Intent intent = new Intent();
        // Uses the same start-chat action that onItemClick resolves.
        intent.setAction(IMUtils.ActionUtil.getStartChatAction(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果栈中已有Activity的实例，就把它弹到栈顶，在它顶部的Activity全部出栈finish
        return intent;
    }

    private static String processUnreadCount(int count) {
        // Example: 100 gives "99+" and 99 gives "99". Values of 99 or less, including negatives,
        // are printed as they are.
        if (count > 99) {
            return "99+";
        }
        return Integer.toString(count);
    }

    private BaseViewHolder createTempViewHolder(Context context,
                                            View convertView) {
        // Fills only the base fields, so the result can go to baseBindViewHolder but not to
        // commonBindViewHolder.
        BaseViewHolder holder = new BaseViewHolder();
        baseFindView(context,holder,convertView);
        return holder;
    }



    private void baseFindView(Context context, BaseViewHolder holder, View convertView){
        // Call this only once per row view: each call adds another avatar ImageView to the
        // container.
        holder.convertView = convertView;
        holder.fryContactPhotoIV = (RelativeLayout) convertView
                .findViewById(R.id.fry_contactPhotoIV);
        // The avatar is created through the image loader and fills its container with FIT_CENTER
        // scaling.
        holder.contactPhotoIV = IMLoadImageUtil.getImageLoader().createImageView(context);
        holder.contactPhotoIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.fryContactPhotoIV.addView(holder.contactPhotoIV, contentLayoutParams);

        holder.contactNameTV = (TextView) convertView
                .findViewById(R.id.contactNameIV);
        holder.messageTV = (EmojiSpannableTextView) convertView
                .findViewById(R.id.contentTV);
        holder.topTimeTV = (TextView) convertView.findViewById(R.id.topTimeTV);
        holder.bottomTimeTV = (TextView) convertView.findViewById(R.id.bottomTimeTV);
        holder.unreadCountTV = (TextView) convertView
                .findViewById(R.id.unreadCountTV);
        holder.unreadStatusTV =  convertView
                .findViewById(R.id.unreadStatusTV);
        holder.sendFailStatusView = (ImageView) convertView.findViewById(R.id.send_fail_status);
    }
}
