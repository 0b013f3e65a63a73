/*
 * A container tied to the Weex dynamic type. It reports that type's key as its name and supplies
 * no template fetcher, and its render and setData calls do nothing.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.container;

import android.content.Context;

import com.jalnelix.android.lib.vdynamic.card.IDynamicContainer;
import com.jalnelix.android.lib.vdynamic.card.IDynamicTemplateFetcher;
import com.jalnelix.android.lib.vdynamic.card.model.VDynamicRenderData;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;

public class WeexDynamicContainer extends IDynamicContainer {

    public WeexDynamicContainer(Context context) {
        super(context);
    }

    @Override
    public String dynamicName() {
        // The name comes from the DynamicType.Weex key, so it always matches that enum entry.
        return DynamicType.Weex.getKey();
    }

    @Override
    protected IDynamicTemplateFetcher createTemplateFetcher() {
        return null;
    }

    @Override
    public void render(VDynamicRenderData data, DynamicCardRenderListener listener) {

    }

    @Override
    public void setData(Object data) {

    }
}
