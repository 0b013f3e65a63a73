/*
 * Declares two vcoin-scope remote calls, each delivering its result only through a ThorCallback.
 */
package melrelor.api2;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.goods.bean.request.AddVCoinRequest;
import com.jalnelix.android.wdb.goods.model.vcoin.VCoinMyResult;
import com.jalnelix.android.wdb.goods.model.vcoin.VCoinResult;

public interface VCoinThorApi {
    /**
     * Sends no request object; only the callback is passed, and it receives a VCoinMyResult.
     */
    @ThorApi(name = "vcoin.getMyVcoin", scope = "vcoin", version = "1.0")
    void getMyVcoin(ThorCallback<VCoinMyResult> callback);

    @ThorApi(name = "vcoin.addVcoin", scope = "vcoin", version = "1.0")
    void addVcoin(AddVCoinRequest params, ThorCallback<VCoinResult> callback);

}
