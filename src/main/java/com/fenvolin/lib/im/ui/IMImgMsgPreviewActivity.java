/*
 * Shows one chat image full screen, first as a thumbnail and then as the full image placed over
 * it. onCreate reads the intent extras and loads the thumbnail, sized by convertSize, into the
 * preview container. When the thumbnail load ends, with success or failure, LargeImageCallback
 * calls loadLargeImage. That method adds a second view whose post-processor keeps the decoded
 * bitmap in the bitmap field. LoadingCallback then hides the spinner and the thumbnail, and marks
 * the load done so the context menu can save that bitmap.
 */
package com.fenvolin.lib.im.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageLoadListener;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.others.BitmapUtils;
import com.fenvolin.lib.im.util.others.DisplayUtils;

import java.lang.ref.WeakReference;

public class IMImgMsgPreviewActivity extends IMActivity {

    /**
     * setTag(int, Object) needs an application resource id as key, so string resource ids serve as
     * the two tag keys.
     */
    private static final int imageViewKey = R.string.image_view_key;
    private static final int imageViewKeyOther = R.string.image_view_key_other;
    /**
     * Set only by the large image's post-processor; the save action needs it non-null.
     */
    private Bitmap bitmap = null;
    private boolean layoutDone;
    private LinearLayout loadingContainer;
    private RelativeLayout previewContainer;
    private ImageView thumbView;
    private ImageView largeView;

