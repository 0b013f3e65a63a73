/*
 * Shows short-video chat messages in the message list and builds the data passed on when one is
 * tapped. createView inflates a received or sent row by message direction. createViewHolder adds
 * an image view from the shared image loader to the picture frame, and handleMessage then binds
 * the row. A forbidden flag shows the risk layout and stops there. Otherwise the duration label is
 * set, the cover view is given a fixed size, and the cover is loaded only when its URL differs
 * from the one tagged on the view. buildClickEventData also sends a background click report.
 */
package com.fenvolin.lib.im.extension.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.BitmapUtils;
import com.fenvolin.lib.im.util.others.DensityUtil;
import com.fenvolin.lib.im.util.others.FileUtil2;

import java.util.HashMap;
import java.util.Map;

public class ShortVideoMsgItemViewProxy extends CommonMsgItemViewProxy {
    private static final String POINT = ":";
    /**
     * Key for the URL tag on the cover view; View.setTag(int, Object) needs a resource id as its
     * key, which an R.string id is.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    private static class ViewHolder extends CommonViewHolder {
        public FrameLayout fryPicture;
        public ImageView pictureIV;
        public TextView timeTV;
        public ImageView playIV;
        public LinearLayout riskLayout;
    }

    public ShortVideoMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public View createView(Context context, IMMessage message, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Direction 2 selects the received layout; every other value, including 1, gets the sent
        // layout.
        boolean isComing = message.mMsgDirect == 2;
        View convertView = isComing ? mInflater.inflate(R.layout.lib_im_row_received_shortvedio, null) :
                mInflater.inflate(R.layout.lib_im_row_sent_shortvedio, null);
        return convertView;
    }

    @Override
    public Bundle buildClickEventData(IMMessage msg) {
        ShortVideoMsgContent content = (ShortVideoMsgContent)msg.mMsgContent;
        // Always true for chat type 0; otherwise the recipient is looked up as contact type 1 and
        // cast to group info, and a nonzero identity makes it true.
        boolean isNeedSave = msg.mChatType == 0 || ((IMChatGroupInfo)IMContactManager.getContact(msg.mToContact.mId, 1)).identity != 0;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedSave", isNeedSave);
        bundle.putString("id", content.getVideoId());
        bundle.putString("duration", content.getVideoDuration());
        bundle.putString("cover", content.getVideoCoverurl());
        bundle.putString("videoUrl", content.getVideoBodyUrl());
        bundle.putString("videoLocalUrl", content.getVideoBodyUrl());
        bundle.putString("localCover", content.getVideoBodyCoverurl());
        bundle.putSerializable("key_message", msg);

        // Every report value is turned into a string, including the numeric ids and the chat type.
        Map<String, String> extMap = new HashMap<>();
        extMap.put("owner_id", String.valueOf(IMSessionManager.getInstance().getCurrentUid()));
        extMap.put("from_id", String.valueOf(msg.mFromContact.mId));
        extMap.put("to_id", String.valueOf(msg.mToContact.mId));
        extMap.put("msg_id", String.valueOf(msg.mServerMsgID));
        extMap.put("chat_type", String.valueOf(msg.mChatType));
        IMReportManager.getInstance().sendBackgroundEventReport("im_chat_msg_video_click_key", extMap);
        return bundle;
    }

    @Override
    protected CommonViewHolder createViewHolder(View convtView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.fryPicture = (FrameLayout) convtView.findViewById(R.id.im_id_picture);
        // The cover view is created at runtime and added to the layout's frame, so its layout
        // params are FrameLayout.LayoutParams, which caluteImageSize casts to; CENTER_CROP fills
        // the fixed box and crops the overflow.
        viewHolder.pictureIV = IMLoadImageUtil.getImageLoader().createImageView(convtView.getContext());
        viewHolder.pictureIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.fryPicture.addView(viewHolder.pictureIV);
        viewHolder.timeTV = (TextView)convtView.findViewById(R.id.im_id_audio_time);
        viewHolder.playIV = (ImageView)convtView.findViewById(R.id.im_id_audio_play);
        viewHolder.riskLayout = (LinearLayout) convtView.findViewById(R.id.im_id_video_risk_view);
        return viewHolder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage message, CommonViewHolder viewHolder, int position) {
        handleImageMessage(message, (ViewHolder)viewHolder, position);
    }

    private void handleImageMessage(IMMessage message, ViewHolder holder, int position) {
        ShortVideoMsgContent content = (ShortVideoMsgContent)message.mMsgContent;

        int forbidden = message.getUserDataIntExt("videoForbidden");
        // Returning here leaves the duration label and cover image exactly as the previous bind
        // set them on this view.
        if( forbidden == 1) {
            holder.riskLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            holder.riskLayout.setVisibility(View.GONE);
        }

        // An empty duration hides the label instead of showing 00:00.
        if (TextUtils.isEmpty(content.getVideoDuration())) {
            holder.timeTV.setVisibility(View.GONE);
        } else {
            holder.timeTV.setVisibility(View.VISIBLE);
            holder.timeTV.setText(formatDuration(content.getVideoDuration()));
        }

        String picUrl = content.getVideoCoverurl();
        String uploadUrl = content.getVideoBodyCoverurl();
        // For outgoing messages (direction 1), a non-empty cover path that is a local file
        // replaces the remote cover URL.
        if (message.mMsgDirect == 1 && !TextUtils.isEmpty(uploadUrl) && FileUtil2.isLocalFile(uploadUrl)) { //如果本地路径
            picUrl = uploadUrl;
        }
        // Must run before handleCoverImgMsg, which reads the width and height set here into the
        // load options.
        caluteImageSize(holder.pictureIV.getContext(), holder, picUrl);
        handleCoverImgMsg(message, holder, picUrl);

    }

    /**
     * Gives the cover a fixed size. If dpToPx(144) yields 288, the width is 288*9/12 = 216 and the
     * height is 288. The params cast holds because the view was added to a FrameLayout.
     */
    private void caluteImageSize(Context context, ViewHolder holder, String url) {
        double ratio = BitmapUtils.getImageSize(url).aspectRatio;
        int maxWidth = DensityUtil.dpToPx(context, 144);
        int maxHeight = DensityUtil.dpToPx(context, 144);
        int minHeight = DensityUtil.dpToPx(context, 144);
        int width = maxWidth*9/12;
        int height = maxHeight;

        FrameLayout.LayoutParams mImageParams = (FrameLayout.LayoutParams)holder.pictureIV.getLayoutParams();
        mImageParams.width = width;
        mImageParams.height = height;
        holder.pictureIV.setLayoutParams(mImageParams);
        ImLog.error("image size get fail,because is 0");
    }

