package melrelor.api3;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.homepage.model.AddBlackRes;

import java.util.Map;

/**
 * The user's relations to other users, through the gateway.
 */
public interface UserRelationService {
    /**
     * Puts a user on the blacklist; the answer carries the new relation's id.
     */
    @ThorApi(name = "blackList.add", scope = "budd", version = "1.0")
    void addBlack(Map<String, String> params, ThorCallback<AddBlackRes> callback);
}
