/*
 * Crop screen for the first selected image. onCreate reads the output size, aspect lock, focus
 * settings and selection from the ImagePicker singleton. Paths containing ".gif" go through the
 * Fresco pipeline to collect every decoded frame, and other paths, or any Fresco failure or
 * non-animated result, fall back to a downsampled, EXIF-rotated BitmapFactory decode. "完成" asks
 * CropImageView to save. Its completion callback swaps the first selected item for the saved file
 * and returns it with result code 1004.
 */
package com.jalnelix.imagechooser.imageChooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalnelix.imagechooser.R;
import com.jalnelix.imagechooser.imageChooser.ImagePicker;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.view.CropImageView;
import com.vidan.android.navtomain.ActivityStore;

import melrelor.image2.ImageRotationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片裁剪界面
 */
public class ImageCropActivity extends ImageBaseActivity implements View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {
    /**
     * 高宽参数
     */
    private int outputWidth, outputHeight;
    /**
     * Passed to saveBitmapToFile together with the output width and height when the user confirms.
     */
    private boolean aspectLocked;
    private CropImageView cropView;
    private ProgressBar loadingView;
    /**
     * Only the item at index 0 is cropped. On save, that item is removed and the cropped file's
     * item is appended.
     */
    private ArrayList<ImageItem> selectedItems;
    /**
     * Holds only the bitmap from the BitmapFactory path so onDestroy can recycle it. Frames copied
     * from Fresco are handed to cropView and are not kept here.
     */
    private Bitmap bitmap;
    private ImagePicker chooserSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_chooser_activity_image_crop);
        loadingView = findViewById(R.id.loading_view);
        // The output size, aspect lock, focus settings and selection below all come from this
        // singleton. It is also read again on back and save.
        chooserSettings = ImagePicker.getInstance();
        findViewById(R.id.btn_back).setOnClickListener(this);
        Button btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setText("完成");
        btn_ok.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_des)).setText("图片裁剪");

        cropView = findViewById(R.id.cv_crop_image);
        cropView.setOnBitmapSaveCompleteListener(this);


        outputWidth = chooserSettings.getOutputWidth();
        outputHeight = chooserSettings.getOutputHeight();
        aspectLocked = chooserSettings.isAspectLocked();
        selectedItems = chooserSettings.getSelectedImages();
        // With no selection there is nothing to crop, so the screen closes at once, before any
        // view setup that needs a path.
        if (null == selectedItems || selectedItems.size() == 0) {
            finish();
            return;
        }
        String path = selectedItems.get(0).path;
        cropView.setFocusStyle(chooserSettings.getFocusStyle());
        cropView.setFocusWidth(chooserSettings.getFocusWidth());
        cropView.setFocusHeight(chooserSettings.getFocusHeight());
        // The match is a plain substring test for ".gif" or ".GIF" anywhere in the path. Mixed
        // case such as ".Gif" goes down the bitmap path.
        if (path.contains(".gif") || path.contains(".GIF")) {
            loadWithFresco(path);
        } else {
            loadLocalBitmap(path);
        }
    }

    private String toFileUri(String path) {
        if (!TextUtils.isEmpty(path) && !path.startsWith("file://")) {
            path = "file://" + path;
        }
        return path;
    }

    private void loadLocalBitmap(String path) {
        //加载图片到内存中，进行裁剪
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so the sample size can be chosen
        // before any pixels are allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        opts.inSampleSize = calculateInSampleSize(opts, screenWidth, screenHeight);
        opts.inJustDecodeBounds = false;
        // 加载到内存中
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        bitmap = BitmapFactory.decodeFile(path, opts);
        cropView.setImageBitmap(bitmap);
        // The decoded bitmap is replaced in the view by a copy rotated by the file's EXIF
        // rotation, so a photo taken sideways appears upright.
        cropView.setImageBitmap(cropView.rotate(bitmap, ImageRotationUtils.getExifRotation(path)));
    }

    private void loadWithFresco(final String path) {
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.
                newBuilderWithSource(Uri.parse(toFileUri(path)));
        ImageDecodeOptionsBuilder decodeOptionsBuilder = new ImageDecodeOptionsBuilder();
        // All frames are decoded so the subscriber can read each one by index through
        // getDecodedFrame.
        decodeOptionsBuilder.setDecodeAllFrames(true);
        decodeOptionsBuilder.setDecodePreviewFrame(true);
        ImageDecodeOptions decodeOptions = decodeOptionsBuilder.build();
        ImageRequest imageRequest = imageRequestBuilder.setProgressiveRenderingEnabled(true)
                                                       .setImageDecodeOptions(decodeOptions).build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

        // UiThreadImmediateExecutorService delivers these callbacks on the main thread, so
        // cropView can be updated directly inside them.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                CloseableReference<CloseableImage> closeableCloseableReference = dataSource.getResult();
                // A null result here means no image was produced, and nothing is shown.
                if (closeableCloseableReference == null) return;

                CloseableImage closeableImage = closeableCloseableReference.get();
                if (closeableImage != null) {
                    if (closeableImage instanceof CloseableAnimatedImage) {
                        AnimatedImageResult animatedImageResult = ((CloseableAnimatedImage) closeableImage)
                                .getImageResult();
                        if (null != animatedImageResult && animatedImageResult.getImage().getFrameCount() != 0) {
                            final List<Bitmap> bitmaps = new ArrayList<>();
                            int frameCount = animatedImageResult.getImage().getFrameCount();
                            int duration = animatedImageResult.getImage().getDuration();
                            // For example, a duration of 1000 with 10 frames gives 100. Frame
                            // count is checked to be non-zero just above, so the division cannot
                            // be by zero.
                            int avgTime = duration / frameCount;
                            for (int idx = 0; idx < frameCount; idx++) {
                                CloseableReference<Bitmap> closeableReference = animatedImageResult.getDecodedFrame(idx);
                                if (closeableReference == null) continue;
                                Bitmap bitmap = closeableReference.get();
                                if (bitmap != null) {
                                    // Each frame is copied into a mutable ARGB_8888 bitmap before
                                    // its reference is closed. Closing releases the frame's pixels
                                    // back to Fresco, so only the copies outlive the loop.
                                    bitmaps.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                                }
                                // Each frame reference is closed in every iteration, whether or
                                // not its bitmap was null.
                                CloseableReference.closeSafely(closeableReference);
                            }
                            cropView.setImageBitmaps(bitmaps);
                        }
                    } else {
                        // A decoded image that is not animated, such as a misnamed still file,
                        // falls back to the BitmapFactory path.
                        loadLocalBitmap(path);
                    }
                } else {
                    loadLocalBitmap(path);
                }
                // Releases the outer image reference after all frames have been copied out of it.
                CloseableReference.closeSafely(closeableCloseableReference);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // Any pipeline failure falls back to decoding the file as a still bitmap.
                loadLocalBitmap(path);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * 根据手机分辨率将bitmap处理缩小,解决OOM
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算图片高度和我们需要高度的最接近比例值
            if (width > height) {
                inSampleSize = width / reqWidth;
            } else {
                inSampleSize = height / reqHeight;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // When the crop was started from the camera, back returns result code 1007 instead of
            // RESULT_CANCELED, so the caller can tell the two cases apart.
            if (chooserSettings.fromCamera) {
                setResult(1007);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        } else if (id == R.id.btn_ok) {
            loadingView.setVisibility(View.VISIBLE);
            // The spinner stays visible until CropImageView reports through onBitmapSaveComplete.
            cropView.saveBitmapToFile(chooserSettings.getCropCacheFolder(this), outputWidth, outputHeight, aspectLocked);
        }
    }

    @Override
    public void onBitmapSaveComplete(File file) {
        loadingView.setVisibility(View.GONE);
        // The original first item is dropped and the cropped file is appended. With the single
        // item checked in onCreate, the list ends up holding just the cropped image.
        if (selectedItems != null && !selectedItems.isEmpty()) { selectedItems.remove(0); }
        ImageItem imageItem = new ImageItem();
        imageItem.path = file.getAbsolutePath();
        selectedItems.add(imageItem);
        Intent intent = new Intent();
        // The caller reads the list under the key "extra_result_items" when this activity returns
        // with result code 1004.
        intent.putExtra("extra_result_items", selectedItems);
        setResult(1004, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached so a save finishing after destruction does not call back into
        // this activity.
        cropView.setOnBitmapSaveCompleteListener(null);
        // Only the BitmapFactory-decoded bitmap is recycled here. The guard skips a screen that
        // closed early, loaded through Fresco, or already recycled it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onBitmapSaveFailed(File file) {

    }

    @Override
    public void finish() {
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    /**
     * Each start path reports this activity to ActivityStore, in the same way as
     * ImageBaseActivity.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // The record is made before delegating, because super's boolean result is returned
        // directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
