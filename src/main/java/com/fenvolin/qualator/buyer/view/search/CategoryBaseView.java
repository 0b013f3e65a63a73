/*
 * A vertical container holds the state shared by the category panels and decides when a subclass
 * must redraw. setCategory is the entry point: empty input collapses the view to 1 pixel high. A
 * category that differs from the current one restores the saved height and is handed to the
 * subclass to render. Each constructor runs init, which sets the padding, before initDimensions,
 * so subclasses can use padding in their size calculations.
 */
package com.fenvolin.qualator.buyer.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.CategoryBean;

public abstract class CategoryBaseView extends LinearLayout {

    private CategoryBean currentCategory;

    /**
     * This is true while the height is forced to 1; expandedHeight then holds the height to
     * restore.
     */
    private boolean collapsed;

    private int expandedHeight;

    protected int padding;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public CategoryBaseView(Context context) {
        super(context);

        init();
        initDimensions();
    }

    public CategoryBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        initDimensions();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        padding = getResources().getDimensionPixelSize(R.dimen.wdb_dp04);
        setPadding(padding, 0, padding, 0);
    }

    public final void setCategory(CategoryBean categoryBean) {
        // An equal category is skipped, so setting the same one again does not rebuild the
        // children. Empty input clears currentCategory, so the next non-empty category always
        // renders.
        if (categoryBean == null || categoryBean.subCategories == null || categoryBean.subCategories.size() == 0) {
            this.currentCategory = null;
            collapse();
        } else if (!categoryBean.equals(currentCategory)) {
            expand();
            this.currentCategory = categoryBean;
            renderCategories(this.currentCategory);
        }
    }

    protected void collapse() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            // The height is saved only on the first collapse, so repeated calls keep the real
            // height instead of storing 1. Without layout params, such as before the view has a
            // parent, nothing changes and collapsed stays false.
            if (!collapsed) {
                expandedHeight = layoutParams.height;
                collapsed = true;
            }
            layoutParams.height = 1;
            setLayoutParams(layoutParams);
        }
    }

    private void expand() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (collapsed && layoutParams != null) {
            layoutParams.height = expandedHeight;
            collapsed = false;
            setLayoutParams(layoutParams);
        }
    }

    protected abstract void initDimensions();

    protected abstract void renderCategories(CategoryBean categoryBean);
}
