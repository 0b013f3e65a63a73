/*
 * Shows up to two side-by-side banners inflated from a layout, followed by a thin divider line
 * added in code. setupViews fills the fixed two-slot banners array; bindPanel binds list items to
 * slots by index and makes unused slots INVISIBLE, which keeps their space so the row does not
 * shift.
 */
package com.fenvolin.qualator.buyer.view.localcity;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.citypage.Atom;
import com.fenvolin.qualator.buyer.model.citypage.Panel;

public class FindBannerUnderLabelView extends FindBaseView {
    private FindUnderLabelBanner[] banners;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FindBannerUnderLabelView(Context context) {
        super(context);
    }


    @Override
    protected void setupViews() {
        // Assigned here with no field initializer because the base constructor calls setupViews
        // before this subclass's field initializers run; an initializer would overwrite the array.
        banners = new FindUnderLabelBanner[2];

        if (this.getChildCount() > 0) {
            this.removeAllViews();
        }
        setPadding(0, 0, 0, 0);
        inflate(getContext(), R.layout.wdb_find_banner_under_label, this);
        banners[0] = (FindUnderLabelBanner) findViewById(R.id.wdb_find_under_line_banner_one);
        banners[1] = (FindUnderLabelBanner) findViewById(R.id.wdb_find_under_line_banner_two);


        // The divider is added after the inflated banners, so it sits at the bottom; its height
        // comes from wdb_dp03.
        View splitLine = new View(getContext());
        splitLine.setBackgroundResource(R.color.wdb_background);
        int spiltLineHeight = getResources().getDimensionPixelSize(R.dimen.wdb_dp03);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, spiltLineHeight);
        splitLine.setLayoutParams(lineParams);
        addView(splitLine);

    }

    @Override
    protected void bindPanel(Panel panel) {
        if (panel.getList() != null) {
            if (banners == null) {
                return;
            }
            int count = 0;

            // Stops at the shorter of the list and the two slots: a list of 3 binds slots 0 and 1
            // and ignores the third item, while a list of 1 binds slot 0 and leaves count at 1 for
            // the hiding loop below.
            for (count = 0; count < panel.getList().size() && count < banners.length; count++) {
                if (null == banners[count]) {
                    continue;
                }
                Atom atom = panel.getList().get(count);
                banners[count].bind(atom, count);
                if (banners[count].getVisibility() != VISIBLE) {
                    banners[count].setVisibility(View.VISIBLE);
                }
            }
            // hide the banners that have no data
            for (; count < banners.length; count++) {
                if (banners[count].getVisibility() != View.INVISIBLE) {
                    banners[count].setVisibility(View.INVISIBLE);
                }
            }

        }
    }
}
