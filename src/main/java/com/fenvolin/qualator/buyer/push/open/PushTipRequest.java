/*
 * Request body whose only field names the exhibit code to query, preset to a fixed value.
 */
package com.fenvolin.qualator.buyer.push.open;

import java.io.Serializable;

public class PushTipRequest implements Serializable {
    public String exhibitCode = "app_push_switch_conf";
}
