/*
 * Serializable holder whose only field is a city string.
 */
package com.fenvolin.qualator.buyer.request.feed;

import java.io.Serializable;

public class HomeTopBannerRequest implements Serializable {

	public String city;
}
