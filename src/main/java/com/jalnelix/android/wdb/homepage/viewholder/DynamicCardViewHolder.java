/*
 * Renders a homepage cell whose layout comes from a dynamic template picked by frontType. bindData
 * styles the container, asks DynamicCardManager for a container view and the cached CardInfo,
 * swaps the container in as the holder view's only child, and renders the model serialized as
 * JSON. On a successful render it registers a click processor with the VirtualView event manager.
 * That processor forwards clicks landing inside this holder's view to DynamicActionHelper,
 * together with parameters from buildTrackingParams. A missing context, container, card info or
 * template path hides the view.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.vaf.virtualview.event.EventData;
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor;
import com.jalnelix.android.lib.vdynamic.card.DynamicCardManager;
import com.jalnelix.android.lib.vdynamic.card.IDynamicContainer;
import com.jalnelix.android.lib.vdynamic.card.IDynamicTemplateFetcher;
import com.jalnelix.android.lib.vdynamic.card.action.DynamicActionType;
import com.jalnelix.android.lib.vdynamic.card.extension.fetcher.VirtualViewFetcher;
import com.jalnelix.android.lib.vdynamic.card.model.CardInfo;
import com.jalnelix.android.lib.vdynamic.card.model.VDynamicRenderData;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.WDLokiDataModel;
import com.jalnelix.android.wdb.homepage.util.HomeCardManager;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import melrelor.action.DynamicActionHelper;

import java.util.LinkedList;

/**
 * 首页动态cell的viewholder
 */

public class DynamicCardViewHolder extends CardViewHolder<WDLokiDataModel> {


    private FrameLayout container;

    /**
     * Set once by the constructor and used only as a tracking parameter.
     */
    private int tabId;
    /**
     * Holds the processor this holder last registered, so it can be unregistered before its
     * replacement is registered on a later successful render.
     */
    private IEventProcessor eventProcessor;

    public DynamicCardViewHolder(View view,int tabId) {
        super(view);
        this.tabId = tabId;
        initViews(view);
    }

    @Override
    public void initViews(View view) {
        container = view.findViewById(R.id.wdb_homepage_dynamic_card_container);

    }

