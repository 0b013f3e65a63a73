/*
 * Builds Android drawables from a PNG on disk. With a NinePatchInfo, it decodes the bitmap, packs
 * the info into a nine-patch chunk and wraps both in a NinePatchDrawable. Without one, it decodes
 * the file and reuses any chunk the bitmap already carries, reading that chunk's padding.
 * buildNinePatchChunk writes padding in left, right, top, bottom order right after the first 12
 * bytes, which is exactly where readChunkPadding reads it back.
 */
package com.jalnelix.android.lib.media.materialbox.effect.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import com.fenvolin.util.BitmapFactoryWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchLoader {

    public static Drawable loadNinePatchDrawable(Context context, String pngPath, NinePatchInfo ninePatchInfo) {
        // A null description means the PNG itself must carry any nine-patch data, so loading is
        // handed to loadDrawable.
        if(ninePatchInfo == null) {
            return loadDrawable(context, pngPath);
        }

        final Bitmap bitmap = BitmapFactoryWrapper.decodeFile(context, pngPath);
        // A failed decode yields null instead of a drawable.
        if (bitmap == null) {
            return null;
        }

        byte[] ninePatchChunk = buildNinePatchChunk(ninePatchInfo);
        if(ninePatchChunk != null) {
            // Rect takes left, top, right, bottom, so the fields are reordered here from the left,
            // right, top, bottom order used in the chunk.
            Rect paddingRect = new Rect(ninePatchInfo.paddingLeft, ninePatchInfo.paddingTop, ninePatchInfo.paddingRight, ninePatchInfo.paddingBottom);
            return new NinePatchDrawable(context.getResources(), bitmap, ninePatchChunk, paddingRect, null);
        }else {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    /**
     * Requires non-null divX and divY. The size is 8 bytes per div on each axis, plus 36 bytes for
     * the nine color ints and 32 header bytes. With one div per axis that is 8 + 8 + 36 + 32 = 84
     * bytes.
     */
    private static byte[] buildNinePatchChunk (NinePatchInfo ninePatchInfo) {
        ByteBuffer buffer = ByteBuffer.allocate(ninePatchInfo.divX.size() * 2 * 4
                + ninePatchInfo.divY.size() * 2 * 4 + 9 * 4
                + 8 * 4).order(ByteOrder.nativeOrder());

        buffer.put((byte)0x01);
        // Each count is the number of ints (two per div) and is stored in a single byte.
        buffer.put((byte)(ninePatchInfo.divX.size() * 2));
        buffer.put((byte)(ninePatchInfo.divY.size() * 2));
        buffer.put((byte)0x09);
        // The header is four single bytes plus seven ints, 4 + 28 = 32 bytes. So the X divs start
        // at offset 32, and the Y divs follow after 8 bytes per X div.
        buffer.putInt(32);
        buffer.putInt(32 + ninePatchInfo.divX.size() * 2 * 4);

        buffer.putInt(ninePatchInfo.paddingLeft);
        buffer.putInt(ninePatchInfo.paddingRight);
        buffer.putInt(ninePatchInfo.paddingTop);
        buffer.putInt(ninePatchInfo.paddingBottom);

        // Colors start after both div arrays. For one div per axis this is 32 + 8 + 8 = 48, and
        // the nine ints then end the buffer at 84.
        buffer.putInt(32 + ninePatchInfo.divX.size() * 2 * 4 + ninePatchInfo.divY.size() * 2 * 4);

        for (int i = 0; i < ninePatchInfo.divX.size(); i++) {
            NinePatchInfo.Div div = ninePatchInfo.divX.get(i);
            buffer.putInt(div.start);
            buffer.putInt(div.end);
        }

        for (int i = 0; i < ninePatchInfo.divY.size(); i++) {
            NinePatchInfo.Div div = ninePatchInfo.divY.get(i);
            buffer.putInt(div.start);
            buffer.putInt(div.end);
        }

        // 9 color entries
        for(int pos = 0; pos < 9; pos++) {
            buffer.putInt(1);
        }
        // The writes fill the buffer exactly to its allocated size, so the backing array has no
        // trailing unused bytes.
        return buffer.array();
    }

    public static Drawable loadDrawable(Context context, String pngPath) {
        Log.e("TAG++", "pngPath = " + pngPath);
        final Bitmap bitmap = BitmapFactoryWrapper.decodeFile(context, pngPath);

        if (bitmap != null) {
            // Non-null only when the decoded PNG already carries nine-patch data.
            byte[] chunk = bitmap.getNinePatchChunk();

            boolean isNinePatchChunk = chunk != null;
            if (isNinePatchChunk) {
                // 9 patch
                int clipLeft, clipRight, clipTop, clipBottom;
                // Padding comes back as left, right, top, bottom and is rearranged into Rect order
                // below.
                int[] padding = readChunkPadding(chunk);

                clipLeft = padding[0];
                clipRight = padding[1];
                clipTop = padding[2];
                clipBottom = padding[3];

                Rect paddingRect = new Rect(clipLeft, clipTop, clipRight, clipBottom);

                return new NinePatchDrawable(context.getResources(), bitmap, chunk, paddingRect, null);
            } else {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }

        return null;
    }

    private static int[] readChunkPadding(byte[] chunk) {
        int[] padding = new int[4];
        // Native byte order matches the order buildNinePatchChunk writes with.
        ByteBuffer byteBuffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        // Skip 12 initial bytes.
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.getInt();
        byteBuffer.getInt();
        // Read padding values
        padding[0] = byteBuffer.getInt();
        padding[1] = byteBuffer.getInt();
        padding[2] = byteBuffer.getInt();
        padding[3] = byteBuffer.getInt();
        return padding;
    }
}
