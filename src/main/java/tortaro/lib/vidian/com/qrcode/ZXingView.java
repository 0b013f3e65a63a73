/*
 * Decodes one camera frame into text with a ZXing MultiFormatReader, as the decoding step of the
 * QRCodeView scanner. The reader is built once in the constructor with the decode hints and reused
 * for every frame. Each call to a() builds a luminance source over the frame, cropped to a
 * rectangle when one is given, and wraps it in a binary bitmap for decoding. The reader is reset
 * afterwards, and any exception is printed and ends in a null result.
 */
package tortaro.lib.vidian.com.qrcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

/**
 * 使用ZXing实现的扫描二维码和条形码控件
 */
public class ZXingView extends QRCodeView {

    /**
     * One reader per view, created in initReader and reused by every call to a().
     */
    private MultiFormatReader reader;

    public ZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The reader has to exist before any frame is decoded, because a() uses it without a null
        // check, even in its finally block.
        initReader();
    }

    private void initReader() {
        reader = new MultiFormatReader();
        // 设置可扫描的类型
        reader.setHints(DecodeHints.HINTS);
    }

    @Override
    public String a(byte[] data, int width, int height, boolean isInverseScan) {
        try {
            Result result = null;

            Rect rect = c.a(height);
            PlanarYUVLuminanceSource source;
            // A non-null rect limits decoding to that sub-area; its left and top are offsets into
            // the full width x height buffer.
            if (rect != null) {
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
            } else {
                // Otherwise the whole frame is used. For example, 1280x720 data gives a source at
                // origin 0,0 with size 1280x720.
                source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            }

            BinaryBitmap binaryBitmap = new BinaryBitmap(new com.google.zxing.common.i(source));
            result = reader.b(binaryBitmap);
            return result != null ? result.getText() : null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The shared reader is reset whether decoding returned or threw, before the next frame
            // reuses it.
            reader.reset();
        }
        return null;
    }
}
