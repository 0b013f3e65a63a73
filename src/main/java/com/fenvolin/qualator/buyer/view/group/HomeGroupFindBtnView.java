/*
 * Button row that inflates the "find more" layout into itself and attaches a
 * FindMoreClickListener, built with this view, to the more button. The one-argument constructor
 * delegates with null attributes, so both constructors run initViews.
 */
package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class HomeGroupFindBtnView extends LinearLayout {

	Context context;
	private TextView moreButton;
	
	public HomeGroupFindBtnView(Context context) {
		this(context, null);
	}
	
	public HomeGroupFindBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		View.inflate(getContext(), R.layout.home_group_find_more_btn, this);
		moreButton = findViewById(R.id.group_more);
		moreButton.setOnClickListener(new FindMoreClickListener(this));
	}
}
