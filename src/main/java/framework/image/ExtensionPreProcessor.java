package framework.image;

import android.net.Uri;

import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import melrelor.image.UrlFormatter;

/**
 * The image library's URL pre-processor: resolveFormat gives the format a source URI is delivered
 * in, or null to leave it.
 */
public interface ExtensionPreProcessor extends UrlFormatter {

    WdImageUrl.Format resolveFormat(Uri uri);

    @Override
    default WdImageUrl.Format format(Uri uri) {
        return resolveFormat(uri);
    }
}
