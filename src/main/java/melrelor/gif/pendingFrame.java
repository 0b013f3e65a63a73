/*
 * Encodes a list of bitmaps into an in-memory GIF and saves it under a cache path derived from a
 * file's name. writeGif routes each non-null bitmap through DigestUtils, whose callbacks run on
 * the calling thread inside execute, so frames reach the encoder in list order and writeGif
 * returns only after onAllDone has run. The caller's bitmaps are recycled and the list is emptied,
 * so they must not be used afterwards.
 */
package melrelor.gif;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.base.util.CacheFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class pendingFrame {
    // Encodes the bitmaps into a GIF, recycles them and writes the result to a cache file.
    public static void writeGif(final File file, final List<Bitmap> bitmaps, int delay, final Callback callback) {
        final ItemSpacingDecoration encoder = new ItemSpacingDecoration();
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The encoder writes into stream, which writeFile reads only after finish.
        encoder.start(stream);
        encoder.setRepeat(0);
        encoder.setDelay(delay);
        final int size = bitmaps.size();
        DigestUtils digestUtils = new DigestUtils();
        digestUtils.setResultCallback(new DigestUtils.ResultCallback<Bitmap>() {
            @Override
            public void onResult(int index, Bitmap bitmap) {
                try {
                    // A frame that fails to encode is skipped, and later frames are still added.
                    encoder.addFrame(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
            @Override
            public void onAllDone(List<Bitmap> list) {
                // finish must come before writeFile takes the bytes.
                encoder.finish();
                if (list != null) {
                    // list is DigestUtils's result list, which holds the same bitmaps as the
                    // input.
                    list.clear();
                }
                if (bitmaps != null) {
                    Iterator<Bitmap> it = bitmaps.iterator();
                    while (it.hasNext()) {
                        Bitmap bitmap = it.next();
                        if (bitmap != null) {
                            // Recycling frees the pixel memory; the bitmaps are invalid after
                            // this.
                            bitmap.recycle();
                        }
                    }
                    bitmaps.clear();
                }
                writeFile(stream, file, callback);
                System.gc();
            }
        });
        // Null bitmaps get no task, so they add no frame.
        for (int i = 0; i < size; i++) {
            final Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null) {
                digestUtils.addTask(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        // The task only hands back the bitmap already in memory; the encoding
                        // itself happens in onResult on the calling thread.
                        return getBitmap();
                    }
                    public Bitmap getBitmap() {
                        return bitmap;
                    }
                });
            }
        }
        digestUtils.execute();
    }

    private static void writeFile(ByteArrayOutputStream stream, File file, Callback callback) {
        byte[] encodedData = stream.toByteArray();
        // The output name comes from the input file's name, and missing parent directories are
        // created.
        String filePath = CacheFileManager.createCompressedGifPath(file.getName());
        File destFile = new File(filePath);
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(destFile);
            fileOutputStream.write(encodedData);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A null path sends the finally block to onFailure.
            filePath = null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            // Once the try block is entered, exactly one of the two callbacks runs, from this
            // finally block.
            if (!TextUtils.isEmpty(filePath)) {
                callback.onSuccess(filePath);
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * onSuccess receives the saved GIF's path; onFailure carries no detail.
     */
    public interface Callback {
        void onFailure();

        void onSuccess(String path);
    }
}
