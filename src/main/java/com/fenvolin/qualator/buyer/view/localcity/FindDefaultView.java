/*
 * Section view with no content of its own: it builds and binds nothing, so only the base class's
 * collapse and height restore act on it.
 */
package com.fenvolin.qualator.buyer.view.localcity;

import android.content.Context;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.citypage.Panel;

public class FindDefaultView extends FindBaseView {
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FindDefaultView(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void bindPanel(Panel panel) {

    }
}
