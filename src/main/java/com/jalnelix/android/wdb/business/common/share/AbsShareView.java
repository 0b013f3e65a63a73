/*
 * Base FrameLayout for share cards that captures itself as a bitmap once a QR code has been built.
 * Every constructor calls the subclass's init(), which runs inside the superclass constructor,
 * before the subclass's own field initialisers. buildQRCode records whether generation succeeded,
 * and both snapshot methods return null until it has. Each snapshot sets a transparent foreground
 * and an opaque background, draws the view into an RGB_565 bitmap, then restores a
 * wdb_common_background foreground over the children and a transparent background.
 */
package com.jalnelix.android.wdb.business.common.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jalnelix.android.wdb.business.common.R;
import com.jalnelix.android.wdb.business.tool.QRCodeUtil;

abstract public class AbsShareView extends FrameLayout {

    public AbsShareView(Context context) {
        super(context);
        init();
    }

    public AbsShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Reflects only the most recent buildQRCode call, so a later failed build blocks snapshots
     * again.
     */
    private boolean mQRCodeOK;

    public boolean ismQRCodeOK() {
        return mQRCodeOK;
    }

    public Bitmap getFixedView() {
        Bitmap bitmap = null;
        if(mQRCodeOK){ //二维码生成后再截图
            setForegroundColor(android.R.color.transparent);
            setBackgroundColor(getResources().getColor(R.color.wdb_common_share_background));

            // Uses the measured size, so the view must have been measured; a zero width or height
            // makes createBitmap throw. RGB_565 has no alpha, which is why an opaque background is
            // set just before drawing.
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Re-lays out the view at its current bounds so that draw paints the children at their
            // positions.
            this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
            this.draw(canvas);

            setForegroundColor(R.color.wdb_common_background);
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        return bitmap;
    }

    public Bitmap getPosterFixedView() {
        Bitmap bitmap = null;
        if (mQRCodeOK) { //二维码生成后再截图
            setForegroundColor(android.R.color.transparent);
            // Unlike getFixedView, this uses the general background colour rather than the share
            // background.
            setBackgroundColor(getResources().getColor(R.color.wdb_common_background));

            // The poster has a fixed size of 375x667 dp, independent of the measured view size.
            bitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
            this.draw(canvas);

            setForegroundColor(R.color.wdb_common_background);
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        return bitmap;
    }

    /**
     * Takes a colour resource id and resolves it, whereas setBackgroundColor in the snapshot
     * methods receives an already resolved colour.
     */
    public void setForegroundColor(@ColorRes int resId) {
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(resId));
        setForeground(colorDrawable);
    }

    abstract protected void init();

    protected Bitmap buildQRCode(String content, boolean needLogo) {
        return buildQRCode(content, needLogo, null);
    }

    /**
     * logo, when given, replaces the app logo in the middle of the code.
     */
    protected Bitmap buildQRCode(String content, boolean needLogo, Bitmap logo) {
        Bitmap bitmap = null;
        if (needLogo) {
            // A given logo replaces the app logo, but only when needLogo is true; otherwise no
            // logo is drawn at all.
            bitmap = logo != null ? logo : BitmapFactory.decodeResource(getResources(), R.drawable.wdb_common_app_logo);
        }
        // The code is square, using the same dimension for width and height.
        int qrWidth = getResources().getDimensionPixelSize(R.dimen.wdb_common_qrcode_size);
        int qrHeight = getResources().getDimensionPixelSize(R.dimen.wdb_common_qrcode_size);
        Bitmap qrCodeBitmap = QRCodeUtil.createQRImage(content, qrWidth, qrHeight, bitmap, ErrorCorrectionLevel.L);
        mQRCodeOK = qrCodeBitmap != null;
        return qrCodeBitmap;
    }

    private int dp2px(float item) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 375 dp at density 3.0 gives 1125.5, which truncates to
        // 1125.
        return (int) (item * scale + 0.5f);
    }

    public int getPosterWidth() {
        return dp2px(375);
    }

    public int getPosterHeight() {
        return dp2px(667);
    }

}
