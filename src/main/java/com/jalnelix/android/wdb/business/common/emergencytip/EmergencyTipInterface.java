package com.jalnelix.android.wdb.business.common.emergencytip;

import com.jalnelix.android.wdb.business.common.emergencytip.thor.response.RootEmergencyTip;

/** A page that shows the emergency tip meant for it in its own layout. */
public interface EmergencyTipInterface {
    void addEmergencyTip(RootEmergencyTip.EmergencyTip2 tip);
}
