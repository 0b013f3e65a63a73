package melrelor.listener2;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

/**
 *
 * <p>Description: ThorCallback，model层与Activity，Fragment，Presenter等层进行通讯。
 */

public interface ThorCallback2<T> {
    /**
     * 请求成功回调函数
     *
     * @param result      返回结果
     * @param requestCode 请求的requestCode
     * @param status      请求状态
     */
    void onResult(T result, int requestCode, ThorStatus status);

    /**
     * 请求失败回调
     *
     * @param requestCode   请求code
     * @param thorException exception
     */
    void onError(final int requestCode, ThorException thorException);
}