    private void handleCoverImgMsg(IMMessage message, ViewHolder holder, String url) {
        int rotation;
        int scale;
        // Outgoing messages get 8dp for rotation and 2dp for scale; incoming messages get the two
        // values swapped.
        if (message.mMsgDirect == 1) {
            rotation = DensityUtil.dpToPx(holder.pictureIV.getContext(), 8);
            scale = DensityUtil.dpToPx(holder.pictureIV.getContext(), 2);
        } else {
            rotation = DensityUtil.dpToPx(holder.pictureIV.getContext(), 2);
            scale = DensityUtil.dpToPx(holder.pictureIV.getContext(), 8);
        }
        int alpha = DensityUtil.dpToPx(holder.pictureIV.getContext(), 8);
        int cornerRadius = DensityUtil.dpToPx(holder.pictureIV.getContext(), 8);
        ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder()
                .setUrl(url)
                .setWidth(holder.pictureIV.getLayoutParams().width)
                .setHeight(holder.pictureIV.getLayoutParams().height)
                .setRotation(rotation)
                .setScale(scale)
                .setAlpha(alpha)
                .setCornerRadius(cornerRadius)
                .build();
        // A null URL never loads. A URL equal to the tagged one skips the reload, so rebinding a
        // row with the same cover does not fetch it again. The tag is set before the load starts.
        if (imageOptions.getUrl() != null && !imageOptions.getUrl().equals(holder.pictureIV.getTag(IMAGE_VIEW_KEY))) {
            holder.pictureIV.setTag(IMAGE_VIEW_KEY, imageOptions.getUrl());
            loadImage(holder, imageOptions);
        }
    }

    private void loadImage(ShortVideoMsgItemViewProxy.ViewHolder holder, ImageOptions imageOptions) {

        // The third argument to display is passed as null.
        IMLoadImageUtil.getImageLoader().display(holder.pictureIV, imageOptions, null);
    }

    /**
     * 时长单位是秒，转换成mm:ss的格式
     */
    private String formatDuration(String duration) {
        String durationStr = "00:00";
        if (TextUtils.isEmpty(duration)) {
            return durationStr;
        }
        // A non-numeric duration makes Integer.valueOf throw NumberFormatException; zero or
        // negative values fall back to 00:00.
        int durationInt = Integer.valueOf(duration);
        if (durationInt <= 0) {
            return durationStr;
        }
        // For example, 125 gives 2 minutes and 5 seconds, so "02:05". %02d only sets a minimum
        // width, so 6000 gives "100:00".
        int minute = durationInt / 60;
        int sec = durationInt % 60;
        durationStr = String.format("%02d", minute) + POINT + String.format("%02d", sec);
        return durationStr;
    }
}
