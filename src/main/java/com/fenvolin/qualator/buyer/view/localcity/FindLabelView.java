/*
 * Shows the panel's atoms as one horizontally scrolling row of text labels. setupViews builds the
 * scroll view and its inner horizontal container once. bindPanel clears that container and adds
 * one label per atom, showing the atom's description, with a click listener that receives the
 * atom's index.
 */
package com.fenvolin.qualator.buyer.view.localcity;

import android.content.Context;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.citypage.Atom;
import com.fenvolin.qualator.buyer.model.citypage.Panel;

public class FindLabelView extends FindBaseView {

    private HorizontalScrollView scrollView;
    private LinearLayout container;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FindLabelView(Context context) {
        super(context);
    }


    @Override
    protected void setupViews() {
        final LayoutParams fillParentLayoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        scrollView = new HorizontalScrollView(getContext());
        // Fill viewport stretches the container to at least the visible width, so the weighted
        // labels can share that width.
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);

        container = new LinearLayout(getContext());
        container.setOrientation(HORIZONTAL);

        scrollView.addView(container, fillParentLayoutParams);

        addView(scrollView, fillParentLayoutParams);

        int mLabelPaddingTop = getResources().getDimensionPixelSize(R.dimen.wdb_dp01_1);
        // Keeps the side padding from the base class and replaces only the top padding, with no
        // bottom padding.
        setPadding(getPaddingLeft(), mLabelPaddingTop, getPaddingRight(), 0);

    }

    @Override
    protected void bindPanel(Panel panel) {
        // Rebinding replaces all labels; the scroll view and container built in setupViews are
        // reused.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        for (int i = 0; i < panel.getList().size(); i++) {
            Atom atom = panel.getList().get(i);
            TextView labelView = initView();
            labelView.setText(atom.getDescription());
            labelView.setOnClickListener(new LabelClickListener(this, atom, i));
            container.addView(labelView);
        }
    }

    /**
     * Builds one label: zero width with weight 1 so labels split the container width equally, a
     * fixed wdb_dp13 height, margins on all sides, centred text and the hot-word background. It
     * shares its name with the base class's private initView but is a separate method.
     */
    private TextView initView() {
        TextView textView = new TextView(getContext());
        int labelHeight = getResources().getDimensionPixelSize(R.dimen.wdb_dp13);
        int labelMarginLR = getResources().getDimensionPixelSize(R.dimen.wdb_dp01);
        int labelMarginTB = getResources().getDimensionPixelSize(R.dimen.wdb_dp01_2);
        int labelItemPadding = getResources().getDimensionPixelSize(R.dimen.wdb_dp04);

        LayoutParams lp = new LayoutParams(0, labelHeight);
        lp.weight = 1;
        lp.setMargins(labelMarginLR, labelMarginTB, labelMarginLR, labelMarginTB);

        textView.setTextColor(getResources().getColor(R.color.wdb_gray02));
        textView.setBackgroundResource(R.drawable.wdb_find_hot_word_bg);
        textView.setPadding(labelItemPadding, labelItemPadding, labelItemPadding, labelItemPadding);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(lp);

        return textView;
    }

}