    @Override
    public void bindData(int position, final View view, ViewGroup parent, final WDLokiDataModel model) {
        // super records the position even when the model is null and the method returns early.
        super.bindData(position, view, parent, model);
        if (model == null || model.feed == null) {
            return;
        }
        setPosition(position);
        setIndexes(model.frontType, model.cardId);
        Context context = AppUtil.getAppContext();
        // One-column cards get no background and zero padding. Others get the card background
        // drawable and 5dp padding on every side.
        if (!HomeCardManager.isOneColumnCard(model.frontType)) {
            container.setBackground(context.getResources().getDrawable(R.drawable.wdb_homepage_card_bg_new));
            int padding = AppUtil.DensityUtil.dip2px(context, 5.0F);
            container.setPadding(padding, padding, padding, padding);
        } else {
            container.setBackground(null);
            container.setPadding(0, 0, 0, 0);
        }
        if (context != null) {
            final IDynamicContainer dynamicContainer = DynamicCardManager.INSTANCE.getDynamicFactory()
                    .createDynamicContainer(context, model.frontType);

            // If view is null or not a ViewGroup, nothing further happens and its visibility is
            // left unchanged.
            if (view != null && view instanceof ViewGroup) {
                if (dynamicContainer != null) {
                    ((ViewGroup) view).removeAllViews();
                    ((ViewGroup) view).addView(dynamicContainer);
                    CardInfo cardInfo = DynamicCardManager.INSTANCE
                            .getCacheDataSync(model.frontType);

                    // Without cached card info there is no template to render, so the failure is
                    // tracked and the cell hidden.
                    if (cardInfo == null) {
                        TrackUtil.trackLokiCellFailed(model.frontType);
                        view.setVisibility(View.GONE);
                        return;
                    }

                    String filePath = cardInfo.filePath;
                    String type = cardInfo.type;
                    String url = cardInfo.url;
                    if (!TextUtils.isEmpty(filePath)) {
                        VDynamicRenderData renderData = new VDynamicRenderData();
                        renderData.frontType = model.frontType;
                        renderData.template = filePath;
                        renderData.key = type;
                        renderData.url = url;
                        // The whole model is serialized to JSON as the data the template binds
                        // against.
                        renderData.renderData = JSON.toJSONString(model);
                        dynamicContainer.render(renderData, new IDynamicContainer.DynamicCardRenderListener() {
                            @Override
                            public void renderSuccess() {
                                view.setVisibility(View.VISIBLE);
                                IDynamicTemplateFetcher templateFetcher = DynamicCardManager.INSTANCE.getFetcher(model.frontType);
                                // A click processor is wired only when the template was fetched
                                // through VirtualView, whose context owns the event manager.
                                if (templateFetcher != null && templateFetcher instanceof VirtualViewFetcher) {
                                    if (eventProcessor == null) {
                                        eventProcessor = new IEventProcessor() {
                                            @Override
                                            public boolean process(EventData eventData) {

                                                // Returns true for any event that carries a view
                                                // base, whether or not the click was inside this
                                                // holder's view, and false otherwise.
                                                if (eventData != null && eventData.mVB != null) {
                                                    String clickAction = eventData.mVB.getAction();
                                                    View clickView = eventData.mView;
                                                    // This check confines dispatch to clicks on views
                                                    // within this holder's item view.
                                                    if (isViewInside(view, clickView)) {
                                                        DynamicActionHelper.dispatchAction(DynamicActionType.ACTION_CLICK, clickAction, model, buildTrackingParams(model));
                                                    }
                                                    return true;
                                                }
                                                return false;
                                            }
                                        };
                                    } else {
                                        ((VirtualViewFetcher) templateFetcher).getVafContext().getEventManager().unregister(0, eventProcessor);
                                        eventProcessor = new IEventProcessor() {
                                            @Override
                                            public boolean process(EventData eventData) {

                                                if (eventData != null && eventData.mVB != null) {
                                                    String clickAction = eventData.mVB.getAction();
                                                    View clickView = eventData.mView;
                                                    if (isViewInside(view, clickView)) {
                                                        DynamicActionHelper.dispatchAction(DynamicActionType.ACTION_CLICK, clickAction, model, buildTrackingParams(model));
                                                    }
                                                    return true;
                                                }
                                                return false;
                                            }
                                        };
                                    }
                                    ((VirtualViewFetcher) templateFetcher).getVafContext().getEventManager().register(0, eventProcessor);
                                }
                            }

                            @Override
                            public void renderFailed() {
                                // A failed render hides the whole cell.
                                view.setVisibility(View.GONE);

                            }
                        });
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        } else {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 广度优先遍历targetView的子ViewGroup，判断inView是否在其中
     */
    private boolean isViewInside(View targetView, View inView) {
        if (targetView == null || inView == null) {
            return false;
        }
        if (targetView instanceof ViewGroup) {
            boolean isFind = false;
            ViewGroup targetGroup = (ViewGroup) targetView;
            // This is a queue of groups still to scan, starting with targetView. Every child is
            // compared by identity to inView, and ViewGroup children are then queued.
            LinkedList<ViewGroup> list = new LinkedList<>();
            list.add(targetGroup);
            while (!list.isEmpty()) {
                ViewGroup group = list.removeFirst();
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof ViewGroup) {
                        ViewGroup g = (ViewGroup) group.getChildAt(i);
                        if (g == inView) {
                            isFind = true;
                            // break leaves only the loop over the current group's children. The
                            // while loop keeps draining queued groups, but isFind stays true.
                            break;
                        }
                        list.addLast(g);
                    } else {
                        if (group.getChildAt(i) == inView) {
                            isFind = true;
                            break;
                        }
                    }
                }
            }
            return isFind;
        } else {
            return targetView == inView;
        }
    }

    /**
     * The position and card type are read when the method is called, so a click reports this
     * holder's most recent bind. tabId is stored as an int while the other fixed values are
     * strings, and spoor and adsk are added only when non-null.
     */
    public JSONObject buildTrackingParams(WDLokiDataModel data) {
        JSONObject params = new JSONObject();
        params.put("positionIndex", getPositionIndex());
        params.put("cardType", getCardType());
        params.put("isDynamic", "1");
        params.put("tabId", tabId);
        if (data != null) {
            if (data != null && data.spoor != null) {
                params.put("spoor", data.spoor);
            }
            if (data != null && data.adsk != null) {
                params.put("adsk", data.adsk);
            }
        }
        return params;
    }

}
