/*
 * Binds the mechanic detail screen's views to the activity's fields and hooks up the back control.
 * reset clears those fields again. Each lookup goes through the Finder against the given source
 * and is cast to the field's type. Because the lookups are required, a missing id fails with the
 * quoted field description.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;

public class MassageMechanicActivity$$ViewInjector {

    /**
     * Must run after the layout is set. The back listener holds the target, so a click after reset
     * still calls onBack.
     */
    public static void inject(Finder finder, final MassageMechanicActivity target, Object source) {
        target.progressView = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.scrollview, "field 'scrollView'");
        target.ivMechanic = (SimpleDraweeView) finder.findRequiredView(source, R.id.iv_massage_mechanic, "field 'ivMechanic'");
        target.textMechanic = (TextView) finder.findRequiredView(source, R.id.text_massage_mechanic, "field 'textMechanic'");
        target.textMechanicInfo = (TextView) finder.findRequiredView(source, R.id.text_massage_mechanic_info, "field 'textMechanicInfo'");
        target.textMechanicTitles = (TextView) finder.findRequiredView(source, R.id.text_massage_mechanic_titles, "field 'textMechanicTitles'");
        target.textMechanicIntro = (TextView) finder.findRequiredView(source, R.id.text_massage_mechanic_intro, "field 'textMechanicIntro'");
        target.listProduct = (ListView) finder.findRequiredView(source, R.id.list_product, "field 'listProduct'");

        ((View) finder.findRequiredView(source, R.id.base_left, "method 'onBack'")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onBack();
            }
        });
    }

    /**
     * Nulls only the eight view fields. The click listener set in inject stays on the back view.
     */
    public static void reset(MassageMechanicActivity target) {
        target.progressView = null;
        target.scrollView = null;
        target.ivMechanic = null;
        target.textMechanic = null;
        target.textMechanicInfo = null;
        target.textMechanicTitles = null;
        target.textMechanicIntro = null;
        target.listProduct = null;
    }

}
