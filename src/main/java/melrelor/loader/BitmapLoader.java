package melrelor.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalnelix.android.lib.executor.VExecutorManager;

import java.io.IOException;
import java.io.InputStream;

import melrelor.preview.BitmapLoadCallback;
import melrelor.request.RequestParam;

/**
 * Decodes an image uri off the main thread, subsampled to about the requested size.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    public static void loadBitmap(Context context, Uri uri, int reqWidth, int reqHeight, BitmapLoadCallback callback) {
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        final RequestParam param = new RequestParam(uri, reqWidth, reqHeight);
        VExecutorManager.INSTANCE.io().execute(() -> {
            try {
                Bitmap bitmap = decode(resolver, uri, reqWidth, reqHeight);
                if (bitmap == null) {
                    throw new IOException("cannot decode " + uri);
                }
                callback.onBitmapLoaded(bitmap, param);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        });
    }

    static Bitmap decode(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
