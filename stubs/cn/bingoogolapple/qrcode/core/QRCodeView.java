// Stand-in for BGAQRCode's camera scanning view (no camera here): preview frames come from a picture handed in as the camera's image.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * A scanning view: start the camera (d), start spotting with the scan box shown (i) or without
 * (f), stop spotting and the camera (e), flash on (j) and off (k), release (l). Each spot takes the
 * current frame, decodes it with {@link #a(byte[], int, int, boolean)} and tells the delegate what
 * it found; a frame without a code reports whether it is dark and waits for the next spot.
 */
public abstract class QRCodeView extends FrameLayout {
    /** Average luminance below which a frame counts as dark. */
    private static final int DARK_LUMINANCE = 60;

    private static Bitmap cameraFrame;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    protected Delegate delegate;
    protected BarcodeType barcodeType = BarcodeType.HIGH_FREQUENCY;
    protected Map<DecodeHintType, Object> hintMap;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cameraOpen;
    private boolean spotting;
    private boolean flashOn;
    private boolean scanBoxShown;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * What the camera sees from now on; null is a camera that can't be opened.
     */
    public static void setCameraFrame(Bitmap frame) {
        cameraFrame = frame;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setType(BarcodeType type, Map<DecodeHintType, Object> hints) {
        this.barcodeType = type;
        this.hintMap = hints;
    }

    /** Opens the camera. */
    public void d() {
        if (cameraFrame == null) {
            cameraOpen = false;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOpen = true;
    }

    /** Shows the scan box and starts spotting. */
    public void i() {
        scanBoxShown = true;
        f();
    }

    /** Starts spotting: the next frame is decoded. */
    public void f() {
        if (!cameraOpen) {
            d();
            if (!cameraOpen) {
                return;
            }
        }
        spotting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                spot();
            }
        });
    }

    /** Stops spotting and closes the camera. */
    public void e() {
        spotting = false;
        cameraOpen = false;
        scanBoxShown = false;
        flashOn = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Turns the flash on. */
    public void j() {
        flashOn = cameraOpen;
    }

    /** Turns the flash off. */
    public void k() {
        flashOn = false;
    }

    /** Releases the view. */
    public void l() {
        e();
        delegate = null;
    }

    private void spot() {
        Bitmap frame = cameraFrame;
        if (!spotting || frame == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        byte[] yuv = toNv21Luminance(frame);
        String result = a(yuv, width, height, false);
        if (result != null && !result.isEmpty()) {
            spotting = false;
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(result);
            }
        } else if (delegate != null) {
            delegate.onCameraAmbientBrightnessChanged(averageLuminance(yuv, width * height) < DARK_LUMINANCE);
        }
    }

    /**
     * The frame as a camera hands it over (NV21): the luminance plane, then a neutral chroma plane.
     */
    private static byte[] toNv21Luminance(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[width * height * 3 / 2 + 1];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int y = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            data[i] = (byte) y;
        }
        for (int i = pixels.length; i < data.length; i++) {
            data[i] = (byte) 128;
        }
        return data;
    }

    private static int averageLuminance(byte[] data, int count) {
        if (count == 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += data[i] & 0xff;
        }
        return (int) (sum / count);
    }

    /**
     * Decodes one frame; the code's text, or null when there is none.
     */
    public abstract String a(byte[] data, int width, int height, boolean isInverseScan);
}
