package melrelor.image;

import android.net.Uri;

import com.qualator.wdimage.imagelib.widget.WdImageUrl;

/**
 * Picks the delivery format of an image URL before WdImageUrl builds its final URI; null keeps the
 * format the URL would otherwise get.
 */
public interface UrlFormatter {

    WdImageUrl.Format format(Uri uri);
}
