/*
 * A plain holder for coupon count, per-type order counts and sign-in and new-user flags, with
 * zero, empty and false defaults.
 */
package com.fenvolin.qualator.buyer.request;

import java.util.ArrayList;

public class MyInfoResponse {
	public static class order {
		public String type;
		public int num;
	}

	public int couponNum = 0;
	public ArrayList<order> orderNum = new ArrayList<order>();
	public boolean signToday = false;
	public boolean isNewUser = false;
}
