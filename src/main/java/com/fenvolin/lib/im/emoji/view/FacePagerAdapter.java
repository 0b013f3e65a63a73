/*
 * Feeds a ViewPager with FacePageViews that are built ahead of time and reused, not created for
 * each position. Each view serves as its own page key. getItemPosition always returns
 * POSITION_NONE, so notifyDataSetChanged makes the pager drop and re-add every page.
 */
package com.fenvolin.lib.im.emoji.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: Pager adapter for each oneLevel panel
 */
public class FacePagerAdapter extends PagerAdapter {

	private List<FacePageView> mViewList = new ArrayList<FacePageView>();
	private List<Integer> mNeedUpdateList = new ArrayList<>();

	public FacePagerAdapter(List<FacePageView> pages) {
		setPageDataList(pages);
	}

	/**
	 * Replaces the page list without notifying; callers must call notifyDataSetChanged for the
	 * pager to see the change.
	 */
	public void setPageDataList(List<FacePageView> pages){
		//pages是为此Adapter准备的需显示的表情页面集合
		mViewList.clear();
		if(pages != null && !pages.isEmpty()){
			mViewList.addAll(pages);
		}
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	public FacePageView getItem(int pos){
		return mViewList.get(pos);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		FacePageView view = mViewList.get(position);
		// Tags each page with its group's name when the page is shown.
		view.setTag(view.getFaceGroup().faceGroupName);

		//Remove原父View的所有子View
		ViewGroup viewGroup = (ViewGroup) view.getParent();
		// A reused page may still be attached to an old parent; removing every child of that
		// parent detaches it, along with any other views it held, so addView does not fail on a
		// view that already has a parent.
		if (viewGroup != null) {
			viewGroup.removeAllViews();
		}
		container.addView(view);
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	public List<FacePageView> getDataList(){
		// Returns the live list, so changes made through it act like setPageDataList without a
		// notify.
		return mViewList;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	//在调用notifyDataSetChanged后，强制View的重绘
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

}
