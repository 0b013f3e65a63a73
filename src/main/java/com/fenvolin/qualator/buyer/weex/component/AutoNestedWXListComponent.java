/*
 * Weex list component whose recycler host can be wrapped in a pull-to-refresh container. When the
 * host view is created, nested scrolling is turned on for its swipe layout unless the
 * "nestedScrollingEnabled" attribute is false. The refresh prop only stores a flag. The wrapping
 * itself happens in addChild, so the prop must be set before a child is added. Wrapping moves the
 * host view into a NestedRefreshLayout with a header. A pull then fires the "refreshing" event to
 * JS, and JS calls refreshEnd to stop the indicator.
 */
package com.fenvolin.qualator.buyer.weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.list.WXListComponent;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;
import com.taobao.weex.utils.WXUtils;
import com.jalnelix.android.wdb.business.ui.loadingarch.refresh.IRefreshListener;
import com.jalnelix.android.wdb.business.ui.loadingarch.refresh.IRefreshSender;
import com.jalnelix.android.wdb.business.ui.loadingarch.refresh.NestedRefreshHeadLayout;
import com.jalnelix.android.wdb.business.ui.loadingarch.refresh.NestedRefreshLayout;

public class AutoNestedWXListComponent extends WXListComponent {

    private static final String WDWX_LIST_PROP_SHOW_REFRESH = "vdwxShowRefresh";

    /**
     * Read only when a child is added, so setting it to false after wrapping does not remove the
     * container.
     */
    private boolean showRefresh;

    /**
     * Stays null until wrapping succeeds; once it is set, the null check stops later addChild
     * calls from wrapping a second time.
     */
    private NestedRefreshLayout refreshContainer;

    public AutoNestedWXListComponent(WXSDKInstance instance, WXDomObject dom,
                                     WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected BounceRecyclerView initComponentHostView(@NonNull Context context) {
        BounceRecyclerView listView = super.initComponentHostView(context);
        // With a default of true, a missing attribute enables nested scrolling and only a false
        // value skips it; a null swipe layout is skipped as well.
        if (listView.getSwipeLayout() != null && WXUtils.getBoolean(getDomObject().getAttrs().get("nestedScrollingEnabled"), true)) {
            listView.getSwipeLayout().setNestedScrollingEnabled(true);
        }
        return listView;
    }

    @WXComponentProp(name = WDWX_LIST_PROP_SHOW_REFRESH)
    public void setBMRefresh(String show) {
        // A null or unparsable value gives false.
        this.showRefresh = WXUtils.getBoolean(show, false);
    }

    @Override
    public void addChild(WXComponent child, int index) {
        super.addChild(child, index);
        // Runs after every child insert, so wrapping happens on the first add where the host view
        // exists and the flag is true.
        wrapRefreshContainer();
    }

    @JSMethod
    public void refreshEnd(){
        // Before any wrapping this call does nothing.
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
        }
    }

    private void wrapRefreshContainer() {
        if (getHostView() != null && showRefresh && refreshContainer == null) {
            // The host view must already have a parent here, because it is cast and used without a
            // null check.
            ViewGroup oldParent = (ViewGroup) getHostView().getParent();
            // Index and layout params are captured before removal, so the container can take the
            // same slot in the old parent.
            int hostIndex = oldParent.indexOfChild(getHostView());
            ViewGroup.LayoutParams hostParams = getHostView().getLayoutParams();
            oldParent.removeView(getHostView());
            refreshContainer = new NestedRefreshLayout(getContext());
            NestedRefreshHeadLayout header = new NestedRefreshHeadLayout(getContext());
            refreshContainer.addView(header);
            ViewGroup.LayoutParams layoutParams;
            if (header.getLayoutParams() == null) {
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the header spans the width at its
                // natural height.
                layoutParams = new ViewGroup.LayoutParams(-1, -2);
            } else {
                layoutParams = header.getLayoutParams();
                layoutParams.height = -2;
                layoutParams.width = -1;
            }
            header.setLayoutParams(layoutParams);
            // The list fills the refresh container.
            refreshContainer.addView(getHostView(), new ViewGroup.LayoutParams(-1, -1));
            // The container takes the host view's former index and layout params in the old parent.
            oldParent.addView(refreshContainer, hostIndex, hostParams);
            // Each pull sends "refreshing" to JS, and the spinner stays until refreshEnd is
            // called.
            refreshContainer.addRefreshListener(new IRefreshListener() {
                @Override
                public void onRefresh(IRefreshSender sender) {
                    fireEvent("refreshing");
                }
            });
        }
    }
}
