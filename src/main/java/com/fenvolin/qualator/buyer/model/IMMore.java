/*
 * Menu entry holding a name and an int icon value.
 */
package com.fenvolin.qualator.buyer.model;

public class IMMore {
	public IMMore(){}

	public String name;
	public int icon;
}
