/*
 * Reads and writes a view's layout-parameter height and top margin; each setter requests a new
 * layout so the change is applied.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 以getter/setter形式暴露View的高度和topMargin
 */
public class ContainerWrapper {

    private View target;

    public ContainerWrapper(View target) {
        this.target = target;
    }

    public int getHeight() {
        // Returns the requested height, which may be MATCH_PARENT or WRAP_CONTENT rather than a
        // measured size.
        return target.getLayoutParams().height;
    }

    public void setHeight(int height) {
        target.getLayoutParams().height = height;
        target.requestLayout();
    }

    public int getTopMargin(){
        // Only RelativeLayout params carry a margin here; other params read 0 and ignore writes.
        if (target.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            return ((RelativeLayout.LayoutParams) target.getLayoutParams()).topMargin;
        }
        return 0;
    }

    public void setTopMargin(int topMargin){
        if (target.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) target.getLayoutParams()).topMargin = topMargin;
            target.requestLayout();
        }
    }
}
