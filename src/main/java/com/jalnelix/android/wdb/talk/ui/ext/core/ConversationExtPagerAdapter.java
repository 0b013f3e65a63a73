/*
 * Feeds the extension panel's pager with one ConversationExtPageView for every 8 entries.
 * instantiateItem builds a page the first time a position is asked for, binds it to that page's
 * slice of the shared entry list and caches it by position; later calls return the cached view.
 * getCount rounds the entry count up to whole pages.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ConversationExtPagerAdapter extends PagerAdapter {

    /**
     * The caller's list is kept, not copied, so pages and slices are views of the manager's shared
     * list.
     */
    private List<ConversationExt> exts;

    /**
     * Pages cached by position; destroyItem removes a view from the container but leaves it here.
     */
    private SparseArray<ConversationExtPageView> pageViews = new SparseArray<>();

    private ConversationExtPageView.OnExtClickListener listener;

    public ConversationExtPagerAdapter(List<ConversationExt> exts, ConversationExtPageView.OnExtClickListener listener) {
        this.exts = exts;
        this.listener = listener;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ConversationExtPageView view = pageViews.get(position);
        if (view == null) {
            view = new ConversationExtPageView(container.getContext());
            view.setPageIndex(position);
            view.setOnExtViewClickListener(listener);
            // Example with 10 entries: position 1 gives start 8 and end 16, clipped to 10, so the
            // page shows subList(8, 10).
            int startIndex = position * ConversationExtPageView.ITEMS_PER_PAGE;
            int endIndex = startIndex + ConversationExtPageView.ITEMS_PER_PAGE;
            if (endIndex > exts.size()) {
                endIndex = exts.size();
            }
            view.bindExts(exts.subList(startIndex, endIndex));
            container.addView(view);
            pageViews.put(position, view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Ceiling division: 0 entries give 0 pages, 8 give 1, 10 give (10 + 7) / 8 = 2.
        return exts == null ? 0 : (exts.size() + ConversationExtPageView.ITEMS_PER_PAGE - 1) / ConversationExtPageView.ITEMS_PER_PAGE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is itself the key object returned from instantiateItem.
        return view == object;
    }
}
