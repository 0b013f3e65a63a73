/*
 * Binds SubContactBean entries to contact rows in a RecyclerView through the AbsAdapter framework.
 * CustomerViewHolderCreator reports one view type and maps it to CustomerViewHolder. That holder
 * inflates lib_im_contact_item, looks up its views in onViewCreated and fills them in
 * onBindViewHolder. The avatar view comes from the image loader and is placed inside a
 * RelativeLayout container. A tag on the avatar stores the URL last requested, so rebinding a row
 * with the same URL does not load the image again.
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
import com.fenvolin.lib.im.request.http.bean.SubAccountListBean;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.util.ChatTimeFormatter;

import java.util.List;

public class CustomerRecentContactAdapter extends AbsAdapter<SubAccountListBean.SubContactBean> {

    public CustomerRecentContactAdapter(Context context, ViewHolderCreator<SubAccountListBean.SubContactBean> creator, List<SubAccountListBean.SubContactBean> dataList) {
        super(context, creator, dataList);
    }

    public static class CustomerViewHolderCreator implements ViewHolderCreator<SubAccountListBean.SubContactBean> {
        /**
         * Only one type exists, so every row gets a CustomerViewHolder.
         */
        private static final int ITEM_VIEW_TYPE_DATA = 1;

        @Override
        public int getItemViewType(int dataPosition, SubAccountListBean.SubContactBean data) {
            return ITEM_VIEW_TYPE_DATA;
        }

        @Override
        public Class<? extends ItemViewHolder<SubAccountListBean.SubContactBean>> getItemViewHolder(int viewType) {
            return CustomerViewHolder.class;
        }
    }

    /**
     * 联系人item
     */
    public static class CustomerViewHolder extends ItemViewHolder<SubAccountListBean.SubContactBean> {
        public ImageView contactPhotoIV;			//联系人头像
        public RelativeLayout fryContactPhotoIV;
        public TextView contactNameTV;				//联系人姓名
        public TextView messageTV;					//消息内容
        public TextView timeTV;						//日期时间
        public View unreadStatusTV;
        public TextView unreadCountTV;
        public TextView buyCountTv;
        public ImageView sendFailStatusView;         //发送失败的状态view

        /**
         * A string resource id used only as the key for setTag/getTag, since keyed view tags must
         * use resource ids.
         */
        private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

        /**
         * Kept for time formatting and for creating the avatar view in onViewCreated.
         */
        private Context mContext;

        public CustomerViewHolder(Context itemContext, RecyclerView parent) {
            super(itemContext, parent, R.layout.lib_im_contact_item);
            mContext = itemContext;
        }

        @Override
        protected void onBindViewHolder(int position, SubAccountListBean.SubContactBean data) {
            this.contactNameTV.setText(data.name);
            this.timeTV.setText(ChatTimeFormatter.formatShortTime(mContext, Long.valueOf(data.lastMessageTime)));
            this.messageTV.setText(data.lastMessageContent);
            // The unread count and unread status are hidden on every bind in this list.
            unreadCountTV.setVisibility(View.GONE);
            unreadStatusTV.setVisibility(View.GONE);


            // For example, dealCount 3 shows "买过3次". A count of 0 or below hides the label.
            if(data.dealCount > 0){
                buyCountTv.setVisibility(View.VISIBLE);
                buyCountTv.setText("买过"+data.dealCount+"次");
            }else{
                buyCountTv.setVisibility(View.GONE);
            }

            //设置图片
            ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);

            // Measuring the container with UNSPECIFIED specs gives its desired width. That width
            // is used for both sides, so a 48px-wide container requests a 48×48 image.
            fryContactPhotoIV.measure(widthMeasureSpec, heightMeasureSpec);
            int mWidth = fryContactPhotoIV.getMeasuredWidth();
            builder.setWidth(mWidth).setHeight(mWidth);

            if(!TextUtils.isEmpty(data.headImg)){
                // With a head image URL, the image is cached on disk and the default contact icon
                // shows while it loads.
                builder.setCacheOnDisk(true).setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
                builder.setUrl(data.headImg);
            } else {
                // Without a URL, uid 100 gets the system notification icon and every other uid
                // gets the default icon. The drawable id is wrapped in the loader's scheme so it
                // goes through the same display path.
                int imageRes = Long.valueOf(data.uid) == 100L ? R.drawable.lib_im_system_notification_icon : R.drawable.lib_im_default_contact_icon;

                builder.setCacheOnDisk(true)
                        .setUrl(IMLoadImageUtil.getScheme().wrap(String.valueOf(imageRes), 6))
                        .setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
            }

            ImageOptions options = builder.build();

            // The URL is compared with the one stored on the view. If it differs, the tag is
            // updated before display, so later binds of the same URL skip the load.
            if (!options.getUrl().equals(contactPhotoIV.getTag(IMAGE_VIEW_KEY))) {
                contactPhotoIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
                IMLoadImageUtil.getImageLoader().displayImage(contactPhotoIV, options, null);
            }
        }

        @Override
        protected void onViewCreated(View rootView) {
            this.fryContactPhotoIV = rootView.findViewById(R.id.fry_contactPhotoIV);
            // The avatar view is created by the image loader rather than found in the layout. It
            // is then added to fill the container.
            this.contactPhotoIV = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            contactPhotoIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT);
            fryContactPhotoIV.addView(this.contactPhotoIV, rootParams);
            this.contactNameTV = rootView.findViewById(R.id.contactNameIV);
            this.messageTV = rootView.findViewById(R.id.contentTV);
            this.timeTV = rootView.findViewById(R.id.topTimeTV);
            this.unreadCountTV = rootView.findViewById(R.id.unreadCountTV);
            this.unreadStatusTV = rootView.findViewById(R.id.unreadStatusTV);
            this.sendFailStatusView = rootView.findViewById(R.id.send_fail_status);
            this.buyCountTv = rootView.findViewById(R.id.rly_im_recent_buy_count);

        }

    }

}
