package com.jalnelix.android.wdb.search.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.wdb.search.model.request.AddCartAdParam;

/**
 * Ad service: reports that a promoted good of the results was added to the cart.
 */
public interface MclarenService {

    @ThorApi(scope = "mclaren", name = "deduct.cpc", version = "1.0")
    void searchCartCpcDeduct(AddCartAdParam param);
}
