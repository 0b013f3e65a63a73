package melrelor.api;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

/**
 * Likes on comments through the gateway's interaction center; the params name the target
 * (targetType, targetId, targetAuthor, ...), the answer says whether it worked.
 */
public interface FavourService {
    @ThorApi(name = "like", scope = "interactcenter", version = "1.0")
    void favour(Map<String, String> params, ThorCallback<Boolean> callback);

    @ThorApi(name = "unlike", scope = "interactcenter", version = "1.0")
    void cancelFavour(Map<String, String> params, ThorCallback<Boolean> callback);
}
