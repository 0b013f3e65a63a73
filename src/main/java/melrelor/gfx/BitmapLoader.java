/*
 * Decodes an image into a Bitmap, either from a file-system path or from the app's bundled assets
 * through the context held by AppContextHolder. Both methods open a stream, decode it with the
 * caller's premultiplied-alpha choice, close the stream in finally, and return null instead of
 * throwing when opening or decoding fails.
 */
package melrelor.gfx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnelix.android.wdb.ar.util.AppContextHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    public static Bitmap loadBitmapFromFile(String path, boolean premultiplied) {
        FileInputStream stream = null;
        Bitmap bitmap = null;

        try {
            stream = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With false, decoded pixels keep colour channels that are not multiplied by alpha.
            options.inPremultiplied = premultiplied;
            // BitmapFactory returns null when the data is not a decodable image, so null can come
            // back without any exception.
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            // read failures are ignored; whatever was decoded (or null) is returned
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                }
            }

        }

        return bitmap;
    }

    public static Bitmap loadBitmapFromAssets(String assetPath, boolean premultiplied) {
        InputStream stream = null;
        Bitmap bitmap = null;

        try {
            // A missing asset makes open throw an IOException, which ends with null being
            // returned.
            stream = AppContextHolder.getContext().getAssets().open(assetPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPremultiplied = premultiplied;
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            // read failures are ignored; whatever was decoded (or null) is returned
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                }
            }

        }

        return bitmap;
    }
}
