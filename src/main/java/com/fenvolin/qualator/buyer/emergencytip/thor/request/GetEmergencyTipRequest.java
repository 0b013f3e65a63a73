/*
 * Request body for the tip fetch, sending the exhibit code held in EMERGENCY_TIP_CODE.
 */
package com.fenvolin.qualator.buyer.emergencytip.thor.request;

import java.io.Serializable;

public class GetEmergencyTipRequest implements Serializable {
    public static String EMERGENCY_TIP_CODE = "trade_test";

    public String exhibitCode = EMERGENCY_TIP_CODE;
}
