/*
 * Hosts a horizontal RecyclerView of filter previews and keeps its selection in step with the
 * caller. showFilters loads the ids and registers this view as the adapter's EffectChangeListener,
 * so an item click comes back into onEffectChanged. PreviewPageRecyclerView can also call
 * onEffectChanged when a page turns. onEffectChanged shrinks the given bitmap, stores it and the
 * chosen index in the adapter, refreshes the attached holders and scrolls to the item.
 */
package com.qualator.lib.imagefilter.ui.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualator.lib.imagefilter.R;

import java.util.List;

/**
 * 特效列表视图
 *
 */
public class EffectIndicatorView extends FrameLayout implements EffectChangeListener {
    private RecyclerView effectList;
    /**
     * The same list object that was given to showFilters; onEffectChanged reads it to map an id to
     * its position, so showFilters must run first.
     */
    private List<String> filterNames;
    private EffectAdapter effectAdapter;

    /**
     * 特效选择回调
     */
    public interface OnEffectSelectListener {
        /**
         * 特效选择回调
         *
         * @param filterId 特效ID
         */
        void onEffectSelected(String filterId);
    }

    public EffectIndicatorView(@NonNull Context context) {
        super(context);
        initView();
    }

    public EffectIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EffectIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void showFilters(List<String> filterNames, String selectedFilterId) {
        this.filterNames = filterNames;
        effectAdapter.setFilterNames(this.filterNames);
        effectAdapter.setListener(this);
        // An id that is not in the list gives -1 and leaves the previous selection untouched.
        int selectPosition = this.filterNames.indexOf(selectedFilterId);
        if (selectPosition >= 0)
            effectAdapter.setSelectedPosition(selectPosition);
    }

    @Override
    public void onEffectChanged(Bitmap bitmap, String filterId) {
        // Falls back to 0, the first item, when the id is empty or unknown.
        int position = 0;
        if (!TextUtils.isEmpty(filterId) && filterNames.indexOf(filterId) != -1) {
            position = filterNames.indexOf(filterId);
        }
        setBaseBitmap(bitmap);
        effectAdapter.setSelectedPosition(position);

        // Only children that are currently laid out are updated here; rows bound later take the
        // bitmap and selection from the adapter when they attach.
        for (int i = effectList.getChildCount() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = effectList.getChildViewHolder(effectList.getChildAt(i));
            if (holder instanceof EffectViewHolder) {
                ((EffectViewHolder) holder).updateSelection(bitmap, position);
            }
        }

        effectList.smoothScrollToPosition(position);
    }

    /**
     * Downscales so the longer side fits the dimension wd_filter_space_50, keeping the aspect
     * ratio. For example, with a 150px target a 600x300 bitmap gives scale max(4, 2) = 4 and a
     * 150x75 copy. Bitmaps that already fit are passed on unchanged and not copied.
     */
    public void setBaseBitmap(Bitmap bitmap) {
        Bitmap temp = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float targetSize = getContext().getResources().getDimensionPixelSize(R.dimen.wd_filter_space_50);
        if (Math.max(width, height) > targetSize) {
            float scale = Math.max(width / targetSize, height / targetSize);
            temp = Bitmap.createBitmap(Math.round(width / scale), Math.round(height / scale), Bitmap.Config.ARGB_8888);

            Matrix matrix = new Matrix();
            matrix.postScale(1f / scale, 1f / scale);

            Canvas canvas = new Canvas(temp);
            canvas.drawBitmap(bitmap, matrix, null);
        }
        effectAdapter.setBaseBitmap(temp);
    }

    /**
     * Called from every constructor, so effectList and effectAdapter exist before any other method
     * runs.
     */
    private void initView() {
        inflate(getContext(), R.layout.wd_filter_effect_indicator, this);
        effectList = findViewById(R.id.filter_choose_list);
        effectList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        effectAdapter = new EffectAdapter();
        effectList.setAdapter(effectAdapter);
    }
}
