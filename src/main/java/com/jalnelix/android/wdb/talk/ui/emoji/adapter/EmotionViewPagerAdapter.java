package com.jalnelix.android.wdb.talk.ui.emoji.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.jalnelix.android.wdb.talk.ui.emoji.EmotionPageView;
import com.jalnelix.android.wdb.talk.ui.emoji.listener.EmotionPageListener;

import java.util.List;

/**
 * <p>
 * Description 表情ViewPager 适配器
 */
public class EmotionViewPagerAdapter extends PagerAdapter {

	/**
	 * The constructor records the size of this list once in count, so later changes to the list do
	 * not change the page count.
	 */
	List<FaceGroup> faceGroups;
	Context context;
	private  int count = 0;
	private EmotionPageListener listener ;
	public SparseArray<EmotionPageView> pageViews;
	
	public EmotionViewPagerAdapter(Context context, List<FaceGroup> faceGroups,EmotionPageListener listener) {
		this.faceGroups = faceGroups;
		if(faceGroups != null && faceGroups.size() > 0){
			count = faceGroups.size();
		}
		this.listener = listener;
		this.context = context;
		pageViews = new SparseArray<>();
	}

	@Override
	public int getCount() {
		// At least one page always exists; with a null or empty group list, that page is created
		// with no data set.
		return count == 0?1:count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Views are cached by position; a cached view is already in the container, so it is
		// returned without being added again.
		EmotionPageView view =  pageViews.get(position);
		if(view == null){
			view = new EmotionPageView(container.getContext());
			view.setPosition(position);
			view.setListener(listener);
			if(faceGroups != null && faceGroups.size() > 0){
				view.setNewData(faceGroups.get(position));
			}
			container.addView(view);
			pageViews.put(position,view);
		}
		return view;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Dropping the cache entry together with the view makes the next instantiateItem for this
		// position build a fresh page.
		pageViews.remove(position);
		container.removeView((View)object);
	}
}
