/*
 * A text view that also carries a category id and name for its caller. It changes its text colour
 * with its selected state: white when selected, #666666 otherwise. The id and name are only stored
 * and returned, and nothing in this class reads them.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

public class RecommendCategoryTextView extends TextView {
    public RecommendCategoryTextView(Context context) {
        super(context);
    }

    public RecommendCategoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendCategoryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RecommendCategoryTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Plain values set and read by callers. They have no effect on how the view is drawn.
     */
    private String categoryId;
    private String categoryName;

    public void setCategoryId(String id) {
        this.categoryId = id;
    }

    public void setCategoryName(String name) {
        this.categoryName = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
    /**
     * super is called first so the selected state and any state-based drawables update. Then the
     * fixed colour is set, which replaces any colour state list given to the view.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            this.setTextColor(Color.WHITE);
        } else {
            this.setTextColor(Color.parseColor("#666666"));
        }
    }


}
