/*
 * Loads an image from an intent-supplied uri, lets the user crop it in a CropImageLayout at a
 * given aspect ratio, and writes the crop as PNG to an output uri. readArguments checks the
 * extras, fills defaults and starts loadBitmap. loadBitmap decodes on the io executor with
 * power-of-two subsampling and EXIF rotation. Worker threads report back only through CropHandler
 * messages, which run on the UI thread, hide the shared progress dialog and either hand the bitmap
 * to cropLayout, show an out-of-memory toast, or finish with RESULT_OK after cropAndSave. The lock
 * checkbox toggles cropLayout, and ActivityStore is told about finish and activity starts.
 */
package com.fenvolin.qualator.buyer.image.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.WeakUiHandler;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.wdb.business.ui.ProcessDialog;
import com.vidan.android.navtomain.ActivityStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CropZoomableImageView.OnChangeBackgroundListener {
    private static final Logger logger = LogUtil.getLogger();

    /**
     * Codes posted by the worker threads to CropHandler; every one of them hides the progress
     * dialog.
     */
    private static final int MSG_HIDE_PROGRESS = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_SAVE_DONE = 3;
    private static final int MSG_OUT_OF_MEMORY = 4;

    private CropHandler handler = new CropHandler(this);

    private View rootView;
    private CropImageLayout cropLayout;
    private CheckBox lockCheckBox;
    private View backView;
    private View nextView;

    /**
     * Filled from the intent extras by readArguments, with defaults for non-positive values.
     */
    private Uri outputUri;
    private int outputWidth;
    private int outputQuality;
    private float aspectRatio;

    private ProcessDialog processDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.wdb_crop_activity, null);
        setContentView(rootView);

        cropLayout = findViewById(R.id.clip);
        lockCheckBox = findViewById(R.id.lock);
        backView = findViewById(R.id.back);
        nextView = findViewById(R.id.next);

        cropLayout.setOnChangeBackgroundListener(this);
        lockCheckBox.setOnCheckedChangeListener(this);
        backView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        // Must come before the margin math below, because it sets aspectRatio.
        readArguments();

        View bottomLayout = findViewById(R.id.bottom_view);
        ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
        int screenHeight = AppUtil.getScreenHeight(CropImageActivity.this);
        int screenWidth = AppUtil.getScreenWidth(CropImageActivity.this);
        // Sets the bottom margin to half the height left after the top padding and a crop box
        // screenWidth * aspectRatio tall. For example, with height 1920, padding 200, width 1080
        // and ratio 0.75, the box is (int)(810 + 0.5) = 810, so the margin is (1920 - 200 - 810) /
        // 2 = 455.
        flp.bottomMargin = (screenHeight - this.getResources().getDimensionPixelSize(R.dimen.wdb_crop_top_padding) - (int) (screenWidth * aspectRatio + 0.5f)) / 2;
        bottomLayout.setLayoutParams(flp);
    }

    private void readArguments() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            finish();
            return;
        }

        // 不能为空
        Uri uri = args.getParcelable("uri");
        // Without a source uri there is nothing to crop, so the activity closes.
        if (uri == null) {
            finish();
            return;
        }

        if (args != null) {
            outputUri = args.getParcelable("output");
            outputWidth = args.getInt("outputWidth");
            outputQuality = args.getInt("outputQuality");
            aspectRatio = args.getFloat("aspectRatio");
        }

        // Missing or non-positive extras fall back to 960 px width, quality 100 and ratio 0.75.
        if (outputWidth <= 0) {
            outputWidth = 960;
        }

        if (outputQuality <= 0) {
            outputQuality = 100;
        }

        if (aspectRatio <= 0) {
            aspectRatio = 0.75f;
        }

        logger.d("outputWidth=" + outputWidth + ", mOutputQuality" + outputQuality + ", mAspectRatio" + aspectRatio);
        loadBitmap(uri);
    }

    private void loadBitmap(final Uri uri) {
        // The dialog stays up until CropHandler receives one of the result messages.
        showProgress();

        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    // Bounds are read in a separate pass, so the uri is opened twice.
                    int size = calculateSampleSize(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = size;
                    in = getContentResolver().openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    Bitmap rotated = null;

                    // Rotation is read from uri.getPath(); if that path cannot be opened as a
                    // file, readExifRotation returns 0 and no rotation is applied.
                    int degree = readExifRotation(uri.getPath());
                    if (degree > 0) {
                        rotated = rotateBitmap(bitmap, degree);
                    }

                    // The bitmap crosses to the UI thread in message.obj, and CropHandler passes
                    // it to cropLayout.setImage.
                    Message message = handler.obtainMessage(MSG_LOAD_SUCCESS);
                    if (degree > 0 && rotated != null) {
                        message.obj = rotated;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } else {
                        //防止旋转异常情况
                        message.obj = bitmap;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    e.printStackTrace();
                } catch (OutOfMemoryError error) {
                    logger.e("Load bitmap out of memory: " + String.valueOf(outputUri));
                    handler.sendEmptyMessage(MSG_OUT_OF_MEMORY);
                } finally {
                    ImageFileUtil.closeQuietly(in);
                }
            }
        });
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Bitmap result = bitmap;
        Matrix matrix;
        // Zero degrees or a null bitmap returns the input unchanged; if createBitmap throws, the
        // input is returned as well.
        if (degrees == 0 || bitmap == null) {
            return result;
        }
        int width;
        int height;
        try {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            matrix = new Matrix();
            // Rotates about the centre with filtering, so a 90 degree turn of a 4000x3000 bitmap
            // yields 3000x4000.
            matrix.setRotate(degrees, width / 2, height / 2);
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Doubles sampleSize until the decoded width fits the larger of the screen width and
     * outputWidth. For outWidth 4000, screen 1080 and outputWidth 960, the target is 1080 and
     * widths go 4000, 2000, 1000, giving 4. A failed bounds read leaves outWidth at -1, so 1 is
     * returned.
     */
    private int calculateSampleSize(Uri uri) throws IOException {
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            ImageFileUtil.closeQuietly(in);
        }

        int width = getScreenWidth();
        if (outputWidth > width) {
            width = outputWidth;
        }

        while (options.outWidth / sampleSize > width) {
            sampleSize = sampleSize << 1;
        }

        logger.e("SampleSize" + sampleSize);
        return sampleSize;
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void cropAndSave() {
        // Without an output uri, pressing next does nothing and no progress is shown.
        if (outputUri == null) {
            return;
        }
        showProgress();
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                OutputStream stream = null;
                Bitmap bitmap = null;
                try {
                    stream = getContentResolver().openOutputStream(outputUri);
                    // The crop is taken on the executor thread, not the UI thread.
                    bitmap = cropLayout.getCroppedBitmap();
                    if (stream != null && bitmap != null) {
                        // Written only when both the stream and the cropped bitmap exist.
                        bitmap.compress(Bitmap.CompressFormat.PNG, outputQuality, stream);
                    }
                } catch (IOException ex) {
                    logger.e("Cannot open file: " + String.valueOf(outputUri));
                    handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                } catch (OutOfMemoryError error) {
                    logger.e("Clip bitmap out of memory: " + String.valueOf(outputUri));
                    handler.sendEmptyMessage(MSG_OUT_OF_MEMORY);
                } finally {
                    // Runs on every path: closes the stream, recycles the cropped bitmap and posts
                    // MSG_SAVE_DONE, which finishes the activity.
                    ImageFileUtil.closeQuietly(stream);
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    handler.sendEmptyMessage(MSG_SAVE_DONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back leaves without setting a result; next starts the save.
                finish();
                break;
            case R.id.next:
                cropAndSave();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        // Toggles the crop layout lock and reports the new state in a toast.
        if (check) {
            cropLayout.lock();
            ToastManager.appDefaultToast(this, R.string.wdb_crop_lock);
        } else {
            cropLayout.unlock();
            ToastManager.appDefaultToast(this, R.string.wdb_crop_unlock);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Callback from the crop layout that recolours the whole activity root.
        rootView.setBackgroundColor(color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still shown when the activity is destroyed.
        hideProgress();
    }

    private int readExifRotation(String filePath) {
        int result = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // We only recognize a subset of orientation tag values.
            int rotation  = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; flips, transposes and a missing tag
            // give 0. For example, ORIENTATION_ROTATE_270 gives 270.
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void showProgress() {
        // One non-cancelable dialog is created lazily and reused by both load and save.
        if(processDialog == null) {
            processDialog = new ProcessDialog(this);
            processDialog.setCancelable(false);
        }
        processDialog.showMessage("处理中...");
    }

    private void hideProgress() {
        if(processDialog != null) {
            processDialog.dismiss();
        }
    }

    private static class CropHandler extends WeakUiHandler<CropImageActivity> {

        public CropHandler(CropImageActivity cls) {
            super(cls);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once getClassInstance() returns null are dropped.
            if (getClassInstance() == null) {
                return;
            }
            if (msg.what == MSG_HIDE_PROGRESS) {
                getClassInstance().hideProgress();
            } else if (msg.what == MSG_LOAD_SUCCESS && getClassInstance().cropLayout != null) {
                getClassInstance().hideProgress();
                getClassInstance().cropLayout.setImage((Bitmap) msg.obj, getClassInstance().aspectRatio, getClassInstance().outputWidth);
            } else if (msg.what == MSG_SAVE_DONE) {
                getClassInstance().hideProgress();
                // RESULT_OK carries no data; the result is only what was written to outputUri.
                getClassInstance().setResult(Activity.RESULT_OK);
                getClassInstance().finish();
            } else if (msg.what == MSG_OUT_OF_MEMORY) {
                getClassInstance().hideProgress();
                ToastManager.appDefaultToast(getClassInstance(),R.string.wdb_crop_out_memory);
            }
        }
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the start call here and in startActivityForResult, but before it in
        // startActivityIfNeeded.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
