/*
 * Decodes QR content from a local file path, a Bitmap or a network image, and then either routes
 * the decoded text or offers to copy it. Decoding runs on an RxJava io thread, and results arrive
 * on the main thread through OnParseCodeCallBack. They come either as onParseSuccess then
 * onComplete, or as onParseFail then onComplete. parseCodeByNetUrl loads the image through the
 * Fresco pipeline, copies the bitmap and hands it to parseCode(Bitmap). A decode exception is
 * caught and turned into an empty string, so it reaches onParseSuccess as "" rather than
 * onParseFail, and callers must treat an empty result as nothing found.
 */
package com.jalnelix.android.wdb.qrcode.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import melrelor.qrcode.LocalQrDecoder;

/**
 * 二维码解析工具class
 */
public class QrParseCodeUtil {

    /**
     * 解析二维码的内容
     *
     * @param scanResult 需要解析的内容
     * @param callBack   解析的回调函数
     */
    public static void parseCode(String scanResult, OnParseCodeCallBack callBack) {
        // Observable.just emits the one path and then completes, so onNext and onComplete below
        // each run once.
        Observable.just(scanResult)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String scanResult) throws Exception {
                        try {
                            // Decoding runs inside map on the io scheduler set below, never on the
                            // calling thread. The values 1080 and 1080 are fixed arguments passed
                            // as given.
                            return LocalQrDecoder.decodeQrFile(scanResult, 1080, 1080);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return "";
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // The Disposable is not kept, so a running decode can't be cancelled, and the
                    // callback still fires if the caller has gone away.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String result) {
                        callBack.onParseSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError also calls onComplete, so each path ends with a single
                        // onComplete whether or not parsing failed.
                        callBack.onParseFail();
                        callBack.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        callBack.onComplete();
                    }
                });
    }

    /**
     * 网络图片解析二维码内容
     *
     * @param url      图片地址
     * @param callBack 解析的回调函数
     */
    public static void parseCodeByNetUrl(String url, final OnParseCodeCallBack callBack) {
        ImageRequest imageRequest =
                ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setRequestPriority(Priority.HIGH)
                        .build();
        DataSource<CloseableReference<CloseableImage>>
                dataSource =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, null);

        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // Fresco may release the bitmap once this method returns. It is therefore copied
                // here, before the decode moves to another thread.
                Bitmap copy = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                // A null bitmap, or a copy that fails, ends the request at once with the
                // onParseFail and onComplete pair.
                if (copy == null) {
                    callBack.onParseFail();
                    callBack.onComplete();
                    return;
                }
                parseCode(copy, callBack);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A load or decode failure in the image pipeline reports onParseFail then
                // onComplete, the same pair as the null-bitmap case.
                callBack.onParseFail();
                callBack.onComplete();
            }
        };

        // Callbacks run on the UI thread, so the bitmap copy above also happens on the main
        // thread.
        dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * 解析本地的Bitmap数据
     *
     * @param bitmap   需要解析的bitmap
     * @param callBack 解析的回调函数
     */
    public static void parseCode(Bitmap bitmap, OnParseCodeCallBack callBack) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    // A mutable ARGB_8888 copy is passed to the decoder, leaving the caller's
                    // bitmap as it was. A null bitmap throws here and is caught, which gives an
                    // empty result.
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    return LocalQrDecoder.decodeQrBitmap(copy);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String result) {
                        callBack.onParseSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onParseFail();
                        callBack.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        callBack.onComplete();
                    }
                });
    }

    /**
     * 解析结果的回调函数
     */
    public interface OnParseCodeCallBack {
        /**
         * 解析成功的回调
         *
         * @param result 解析的结果
         */
        void onParseSuccess(String result);

        /**
         * 解析失败的回调
         */
        void onParseFail();

        /**
         * 解析完成的回调
         */
        void onComplete();
    }

    /**
     * 扫码成功后路由，无法路由时弹窗提示复制内容
     */
    public static boolean toNavOrCache(final Context context, final String text) {
        // Routing uses the application context, not the one passed in. A true result means a route
        // target took the text, and no dialog is shown.
        if (Nav.from(AppUtil.getAppContext()).toUri(text)) {
            return true;
        }
        // The dialog is shown only when routing fails, using the context passed in. The method
        // returns false whether or not the user then copies.
        CommonDialog.newInstance()
                .setTitleText("复制到粘贴板")
                .setBodyText(text)
                .setLeftButtonText("取消")
                .setCommonButtonText("确定")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copying happens only when the confirm button is pressed.
                        AppUtil.copyToClipboard(text);
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "复制成功");
                    }
                }).showDialog(context);
        return false;
    }
}
