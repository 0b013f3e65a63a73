package melrelor.imagefilter;

import android.graphics.Bitmap;

/**
 * 用来处理一些 filter 的逻辑
 * Bitmap 在每一步都是在上一个 filter 的产物上进行操作
 */
public interface FilterStage<P, N> {

    Bitmap apply(P param, Bitmap bitmap);

    FilterStage getNext();

    /**
     * N is the value this stage passes to next's apply, not this stage's own input.
     */
    void setNextAndParam(FilterStage next, N param);

    N getParam();
}
