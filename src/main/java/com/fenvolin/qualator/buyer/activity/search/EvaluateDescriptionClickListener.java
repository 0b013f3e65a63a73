package com.fenvolin.qualator.buyer.activity.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The arrow of an evaluated property: each tap shows or hides the property's description, and the
 * arrow turns to point up while the description is shown.
 */
final class EvaluateDescriptionClickListener implements View.OnClickListener {
    private final ImageView arrow;
    private final TextView description;

    EvaluateDescriptionClickListener(SpuEvaluateDetailActivity activity, ImageView arrow, TextView description) {
        this.arrow = arrow;
        this.description = description;
    }

    @Override
    public void onClick(View v) {
        boolean expand = description.getVisibility() != View.VISIBLE;
        description.setVisibility(expand ? View.VISIBLE : View.GONE);
        arrow.setRotation(expand ? 180f : 0f);
    }
}
