/*
 * Supplies a GPU image filter built from a Context, a display name, and an optional placeholder
 * bitmap that defaults to null.
 */
package melrelor.filter3;

import android.content.Context;
import android.graphics.Bitmap;

import com.qualator.lib.imagefilter.gpuimage.filter.GPUImageFilter;

public interface FilterProvider {

    GPUImageFilter createFilter(Context context);

    default Bitmap getPlaceholder(Context context) {
        return null;
    }

    String getName();
}
