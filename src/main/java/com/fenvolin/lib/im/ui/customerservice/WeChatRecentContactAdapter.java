/*
 * Shows a list of recent chat contacts in a RecyclerView, with one row layout per contact. The
 * adapter passes a creator to its base class, and that creator returns the same row holder class
 * for every position, so all rows share one view type. Each holder finds its child views and
 * builds the avatar image view once. On every bind it fills the name, time, last message summary,
 * unread badge and avatar from one contact bean. The avatar view keeps the last requested URL in a
 * tag, so a rebind with the same URL loads nothing.
 */
package com.fenvolin.lib.im.ui.customerservice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.request.http.bean.wechat.WeChatRecentContactList;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.lib.im.util.IMUtils;

import java.util.List;

import melrelor.message.MessageFactory;

public class WeChatRecentContactAdapter extends AbsAdapter<WeChatRecentContactList.WeChatContactBean> {
    public WeChatRecentContactAdapter(Context context, ViewHolderCreator<WeChatRecentContactList.WeChatContactBean> viewHolderCreator, List<WeChatRecentContactList.WeChatContactBean> mDatas) {
        super(context, viewHolderCreator, mDatas);
    }
    public static class CustomerViewHolder extends ItemViewHolder<WeChatRecentContactList.WeChatContactBean> {

        /**
         * A string resource id used as the key for the avatar view's tag, since Android requires
         * keyed tags to use resource ids; the tag holds the last avatar URL requested for this
         * row.
         */
        private static final int IMAGE_VIEW_KEY = R.string.image_view_key;
        public RelativeLayout fryContactPhotoIV;
        public ImageView contactPhotoIV;
        public TextView contactNameTV;
        public TextView messageTV;
        public TextView timeTV;
        public TextView unreadCountTV;
        public View unreadStatusTV;
        public ImageView sendFailStatusView;
        public View convertView;
        private Context mContext;

        public CustomerViewHolder(final Context context, RecyclerView parent) {
            super(context, parent, R.layout.lib_im_contact_item);
            this.mContext = context;
        }


        @Override
        protected void onBindViewHolder(int position, WeChatRecentContactList.WeChatContactBean deta) {

            // Pinned contacts get their own background selector. Both branches set a background
            // because holders are reused, and a row that was pinned before would otherwise keep
            // the old one.
            if (deta.isTop) {
                convertView.setBackgroundResource(R.drawable.lib_im_recent_top_item_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.lib_im_item_selector);
            }

            contactNameTV.setText(deta.name);
            timeTV.setText(ChatTimeFormatter.formatShortTime(mContext, Long.valueOf(deta.lastMessage.time)));
            String msgSummary = deta.lastMessage.msgSummary;
            // When the server sent no summary, one is built from the raw message: its type, its
            // media type converted to an integer, its data and the attributes parsed from its
            // detail field.
            if (TextUtils.isEmpty(msgSummary)) {
                msgSummary = MessageFactory.createMessage(deta.lastMessage.msgType, IMUtils.convertInteger(Integer.valueOf(deta.lastMessage.msgMediaType)), deta.lastMessage.msgData, IMUtils.parseAttributes(deta.lastMessage.detail)).getSummary();
            }
            messageTV.setText(msgSummary);
            // The badge is hidden again for zero or negative counts, so a reused row never shows a
            // stale count.
            if (deta.unread > 0) {
                unreadCountTV.setVisibility(View.VISIBLE);
                unreadCountTV.setText(deta.unread + "");
            } else
                unreadCountTV.setVisibility(View.GONE);
            ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
            // Measuring the avatar container with UNSPECIFIED specs of size 0 gives its natural
            // width even before layout. That width is then used for both sides, so the image is
            // requested as a square.
            int iSize = 0;
            int w = View.MeasureSpec.makeMeasureSpec(iSize, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(iSize, View.MeasureSpec.UNSPECIFIED);
            fryContactPhotoIV.measure(w, h);
            iSize = fryContactPhotoIV.getMeasuredWidth();
            builder.setWidth(iSize).setHeight(iSize);
            boolean isSystemMessage = false;
            String uid = deta.uid;

            // With a head image URL the avatar loads from it. Otherwise a local drawable is loaded
            // through the loader's resource scheme, and in that branch uid must parse as a long,
            // since Long.valueOf throws NumberFormatException otherwise. Uid 100 picks the system
            // notification icon and any other uid the default contact icon.
            if (!TextUtils.isEmpty(deta.headImg)) {
                builder.setCacheOnDisk(true).setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
                builder.setUrl(deta.headImg);
            } else {
                if (Long.valueOf(uid) == 100) {
                    isSystemMessage = true;
                }
                int defaultImageId = isSystemMessage ? R.drawable.lib_im_system_notification_icon : R.drawable.lib_im_default_contact_icon;
                // 6 selects the resource scheme for the drawable id
                builder.setCacheOnDisk(true).setUrl(IMLoadImageUtil.getScheme().wrap(String.valueOf(defaultImageId), 6)).setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
            }
            ImageOptions options = builder.build();
            String lastUrl = options.getUrl();
            // Reloading is skipped when the tag already holds this URL. The tag is set before the
            // load starts, so the next bind compares against it.
            if (!lastUrl.equals(contactPhotoIV.getTag(IMAGE_VIEW_KEY))) {
                contactPhotoIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
                IMLoadImageUtil.getImageLoader().displayImage(contactPhotoIV, options, null);
            }

        }

        @Override
        protected void onViewCreated(View process) {
            fryContactPhotoIV = (RelativeLayout) process.findViewById(R.id.fry_contactPhotoIV);
            // The avatar view comes from the image loader rather than the layout, and it is added
            // to the container so that it fills it in both directions.
            contactPhotoIV = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            contactPhotoIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            fryContactPhotoIV.addView(contactPhotoIV, params);
            contactNameTV = (TextView) process.findViewById(R.id.contactNameIV);
            messageTV = (TextView) process.findViewById(R.id.contentTV);
            timeTV = (TextView) process.findViewById(R.id.topTimeTV);
            unreadCountTV = (TextView) process.findViewById(R.id.unreadCountTV);
            unreadStatusTV = process.findViewById(R.id.unreadStatusTV);
            sendFailStatusView = (ImageView) process.findViewById(R.id.send_fail_status);
            convertView = process;
            // The unread badge, the unread dot and the send-failure icon start hidden; bind only
            // ever shows the badge again.
            unreadCountTV.setVisibility(View.GONE);
            unreadStatusTV.setVisibility(View.GONE);
            sendFailStatusView.setVisibility(View.GONE);
        }

    }

    /**
     * Every item maps to the same holder class and to view type 1, whatever its position or data.
     */
    public static class CustomerViewHolderCreator implements ViewHolderCreator<WeChatRecentContactList.WeChatContactBean> {

        private final static int ITEM_VIEW_TYPE_DATA = 1;

        @Override
        public Class<? extends ItemViewHolder<WeChatRecentContactList.WeChatContactBean>> getItemViewHolder(int viewType) {
            return CustomerViewHolder.class;
        }

        @Override
        public int getItemViewType(int position, WeChatRecentContactList.WeChatContactBean data) {
            return ITEM_VIEW_TYPE_DATA;
        }
    }
}
