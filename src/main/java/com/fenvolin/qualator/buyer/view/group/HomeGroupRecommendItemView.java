/*
 * LinearLayout subclass whose only constructor is protected and passes the superclass a null
 * Context.
 */
package com.fenvolin.qualator.buyer.view.group;

import android.widget.LinearLayout;

public class HomeGroupRecommendItemView extends LinearLayout {

	protected HomeGroupRecommendItemView() {
		super(null);
	}

}
