/*
 * Supplies a ViewPager with one EmotionPageView per FaceGroup. Pages are built on demand in
 * instantiateItem, cached in pageViews by position, and removed from the cache in destroyItem.
 * updateData swaps in new groups and a new scope token, detaches and forgets every cached page,
 * and calls notifyDataSetChanged. Because getItemPosition always returns POSITION_NONE, the pager
 * then rebuilds each page from the new groups.
 */
package melrelor.emoji.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.jalnelix.android.wdb.talk.ui.emoji.EmotionPageView;

import java.util.ArrayList;
import java.util.List;

import melrelor.emoji.listener.EmotionActionListener;

/**
 * 表情主pager的Adapter, 用来承载所有表情页面
 */
public class EmotionPagerAdapter extends PagerAdapter {

    List<FaceGroup> groups;
    Context context;
    private EmotionActionListener listener;
    /**
     * Always equals groups.size() after construction or updateData; getCount reads it.
     */
    private int pageCount = 0;

    private String scopeToken;

    /**
     * Holds only the pages that are currently instantiated, keyed by pager position.
     */
    public SparseArray<EmotionPageView> pageViews;

    public EmotionPagerAdapter(Context context, List<FaceGroup> groups, EmotionActionListener listener, @NonNull String scopeToken) {

        this.scopeToken = scopeToken;
        // Copying into a new ArrayList keeps later edits to the caller's list from changing pages
        // or pageCount; null becomes an empty list, which gives zero pages.
        if (groups == null) {
            groups = new ArrayList<>();
        } else {
            groups = new ArrayList<>(groups);
        }
        this.groups = groups;
        pageCount = groups.size();
        this.listener = listener;

        this.context = context;
        pageViews = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        EmotionPageView pageView = pageViews.get(position);
        // A cached page is returned as is, without being added to the container again.
        if (pageView == null) {
            pageView = new EmotionPageView(container.getContext());
            pageView.setPosition(position);
            pageView.setListener(listener);
            pageView.setScopeToken(scopeToken);
            // A position outside groups leaves the page without data rather than throwing.
            if (position >= 0 && position < groups.size()) {
                pageView.setNewData(groups.get(position));
            }
            container.addView(pageView);
            pageViews.put(position, pageView);
        }
        return pageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Dropping the cache entry means the next instantiateItem at this position builds a fresh
        // page.
        pageViews.remove(position);
        container.removeView((View) object);
    }

    public void updateData(@NonNull List<FaceGroup> groups, @NonNull String scopeToken) {

        this.scopeToken = scopeToken;

        // Every cached page gets a null listener and token and is taken out of its parent before
        // the cache is cleared, so no old page stays in the container.
        for (int i = 0; i < pageViews.size(); i++) {
            EmotionPageView view = pageViews.valueAt(i);
            view.setListener(null);
            view.setScopeToken(null);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        pageViews.clear();

        if (groups == null) {
            groups = new ArrayList<>();
        } else {
            groups = new ArrayList<>(groups);
        }
        this.groups = groups;

        pageCount = groups.size();
        // pageCount is updated first because the pager reads getCount during this call.
        notifyDataSetChanged();

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes the pager call instantiateItem again, and with the
        // cache cleared by updateData, pages are rebuilt from the new groups.
        return POSITION_NONE;
    }
}
