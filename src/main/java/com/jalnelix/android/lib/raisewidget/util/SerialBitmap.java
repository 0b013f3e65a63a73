/*
 * Wraps a Bitmap so it can travel through Java object serialization. Its private writeObject and
 * readObject hooks replace default field writing with a length-prefixed PNG byte block. Both hooks
 * log failures through LogUtil instead of rethrowing them.
 */
package com.jalnelix.android.lib.raisewidget.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialBitmap implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String NAME = "SerialBitmap";

    public Bitmap bitmap;

    public SerialBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Writes an int byte count followed by the PNG bytes, and readObject reads them back in that
     * same order. defaultWriteObject is not called, so the Bitmap field itself is never passed to
     * default serialization. The quality value 100 has no effect for PNG, which is lossless.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;


        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            out.writeInt(bytes.length);
            out.write(bytes);
        } catch (Throwable e) {
            LogUtil.error(NAME, "writeObject fail\n", LogUtil.getStackTrace(e));
        } finally {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        }
    }

    /**
     * readFully blocks until exactly length bytes arrive, so the stream stays aligned with what
     * writeObject wrote. If decoding fails, the error is logged and the bitmap keeps whatever
     * value it had.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            int length = in.readInt();
            byte[] buffer = new byte[length];
            in.readFully(buffer);
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (Throwable e) {
            LogUtil.error(NAME, "readObject fail\n", LogUtil.getStackTrace(e));
        }
    }
}
