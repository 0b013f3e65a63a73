/*
 * Gates video playback on network state. checkNetwork stops with a toast when offline, and
 * canPlayVideo allows playback on Wi-Fi or once the user has accepted the mobile-data dialog,
 * whose acceptance is stored under the video_4g_toast key. It also strips query strings from URLs
 * and prefetches images at a given size, only logging the outcome.
 */
package com.jalnelix.android.wdb.goods.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

public class VideoPlayUtil {
    public static void showVideo4GTip(final Context context, final ConfirmCallback callback) {
        // An Application context gets no dialog, and the callback is never called.
        if(context instanceof Application) {
            return;
        }
        CommonDialog.newInstance().setBodyText("当前为非wifi状态，继续播放将会消耗流量哦！").setLeftButtonText("暂停播放").setCommonButtonText("土豪任性").setCommonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the flag before the callback makes canPlayVideo return true from then on,
                // so the dialog is not needed again off Wi-Fi.
                FileUtil.saveBoolean(context,"video_4g_toast",true);
                if (callback != null){
                    callback.onConfirm();
                }
            }
        }).showDialog(context);
    }
    public static boolean isVideo4GToastShown(Context context){
        return FileUtil.loadBoolean(context,"video_4g_toast",false);
    }

    public static boolean checkNetwork(Context context) {
        if (!AppUtil.hasNetWork(context)) {
            ToastManager.appDefaultToast(context, "网络异常，请稍后重试");
            return false;
        }
        return true;
    }

    public static boolean canPlayVideo(Context context) {
        return NetWorkChangeUtil.isWifi()
            || isVideo4GToastShown(context);
    }
    public interface ConfirmCallback{
        void onConfirm();
    }

    public static String stripQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Returns the text before the first ?, e.g. a/b.mp4?t=1 gives a/b.mp4. A URL that starts
        // with ? gives an empty string.
        String[] array = url.split("\\?");
        if (array.length > 0) {
            return array[0];
        } else {
            return "";
        }
    }

    public static void loadImage(String url,int w,int h){
        // The fetched bitmap is only logged; nothing is kept or handed back to the caller.
        WdFetcherBuilder
                .newBuilderWithString(url)
                .setWidth(w)
                .setHeight(h)
                .setCallBack(new WdImageFetchListener() {
                    @Override
                    public void onFetchSuccess(String s, Bitmap bitmap) {
                        Log.d("wdImage","success uri="+s+"----bitmap ="+bitmap.toString());
                    }

                    @Override
                    public void onFetchFailed(String s) {
                        Log.d("wdImage","onFetchFailed uri="+s);
                    }

                    @Override
                    public void onCanceled(String s) {
                        Log.d("wdImage","onCanceled uri="+s);
                    }
                }).setFetchBehavior(new FetchImgForCallback()).build().performFetch();

    }
}
