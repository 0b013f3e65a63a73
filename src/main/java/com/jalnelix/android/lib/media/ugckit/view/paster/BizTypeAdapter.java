/*
 * Shows business categories as a horizontal list of CategoryTextView rows and keeps one of them
 * marked as selected. Selection lives in two fields: selectedPos says which position should look
 * selected when it is bound, and selectedView holds the view currently drawn that way, so a click
 * can turn it off. Row 0 is selected automatically the first time it is bound. A click moves the
 * selection and passes the position and category id to the listener. Every bind also sends a
 * "showCategory" tracking event.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.ugckit.R;
import melrelor.util4.UtTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizTypeAdapter extends RecyclerView.Adapter {

    /**
     * Cleared after the first bind of row 0, so later rebinds of row 0 go through the selectedPos
     * check like any other row.
     */
    private boolean autoSelectFirst = true;
    /**
     * Views are recycled, so this reference can point at a row now bound to another position;
     * bindCategory clears it in that case.
     */
    private CategoryTextView selectedView;
    /**
     * -1 means no row is selected yet.
     */
    private int selectedPos = -1;
    private List<BizType> bizTypes;
    private CategoryClickListener categoryListener;
    private String sceneType;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createCategoryViewHolder.
        bindCategory((CategoryViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public void setBizTypes(List<BizType> bizTypes) {
        this.bizTypes = bizTypes;
        this.notifyDataSetChanged();
    }

    public void setCategoryListener(CategoryClickListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public interface CategoryClickListener {
        void onCategoryClick(int pos, String categoryId);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a CategoryTextView, because CategoryViewHolder casts itemView
        // to that type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_paster_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindCategory(CategoryViewHolder holder, int pos) {
        BizType bizType = bizTypes.get(pos);
        holder.categoryView.setTitle(bizType.getBizTypeName());

        // For example, the first bind of row 0 selects it and sets selectedPos to 0. Rebinding row
        // 0 later only selects it if selectedPos is still 0.
        if (pos == 0 && autoSelectFirst) {
            holder.categoryView.select();
            autoSelectFirst = false;
            selectedView = holder.categoryView;
            selectedPos = 0;
        } else if (pos == selectedPos) {
            holder.categoryView.select();
            selectedView = holder.categoryView;
        } else {
            holder.categoryView.deselect();
            // A recycled view that was showing the old selection is now bound to another row, so
            // the reference is dropped and a later click won't deselect the wrong row.
            if (selectedView == holder.categoryView) {
                selectedView = null;
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click changes neither the selection nor anything else.
                if (categoryListener != null) {
                    if (selectedView != null) {
                        selectedView.deselect();
                    }
                    // itemView is the CategoryTextView itself, so this check passes for holders
                    // built by this adapter.
                    if (v instanceof CategoryTextView) {
                        CategoryTextView tv = (CategoryTextView) v;
                        tv.select();
                        selectedView = tv;
                        selectedPos = pos;
                    }

                    // pos is the position captured when this row was bound, not re-read at click
                    // time.
                    categoryListener.onCategoryClick(pos, String.valueOf(bizType.getBizTypeId()));
                }
            }
        });

        // Runs on every bind, so a row that scrolls back into view is reported again.
        trackCategoryShown(bizType);
    }

    private void trackCategoryShown(BizType bizType) {
        String pageName = UtTracker.getPageName(sceneType);
        Map<String, Object> params = new HashMap<>(4);
        params.put("sceneType", sceneType);
        params.put("materialType", "3");
        params.put("name", bizType.getBizTypeName());
        params.put("id", bizType.getBizTypeId());
        UtTracker.trackClick(pageName, "showCategory", params);
    }

    @Override
    public int getItemCount() {
        // A null list, before setBizTypes is called, gives an empty list.
        return bizTypes == null ? 0 : bizTypes.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        CategoryTextView categoryView;
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryView = (CategoryTextView) itemView;
        }
    }
}
