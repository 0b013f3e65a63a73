/*
 * Serializable menu entry that pairs an action id with a displayed name; the ACTION constants
 * define ids 101 to 104.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class MoreItemModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps saved forms readable while the fields stay the same.
	 */
	private static final long serialVersionUID = -4195873771393750864L;

	public static final int ACTION_MAIN = 101;
	public static final int ACTION_GUESS = 102;
	public static final int ACTION_CUSTOM = 103;
	public static final int ACTION_COLLECT = 104;

	private int actionID;
	private String itemName;

	public int getActionID() {
		return actionID;
	}

	public void setActionID(int actionID) {
		this.actionID = actionID;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

}
