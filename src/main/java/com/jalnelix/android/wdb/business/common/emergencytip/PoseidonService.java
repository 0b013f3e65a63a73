package com.jalnelix.android.wdb.business.common.emergencytip;

import com.fenvolin.qualator.buyer.emergencytip.thor.request.GetEmergencyTipRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.emergencytip.thor.response.RootEmergencyTip;

/** The exhibit space call that returns the emergency tips of the app's pages. */
public interface PoseidonService {
    @ThorApi(scope = "poseidon", name = "exhibit.space", version = "1.0")
    void getEmergencyTip(GetEmergencyTipRequest request, ThorCallback<RootEmergencyTip> callback);
}
