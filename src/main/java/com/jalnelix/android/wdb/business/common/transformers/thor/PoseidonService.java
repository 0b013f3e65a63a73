package com.jalnelix.android.wdb.business.common.transformers.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorInZhugeRequest;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorRequest;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorResp;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerResp;

/** Exhibit space calls that give the contents of the app's ad spaces. */
public interface PoseidonService {
    /** The contents of the spaces of one page, as a list per space. */
    @ThorApi(scope = "poseidon", name = "exhibit.space", version = "1.0")
    void getTransformersInfo(TransformerBehaviorRequest request, ThorCallback<TransformerResp> callback);

    /** The contents of the given spaces, keyed by space code, chosen by the user's behaviour. */
    @ThorApi(scope = "poseidon", name = "exhibit.behaviorSpace", version = "1.0")
    void getBehaviorTransformersInfoInZunGe(TransformerBehaviorInZhugeRequest request, ThorCallback<TransformerBehaviorResp> callback);
}
