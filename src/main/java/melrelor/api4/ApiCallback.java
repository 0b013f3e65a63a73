/*
 * Callback that receives either the data with its status code and ThorStatus, or a status code
 * with a ThorException.
 */
package melrelor.api4;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

public interface ApiCallback<T> {
    void onSuccess(T data, int statusCode, ThorStatus status);

    void onError(int statusCode, ThorException e);
}
