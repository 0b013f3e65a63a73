package melrelor.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF (GIF89a): start on a stream, set the loop count and frame delay, add the
 * frames, finish. Each frame's colours are reduced to a 256-colour table by the neural quantizer
 * (controller) and its indexes packed with the LZW coder (graph); the first frame's table is the
 * global one, later frames carry their own. All frames take the first frame's size.
 */
public class ItemSpacingDecoration {

    private OutputStream out;
    private boolean started;
    private boolean firstFrame = true;
    private int width;
    private int height;
    private int repeat = -1;
    private int delayCentis;

    /** Begins a GIF on the stream; false if the stream is missing or can't be written. */
    public synchronized boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    /** Loop count of the animation: 0 loops forever, -1 (default) plays once. Set before the first frame. */
    public synchronized void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /** Delay after each frame, in milliseconds. */
    public synchronized void setDelay(int millis) {
        this.delayCentis = Math.round(millis / 10f);
    }

    public synchronized boolean addFrame(Bitmap bitmap) {
        if (!started || bitmap == null) {
            return false;
        }
        try {
            if (firstFrame) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            Bitmap frame = bitmap;
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            if (frame != bitmap) {
                frame.recycle();
            }
            byte[] rgb = new byte[argb.length * 3];
            for (int i = 0, k = 0; i < argb.length; i++) {
                int c = argb[i];
                rgb[k++] = (byte) ((c >> 16) & 0xFF);
                rgb[k++] = (byte) ((c >> 8) & 0xFF);
                rgb[k++] = (byte) (c & 0xFF);
            }
            controller quantizer = new controller(rgb, rgb.length, 10);
            byte[] colorTable = quantizer.quantize();
            byte[] indexed = new byte[argb.length];
            for (int i = 0, k = 0; i < indexed.length; i++) {
                int index = quantizer.findClosest(rgb[k++] & 0xFF, rgb[k++] & 0xFF, rgb[k++] & 0xFF);
                indexed[i] = (byte) index;
            }
            if (firstFrame) {
                writeLogicalScreen();
                out.write(colorTable);
                if (repeat >= 0) {
                    writeLoopExtension();
                }
            }
            writeGraphicControl();
            writeImageDescriptor(!firstFrame);
            if (!firstFrame) {
                out.write(colorTable);
            }
            new graph(width, height, indexed, 8).encodeImage(out);
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends the GIF and flushes the stream (which the caller closes). */
    public synchronized boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void writeLogicalScreen() throws IOException {
        writeShort(width);
        writeShort(height);
        // Global colour table of 2^(7+1) = 256 entries, 8 bits of colour resolution.
        out.write(0x80 | 0x70 | 0x07);
        out.write(0);
        out.write(0);
    }

    private void writeLoopExtension() throws IOException {
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControl() throws IOException {
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(0);
        writeShort(delayCentis);
        out.write(0);
        out.write(0);
    }

    private void writeImageDescriptor(boolean localTable) throws IOException {
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(localTable ? (0x80 | 0x07) : 0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
