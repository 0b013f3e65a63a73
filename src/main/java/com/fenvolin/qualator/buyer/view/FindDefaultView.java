/*
 * Placeholder section view that renders nothing; setSection from the base class still collapses it
 * for an empty section and restores its height otherwise.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;

import com.fenvolin.qualator.buyer.model.FindSection;

/**
 * 发现页面默认页
 */
public class FindDefaultView extends FindBaseView {

    public FindDefaultView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {

    }

    @Override
    protected void renderSection(FindSection section) {

    }
}
