/*
 * Builds an emoji panel: a vertical layout whose ViewPager shows one grid for each page of emojis
 * taken from EmojiManager, plus a row of dots when there is more than one page. Every constructor
 * calls init, so the pages reflect EmojiManager's data at construction time. Taps on a grid cell
 * go to the EmojiClickListener, and the cell named "[删除]" is reported as a delete rather than as
 * an emoji.
 */
package com.jalnelix.expcommunity.view.emoji;

import android.content.Context;
import android.support.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.model.EmojiItem;
import com.jalnelix.expcommunity.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class EmojiView extends LinearLayout {

    public EmojiView(Context context) {
        super(context);
        init();
    }

    public EmojiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Read at tap time rather than when the grids are built, so it can be set after construction;
     * while it is null, taps are ignored.
     */
    private EmojiClickListener listener;

    private void init() {
        View.inflate(getContext(), R.layout.view_emoji_layout, this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        List<List<EmojiItem>> emojis = EmojiManager.getInstance().getEmojiPages();
        // A null or empty page list leaves the pager without an adapter, so the panel shows no
        // pages.
        if (emojis != null && emojis.size() > 0) {
            List<View> pageViews = createPageViews(emojis);
            EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            // Dots are added only for two or more pages; with a single page the indicator
            // container stays empty.
            if (emojis.size() > 1) {
                PageIndicator pageIndicator = new PageIndicator(getContext(), pagerAdapter);
                ViewGroup indicator = (ViewGroup) findViewById(R.id.indicator);
                indicator.addView(pageIndicator);
                // The indicator moves its highlight through onPageSelected.
                viewPager.setOnPageChangeListener(pageIndicator);
            }
        }
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Returns one grid view per page in the same order as the page lists, so view i shows page i.
     */
    private List<View> createPageViews(List<List<EmojiItem>> lists) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            List<EmojiItem> list = lists.get(i);
            View view = createPageGrid(list);
            views.add(view);
        }
        return views;
    }

    private View createPageGrid(final List<EmojiItem> list) {
        final EmojiGridAdapter adapter = new EmojiGridAdapter(getContext(), 0, list);
        View rootView = View.inflate(getContext(), R.layout.view_expression_gridview, null);

        ExpandGridView gridView = (ExpandGridView) rootView.findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmojiItem item = (EmojiItem) adapter.getItem(position);
                if (listener != null) {
                    // The delete cell is recognised by an exact match on its name and gets its own
                    // callback with no item.
                    if ("[删除]".equals(item.name)) {
                        listener.onDeleteClick();
                    } else {
                        listener.onEmojiClick(item);
                    }
                }
            }
        });
        gridView.setSelector(R.drawable.emoji_select);
        return rootView;
    }

    public void setEmojiClickListener(EmojiClickListener listener) {
        this.listener = listener;
    }

    /**
     * onEmojiClick receives the tapped item, while onDeleteClick carries none.
     */
    public interface EmojiClickListener {
        void onEmojiClick(EmojiItem item);

        void onDeleteClick();
    }

    /**
     * Holds one dot per adapter page; the first dot starts selected, which matches the pager's
     * initial page 0.
     */
    private class PageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

        public PageIndicator(Context context, PagerAdapter adapter) {
            super(context);
            setOrientation(HORIZONTAL);

            for (int i = 0; i < adapter.getCount(); i++) {
                View child = createDot(context, i);
                addView(child);
                // addView has already given the child default LinearLayout params, so the cast
                // holds, and the edits take effect through setLayoutParams below.
                LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.width = context.getResources().getDimensionPixelSize(R.dimen.im_emoji_page_point_width_height);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.im_emoji_page_point_width_height);
                // Every dot except the last gets a right margin, so the dots are evenly spaced
                // with no trailing gap.
                if (i != adapter.getCount() - 1) {
                    params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.im_page_point_margin);
                }
                child.setLayoutParams(params);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Highlights only the dot whose index equals the selected page and resets every other
            // dot, so one dot stays highlighted.
            for (int i = 0; i < getChildCount(); i++) {
                ((ImageView) getChildAt(i)).setImageResource(position == i ? R.drawable.page_point_select : R.drawable.page_point_unselect);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        private View createDot(Context context, int page) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(page == 0 ? R.drawable.page_point_select : R.drawable.page_point_unselect);
            return imageView;
        }
    }
}
