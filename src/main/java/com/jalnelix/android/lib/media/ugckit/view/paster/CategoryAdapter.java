/*
 * Shows the paster categories as a row of CategoryTextView items and keeps one of them
 * highlighted. Each bind sets the title and marks the row selected or unselected by comparing its
 * position with selectedPosition, which starts at position 0 on the first bind. It also attaches a
 * click handler that moves the highlight and reports the position and id to the listener, then
 * logs a display event. setData replaces the list and rebinds every row, and the scene type feeds
 * the tracking calls.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.ugckit.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import framework.track.TrackHelper;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private List<BizType> categories;
    /**
     * Caches the view that is currently highlighted, so a click can unhighlight it directly
     * without a rebind.
     */
    private CategoryTextView selectedView;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private CategoryClickListener categoryClickListener;
    /**
     * Position 0 is selected the first time it binds. Later rebinds, and setData, follow
     * selectedPosition and do not move the selection back to it.
     */
    private boolean initialSelectionPending = true;
    private String sceneType;

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        CategoryTextView titleView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            // The layout's root view must be a CategoryTextView, or this cast throws.
            titleView = (CategoryTextView) itemView;
        }
    }

    public void setData(List<BizType> data) {
        this.categories = data;
        notifyDataSetChanged();
    }

    public void setOnCategoryClickListener(CategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_paster_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        BizType item = categories.get(position);
        holder.titleView.setTitle(item.getBizTypeName());
        if (position == 0 && initialSelectionPending) {
            initialSelectionPending = false;
            selectedPosition = 0;
        }
        if (position == selectedPosition) {
            holder.titleView.select();
            selectedView = holder.titleView;
        } else {
            holder.titleView.unselect();
            // A recycled holder may still be the cached selected view while now showing another
            // category. Clearing the cache stops a later click from unhighlighting the wrong row.
            if (selectedView == holder.titleView) {
                selectedView = null;
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click changes nothing, not even the highlight.
                if (categoryClickListener != null) {
                    if (selectedView != null) {
                        selectedView.unselect();
                    }
                    if (v instanceof CategoryTextView) {
                        CategoryTextView titleView = (CategoryTextView) v;
                        titleView.select();
                        selectedView = titleView;
                        // Saving the position lets a row that scrolls out and back in rebind as
                        // selected.
                        selectedPosition = position;
                    }
                    // The numeric id is passed as text, so an id of 12 arrives as "12".
                    categoryClickListener.onCategorySelected(position, String.valueOf(item.getBizTypeId()));
                }
            }
        });
        // This runs on every bind, so a row that scrolls back into view is logged again.
        trackCategoryShown(item);
    }

    /***
     * 当类别显示在屏幕上的时候，埋点用
     * @param item
     */
    private void trackCategoryShown(BizType item) {
        String event = TrackHelper.getPageName(sceneType);
        Map<String, Object> map = new HashMap<>(4);
        map.put("sceneType", sceneType);
        map.put("materialType", "3");
        map.put("name", item.getBizTypeName());
        map.put("id", item.getBizTypeId());
        TrackHelper.trackEvent(event, "showCategory", map);
    }

    @Override
    public int getItemCount() {
        // Before setData is called the list is null, and the adapter reports zero rows.
        return categories == null ? 0 : categories.size();
    }

    public interface CategoryClickListener {
        void onCategorySelected(int index, String clazz);
    }
}
