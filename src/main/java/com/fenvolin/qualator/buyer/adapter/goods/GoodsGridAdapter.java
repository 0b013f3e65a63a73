package com.fenvolin.qualator.buyer.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.GuessYouLikeItems;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of goods for a pager: each page shows pageSize goods, three to a row, each with its
 * picture and price; a tap tells the listener the page and the position on it.
 */
public class GoodsGridAdapter extends PagerAdapter {
    private static final int COLUMNS = 3;

    public interface GuessYouLikeClickListener {
        void onItemClick(int group, int position, View view);
    }

    private final Context context;
    private final int pageSize;
    private final GuessYouLikeClickListener listener;
    private List<GuessYouLikeItems> items = new ArrayList<>();

    public GoodsGridAdapter(Context context, int pageSize, GuessYouLikeClickListener listener) {
        this.context = context;
        this.pageSize = pageSize;
        this.listener = listener;
    }

    public void setData(List<GuessYouLikeItems> items) {
        this.items = items == null ? new ArrayList<GuessYouLikeItems>() : items;
        notifyDataSetChanged();
    }

    /**
     * The goods of one page, or null for a page that does not exist.
     */
    public List<GuessYouLikeItems> getPageItems(int page) {
        if (page < 0 || page >= getCount()) {
            return null;
        }
        return items.subList(page * pageSize, Math.min(items.size(), (page + 1) * pageSize));
    }

    @Override
    public int getCount() {
        return (items.size() + pageSize - 1) / pageSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        LinearLayout pageView = new LinearLayout(context);
        pageView.setOrientation(LinearLayout.VERTICAL);
        List<GuessYouLikeItems> pageItems = getPageItems(page);
        LinearLayout row = null;
        for (int i = 0; i < pageItems.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                pageView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            GuessYouLikeItems item = pageItems.get(i);
            View cell = LayoutInflater.from(context).inflate(R.layout.wdb_guess_like_item, row, false);
            ImageFetcher.load((WdImageView) cell.findViewById(R.id.item_img), item.itemMainPic);
            ((TextView) cell.findViewById(R.id.item_name)).setText("¥" + item.getFormatItemPrice());
            final int position = i;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(page, position, v);
                    }
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
