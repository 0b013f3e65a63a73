// Stand-in for the Weex engine (com.taobao.weex), which can't run here: a page node holding child nodes, whose host views go into its own.
package com.taobao.weex.ui.component;

import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.ArrayList;
import java.util.List;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    protected final List<WXComponent> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    public void addChild(WXComponent child) {
        addChild(child, -1);
    }

    /** index -1 adds at the end. */
    public void addChild(WXComponent child, int index) {
        if (child == null) {
            return;
        }
        int at = index < 0 || index > mChildren.size() ? mChildren.size() : index;
        mChildren.add(at, child);
        T host = getHostView();
        View childView = child.getHostView();
        if (host != null && childView != null && childView.getParent() == null) {
            host.addView(childView, Math.min(at, host.getChildCount()));
        }
    }

    public int childCount() {
        return mChildren.size();
    }

    public WXComponent getChild(int index) {
        return mChildren.get(index);
    }

    @Override
    public void destroy() {
        for (WXComponent c : new ArrayList<>(mChildren)) {
            c.destroy();
        }
        mChildren.clear();
        super.destroy();
    }
}
