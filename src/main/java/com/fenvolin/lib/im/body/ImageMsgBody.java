/*
 * Models an image message whose local file path and remote URL are kept as localPath and
 * remotePath attributes of the detail map. Display helpers prefer the local file. Otherwise they
 * rewrite the remote URL's w and h query values to a width from resources or to the screen width,
 * with the height scaled by the ratio from UrlRatioUtils. The body that is sent is the
 * screen-width URL.
 */
package com.fenvolin.lib.im.body;

import android.text.TextUtils;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.util.others.DisplayUtils;
import com.fenvolin.lib.im.util.others.UrlParams;
import com.fenvolin.lib.im.util.others.UrlRatioUtils;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.io.File;
import java.util.Map;

public class ImageMsgBody extends AbsMsgBody {

    public ImageMsgBody() {
        super();
    }

    public ImageMsgBody(Map<String, Object> data, String body) {
        this(data, body, null);
    }

    public ImageMsgBody(Map<String, Object> data, String body,Map<String, Object> detail) {
        // A non-empty body is taken as the remote URL. With an empty body the detail map is
        // applied as attributes instead, so a message rebuilt from stored detail keeps its paths.
        super(data, body, detail);
        if (!TextUtils.isEmpty(body)) {
            setRemoteImgPath(body);
        } else {
            setAttributes(detail);
        }
    }

    public void setLocalImgPath(String localImgPath) {
        addAttributeToDetail("localPath", localImgPath);
    }

    public void setRemoteImgPath(String remoteImgPath) {
        addAttributeToDetail("remotePath", remoteImgPath);
    }

    public String getLocalImgPath() {
        return getStrAttributeFromDetail("localPath");
    }

    public String getRemoteImgPath() {
        return getStrAttributeFromDetail("remotePath");
    }

    /**
     * With no remote path, createBigUrl returns that same empty or null value unchanged.
     */
    @Override
    public String getSendMsgBodyData() {
        //获取图片的大图 url
        return createBigUrl(getRemoteImgPath());
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_IMG.getValue();
    }

    @Override
    public int getShowType() {
        return 2;
    }


    public String getThumbnailsUrl() {
        String localPath = getLocalImgPath();
        // 没有可用的本地文件时使用远程缩略图
        boolean needLoading = TextUtils.isEmpty(localPath) || !new File(localPath).exists();
        return needLoading ? createScaleUrl(getRemoteImgPath()) : localPath;
    }

    public String getPreviewPicUrl() {
        // Unlike the thumbnail, the preview only checks that the local path is non-empty, not that
        // the file exists.
        return TextUtils.isEmpty(getLocalImgPath()) ? createBigUrl(getRemoteImgPath()) : getLocalImgPath();
    }

    /**
     * 通过传田的图片原始地址生成thumbnails所需要的小图的地址
     */
    public static String createScaleUrl(String remoteImgPath) {
        String filePath = remoteImgPath;
        if (!TextUtils.isEmpty(remoteImgPath)) {
            try {
                // The width in pixels comes from the im_image_width dimension, and the height is
                // that width times the ratio. For example, width 200 and ratio 1.5 give h=300.
                int dps = IMHelper.getInstance().getAppContext().getResources()
                        .getDimensionPixelSize(R.dimen.im_image_width);
                // url中参数形式 w h  例如 w=320&h=480
                double ratio = UrlRatioUtils.getRatio(remoteImgPath);
                int minHeight = (int) (dps * ratio);
                Map<String, String> params = UrlParams.parseUrlParams(remoteImgPath);
                String oldWidth = params.get("w");
                String oldHeight = params.get("h");
                // The URL is rewritten only if both w and h parameters exist and the ratio is
                // positive; otherwise the input is returned as given.
                if (!TextUtils.isEmpty(oldWidth) && !TextUtils.isEmpty(oldHeight) && ratio > 0) {
                    filePath = filePath.replaceAll("w=" + oldWidth, "w=" + dps);
                    filePath = filePath.replaceAll("h=" + oldHeight, "h=" + minHeight);
                }
            } catch (Exception ex) {
                //do nothing.
            }
        }
        return filePath;
    }


    /**
     * 通过传田的图片原始地址生成预览图的大图 可以为原图
     */
    private static String createBigUrl(String remoteImgPath) {
        String orgPath = remoteImgPath;
        if (!TextUtils.isEmpty(remoteImgPath)) {
            try {
                // Same rewrite as createScaleUrl, but the width is the full screen width. For
                // example, a 1080-pixel screen and ratio 0.75 give w=1080 and h=810.
                int dps = DisplayUtils.getScreenWidth(IMHelper.getInstance().getAppContext()); // 大图 宽度 固定为屏幕
                // url中参数形式 w h  例如 w=320&h=480
                double ratio = UrlRatioUtils.getRatio(remoteImgPath);
                int minHeight = (int) (dps * ratio);
                Map<String, String> params = UrlParams.parseUrlParams(orgPath);
                String oldWidth = params.get("w");
                String oldHeight = params.get("h");
                if (!TextUtils.isEmpty(oldWidth) && !TextUtils.isEmpty(oldHeight) && ratio > 0) {
                    orgPath = orgPath.replaceAll("w=" + oldWidth, "w=" + dps);
                    orgPath = orgPath.replaceAll("h=" + oldHeight, "h=" + minHeight);
                }
            } catch (Exception ex) {
                //do nothing.
            }
        }
        return orgPath;
    }

}
