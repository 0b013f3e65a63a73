/*
 * Binds image messages in the chat list and builds the data for opening the image viewer. For each
 * row it shows or hides the essence marker and sizes the picture and its progress overlay from the
 * thumbnail's proportions. It then starts loading the thumbnail, so the load options read the
 * sizes just set. Each view keeps the URL it last requested as a tag, and a rebind with the same
 * URL skips the load. A tap collects thumbnail and preview URLs for all current image messages,
 * marks the tapped one's position and sends a click report.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageLoadListener;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.ui.image.ScanImageItem;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.BitmapUtils;
import com.fenvolin.lib.im.util.others.DensityUtil;
import com.fenvolin.lib.im.util.others.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageMsgItemViewProxy extends CommonMsgItemViewProxy {


    /**
     * Tag key under which each picture view remembers the URL last sent to the image loader.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    public ImageMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public View createView(Context context, IMMessage msg, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only a direction of 2 gets the received layout; every other value, including 1, gets the
        // sent layout.
        return msg.mMsgDirect == 2 ?
                inflater.inflate(R.layout.lib_im_row_received_picture, null) :
                inflater.inflate(R.layout.lib_im_row_sent_picture,null);
    }

    @Override
    protected CommonViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.fryPicture = (FrameLayout) view.findViewById(R.id.im_id_picture);
        // The image loader creates the picture view, and the code adds it to the frame. So each
        // holder owns one such view, and its layout params are FrameLayout params.
        holder.pictureIV = IMLoadImageUtil.getImageLoader().createImageView(view.getContext());
        holder.pictureIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.fryPicture.addView(holder.pictureIV);
        holder.sendProgressTV = (TextView)view.findViewById(R.id.im_id_progress);
        holder.essenceView = view.findViewById(R.id.im_id_chat_item_essence_ll);
        return holder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage msg, CommonViewHolder holder, int position) {
        handleImageMessage(msg, (ViewHolder)holder, position);
    }

    @Override
    public Bundle buildClickEventData(IMMessage message) {
        Bundle bundle = new Bundle();
        // Without a conversation, an empty bundle is returned and no click report is sent.
        if (mAdapter.getConversation() == null) {
            //会话不存在
            return bundle;
        }
        bundle.putBoolean("is_exec_convert", true);
        int pos = 0;
        ArrayList<ScanImageItem> items = new ArrayList<>();
        int index = 0;
        // Every entry of getCurrentImageMessage is cast to ImageMsgContent, so that list must hold
        // only image messages. Sent ones (direction 1) prefer their local paths.
        for (IMMessage msg : mAdapter.getCurrentImageMessage()) {
            index++;
            ImageMsgContent content = (ImageMsgContent) msg.mMsgContent;
            if (msg.mMsgDirect == 1) {
                items.add(new ScanImageItem(content.getThumbnailsUrl(true), content.getPreviewPicUrl(true), true));
            } else {
                items.add(new ScanImageItem(content.getThumbnailsUrl(false), content.getPreviewPicUrl(false), true));
            }
            // pos stays 0 when no listed message has the tapped message's id.
            if (message.mMsgID == msg.mMsgID) {
                pos = index;
            }
        }
        bundle.putInt("image_current_pos",pos >= 0 ? pos :0);
        bundle.putParcelableArrayList("image_urls", items);

        // The report carries the current user, sender, receiver, server message id and chat type
        // as strings.
        Map<String, String> param = new HashMap<>();
        param.put("owner_id", String.valueOf(IMSessionManager.getInstance().getCurrentUid()));
        param.put("from_id", String.valueOf(message.mFromContact.mId));
        param.put("to_id", String.valueOf(message.mToContact.mId));
        param.put("msg_id", String.valueOf(message.mServerMsgID));
        param.put("chat_type", String.valueOf(message.mChatType));
        IMReportManager.getInstance().sendBackgroundEventReport("im_chat_msg_image_click_key", param);
        return bundle;
    }

    private void handleImageMessage(IMMessage msg, ViewHolder holder, int position) {
        ImageMsgContent content = (ImageMsgContent) msg.mMsgContent;
        if (msg.getUserDataIntExt("messageEssence") == 1) {
            holder.essenceView.setVisibility(View.VISIBLE);
        } else {
            holder.essenceView.setVisibility(View.GONE);
        }
        // Sizing has to run before loading, because both load paths read the width and height from
        // the layout params set here.
        caluteImageSize(holder.pictureIV.getContext(),holder,content);
        if (msg.mMsgDirect == 1) { //send
            handleSendImgMsg(msg, holder, position);
        } else { //receive
            String thumbnailsUrl = content.getThumbnailsUrl(false);
            handleReceiveImgMsg(holder, thumbnailsUrl);
        }

    }

	/**
	 * Picks the picture size from the thumbnail's ratio, used as height over width. The bounds are
	 * 140 dp for the long side, 64 dp for the short side of very flat or very tall images and 108
	 * dp for moderate shapes. The progress overlay gets the same size so that it covers the
	 * picture.
	 */
	private void caluteImageSize(Context context,ViewHolder holder,ImageMsgContent content) {
		BitmapUtils.ImageSize2 image = BitmapUtils.getImageSize(content.getThumbnailsUrl(false));
		double ration = image.aspectRatio;
		int imageMaxWidth = 0;
		int imageMinHeight = 0;
		int imageMaxHeight = 0;
		imageMaxWidth = DensityUtil.dpToPx(context,140.0f);
		imageMinHeight = DensityUtil.dpToPx(context,64.0f);
		imageMaxHeight = DensityUtil.dpToPx(context,108.0f);
		int targetWidth = 0 ;
		int targetHeight = 0;
		if(ration > 0) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.pictureIV.getLayoutParams();
			// For a 1000 x 600 image the ratio is 0.6, so the width is 140 dp and the height 84
			// dp. At 0.45 or below the height is fixed at 64 dp. At 0.75 or above the height is
			// 108 dp and the width is scaled by width over height, e.g. 800 x 700 gives about 123
			// dp.
			if(image.width > image.height) {
				// 横屏
				if(ration <= 0.45) {
					//太扁
					targetWidth = imageMaxWidth;
					targetHeight = imageMinHeight;
				} else if(ration < 0.75 && ration > 0.45) {
					//扁
					targetWidth = imageMaxWidth;
					targetHeight = (int) (targetWidth * ration);
				} else {
					//长方形
					targetHeight = imageMaxHeight;
					targetWidth = (int) (targetHeight * ((image.width * 1.0f)/image.height));
				}
			} else if (image.width < image.height) {
				// 竖屏
				if(ration >= 2.24) {
					//支长形
					targetWidth = imageMinHeight;
					targetHeight = imageMaxWidth;
				} else if(ration < 2.24 && ration > 1.34) {
					//长形
					targetHeight = imageMaxWidth;
					// For a 600 x 1000 image the ratio is about 1.67, so the height is 140 dp and
					// the width 84 dp. At 2.24 or more the size is fixed at 64 by 140 dp. At 1.34
					// or below the width is 108 dp and the height is scaled by the ratio.
					targetWidth = (int) (targetHeight * ((image.width * 1.0f)/image.height));
				} else {
					//长方形
					targetWidth = imageMaxHeight;
					targetHeight = (int) (targetWidth * ration);
				}
			} else {
				//正方形
				targetHeight = imageMaxHeight;
				// Square images get 108 dp on both sides.
				targetWidth = imageMaxHeight;
			}
			
			if(IMUtils.isMsgLog()) {
				ImLog.debug("image size convert:width:"+targetWidth+"-height:"+targetHeight);
			}
			
			// The existing params objects are changed in place and then set again so the new size
			// takes effect.
			params.width = targetWidth;
			params.height = targetHeight;
			holder.pictureIV.setLayoutParams(params);
			RelativeLayout.LayoutParams percentParams = (RelativeLayout.LayoutParams)holder.sendProgressTV.getLayoutParams();
			percentParams.width = targetWidth;
			percentParams.height = targetHeight;
			holder.sendProgressTV.setLayoutParams(percentParams);
		} else {
			// With no usable ratio, both the picture and the overlay fall back to a 140 dp square.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.pictureIV.getLayoutParams();
			params.width = imageMaxWidth;
			params.height = imageMaxWidth;
			holder.pictureIV.setLayoutParams(params);
			RelativeLayout.LayoutParams percentParams = (RelativeLayout.LayoutParams)holder.sendProgressTV.getLayoutParams();
			percentParams.width = imageMaxWidth;
			percentParams.height = imageMaxWidth;
			holder.sendProgressTV.setLayoutParams(percentParams);
			ImLog.error("image size get fail,because is 0");
		}
	}

    /**
     * Same computation as ImageMsgContent.createScaleUrl: w becomes the im_image_width dimension
     * and h becomes that width times the aspect ratio. The URL is left unchanged when either value
     * is missing, the ratio is not positive or an exception is logged.
     */
    public static String createScaleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            int screenWidth = IMHelper.getInstance().getAppContext().getResources().getDimensionPixelSize(R.dimen.im_image_width);
            double aspectRatio = BitmapUtils.getAspectRatio(url);
            int newScreenHeight = (int)(screenWidth * aspectRatio);
            Map<String, String> queryMap = graph.parseParams(url);
            String originWidth = queryMap.get("w");
            String originHeight = queryMap.get("h");
            if (!TextUtils.isEmpty(originWidth) && !TextUtils.isEmpty(originHeight) && aspectRatio > 0) {
                url = url.replaceAll("w="+originWidth, "w="+screenWidth);
                url = url.replaceAll("h="+originHeight, "h="+newScreenHeight);
            }
        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
        }
        return url;
    }

    private void handleSendImgMsg(IMMessage msg, ViewHolder holder, int position) {
        int rotation = DensityUtil.dpToPx(holder.pictureIV.getContext(), 8.0f);
        int scale = DensityUtil.dpToPx(holder.pictureIV.getContext(), 2.0f);
        int alpha = DensityUtil.dpToPx(holder.pictureIV.getContext(),8.0f);
        int radius = DensityUtil.dpToPx(holder.pictureIV.getContext(),8.0f);

        // For sent images the overlay shows the message's upload progress and is hidden at exactly
        // 0 and 100.
        holder.sendProgressTV.setText(msg.mProgress+"%");
		holder.sendProgressTV.setVisibility((msg.mProgress != 100 && msg.mProgress != 0) ? View.VISIBLE:View.GONE);
        // A stored local path is preferred over the resized remote URL, and a URL containing
        // ".gif" anywhere turns on animation.
        String url = ((ImageMsgContent)msg.mMsgContent).getThumbnailsUrl(true);
        boolean isGif = url.contains(".gif");

        ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                .setUrl(url)
                .setWidth(holder.pictureIV.getLayoutParams().width)
                .setHeight(holder.pictureIV.getLayoutParams().height)
                .setRotation(rotation)
                .setScale(scale)
                .setAlpha(alpha)
                .setCornerRadius(radius)
                .setAnimated(isGif)
                .build();

        // The load is skipped when the view's tag already holds this URL. No listener is passed,
        // so the overlay here follows only the message progress.
        if(options.getUrl() != null && !options.getUrl().equals(holder.pictureIV.getTag(IMAGE_VIEW_KEY))) {
            holder.pictureIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
            IMLoadImageUtil.getImageLoader().displayImage(holder.pictureIV, options,null);
        }
    }

    private void handleReceiveImgMsg(ViewHolder holder, final String url) {
        int rotation = DensityUtil.dpToPx(holder.pictureIV.getContext(), 2.0f);
        int scale = DensityUtil.dpToPx(holder.pictureIV.getContext(), 8.0f);
        int alpha = DensityUtil.dpToPx(holder.pictureIV.getContext(),8.0f);
        int radius = DensityUtil.dpToPx(holder.pictureIV.getContext(),8.0f);

        boolean isGif = url.contains(".gif");

        ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                .setUrl(url)
                .setWidth(holder.pictureIV.getLayoutParams().width)
                .setHeight(holder.pictureIV.getLayoutParams().height)
                .setRotation(rotation)
                .setScale(scale)
                .setAlpha(alpha)
                .setCornerRadius(radius)
                .setAnimated(isGif)
                .build();

        if(options.getUrl() != null && !options.getUrl().equals(holder.pictureIV.getTag(IMAGE_VIEW_KEY))) {
            holder.pictureIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
            // Unlike the sent path, the overlay here follows the download progress reported by the
            // loader and is hidden when loading completes or fails.
            loadImage(holder, options, new ImageLoadListener() {
                private int retryCount = 1;
                @Override
                public void onLoadingProgress(int progress) {
                    holder.sendProgressTV.setText(progress+"%");
                    holder.sendProgressTV.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed() {
                    ImLog.debug("load thumb image fail,and retry ,has left retry times is :"+retryCount);
					holder.sendProgressTV.setVisibility(View.GONE);
                    // The tag is cleared only if the view still belongs to this URL. A failed load
                    // is then retried on the next bind, and a row rebound to another image in the
                    // meantime keeps its tag.
                    if (url.equals(holder.pictureIV.getTag(IMAGE_VIEW_KEY))) {
                        holder.pictureIV.setTag(IMAGE_VIEW_KEY, null);
                    }
                }

                @Override
                public void onLoadingComplete() {
					holder.sendProgressTV.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadImage(ViewHolder holder, ImageOptions options,final ImageLoadListener listener) {
        IMLoadImageUtil.getImageLoader().displayImage(holder.pictureIV, options, listener);
    }

    private static class ViewHolder extends CommonViewHolder {
        public FrameLayout fryPicture;
        public ImageView pictureIV;
        public TextView sendProgressTV;
        public View essenceView;
    }

}
