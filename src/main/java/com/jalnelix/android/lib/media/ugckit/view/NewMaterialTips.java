/*
 * Shows a loaded image as a tip bubble sized to the screen and aligned with an attached view, with
 * an arrow cut into its bottom edge that points at that view's center. load() installs an
 * image-pipeline listener. When the final image arrives, that listener schedules an automatic hide
 * and sets the width, height and left margin from the image's pixel size, the attached view's
 * edges and the screen width. positionTips stores densityScale and leftOffset, and onDraw reads
 * them to size and place the arrow, so setAttach must be called before the image finishes loading.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.ugckit.R;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class NewMaterialTips extends WdImageView {

    private static final int MESSAGE_SHOW = 1;

    private static final int MESSAGE_HIDE = 2;

    private static final int AUTO_HIDE_DELAY_MS = 6000;

    private View attach;

    /**
     * Multiplier from image pixels to view pixels, starting at density / 2; positionTips lowers it
     * when the image must be narrowed, and the arrow is scaled by the same value so it matches the
     * image.
     */
    private float densityScale;

    /**
     * Left margin chosen by positionTips; buildArrowPath subtracts it to turn the attached view's
     * center from parent coordinates into this view's own coordinates.
     */
    private int leftOffset;

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_HIDE) {
                hide();
                return true;
            }
            return false;
        }
    };

    private final Path arrowPath = new Path();

    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Bound to the main looper so hide() runs on the UI thread whichever thread posts the message.
     */
    private final Handler hideHandler = new Handler(Looper.getMainLooper(), messageCallback);

    public NewMaterialTips(Context context) {
        this(context, null);
    }

    public NewMaterialTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewMaterialTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init2(context);
    }

    private void init2(Context context) {
        setEnableAutoRatio(true);
        densityScale = ScreenUtils.getDensity(getContext()) / 2f;
    }

    @Override
    public WdImageView load(WdFetcherBuilder fetcherBuilder) {
        // Installed before super.load, so every image loaded through this view starts the hide
        // timer and triggers layout.
        fetcherBuilder.setControllerListener(new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                showTips(id, (ImageInfo) imageInfo, animatable);
            }

            // Each final image posts one hide six seconds later; hide() removes all pending
            // messages, so the first hide to fire wins even if several images were set.
            public void showTips(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (hideHandler != null) {
                    // 延迟自动隐藏
                    hideHandler.sendMessageDelayed(hideHandler.obtainMessage(MESSAGE_HIDE), AUTO_HIDE_DELAY_MS);
                }
                positionTips(imageInfo);
            }

            @Override
            public void onSubmit(String id, Object callerContext) {
                super.onSubmit(id, callerContext);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }

            private void positionTips(ImageInfo imageInfo) {
                View attach = getAttach();
                if (attach == null || imageInfo == null || getContext() == null) {
                    return;
                }
                // 位置调整，与绑定 view 对齐
                int padding = ((ViewGroup) attach.getParent()).getPaddingLeft();
                if (padding == 0) {
                    padding = getResources().getDimensionPixelSize(R.dimen.ugckit_new_material_tips_padding);
                }
                // 与列表项对齐，也让出左右 padding
                int left = attach.getLeft();
                int right = attach.getRight();
                int screenWidth = ScreenUtils.getScreenWidth(getContext());
                int maxWidth = screenWidth - padding * 2;
                // 宽高自适应
                ViewGroup.LayoutParams lp = getLayoutParams();
                // Example: on a density-3 screen the factor is 1.5, so a 400 × 100 image becomes
                // 600 × 150.
                densityScale = ScreenUtils.getDensity(getContext()) / 2f;
                int originWidth = (int) (imageInfo.getWidth() * densityScale + 0.5f);
                int originHeight = (int) (imageInfo.getHeight() * densityScale + 0.5f);
                int width = originWidth;
                int height = originHeight;
                // Example: an 800 px wide image at density 3 gives 1200 against maxWidth 1020
                // (1080 screen, 30 padding), so ratio 0.85, width 1020 and densityScale 1.275.
                if (originWidth > maxWidth) {
                    float widthForHeight = originWidth;
                    float ratio = maxWidth / widthForHeight;
                    densityScale *= ratio;
                    width = (int) (originWidth * ratio);
                    height = (int) (originHeight * ratio);
                }
                lp.width = width;
                lp.height = height;
                // Example: attach edges 100 and 300 give centerX 200; with width 600 and padding
                // 30 the first leftOffset is −130, so it becomes 30, and 30 + 600 + 30 ≤ 1080
                // keeps it.
                int centerX = (left + right) / 2;
                // 与列表项边框对齐
                leftOffset = centerX - padding - width / 2;
                // 超过左侧边框
                if (leftOffset <= 0) {
                    leftOffset = padding;
                } else if (leftOffset <= 0) {
                    leftOffset = screenWidth - padding - width;
                } else {
                    leftOffset = centerX - width / 2;
                }
                // 超过右侧边框
                if (leftOffset + width + padding > screenWidth) {
                    leftOffset = screenWidth - width - padding;
                }
                // Only margin layout params carry the offset; with other params the view keeps its
                // horizontal position.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).leftMargin = leftOffset;
                }
                setLayoutParams(lp);
            }
        });
        return super.load(fetcherBuilder);
    }

    public void setAttach(View attach) {
        this.attach = attach;
    }

    public View getAttach() {
        return attach;
    }

    public void hide() {
        setVisibility(GONE);
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Drops pending messages so no delayed hide runs after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer keeps the CLEAR path below confined to this view's own image pixels
        // before the result is composited.
        int saveLayer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        if (getAttach() == null) {
            canvas.restoreToCount(saveLayer);
            return;
        }
        arrowPaint.reset();
        arrowPaint.setColor(Color.TRANSPARENT);
        arrowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        arrowPath.reset();
        buildArrowPath(arrowPath);
        canvas.drawPath(arrowPath, arrowPaint);
        arrowPaint.setXfermode(null);
        canvas.restoreToCount(saveLayer);
    }

    /**
     * Encloses the bottom strip of height arrowHeight except for a downward triangle whose tip
     * reaches the bottom edge, so clearing it leaves the image body plus an arrow. Example: attach
     * center 200, leftOffset 30 and arrowWidth 30 put the notch at x = 155 and the tip at 170,
     * which is 200 in parent coordinates.
     */
    private void buildArrowPath(Path path) {
        View attach = getAttach();
        int width = getWidth();
        int height = getHeight();
        int left = attach.getLeft();
        int right = attach.getRight();
        // Scaled by densityScale so the arrow shrinks together with a narrowed image.
        int arrowWidth = (int) (getResources().getDimensionPixelSize(R.dimen.ugckit_new_material_tips_arrow_width) * densityScale + 0.5f);
        int arrowHeight = (int) (getResources().getDimensionPixelSize(R.dimen.ugckit_new_material_tips_arrow_height) * densityScale + 0.5f);
        float y1 = height - arrowHeight;
        int centerX = (left + right) / 2;
        float x = centerX - arrowWidth / 2 - leftOffset;
        // 镂空箭头
        path.moveTo(0, y1);
        path.lineTo(x, y1);
        path.lineTo(x + arrowWidth / 2, y1 + arrowHeight);
        path.lineTo(x + arrowWidth, y1);
        path.lineTo(width, y1);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
    }
}
