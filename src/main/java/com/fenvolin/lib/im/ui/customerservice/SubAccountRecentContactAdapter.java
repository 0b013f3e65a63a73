/*
 * Binds recent-contact rows for a sub-account screen into RecyclerView items through the
 * AbsAdapter and ViewHolderCreator pair. CustomerViewHolderCreator maps every item to one view
 * type and CustomerViewHolder; the holder creates an avatar ImageView from the image loader once
 * in onViewCreated and fills name, time, last-message summary, sub-account label and avatar on
 * each bind. The avatar view's tag remembers the last requested URL, so rebinding a recycled row
 * that shows the same image does not start another load.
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
import com.fenvolin.lib.im.request.http.bean.subaccount.SubAccountRecentContactList;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.lib.im.util.IMUtils;

import melrelor.message.MessageFactory;

import java.util.List;

/**
 * Adds no behavior of its own; all row logic lives in the nested creator and holder.
 */
public class SubAccountRecentContactAdapter extends AbsAdapter<SubAccountRecentContactList.SubAccountContactBean> {

    public static class CustomerViewHolderCreator implements ViewHolderCreator<SubAccountRecentContactList.SubAccountContactBean> {
        private static final int ITEM_VIEW_TYPE_DATA = 1;

        @Override
        public Class<? extends ItemViewHolder<SubAccountRecentContactList.SubAccountContactBean>> getItemViewHolder(int viewType) {
            return CustomerViewHolder.class;
        }

        @Override
        public int getItemViewType(int position, SubAccountRecentContactList.SubAccountContactBean item) {
            return ITEM_VIEW_TYPE_DATA;
        }
    }

    public static class CustomerViewHolder extends ItemViewHolder<SubAccountRecentContactList.SubAccountContactBean> {
        /**
         * Tag key under which the avatar view stores the URL it last requested.
         */
        private static final int IMAGE_VIEW_KEY = R.string.image_view_key;
        public TextView contactNameTV;
        public TextView messageTV;
        public TextView timeTV;
        public TextView unreadCountTV;
        public TextView subAccountName;
        public View subAccountNameLayout;
        public View unreadStatusTV;
        public ImageView contactPhotoIV;
        public RelativeLayout fryContactPhotoIV;
        public ImageView sendFailStatusView;
        private Context mContext;

        public CustomerViewHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.lib_im_contact_item);
            this.mContext = context;
        }

        @Override
        protected void onViewCreated(View rootView) {
            fryContactPhotoIV = rootView.findViewById(R.id.fry_contactPhotoIV);
            // The avatar view comes from the image loader rather than the layout and is added to
            // fry_contactPhotoIV filling its bounds.
            contactPhotoIV = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            contactPhotoIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            fryContactPhotoIV.addView(contactPhotoIV, layoutParams);

            contactNameTV = rootView.findViewById(R.id.contactNameIV);
            messageTV = rootView.findViewById(R.id.contentTV);
            timeTV = rootView.findViewById(R.id.topTimeTV);
            unreadCountTV = rootView.findViewById(R.id.unreadCountTV);
            unreadStatusTV = rootView.findViewById(R.id.unreadStatusTV);
            sendFailStatusView = rootView.findViewById(R.id.send_fail_status);
            // The unread count, unread marker and send-failure icon start hidden, and
            // onBindViewHolder never changes them.
            unreadCountTV.setVisibility(View.GONE);
            unreadStatusTV.setVisibility(View.GONE);
            sendFailStatusView.setVisibility(View.GONE);

            subAccountName = rootView.findViewById(R.id.rly_im_recent_subname);
            subAccountNameLayout = rootView.findViewById(R.id.rly_im_recent_subname_container);
        }

        @Override
        protected void onBindViewHolder(int position, SubAccountRecentContactList.SubAccountContactBean item) {
            contactNameTV.setText(item.name);
            // The last message time is converted to a Long and formatted as a short chat time.
            timeTV.setText(ChatTimeFormatter.formatShortTime(mContext, Long.valueOf(item.lastMessage.time)));
            String content = item.lastMessage.msgSummary;
            // When the row carries no summary, a message object is built from type, media type,
            // data and parsed detail attributes only to read its summary text.
            if (TextUtils.isEmpty(content)) {
                content= MessageFactory.createMessage(item.lastMessage.msgType,
                        IMUtils.convertInteger(Integer.valueOf(item.lastMessage.msgMediaType)),item.lastMessage.msgData,
                        IMUtils.parseAttributes(item.lastMessage.detail))
                        .getSummary();
            }

            messageTV.setText(content);

            // The sub-account label and its container are hidden together when the name is empty.
            if(TextUtils.isEmpty(item.subAccountName)) {
                subAccountName.setVisibility(View.GONE);
                subAccountNameLayout.setVisibility(View.GONE);
            } else {
                subAccountName.setText(item.subAccountName);
                subAccountName.setVisibility(View.VISIBLE);
                subAccountNameLayout.setVisibility(View.VISIBLE);
            }

            ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
            // Measuring the avatar frame with UNSPECIFIED specs yields its wanted width even
            // before layout; that width is used for both sides, so a frame measuring 120 px
            // requests a 120x120 image.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            fryContactPhotoIV.measure(widthSpec,heightSpec);
            int width = fryContactPhotoIV.getMeasuredWidth();

            builder.setWidth(width).setHeight(width);

            // A non-empty head image URL is loaded and cached on disk. Without one, a URI built
            // from a drawable resource id is used: the system-notification icon for uid 100, the
            // default contact icon otherwise.
            if(!TextUtils.isEmpty(item.headImg)) {
                builder.setCacheOnDisk(true)
                        .setPlaceholderRes(R.drawable.lib_im_default_contact_icon);

                builder.setUrl(item.headImg);
            } else {
                int placeHolderResId = R.drawable.lib_im_default_contact_icon;
                // uid 100 is the system notification account
                if(Long.valueOf(item.uid) == 100L) {
                    placeHolderResId = R.drawable.lib_im_system_notification_icon;
                }
                builder.setCacheOnDisk(true)
                        .setUrl(IMLoadImageUtil.getScheme().buildUri(String.valueOf(placeHolderResId), 6))
                        .setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
            }
            ImageOptions options = builder.build();
            String url = options.getUrl();
            // The load is skipped when the tag already holds this URL, so rebinding a recycled row
            // for the same contact keeps its image; a new URL updates the tag before loading.
            if(!url.equals(contactPhotoIV.getTag(IMAGE_VIEW_KEY))) {
                contactPhotoIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
                IMLoadImageUtil.getImageLoader().loadImage(contactPhotoIV, options, null);
            }
        }
    }

    public SubAccountRecentContactAdapter(Context context, ViewHolderCreator<SubAccountRecentContactList.SubAccountContactBean> creator, List<SubAccountRecentContactList.SubAccountContactBean> data) {
        super(context, creator, data);
    }
}
