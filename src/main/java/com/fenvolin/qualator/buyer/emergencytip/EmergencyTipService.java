package com.fenvolin.qualator.buyer.emergencytip;

import com.fenvolin.qualator.buyer.emergencytip.thor.request.GetEmergencyTipRequest;
import com.fenvolin.qualator.buyer.emergencytip.thor.response.RootEmergencyTip;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * Fetches the emergency tips: the exhibit space named by the request's exhibitCode.
 */
public interface EmergencyTipService {
    @ThorApi(scope = "poseidon", name = "exhibit.space", version = "1.0")
    void getEmergencyTip(GetEmergencyTipRequest request, ThorCallback<RootEmergencyTip> callback);
}
