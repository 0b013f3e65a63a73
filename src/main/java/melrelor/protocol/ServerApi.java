package melrelor.protocol;

import com.fenvolin.qualator.buyer.model.UserCheckerResult;
import com.fenvolin.qualator.buyer.model.UserGroupRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig;

/**
 * Server calls of the launch flow: the new-user group config (splash) and the new-user check
 * (force-login bridge).
 */
public interface ServerApi {

    /**
     * The same remote call as UserGroupConfigApi#fetchNewUserGroupConfig (market.getMarketUrl
     * 1.0), which takes the same market name and referrer.
     */
    @ThorApi(name = "market.getMarketUrl", version = "1.0", scope = "ares")
    void getNewUserConfig(UserGroupRequest request, ThorCallback<NewUserGroupConfig> callback);

    /**
     * Whether the logged-in user is new. The remote name is not known from the app's sources;
     * this one is a placeholder to be confirmed with the server.
     */
    @ThorApi(name = "user.checkNewUser", version = "1.0", scope = "ares")
    void checkUser(ThorCallback<UserCheckerResult> callback);
}
