/*
 * Serializable response carrying a single invitation URL string.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.io.Serializable;

@SuppressWarnings("serial")
public class GetInvitUrlResp implements Serializable{

	public String invitationUrl;
}
