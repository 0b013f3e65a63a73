/*
 * Declares a single remote call, exhibit.space in the poseidon scope, whose reply is delivered to
 * the callback as a RootEmergencyTip.
 */
package com.jalnelix.android.wdb.im.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.emergencytip.thor.response.RootEmergencyTip;

import java.util.Map;

public interface ExhibitService {
    @ThorApi(scope = "poseidon", name = "exhibit.space", version = "1.0")
    void getExhibitSpace(final Map<String,Object> params, ThorCallback<RootEmergencyTip> callback);

}
