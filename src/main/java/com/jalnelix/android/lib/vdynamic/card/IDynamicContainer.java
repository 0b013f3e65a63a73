/*
 * Abstract vertical LinearLayout base for a dynamic card view that renders data, accepts bound
 * data and reports render outcome via a listener.
 */
package com.jalnelix.android.lib.vdynamic.card;

import android.content.Context;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.vdynamic.card.model.VDynamicRenderData;

public abstract class IDynamicContainer<T extends IDynamicTemplateFetcher> extends LinearLayout {

    protected T fetcher;

    public IDynamicContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Called from this constructor, so the subclass's own field initializers have not run yet
        // when createTemplateFetcher executes.
        fetcher = createTemplateFetcher();
    }

    public interface DynamicCardRenderListener {

        void renderSuccess();

        void renderFailed();
    }

    public abstract void render(VDynamicRenderData renderData, DynamicCardRenderListener cardRenderListener);

    public abstract void setData(Object data);

    protected abstract T createTemplateFetcher();

    public abstract String dynamicName();
}
