/*
 * Shows business-type categories as selectable CategoryTextView tabs and keeps at most one of them
 * highlighted. The first bind of position 0 selects it automatically. After that, selection moves
 * only when a tab is clicked, and the click passes the position and type id to the listener. Both
 * the selected view and selectedPosition are tracked: the view is unhighlighted directly on the
 * next click, and the position lets recycled or rebound views be restored correctly. Every bind
 * also sends a show report for its category.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.paster.CategoryTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.report.FilterReporter;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private String sceneType;
    /**
     * Cleared once position 0 has been auto-selected. Later binds, such as scrolling back or
     * calling setBizTypes, follow selectedPosition and do not move the selection back to 0.
     */
    private boolean autoSelectPending = true;

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        CategoryTextView categoryView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryView = (CategoryTextView) itemView;
        }
    }

    private List<BizType> bizTypes;

    /**
     * The view currently drawn as selected, so a click can unhighlight it without a rebind.
     */
    private CategoryTextView selectedView;

    /** Adapter position of the selected category, or -1 when none is selected. */
    private int selectedPosition = -1;

    public CategoryAdapter() {
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public void setBizTypes(List<BizType> bizTypes) {
        this.bizTypes = bizTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindItemViewHolder is never reached before setBizTypes
        // provides data.
        return bizTypes == null ? 0 : bizTypes.size();
    }

    public interface OnCategoryClickListener {
        void onCategorySelected(int position, String bizTypeId);
    }

    private OnCategoryClickListener listener;

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public CategoryViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_music_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * The click listener captures this bind's position and bizType; a rebind replaces it on the
     * recycled view.
     */
    public void bindItemViewHolder(CategoryViewHolder holder, int position) {
        final BizType bizType = bizTypes.get(position);
        holder.categoryView.setTitle(bizType.getBizTypeName());
        // Example: the first layout binds 0 and selects it; the user clicks 3, so selectedPosition
        // becomes 3; scrolling back rebinds 0 and it stays unselected because autoSelectPending is
        // already false.
        if (position == 0 && autoSelectPending) {
            autoSelectPending = false;
            selectedPosition = 0;
        }
        if (position == selectedPosition) {
            holder.categoryView.select();
            selectedView = holder.categoryView;
        } else {
            holder.categoryView.unselect();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing at all, and the highlight does not
                // move either.
                if (listener != null) {
                    // Unhighlighting the previous view first keeps only one tab highlighted.
                    if (selectedView != null) {
                        selectedView.unselect();
                    }
                    if (v instanceof CategoryTextView) {
                        CategoryTextView v1 = (CategoryTextView) v;
                        v1.select();
                        selectedView = v1;
                        selectedPosition = position;
                    }
                    listener.onCategorySelected(position, String.valueOf(bizType.getBizTypeId()));
                }
            }
        });
        // Runs on every bind, including rebinds caused by scrolling, so one category can be
        // reported several times.
        reportCategoryShow(bizType);
    }

    private void reportCategoryShow(BizType bizType) {
        // sceneType is null here unless setSceneType was called before the items were bound.
        String uiType = FilterReporter.getPageType(sceneType);

        // Sized for the four entries put below.
        Map<String, Object> parma = new HashMap<>(4);
        parma.put("sceneType", sceneType);
        parma.put("materialType", "3");
        parma.put("name", bizType.getBizTypeName());
        parma.put("id", bizType.getBizTypeId());
        FilterReporter.report(uiType, "showCategory", parma);
    }
}
