package com.jalnelix.android.lib.vdynamic.card.extension.customview;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.layout.FrameLayout;

/**
 * The custom virtual container of the card templates (registered as 1010): it holds the whole
 * card, its children laid over one another as in a frame layout.
 */
public class TotalContainer extends FrameLayout {

    public static class Builder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache viewCache) {
            return new TotalContainer(context, viewCache);
        }
    }

    public TotalContainer(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
    }
}
