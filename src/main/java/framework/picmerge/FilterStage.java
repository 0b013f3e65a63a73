/*
 * Contract for one link in a chain of bitmap stages, with a successor and a payload.
 */
package framework.picmerge;

import android.graphics.Bitmap;

public interface FilterStage<P, N> {

    Bitmap apply(P param, Bitmap bitmap);

    FilterStage getNext();

    void setNextAndPayload(FilterStage next, N payload);

    N getPayload();

}
