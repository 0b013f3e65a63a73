/*
 * Reports whether pulling down is allowed at the current moment.
 */
package com.jalnelix.lib.pulltorefresh.base.listener;

public interface OnPullDownCheckListener {
	public boolean canPullDown();
}
