/*
 * Holds an image message's local file path, remote URL and optional QR code tag in its detail
 * attributes. Display URLs are derived on demand: the thumbnail uses the im_image_width dimension,
 * while the preview and the send body use the screen width. Each rewrites the remote URL's w and h
 * query values to that width and the matching height. For the sender's own messages, a stored
 * local path is preferred over either rewritten URL.
 */
package com.fenvolin.lib.im.extension.base;

import android.text.TextUtils;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.BitmapUtils;
import com.fenvolin.lib.im.util.others.DeviceUtils2;
import com.fenvolin.lib.im.util.others.graph;

import java.util.Map;

public class ImageMsgContent extends AbsMsgContent{

	public ImageMsgContent() {}

	public ImageMsgContent(String url) {
		this(url, null);
	}

	public ImageMsgContent(String url, Map<String, Object> rawData) {
		// An empty URL means the image is restored from raw attribute data instead; a non-empty
		// URL ignores rawData.
		if(!TextUtils.isEmpty(url)) {
			setRemoteImgPath(url);
		} else {
			setAttributes(rawData);
		}
	}

	public void setLocalImgPath(String path) {
		addAttributeToDetail("localPath",path);
	}

	public void setRemoteImgPath(String url) {
		addAttributeToDetail("remotePath",url);
	}

	public void setQRCodeTag(String qrCodeJson) {
		addAttributeToDetail("qrcode",qrCodeJson);
	}

	public String getLocalImgPath() {
		return getStrAttributeFromDetail("localPath");
	}

	public String getRemoteImgPath() {
		return getStrAttributeFromDetail("remotePath");
	}

	public String getQRCodeTag() {
		return getStrAttributeFromDetail("qrcode");
	}

	@Override
	public String getSendMsgBodyData() {
		// The body sent is the remote URL resized to the screen width, not the local path.
		String dataUrl = getRemoteImgPath();
		return createBigUrl(dataUrl);
	}

	@Override
	public String getSummary() {
		return "[图片]";
	}

	@Override
	public int getShowType() {
		return 2;
	}

	@Override
	public int getMediaType() {
		return 2;
	}

	/**
     * 获取消息缩略图
     */
    public String getThumbnailsUrl(boolean send) {
        // Received messages always take the remote branch; sent messages fall back to it only when
        // no local path is stored.
        String localImgPath = send ? getLocalImgPath():"";
        if(TextUtils.isEmpty(localImgPath)) {
            localImgPath = createScaleUrl(getRemoteImgPath());
        }
        return localImgPath;
    }

    /**
     * 获取预览图
     */
    public String getPreviewPicUrl(boolean send) {
        String localImgPath = send ? getLocalImgPath():"";
        if(TextUtils.isEmpty(localImgPath)) {
            localImgPath = createBigUrl(getRemoteImgPath());
        }
        return localImgPath;
    }

    public static String createScaleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            int screenWidth = IMHelper.getInstance().getAppContext().getResources().getDimensionPixelSize(R.dimen.im_image_width);
            double aspectRatio = BitmapUtils.getAspectRatio(url);
            // The aspect ratio is used as height over width. With a width of 300 px and a ratio of
            // 0.5 the height is 150, so "…?w=1200&h=600" becomes "…?w=300&h=150".
            int newScreenHeight = (int)(screenWidth * aspectRatio);
            Map<String, String> queryMap = graph.parseParams(url);
            String originWidth = queryMap.get("w");
            String originHeight = queryMap.get("h");
            // When either query value is missing or the ratio is not positive, the URL is returned
            // unchanged. Any exception is logged and also leaves the URL as it was.
            if (!TextUtils.isEmpty(originWidth) && !TextUtils.isEmpty(originHeight) && aspectRatio > 0) {
                url = url.replaceAll("w="+originWidth, "w="+screenWidth);
                url = url.replaceAll("h="+originHeight, "h="+newScreenHeight);
            }
        } catch (Exception e) {
            ImLog.warn("createScaleUrl fail:" + e.getMessage());
        }
        return url;
    }

    private static String createBigUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            // Same rewrite as createScaleUrl, but with the device screen width as the target
            // width.
            int screenWidth = DeviceUtils2.getScreenWidth(IMHelper.getInstance().getAppContext());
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
            ImLog.warn("createBigUrl fail:" + e.getMessage());
        }
        return url;
    }

}
