package framework.image;

import android.net.Uri;

import com.qualator.wdimage.imagelib.widget.WdImageUrl;

/**
 * A pre-processor given as a conversion: convert returns the target format of a URI, or null to
 * keep its own.
 */
public interface FormatConverter extends ExtensionPreProcessor {

    WdImageUrl.Format convert(Uri uri);

    @Override
    default WdImageUrl.Format resolveFormat(Uri uri) {
        return convert(uri);
    }
}
