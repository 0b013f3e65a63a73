package com.jalnelix.android.lib.media.create.qrcode.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan tab's decoder over the camera preview: frames handed in by decodeFrame are decoded one
 * at a time on a worker thread while decoding is on; the delegate hears, on the main thread, the
 * first code found (decoding then stops until startDecode), a change between a dark and a bright
 * preview, and a frame that failed for another reason than holding no code.
 */
public abstract class QRCodeDecodeView extends View {

    public interface Delegate {
        void onQrCodeScanned(String result);

        void onBrightnessChanged(boolean tooDark);

        void onRecognitionFailed();
    }

    /** Mean luma of the sampled Y plane below which the preview counts as too dark. */
    private static final int DARK_LUMA = 40;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Delegate delegate;
    private volatile boolean decoding;
    private volatile boolean busy;
    private Boolean tooDark;

    public QRCodeDecodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startDecode() {
        if (decodeThread == null) {
            decodeThread = new HandlerThread("qrcode-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        decoding = true;
    }

    public void stopDecode() {
        decoding = false;
    }

    public void release() {
        decoding = false;
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    /**
     * A frame is the preview's Y plane, width by height bytes; frames that come while one is still
     * being decoded are dropped.
     */
    public void decodeFrame(final byte[] data, final int width, final int height) {
        final Handler handler = decodeHandler;
        if (!decoding || busy || handler == null || data == null || data.length < width * height) {
            return;
        }
        busy = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    checkBrightness(data, width, height);
                    final String result = decode(data, width, height);
                    if (result != null && decoding) {
                        decoding = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onQrCodeScanned(result);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onRecognitionFailed();
                            }
                        }
                    });
                } finally {
                    busy = false;
                }
            }
        });
    }

    private void checkBrightness(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        int size = width * height;
        for (int i = 0; i < size; i += 16) {
            sum += data[i] & 0xFF;
            count++;
        }
        final boolean dark = count > 0 && sum / count < DARK_LUMA;
        if (tooDark == null || tooDark != dark) {
            tooDark = dark;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onBrightnessChanged(dark);
                    }
                }
            });
        }
    }

    /**
     * Returns the code's text, or null when the frame holds none; throws when decoding fails
     * otherwise.
     */
    protected abstract String decode(byte[] data, int width, int height) throws Exception;
}
