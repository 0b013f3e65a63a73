/*
 * Declares one call, exhibit.space in the poseidon scope, which sends a PoseidonRewardsRequest and
 * delivers a PoseidonRewardsResponse to the given callback.
 */
package melrelor.api6;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.request.PoseidonRewardsRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.PoseidonRewardsResponse;

public interface RewardsApi {
    @ThorApi(scope = "poseidon", name = "exhibit.space", version = "1.0")
    void getRewards(PoseidonRewardsRequest request, ThorCallback<PoseidonRewardsResponse> callback);
}
