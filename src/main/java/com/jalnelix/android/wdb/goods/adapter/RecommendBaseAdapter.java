package com.jalnelix.android.wdb.goods.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jalnelix.android.wdb.goods.model.Recommendation.WeiShopCommodityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of recommended items, a fixed number of items (rows) on each page. Subclasses make the
 * page view and bind the items of its page, taken with getItem.
 */
public abstract class RecommendBaseAdapter extends PagerAdapter {
    private final int rows;
    private final List<WeiShopCommodityBean> items = new ArrayList<>();

    public RecommendBaseAdapter(int rows) {
        this.rows = rows <= 0 ? 1 : rows;
    }

    public abstract View createView(int position);

    public abstract void bindView(View itemView, int position);

    /** A null list clears the pager. */
    public void setItems(List<WeiShopCommodityBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The items of page position. */
    public List<WeiShopCommodityBean> getItem(int position) {
        int start = position * rows;
        if (start >= items.size() || start < 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList(start, Math.min(start + rows, items.size())));
    }

    @Override
    public int getCount() {
        return (items.size() + rows - 1) / rows;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(position);
        bindView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
