/*
 * Renders a dynamic card through VirtualView. The manager's fetcher supplies a view for the render
 * data's key, loading the template into its buffer when no view exists yet. That view is bound to
 * parsed JSON and becomes this container's only child. Each render reports its timing or its
 * failure to the manager's monitor. setData works on the view stored by the most recent render, so
 * render must run first.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.container;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.vaf.virtualview.core.IContainer;
import com.tmall.wireless.vaf.virtualview.core.Layout;
import com.jalnelix.android.lib.vdynamic.card.DynamicCardManager;
import com.jalnelix.android.lib.vdynamic.card.IDynamicContainer;
import com.jalnelix.android.lib.vdynamic.card.VDynamicUTEventId;
import com.jalnelix.android.lib.vdynamic.card.extension.fetcher.VirtualViewFetcher;
import com.jalnelix.android.lib.vdynamic.card.model.VDynamicRenderData;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;

import java.util.HashMap;
import java.util.Map;

public class VirtualViewDynamicContainer extends IDynamicContainer<VirtualViewFetcher> {


    /**
     * Holds the view from the last render. It is null until render finds a view, and setData casts
     * it to IContainer.
     */
    private View container;

    public VirtualViewDynamicContainer(Context context) {
        super(context);
    }

    @Override
    protected VirtualViewFetcher createTemplateFetcher() {
        return (VirtualViewFetcher) DynamicCardManager.INSTANCE.getTemplateFetcher(dynamicName());
    }

    @Override
    public String dynamicName() {
        return DynamicType.VirtualView.getKey();
    }

    @Override
    public void render(final VDynamicRenderData renderData, DynamicCardRenderListener listener) {
        try {
            long startTime = System.currentTimeMillis();
            // With no fetcher, render does nothing and the listener is never called.
            if (fetcher != null) {
                // The template is appended only when the key has no view yet, so a later render
                // with the same key reuses what is already loaded.
                if (fetcher.getVVContainer(renderData.key) == null) {
                    fetcher.appendBuffer(renderData.template);
                }
                container = fetcher.getVVContainer(renderData.key);
                if (container != null) {
                    if (renderData.renderData != null) {
                        ((IContainer) container).getVirtualView().setVData(JSONObject.parseObject(renderData.renderData));
                    }
                    // Only the margins come from the virtual view's own layout params. Width and
                    // height are overridden just below, so the template's size is ignored.
                    Layout.Params params = ((IContainer) container).getVirtualView().getComLayoutParams();
                    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(params.mLayoutWidth, params.mLayoutHeight);
                    containerParams.leftMargin = params.mLayoutMarginLeft;
                    containerParams.topMargin = params.mLayoutMarginTop;
                    containerParams.rightMargin = params.mLayoutMarginRight;
                    containerParams.bottomMargin = params.mLayoutMarginBottom;
                    containerParams.width = LayoutParams.MATCH_PARENT;
                    containerParams.height = LayoutParams.WRAP_CONTENT;
                    // Clearing the children first means a re-render replaces the previous card
                    // instead of stacking a second one.
                    removeAllViews();
                    addView(container, containerParams);

                    if (listener != null) {
                        // The cost covers the whole render, including template loading and JSON
                        // parsing, and is reported as a string under arg2.
                        long cost = System.currentTimeMillis() - startTime;
                        Map<String, Object> args = new HashMap<>();
                        args.put("arg1", renderData.frontType);
                        args.put("arg2", String.valueOf(cost));
                        args.put("url", renderData.url);
                        DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.DYNAMIC_CARD_PERF_RENDER, args);

                        listener.renderSuccess();
                    }
                } else if (listener != null) {
                    listener.renderFailed();
                    Map<String, Object> args = new HashMap<>();
                    args.put("arg1", renderData.frontType);
                    args.put("arg2", "0");
                    args.put("reason", "create container error");
                    DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.RENDER_CARD_ERROR, args);
                }
            }
        } catch (Exception e) {
            // Parse errors and cast errors also land here. The reported reason is the exception
            // message, which may be null.
            e.printStackTrace();
            Map<String, Object> args = new HashMap<>();
            args.put("arg1", renderData.frontType);
            args.put("arg2", "0");
            args.put("reason", e.getMessage());
            DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.RENDER_CARD_ERROR, args);
            if (listener != null) {
                listener.renderFailed();
            }
        }
    }

    @Override
    public void setData(Object data) {
        // Unlike render, setData passes the data through unparsed and then refreshes the view so
        // the change is redrawn.
        IContainer container = (IContainer) this.container;
        if (container != null && container.getVirtualView() != null) {
            container.getVirtualView().setVData(data);
            container.getVirtualView().refresh();
        }
    }
}
