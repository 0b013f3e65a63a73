/*
 * Serializable response whose only content is an invitation URL string.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class RespInvitaionResult implements Serializable {

    public String invitationUrl;

}
