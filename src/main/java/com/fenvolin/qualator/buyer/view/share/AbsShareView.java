/*
 * Base for share views that render their content, including a generated QR code, into a bitmap for
 * sharing. Each constructor calls the subclass's initView, and subclasses fill their widgets and
 * call createQrCode from a bind method. createQrCode records whether a QR bitmap was produced, and
 * both snapshot methods return null until it has. To take a snapshot, the background-colored
 * foreground overlay is swapped for a solid background, the view is drawn into an opaque bitmap,
 * and then the overlay is restored.
 */
package com.fenvolin.qualator.buyer.view.share;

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
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.QRCodeUtil;

/**
 * Abstract share view
 */
public abstract class AbsShareView extends FrameLayout {

    /**
     * Starts false and is overwritten by every createQrCode call, so a later failed generation
     * turns snapshots off again.
     */
    private boolean qrCodeReady;

	public AbsShareView(Context context) {
		super(context);
		// initView runs inside this base constructor, before any subclass field initializers, so a
		// subclass's initView can rely only on the inflated layout and not on its own initialized
		// fields.
		initView();
	}

	public AbsShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AbsShareView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AbsShareView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * initialize view
	 */
	protected abstract void initView();

    public boolean isQrCodeReady() {
        return qrCodeReady;
    }

	/**
	 * get share view with background color<br>
	 * 
	 * @return fixed bitmap
	 */
	public Bitmap getFixedView() {
        if (!qrCodeReady) {
            return null;
        }
		// In the idle state a background-colored foreground covers the content. For the snapshot
		// it is made transparent and the color is moved behind the content, and both are put back
		// after drawing.
		setForegroundColor(android.R.color.transparent);
		setBackgroundColor(getResources().getColor(R.color.wdb_background));
		// RGB_565 has no alpha channel, so the bitmap is opaque. createBitmap rejects a zero width
		// or height, so the view must already have been measured.
		Bitmap fixBitmap = Bitmap.createBitmap(getMeasuredWidth(),
				getMeasuredHeight(), Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(fixBitmap);
		layout(getLeft(), getTop(), getRight(), getBottom());
		draw(canvas);
		setForegroundColor(R.color.wdb_background);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		return fixBitmap;
	}

    public Bitmap getPosterFixedView() {
        if (!qrCodeReady) {
            return null;
        }
        setForegroundColor(android.R.color.transparent);
        setBackgroundColor(getResources().getColor(R.color.wdb_background));
        // The poster size is fixed in dp and does not depend on the measured size. At density 3.0
        // this gives 1125 by 2001 pixels (375*3+0.5 and 667*3+0.5, truncated).
        Bitmap fixBitmap = Bitmap.createBitmap(dpToPx(375),
                dpToPx(667), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(fixBitmap);
        layout(getLeft(), getTop(), getRight(), getBottom());
        draw(canvas);
        setForegroundColor(R.color.wdb_background);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        return fixBitmap;
    }

	/**
	 * set <a href="#setForeground(Drawable)">Drawable</a> with color
	 * 
	 * @param colorRes
	 */
	public void setForegroundColor(@ColorRes int colorRes) {
		setForeground(new ColorDrawable(getResources().getColor(colorRes)));
	}

    /**
     * Decodes the app logo only when one is wanted, and builds a square QR code whose side comes
     * from a dimension resource, using the low error-correction level. Success is recorded in
     * qrCodeReady before the bitmap, which may be null, is returned.
     */
    protected Bitmap createQrCode(String shopUrl, boolean shouldDrawLogo) {
        Bitmap zxingLogoBitmap = null;
        if (shouldDrawLogo) {
            zxingLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdb_app_logo);
        }
        int sideLength = getResources().getDimensionPixelSize(R.dimen.wdb_qrcode_size);
        Bitmap qrBitmap = QRCodeUtil.createQRImage(shopUrl, sideLength, sideLength, zxingLogoBitmap, ErrorCorrectionLevel.L);
        qrCodeReady = qrBitmap != null;
        return qrBitmap;
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
        // plus 0.5 gives 11.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
