package com.fenvolin.qualator.buyer.fragment;

import com.android.internal.util.Predicate;

/**
 * 我的收藏的抽象父类 Fragment
 */
public abstract class AbsFavFragment<T> extends CacheFragment<T> {

	static {
		// Boolean.FALSE unboxes to false, so this print never runs.
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}
