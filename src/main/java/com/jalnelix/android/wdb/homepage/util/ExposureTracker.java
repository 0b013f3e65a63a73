/*
 * Tracks registered views and calls their callbacks once each time they are found visible, until
 * the next reset. Single views start in pendingCallbacks. dispatchExposure moves each visible one
 * into reportedCallbacks after calling it, and resetExposure copies them back so the next dispatch
 * reports them again. List roots map to the indices of children already reported, and the list
 * callback is stored as the root's tag. All maps key on weak references, and entries whose view
 * was collected are pruned during dispatch. One shared instance is reached through getInstance.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExposureTracker implements ExposureListener {
    /**
     * WeakReference keys compare by identity, so earlier entries for a view are removed before
     * adding it again.
     */
    private HashMap<WeakReference<View>, ItemExposureCallback> pendingCallbacks = new HashMap<>();
    /**
     * Views already reported, kept so that resetExposure can return them to pendingCallbacks.
     */
    private HashMap<WeakReference<View>, ItemExposureCallback> reportedCallbacks = new HashMap<>();
    /**
     * For each list root, the child indices already reported. Only roots that are LinearLayouts
     * are ever dispatched.
     */
    private HashMap<WeakReference<View>, ArrayList<Integer>> reportedChildren = new HashMap<>();

    public static ExposureTracker getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * creates exactly one instance.
     */
    private static class SingletonHolder {
        private static final ExposureTracker instance = new ExposureTracker();
    }

    /**
     * 添加埋点
     *
     * @param rootView       根视图
     */
    @Override
    public void addExposureCallback(View rootView, ItemExposureCallback callback) {
        if (callback != null) {
            // Removing the view from both maps makes registering an already reported view put it
            // back into the pending state.
            removeEntries(pendingCallbacks, rootView);
            removeEntries(reportedCallbacks, rootView);
            pendingCallbacks.put(new WeakReference<View>(rootView), callback);
        }
    }

    /**
     * 添加埋点
     *
     * @param rootView     根视图
     */
    @Override
    public void addListExposureCallback(View rootView,ItemExposureCallback callback) {
        if (callback != null) {
            // The callback replaces any existing tag on the root. dispatchChildExposure reads it
            // back with a cast.
            rootView.setTag(callback);
            // Each call adds a new entry with an empty index list; an earlier entry for the same
            // view is removed first.
            removeEntries(reportedChildren, rootView);
            reportedChildren.put(new WeakReference<View>(rootView), new ArrayList<Integer>());
        }
    }

    /**
     * 根据需要埋点的视图和position上报曝光
     */
    @Override
    public void dispatchExposure() {
        Iterator<Map.Entry<WeakReference<View>, ItemExposureCallback>> iterator = pendingCallbacks
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<WeakReference<View>, ItemExposureCallback> entry = iterator.next();
            View view = entry.getKey().get();
            if (view != null) {
                if (isViewVisible(view)) {
                    // The position comes from an Integer tag on the view. A null or non-Integer
                    // tag falls through to -1.
                    if (view.getTag() != null && view.getTag() instanceof Integer) {
                        entry.getValue().onItemExposed((Integer) view.getTag());
                    } else {
                        entry.getValue().onItemExposed(-1);
                    }
                    // The same WeakReference key moves across, so later identity-based removal
                    // still finds it.
                    reportedCallbacks.put(entry.getKey(), entry.getValue());
                    // Removing through the iterator is the only way to drop the entry mid-loop
                    // without a ConcurrentModificationException.
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
        // Passing null matches only entries whose referent was collected, because a live view
        // never equals null.
        removeEntries(reportedCallbacks, null);
        removeEntries(reportedChildren, null);
        for (Map.Entry<WeakReference<View>, ArrayList<Integer>> entry : reportedChildren
                .entrySet()) {
            View view = entry.getKey().get();
            // Entries whose root was collected are removed above; any collected since are skipped.
            if (view == null) {
                continue;
            }
            // list view
            if (view instanceof LinearLayout) {
                dispatchChildExposure((LinearLayout) view, entry);
            }

        }
    }

    private void dispatchChildExposure(LinearLayout llView, Map.Entry<WeakReference<View>, ArrayList<Integer>> entry) {
        ItemExposureCallback callback = (ItemExposureCallback) llView.getTag();
        for (int i = 0; i < llView.getChildCount(); i++) {
            // Both the root and the child must be on screen. Example: with children 1 and 2
            // visible, the first dispatch reports 1 and 2. If 2 and 3 are visible on the next
            // dispatch, only 3 is reported.
            if (isViewVisible(llView) && isViewVisible(llView.getChildAt(i))) {
                if (!entry.getValue().contains(i)) {
                    callback.onItemExposed(i);
                    entry.getValue().add(i);
                }
            }
        }
    }

    /**
     * 重置曝光事件
     *
     */
    @Override
    public void resetExposure() {

        // reportedCallbacks is not cleared, so these entries sit in both maps until the next
        // dispatch puts them into reportedCallbacks again.
        pendingCallbacks.putAll(reportedCallbacks);
        for (Map.Entry<WeakReference<View>, ArrayList<Integer>> entry : reportedChildren
                .entrySet()) {
            // Emptying each index list lets every child report again, while the root registrations
            // stay in place.
            entry.getValue().clear();
        }
    }

    /**
     * 判断视图是否显示
     *
     * @param view 需要判断显示的视图
     * @return boolean  视图是否显示
     */
    private boolean isViewVisible(View view) {
        // getLocalVisibleRect returns true only when some part of the view is currently visible.
        return view.getLocalVisibleRect(new Rect());
    }

    /**
     * Keys are matched by referent identity because WeakReference does not override equals. A null
     * view removes only collected entries.
     */
    private static void removeEntries(HashMap<WeakReference<View>, ?> map, View view) {
        Iterator<WeakReference<View>> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            View referent = keys.next().get();
            if (referent == null || referent == view) {
                keys.remove();
            }
        }
    }

    /**
     * Drops every registration, but list roots keep the callback stored in their tag.
     */
    public void clearAll() {
        pendingCallbacks.clear();
        reportedCallbacks.clear();
        reportedChildren.clear();
    }

}
