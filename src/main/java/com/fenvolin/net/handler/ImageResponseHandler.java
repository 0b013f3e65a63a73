/*
 * Handles an image download by decoding the received bytes into a Bitmap bounded by a maximum
 * width and height, then passing it to the subclass's abstract onSuccess. The bounds come from the
 * constructor when positive; otherwise each falls back to the screen size, or to 640 by 960 when
 * no application context is available.
 */
package com.fenvolin.net.handler;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolin.net.NetAppUtil;
import com.fenvolin.net.request.IRequest;

import org.apache.http.Header;

/**
 * 图片类型的Handler处理类
 */
public abstract class ImageResponseHandler extends DefaultResponseHandler {

    /** 默认最大显示宽度 */
    private static final int DEFAULT_MAX_WIDTH = 640;
    /** 默认最大显示高度 */
    private static final int DEFAULT_MAX_HEIGHT = 960;

    /** 显示图片最大宽度 */
    private int mMaxWidth = 0;
    /** 显示图片最大高度 */
    private int mMaxHeight = 0;

    /**
     * 构造方法
     */
    public ImageResponseHandler() {
        super();
    }

    /**
     * 构造方法
     * @param maxWidth 图片最大宽度
     * @param maxHeight 图片最大高度
     */
    public ImageResponseHandler(final int maxWidth,final int maxHeight) {
        super();
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public abstract void onSuccess(int statusCode,Header[] headers,Bitmap bitmap);

    @Override
    public final void onSuccess(IRequest request, int statusCode, Header[] headers, byte[] responseBody) {
        // The limits are resolved on each success, so the screen-size fallback uses whatever
        // application context exists at that moment, and the decoded result is passed on as
        // ImageUtil returns it.
        onSuccess(statusCode,headers,ImageUtil.decodeBitmapByLimitSize(NetAppUtil.getAppContext(),responseBody, getMaxWidth(), getMaxHeight()));
    }

    /**
     * 获取显示图片的最大宽度，mMaxWidth大于0时返回mMaxWidth，
     * 否则返回设备屏幕的宽度，无法获取Context时返回DEFAULT_MAX_WIDTH
     * @return 最大宽度
     */
    private int getMaxWidth() {
        // Width and height are resolved independently: new ImageResponseHandler(0, 300) uses the
        // screen width and a height of 300.
        if (mMaxWidth > 0) {
            return mMaxWidth;
        }
        Context appContext = NetAppUtil.getAppContext();
        return appContext == null ? DEFAULT_MAX_WIDTH : ImageUtil.getScreenWidth(appContext);
    }

    /**
     * 获取显示图片的最大高度，mMaxHeight大于0时返回mMaxHeight，
     * 否则返回设备屏幕的高度，无法获取Context时返回DEFAULT_MAX_HEIGHT
     * @return 最大高度
     */
    private int getMaxHeight() {
        if (mMaxHeight > 0) {
            return mMaxHeight;
        }
        Context appContext = NetAppUtil.getAppContext();
        return appContext == null ? DEFAULT_MAX_HEIGHT : ImageUtil.getScreenHeight(appContext);
    }

}