    private String imgUrl;
    private boolean isReceive;
    /**
     * Start as the display size, and are replaced by the preview container's size after the first
     * layout pass.
     */
    private int screenWidth;
    private int screenHeight;
    private LoadingCallback loadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_im_img_msg_preveiw_activity);

        String url = getIntent().getStringExtra("imgUrl");
        // Without a full image url there is nothing to show, so the page closes at once.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        String thumbUrl = getIntent().getStringExtra("thumbImgUrl");
        this.imgUrl = url;
        this.isReceive = getIntent().getBooleanExtra("isreceive", false);
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);

        loadingContainer = 
            (LinearLayout) findViewById(R.id.ly_loading_container);

        // load thumbnail first
        loadThumbnail(thumbUrl);

        // Built after loadThumbnail because loadThumbnail is what creates thumbView, the view this
        // callback hides on success.
        loadCallback = new LoadingCallback(loadingContainer, thumbView);

        // take the container size once it has been laid out
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener stays registered, so this flag limits it to one run. Until then the
                // container has no size and reports 0.
                if (!layoutDone) {
                    layoutDone = true;
                    screenWidth = previewContainer.getWidth();
                    screenHeight = previewContainer.getHeight();
                }
                return true;
            }
        });
    }

    private void loadThumbnail(String url) {
        // Sized from the display dimensions, since the container has not been measured yet at this
        // point in onCreate.
        BitmapUtils.ImageSize2 size = convertSize(url);
        ImageOptions request = new ImageOptions.ImageOptionsBuilder().build();
        request.setHeight(size.height);
        request.setWidth(size.width);
        request.setUrl(url);
        // Leaves the thumbnail bitmap unchanged; only the large image's post-processor keeps a
        // reference.
        request.setPostProcessor(new ImageOptions.PostProcessor2() {
            
            @Override
            public Bitmap process(Bitmap bitmap) {
                return bitmap;
            }
        });

            previewContainer = findViewById(R.id.previewIV);
            thumbView = IMLoadImageUtil.getImageLoader().createImageView(this);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams layoutParams = 
                    new RelativeLayout.LayoutParams(request.getWidth(), request.getHeight());
        previewContainer.addView(thumbView, layoutParams);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        thumbView.setTag(imageViewKey, url);
        // LargeImageCallback starts the large load when this thumbnail load finishes.
        IMLoadImageUtil.getImageLoader().loadImage(thumbView, request, new LargeImageCallback(this));
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // The spinner stays visible until LoadingCallback hides it after the large image loads.
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 根据图片大小转换图片的大小
     * @param url 图片地址
     * @return 适配屏幕后的宽高
     */
    public BitmapUtils.ImageSize2 convertSize(String url) {
        // Fits the image inside the screen box and keeps its aspect ratio. For a 2000x1000 image
        // on a 1080x1920 box, the width becomes 1080 and the height 1000*1080/2000 = 540, which
        // fits. For a 1000x3000 image, the height becomes 1920 and the width 1000*1920/3000 = 640,
        // which also fits.
        BitmapUtils.ImageSize2 size = BitmapUtils.getImageSize(url);
        BitmapUtils.ImageSize2 result = new BitmapUtils.ImageSize2();
        if (size.width > size.height) {// width > height
            result.width = screenWidth;// match screenWidth
            result.height = computeHeight(size.width, size.height, result.width);
            if (result.height > screenHeight) { // check if exceed screenHeight
                result.height = screenHeight;
                result.width = computeWidth(size.width, size.height, result.height);
            }
        } else {
            result.height = screenHeight; // match screenHeight
            result.width = computeWidth(size.width, size.height, result.height);
            if (result.width > screenWidth) { // check if exceed screenWidth
                result.width = screenWidth;
                result.height = computeHeight(size.width, size.height, result.width);
            }
        }
        return result;
    }

    private int computeWidth(int originaleWidth, int originalHeight, int targetHeight) {
        // The product is taken in int, and the float factor only makes the division fractional
        // before truncation.
        return (int)((originaleWidth * targetHeight) * 1f / originalHeight);
    }

    private int computeHeight(int originaleWidth, int originalHeight, int targetWidth) {
        return (int)((originalHeight * targetWidth) * 1f / originaleWidth);
    }

    /** 这一页自己设内容（全屏的预览布局），不用 IMActivity 的内容区 */
    @Override
    public void createContentView(ViewGroup contentView) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBack so it plays the same scale-out exit animation as a tap on the
        // image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void onBack() {
        finish();
        // Called right after finish, so 0 means no enter animation and the page shrinks away with
        // the scale-out animation.
        overridePendingTransition(0, R.anim.lib_im_anim_scale_out);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("提示信息");
        // Item id 1 is the one handled in onContextItemSelected.
        menu.add(0, 1, 0, "保存到手机");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            // The spinner is hidden only after a successful large load, and the bitmap is set only
            // by its post-processor. Both must hold, otherwise the user sees a "downloading"
            // toast.
            if (loadCallback.isLoaded() && bitmap != null) {
                // Posting queues the save to run after the menu callback returns, on the UI
                // thread.
                loadingContainer.post(new Runnable() {
                    public void run() {
                            BitmapUtils.saveToGallery(IMImgMsgPreviewActivity.this, bitmap,
                                    "", "");
                    }
                });
            } else {
                Toast.makeText(this, "图片下载中", Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Drops the reference to the large bitmap so it is no longer held by this page.
        bitmap = null;
        super.onDestroy();
    }

    public void loadLargeImage() {
        // Uses the container's measured height when it has one, so the full image fits the area
        // actually shown.
        if (previewContainer.getMeasuredHeight() > 0) {
            screenHeight = previewContainer.getMeasuredHeight();
        }
        BitmapUtils.ImageSize2 size = convertSize(imgUrl);
        ImageOptions request = new ImageOptions.ImageOptionsBuilder().build();
        request.setUrl(imgUrl);
        request.setHeight(size.height);
        request.setWidth(size.width);

        largeView = IMLoadImageUtil.getImageLoader().createImageView(this);
        largeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(request.getWidth(), request.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        previewContainer.addView(largeView, layoutParams);
        // Uses a separate tag key from the thumbnail, so the two views' urls never share a key.
        largeView.setTag(imageViewKeyOther, request.getUrl());
        request.setPostProcessor(new ImageOptions.PostProcessor2() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                IMImgMsgPreviewActivity.this.bitmap = bitmap;
                return bitmap;
            }
        });
        // loadCallback hides the spinner and the thumbnail once this load succeeds.
        IMLoadImageUtil.getImageLoader().loadImage(largeView, request, loadCallback);
        largeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // Only received images get the long-press "save to phone" menu.
        if (isReceive) {
            largeView.setOnCreateContextMenuListener(this);
        }

    }

    private static class LoadingCallback implements ImageLoadListener {
        private boolean loaded = false;
        /**
         * Weak references let the views be collected if the page goes away before the load ends.
         */
        private WeakReference<LinearLayout> layoutRef;
        private WeakReference<ImageView> imageRef;

        public LoadingCallback(LinearLayout layout, ImageView image) {
            layoutRef = new WeakReference<LinearLayout>(layout);
            imageRef = new WeakReference<ImageView>(image);
        }

        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void onLoadFailed() {

        }

        @Override
        public void onLoadSuccess() {
            loaded = true;
            LinearLayout layout = layoutRef.get();
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            ImageView image = imageRef.get();
            if (image != null){
                image.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 加载大图片
     */
    private static class LargeImageCallback implements ImageLoadListener {

        private WeakReference<IMImgMsgPreviewActivity> activityRef;

        public LargeImageCallback(IMImgMsgPreviewActivity activity) {
            activityRef = new WeakReference<IMImgMsgPreviewActivity>(activity);
        }

        @Override
        public void onLoadSuccess() {
            IMImgMsgPreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.loadLargeImage();
            }
        }

        @Override
        public void onLoadFailed() {
            IMImgMsgPreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.loadLargeImage();
            }
        }

    }
}
