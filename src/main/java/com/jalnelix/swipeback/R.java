package com.jalnelix.swipeback;

/**
 * SwipeBack Library R.java
 */

public final class R {
	/**
	 * Prevent instance creation
	 */
	private R() {
		super();
	}

	/**
	 * string resources
	 */
	public static final class string {
		/**
		 * Prevent instance creation
		 */
		private string() {
			super();
		}

		/**
		 * The wanted UT Version
		 */
		public static final int wdut_version = 2131886924;
	}
}
