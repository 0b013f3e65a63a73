/*
 * Recommendation strip that inflates its layout into itself, keeps references to the horizontal
 * scroll view and its inner linear layout, and registers a RecommendScrollListener built with this
 * view to receive the scroll view's events.
 */
package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.widget.MyHorizontalScrollView;

public class HomeGroupRecommendView extends LinearLayout {

    private Context context;
    private MyHorizontalScrollView scrollView;
    private LinearLayout  scrollLayout;
    private String text= "";
    private int index =0;

   
	/**
	 * The only constructor takes an AttributeSet, which matches the signature that layout
	 * inflation uses.
	 */
	public HomeGroupRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		LayoutInflater.from(context).inflate(R.layout.wdb_home_group_recommend_view, this, true);
		scrollView = (MyHorizontalScrollView) findViewById(R.id.group_scrollView);
		scrollLayout = (LinearLayout) findViewById(R.id.group_scrolllayout);
		scrollView.setScrollListener(new RecommendScrollListener(this));
	}
}
