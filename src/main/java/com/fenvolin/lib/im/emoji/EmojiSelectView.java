/*
 * Emoji picker: a vertical layout holding a ViewPager with one grid for each emoji page from
 * EmojiManager, plus a row of page dots when there is more than one page. Taps on a grid go to an
 * EmojiClickListener, and the delete item becomes a separate delete call. The dot row also serves
 * as the pager's page-change listener and highlights the dot of the selected page.
 */
package com.fenvolin.lib.im.emoji;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvolin.lib.im.R;
import com.qualator.framework.annotation.Export;

import java.util.ArrayList;
import java.util.List;

@Export
public class EmojiSelectView extends LinearLayout {
	
	/**
	 * Orientation is set only here, after delegating. Inflating from XML uses the two-argument
	 * constructor, which takes orientation from the attributes.
	 */
	public EmojiSelectView(Context context) {
		this(context, null);
		setOrientation(LinearLayout.VERTICAL);
    }

    private EmojiClickListener mEmojiClickListener;
    
    /**
     * Can be set after construction, since each tap reads the field when it happens. With no
     * listener, taps do nothing.
     */
    public void setEmojiClickListener(EmojiClickListener l){
        this.mEmojiClickListener = l;
    }

	public EmojiSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.lib_im_emoji_select_layout, this, true);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		List<List<EmojiItem>> pageList = EmojiManager.getInstance().getPages();
		// With no pages the pager gets no adapter and the view stays empty.
		if(pageList != null && pageList.size() > 0) {
		    EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(createEmojiPageView(pageList));
		    viewPager.setAdapter(pagerAdapter);
		    
		    // A single page gets no dots and no page-change listener.
		    if(pageList.size() > 1) {
	            //add page indicator
		        EmojiPageIndicator pageIndicator = new EmojiPageIndicator(context,pagerAdapter);
	            ViewGroup pageIndicatorContainer = (ViewGroup) findViewById(R.id.indicator);
	            pageIndicatorContainer.addView(pageIndicator);
	            viewPager.setOnPageChangeListener(pageIndicator);
		    }
		}
	}
	
	private List<View> createEmojiPageView(List<List<EmojiItem>> pageList){
	    List<View> pageView = new ArrayList<View>();
        for(int i = 0; i< pageList.size(); i++) {
            pageView.add(createEnojiView(pageList.get(i)));
        }
        return pageView;
    }
	
	private View createEnojiView(final List<EmojiItem> pageItms) {
		View myView = View.inflate(getContext(), R.layout.lib_im_expression_gridview, null);
		ExpandGridView mExpandGridView = (ExpandGridView)myView.findViewById(R.id.gridview);
		final EmojiGridAdapter adapter = new EmojiGridAdapter(getContext(), 0, pageItms);
		mExpandGridView.setAdapter(adapter);
		mExpandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EmojiItem emoji = adapter.getItem(position);
                if(mEmojiClickListener != null){
                    // The item whose text is "[删除]" is the delete key and calls onDelCurrentEmoji
                    // instead of inserting anything.
                    if("[删除]".equals(emoji.text)){
                        mEmojiClickListener.onDelCurrentEmoji();
                    } else {
                        mEmojiClickListener.onInsertEmoji(emoji);
                    }
                }
			}
		});
		
		mExpandGridView.setSelector(R.drawable.lib_im_emoji_select);
		
		return myView;
	}
	/**
	 * Holds one dot per adapter page. Each dot's child index matches its page index, which
	 * onPageSelected relies on.
	 */
	@Export
	private class EmojiPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	    public EmojiPageIndicator(Context context,PagerAdapter pageAdapter) {
	        super(context);
	        setOrientation(LinearLayout.HORIZONTAL);
	        
	        for (int i = 0; i < pageAdapter.getCount(); i++) {
	            View pointView = createOnePointView(context,i);
	            // The dot is added before its params are read, so the LinearLayout assigns it
	            // default LinearLayout.LayoutParams. Before addView, getLayoutParams would return
	            // null.
	            addView(pointView);
	            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)pointView.getLayoutParams();
	            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.im_emoji_page_point_width_height);
	            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.im_emoji_page_point_width_height);
	            // Every dot but the last gets a right margin, so spacing falls only between dots:
	            // three pages give two gaps.
	            if(i != pageAdapter.getCount() - 1) {
	                layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.im_page_point_margin);
	            }
	            pointView.setLayoutParams(layoutParams);
	        }
	        
	    }
	    
	    private View createOnePointView(Context context, int index) {
	        ImageView point = new ImageView(context);
	        // The first dot starts selected, matching the pager's first page.
	        point.setImageResource(index == 0 ? R.drawable.lib_im_page_point_select : R.drawable.lib_im_page_point_unselect);
	        return point;
	    }
	    
	    @Override
	    public void onPageScrollStateChanged(int arg0) {

	    }

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {

	    }

	    /**
	     * Gives the dot whose index equals the new page the selected image, and gives every other
	     * dot the unselected image.
	     */
	    @Override
	    public void onPageSelected(int arg0) {
	        for (int i = 0; i < getChildCount(); i++) {
	            ImageView point = (ImageView)getChildAt(i);
	            point.setImageResource(arg0 == i ? R.drawable.lib_im_page_point_select : R.drawable.lib_im_page_point_unselect);
	        }

	    }
	    
	}
	/**
	 * Callback for grid taps: delete for the delete item, and insert with the tapped EmojiItem for
	 * anything else.
	 */
	@Export
	public interface EmojiClickListener {
        void onDelCurrentEmoji();
        void onInsertEmoji(EmojiItem emoji);
	}
}
