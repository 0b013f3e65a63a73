/*
 * Runs QR decoding off the main thread and reports the result to a DecodeCallback on the main
 * thread, starting from a file path, an image URL or a Bitmap. The file and Bitmap paths run
 * LocalQrDecoder on an RxJava io worker and switch back with observeOn. The URL path first loads a
 * decoded image through the Fresco pipeline, copies it and hands the copy to the Bitmap path. The
 * static helper at the end either opens a decoded URL through the Nav router or offers to copy it
 * in a dialog.
 */
package melrelor.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import melrelor.mediapick.ToastUtil2;

public class AsyncQrDecoder {

    /**
     * Each decode produces either onSuccess followed by onFinish, or onFailure followed by
     * onFinish, so onFinish is the single place to end a loading state; all three run on the main
     * thread.
     */
    public interface DecodeCallback {
        void onSuccess(String decodedText);
        void onFailure();
        void onFinish();
    }


    /**
     * Decodes with 1080 by 1080 as the downsampling limit instead of the decoder's smaller
     * default, and needs no cancellation because the Disposable from onSubscribe is discarded.
     */
    public static void decodeFileAsync(final String filePath, final DecodeCallback callback) {
        Observable.just(filePath)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String f) throws Exception {
                        try {
                            // decodeQrFile returns null when nothing is found, and RxJava 2
                            // refuses null from map with a NullPointerException, so that case
                            // arrives in onError as onFailure; a thrown exception becomes an empty
                            // string and reaches onSuccess instead.
                            return LocalQrDecoder.decodeQrFile(f, 1080, 1080);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return "";
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure();
                        callback.onFinish();
                    }

                    @Override
                    public void onComplete() {
                        callback.onFinish();
                    }
                });
    }


    public static void decodeUrlAsync(final String url, final DecodeCallback callback) {
        // The HIGH priority lets this fetch go ahead of other queued Fresco requests; the null
        // caller context is allowed by fetchDecodedImage.
        ImageRequest imageRequestBuild = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setRequestPriority(Priority.HIGH).build();
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSourceFetchDecodedImage = imagePipeline.fetchDecodedImage(imageRequestBuild, null);
        dataSourceFetchDecodedImage.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // Fresco only keeps the delivered bitmap valid while this method runs, so it is
                // copied to ARGB_8888 before the asynchronous decode; a null bitmap or a failed
                // copy ends in onFailure and onFinish.
                Bitmap copy = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (copy == null) {
                    callback.onFailure();
                    callback.onFinish();
                } else {
                    decodeBitmapAsync(copy, callback);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onFailure();
                callback.onFinish();
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Reads the caller's bitmap on an io thread and never recycles it, so the caller must keep it
     * alive until the callback fires; results follow the same callback order as decodeFileAsync.
     */
    public static void decodeBitmapAsync(final Bitmap bitmap, final DecodeCallback callback) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    // Making a mutable ARGB_8888 copy gives LocalQrDecoder a known pixel format
                    // and keeps its work away from the caller's bitmap; a null decode result also
                    // lands in onError, as in the file path.
                    Bitmap argb8888 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    return LocalQrDecoder.decodeQrBitmap(argb8888);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure();
                        callback.onFinish();
                    }

                    @Override
                    public void onComplete() {
                        callback.onFinish();
                    }
                });
    }


 /**
  * Returns true when the Nav router, built on the application context, accepts the URL; otherwise
  * shows a dialog with the text whose common button copies it to the clipboard and shows a short
  * toast, and returns false. The given context is used only to show the dialog.
  */
 public static boolean openUriOrCopy(final Context context, final String url) {
        if (Nav.from(AppUtil.getAppContext()).toUri(url)) {
            return true;
        }
        final CommonDialog d = CommonDialog.newInstance();
        d.setTitleText("复制到粘贴板");
        d.setBodyText(url);
        d.setLeftButtonText("");
        d.setCommonButtonText("");
        d.setCommonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.copyToClipboard(url);
                ToastUtil2.showToast(AppUtil.getAppContext(), "", Toast.LENGTH_SHORT);
            }
        });
        d.showDialog(context);
        return false;
    }
}
