/*
 * Holds the shared show, hide and re-render logic for the category views. Subclasses supply
 * computeLayoutSizes, run once at construction, and renderCategory, which setCategory runs only
 * when a non-empty category differs from the last one shown. A null or empty category shrinks the
 * view to 1 px, and a later non-empty one restores the saved height.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.model.MaskClickListener;

/**
 * 分类视图基类
 */
public abstract class CategoryBaseView extends LinearLayout {

    private MaskClickListener currentCategory;
    /**
     * Null means not collapsed; otherwise it holds the layout height that expand restores.
     */
    private Integer heightBeforeCollapse;
    protected int horizontalPadding;

    public CategoryBaseView(Context context) {
        super(context);
        initView();
        // Runs after initView because subclasses use horizontalPadding in their size math.
        computeLayoutSizes();
    }

    public CategoryBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        computeLayoutSizes();
    }

    protected abstract void computeLayoutSizes();

    private void initView() {
        setOrientation(VERTICAL);
        horizontalPadding = getResources().getDimensionPixelSize(2131099689);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    public final void setCategory(MaskClickListener category) {
        if (category == null || category.items == null || category.items.size() == 0) {
            currentCategory = null;
            collapse();
            return;
        }
        expand();
        // After a collapse currentCategory is null, so the next non-empty category always renders;
        // an equal category is not rendered again.
        if (!category.equals(currentCategory)) {
            currentCategory = category;
            renderCategory(category);
        }
    }

    protected void collapse() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // Saved only on the first collapse, so repeated collapses keep the real height rather
            // than 1.
            if (heightBeforeCollapse == null) {
                heightBeforeCollapse = lp.height;
            }
            lp.height = 1;
            setLayoutParams(lp);
        }
    }

    private void expand() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && heightBeforeCollapse != null) {
            lp.height = heightBeforeCollapse;
            heightBeforeCollapse = null;
            setLayoutParams(lp);
        }
    }

    protected abstract void renderCategory(MaskClickListener category);
}
