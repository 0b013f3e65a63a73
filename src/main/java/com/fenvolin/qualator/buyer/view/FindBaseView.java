/*
 * Shared base for the discovery-page section views: it sets a vertical layout, a background and
 * side padding, then lets the subclass compute sizes during construction. setSection collapses the
 * view to 1 px for a null or empty section and restores the saved height for a non-empty one. It
 * calls renderSection only when the section differs from the last one rendered.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.model.FindSection;

/**
 * 发现页面抽象类
 */
public abstract class FindBaseView extends LinearLayout {
    private FindSection currentSection;
    protected int horizontalPadding;
    private boolean collapsed;
    /**
     * Valid only while collapsed is true; recorded at the first collapse, so repeated collapses
     * keep the original height.
     */
    private int heightBeforeCollapse;

    public FindBaseView(Context context) {
        super(context);
        initView();
        computeLayoutSizes();
    }

    public FindBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        computeLayoutSizes();
    }

    protected abstract void computeLayoutSizes();

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(2131230788));
        horizontalPadding = getResources().getDimensionPixelSize(2131099689);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    public final void setSection(FindSection section) {
        if (section == null || section.items == null || section.items.size() == 0) {
            currentSection = null;
            collapse();
            return;
        }
        if (collapsed) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = heightBeforeCollapse;
                setLayoutParams(lp);
            }
            collapsed = false;
        }
        // A section equal to the current one is not rendered again; after a collapse
        // currentSection is null, so the next non-empty section always renders.
        if (!section.equals(currentSection)) {
            currentSection = section;
            renderSection(section);
        }
    }

    protected void collapse() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            if (!collapsed) {
                heightBeforeCollapse = lp.height;
                collapsed = true;
            }
            lp.height = 1;
            setLayoutParams(lp);
        }
    }

    protected abstract void renderSection(FindSection section);
}
