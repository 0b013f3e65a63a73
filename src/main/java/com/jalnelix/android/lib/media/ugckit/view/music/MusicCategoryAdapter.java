/*
 * Lists background-music categories as selectable CategoryTextView rows and keeps one row
 * highlighted. The first time position 0 is bound it becomes the selection; after that, clicks
 * move the highlight and notify the OnCategorySelectedListener with the position and the category
 * id as a string. Every bind also sends a "showCategory" event through UtTracker, tagged with the
 * scene type from setSceneType, so the scene type should be set before the list is shown.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.paster.CategoryTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.util4.UtTracker;

/**
 * 音乐分类列表Adapter
 */

public class MusicCategoryAdapter extends RecyclerView.Adapter<MusicCategoryAdapter.CategoryViewHolder> {

    private List<BizType> bizTypes;
    private OnCategorySelectedListener listener;
    private String  sceneType;
    /**
     * Row currently drawn as selected, kept so a click can deselect it directly without rebinding
     * the list.
     */
    private CategoryTextView selectedView;
    /**
     * Index compared against each bound position to decide the highlight; -1 means nothing is
     * selected yet.
     */
    private int selectedPosition = -1;

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        CategoryTextView categoryView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root of layout_music_category_item to be a CategoryTextView,
            // otherwise creating a holder throws ClassCastException.
            categoryView = (CategoryTextView) itemView;
        }
    }

    /**
     * Cleared on the first bind of position 0 so the default selection is applied once;
     * setBizTypes does not reset it, so a new list keeps the old selectedPosition.
     */
    private boolean initialSelectionPending = true;

    public void setBizTypes(List<BizType> bizTypes) {
        this.bizTypes = bizTypes;
        notifyDataSetChanged();
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }
    public void setSceneType(String sceneType){
        this.sceneType = sceneType;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_music_category_item, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        final BizType type = bizTypes.get(position);
        holder.categoryView.setTitle(type.getBizTypeName());
        // Example: initially selectedPosition is -1; binding row 0 sets it to 0, so row 0 is
        // highlighted while rows 1 and 2 are deselected.
        if(position == 0 && initialSelectionPending) {
            initialSelectionPending = false;
            selectedPosition = 0;
        }
        // Both branches are needed because holders are recycled: a reused view must drop a
        // highlight left from its previous position.
        if(position == selectedPosition) {
            holder.categoryView.select();
            selectedView = holder.categoryView;
        } else {
            holder.categoryView.deselect();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing at all, not even moving the
                // highlight.
                if (listener != null) {
                    if(selectedView != null) {
                        selectedView.deselect();
                    }
                    if(v instanceof CategoryTextView) {
                        CategoryTextView catView = (CategoryTextView) v;
                        catView.select();
                        selectedView = catView;
                        selectedPosition = position;
                    }
                    listener.onCategorySelected(position, String.valueOf(type.getBizTypeId()));
                }
            }
        });
        // Runs on every bind, so a row scrolled out and back into view is reported again.
        reportCategoryShown(type);
    }

    private void reportCategoryShown(BizType type) {
        String pageName = UtTracker.getPageName(sceneType);
        Map<String, Object> properties = new HashMap<>(4);
        properties.put("sceneType", sceneType);
        properties.put("materialType", "3");
        properties.put("name", type.getBizTypeName());
        properties.put("", type.getBizTypeId());
        UtTracker.trackEvent(pageName, "showCategory", properties);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never touches bizTypes before
        // setBizTypes is called.
        return bizTypes == null ? 0 : bizTypes.size();
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(int position, String categoryId);
    }
}
