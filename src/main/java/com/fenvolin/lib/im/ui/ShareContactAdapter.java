/*
 * Backs a ListView of share targets, one row per conversation. The adapter keeps its own copy of
 * the conversations. Each row is inflated from lib_im_share_item once and caches its child views
 * in a ViewHolder stored as the row's tag. Binding sets the background from the conversation's top
 * status, the name, and a jump icon for temporary conversations. For chat type 0 it shows an
 * avatar loaded through IMLoadImageUtil; for any other chat type it shows the group header view.
 */
package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.costomview.GroupHeaderView;

import java.util.ArrayList;
import java.util.List;

public class ShareContactAdapter extends BaseAdapter {
    /**
     * The tag key on the avatar image view under which the last requested URL is stored. It lets
     * binding skip loads that are already in place.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;
    private Context mContext;
    private List<IMConversation> mData;
    private LayoutInflater mInflater;

    public ShareContactAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<IMConversation>();
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * The input is copied into the adapter's own list, so the caller may change its list
     * afterwards. A null input leaves the list empty.
     */
    public void resetData(List<IMConversation> messageData) {
        // clear old
        mData.clear();
        
        // fill with new data
        if (messageData != null) {
            mData.addAll(messageData);
        }
        
        // redraw
        notifyDataSetChanged();
    }

    public List<IMConversation> getAllData() {
        // Returns the live internal list, so changes to it affect the rows shown without a
        // notification.
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public IMConversation getItem(int position) {
        // There is no bounds check, so an out-of-range position throws from List.get.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMConversation data = mData.get(position);

        ViewHolder viewHolder = null;
        if (convertView == null) {
            // inflate adapter layout
            convertView = mInflater.inflate(R.layout.lib_im_share_item , null);
            
            // create common view holder
            viewHolder = createCommonViewHolder(convertView);
            
            convertView.setTag(viewHolder);
        }
        else {
            // This assumes every convertView came from this adapter, with a ViewHolder set at
            // inflation time.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // fill with data
        bindViewHolder(viewHolder, data, convertView);
        
        return convertView;
    }
    
    /**
     * create common view holder
     */
    private ViewHolder createCommonViewHolder(View itemView) {
        ViewHolder viewHolder = new ViewHolder();
        
        viewHolder.imageRL = (RelativeLayout)itemView.findViewById(R.id.share_contact_img);
        viewHolder.groupHeaderIV = (GroupHeaderView)itemView.findViewById(R.id.share_group_iv);
        viewHolder.nameTV = (TextView)itemView.findViewById(R.id.share_contact_name);
        viewHolder.jumpIV = (ImageView)itemView.findViewById(R.id.share_ontact_jumpimg);
        
        // create and add image
        viewHolder.imageIV = IMLoadImageUtil.getImageLoader().createImageView(mContext);
        viewHolder.imageIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.imageRL.addView(viewHolder.imageIV , lp);
        
        return viewHolder;
    }
    
    /**
     * bind view with view holder
     */
    private void bindViewHolder(ViewHolder viewHolder, IMConversation itemData, View itemView) {
        // set background
        if (itemData.mRecentContact.mTopStatus == 1) {
            itemView.setBackgroundResource(R.drawable.lib_im_recent_top_item_selector);
        } else {
            itemView.setBackgroundResource(R.drawable.lib_im_item_selector);
        }
        
        // set name
        viewHolder.nameTV.setText(itemData.mParticipant.getName());
        
        // set jump image
        if (itemData.isTempConversation()) {
            viewHolder.jumpIV.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.jumpIV.setVisibility(View.GONE);
        }
        
        // set image
        if (itemData.mChatType == 0) {
            viewHolder.imageIV.setVisibility(View.VISIBLE);
            viewHolder.groupHeaderIV.setVisibility(View.GONE);

            ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
            // Measuring with UNSPECIFIED gives the container's width even before layout. That
            // width is used for both sides, so the image requested is square.
            int wSpec = View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED);
            int hSpec = View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED);
            viewHolder.imageRL.measure(wSpec ,hSpec);
            int width = viewHolder.imageRL.getMeasuredWidth();
            builder.setWidth(width).setHeight(width);
            if (!TextUtils.isEmpty(itemData.mParticipant.mHeadUrl)) {
                builder.setCacheOnDisk(true).setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
                if (itemData.mChatType == 1) {
                    builder.setPlaceholderRes(R.drawable.lib_im_group_head_icon);
                }
                builder.setUrl(itemData.mParticipant.mHeadUrl);
            } else {
                int avatarResID = R.drawable.lib_im_default_contact_icon;
                // With no head URL the avatar falls back to a drawable. The participant id 100
                // selects the system notification icon.
                if (itemData.mParticipant.mId == 100L) {
                    avatarResID = R.drawable.lib_im_system_notification_icon;
                }
                if (itemData.mChatType == 1) {
                    avatarResID = R.drawable.lib_im_group_head_icon;
                }
                // The drawable resource id is passed through the scheme's wrap, so local drawables
                // load through the same URL-based call as remote avatars.
                builder.setCacheOnDisk(true)
                        .setUrl(IMLoadImageUtil.getScheme().wrap(String.valueOf(avatarResID), 6))
                        .setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
            }
            // load image
            ImageOptions options = builder.build();
            // On a recycled row the tag holds the previous item's URL. The image is reloaded only
            // when the URL differs, which avoids reloading the same avatar on every bind.
            if (!options.getUrl().equals(viewHolder.imageIV.getTag(IMAGE_VIEW_KEY))) {
                viewHolder.imageIV.setTag(IMAGE_VIEW_KEY , options.getUrl());
                IMLoadImageUtil.getImageLoader().loadImage(viewHolder.imageIV , options , null);
            }
        }
        else {
            viewHolder.imageIV.setVisibility(View.GONE);
            viewHolder.groupHeaderIV.setVisibility(View.VISIBLE);

            // Only an IMChatGroupInfo participant sets the portrait. For other participant types
            // the header view keeps its current image.
            if (itemData.mParticipant instanceof IMChatGroupInfo) {
                IMChatGroupInfo chatGroup = (IMChatGroupInfo) itemData.mParticipant;
                viewHolder.groupHeaderIV.setImage(chatGroup.getGroupPortrait());
            }
        }
    }
    
    /**
     * Holds the row's child views, looked up once when the row is inflated and reused on every
     * later bind.
     */
    private static class ViewHolder {
        RelativeLayout imageRL;
        ImageView imageIV;
        GroupHeaderView groupHeaderIV;
        TextView nameTV;
        ImageView jumpIV;
    }
}
