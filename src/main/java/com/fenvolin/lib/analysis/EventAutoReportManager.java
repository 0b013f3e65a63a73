/*
 * Reports taps on views in the foreground screen as analytics events. setForegroundActivity works
 * only while the auto-report switch is on. It walks the activity's view tree and puts an
 * accessibility delegate on clickable views. It also registers this manager as a global layout
 * listener, so the tree is walked again as the layout changes. When a bound view sends a click
 * accessibility event, its delegate builds a map of id, title, view path and an auto flag. The map
 * goes to AnalysisAgent with whichever activity is in the foreground at that moment. A lazily
 * created singleton holds that activity, and onDestroy clears both.
 */
package com.fenvolin.lib.analysis;

import android.app.Activity;
import android.os.Build;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

public class EventAutoReportManager implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Created lazily in getInstance with no synchronization; onDestroy nulls it, so the next
     * getInstance call builds a fresh manager.
     */
    private static EventAutoReportManager mInstance;

    private final Logger logger = CommonUtil.getDefaultLogger();

    /**
     * The activity whose tree is rebound on layout changes, and the context passed to every sent
     * event, including events from delegates installed under an earlier activity.
     */
    private Activity foregroundActivity;

    private static final String ID = "id";
    private static final String IS_AUTO = "is_auto";
    private static final String VIEW_PATH = "viewpath";
    private static final String TITLE = "title";

    /**
     * Time of the last rebind in milliseconds; starting at 0 means the first layout callback
     * always passes the throttle.
     */
    private long mLastGlobalLayoutChangeTime = 0;


    public static EventAutoReportManager getInstance() {
        if (mInstance == null) {
            mInstance = new EventAutoReportManager();
        }
        return mInstance;
    }

    /**
     * While the switch is off, nothing changes and the previous activity stays stored. Binding now
     * covers views already laid out, and the layout listener covers views added later.
     */
    public void setForegroundActivity(Activity activity) {
        if (StatisticsConfigManager.isAutoReportSwitchOpen()) {
            foregroundActivity = activity;
            bindView(foregroundActivity);
            addObserverViewTree(activity);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Rebinds at most once per 100 ms: with the last rebind at 1000, a callback at 1050 is
        // skipped and one at 1101 rebinds. The timestamp is taken after the walk, so the gap
        // counts from when the walk finished.
        if (System.currentTimeMillis() - mLastGlobalLayoutChangeTime > 100 && foregroundActivity != null) {
            handleForegroundActivity();
            mLastGlobalLayoutChangeTime = System.currentTimeMillis();
        }
    }

    private void handleForegroundActivity() {
        // When support fragments exist, only resumed fragments' views are bound and the activity
        // root is not; if none is resumed, nothing is bound on this pass.
        if (foregroundActivity instanceof FragmentActivity) {
            FragmentActivity foregroundFragActivity = (FragmentActivity) foregroundActivity;
            List<Fragment> fragments = foregroundFragActivity.getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment.isResumed()) {
                        bindView(fragment);
                    }
                }
            } else {
                bindView(foregroundActivity);
            }
        } else {
            bindView(foregroundActivity);
        }
    }

    /**
     * List-item variant: it reports the list's id instead of the item's own id, with a
     * single-space title; the position is only logged.
     */
    private void holdUpInjection(final View v, final int position, final String viewGroupId) {
        // setAccessibilityDelegate replaces any earlier delegate on the view, so rebinding the
        // same view on later layouts still yields one report per click.
        if (v == null || !v.isClickable() || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(final View host, final int eventType) {
                // The super call keeps normal accessibility dispatch going before the click is
                // inspected.
                super.sendAccessibilityEvent(host, eventType);
                // The switch is checked again at click time, so turning it off silences delegates
                // that are already installed.
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED && StatisticsConfigManager.isAutoReportSwitchOpen()) {
                    logger.d("点击 listview id= " + viewGroupId + " position=" + position);
                    if (!TextUtils.isEmpty(viewGroupId)) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        String viewPath = getViewHierarchy(v);
                        params.put(ID, viewGroupId);
                        params.put(TITLE, " ");
                        if (!TextUtils.isEmpty(viewPath)) {
                            params.put(VIEW_PATH, viewPath);
                        }
                        params.put(IS_AUTO, "1");
                        AnalysisAgent.sendEvent(foregroundActivity, "2101", 1, params);
                    }
                }
            }
        });
    }


    /**
     * 页面及控件点击事件的 重载holdUpInjection
     */
    private void holdUpInjection(final View v) {
        logger.d("AutoReport holdUpInjection " + v);
        if (v == null || !v.isClickable() || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(final View host, final int eventType) {
                super.sendAccessibilityEvent(host, eventType);
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED && StatisticsConfigManager.isAutoReportSwitchOpen()) {
                    // The id name is cut from View.toString: the text after the last '/' up to the
                    // final character. For example, "...#7f0a001b app:id/submit}" gives "submit".
                    // Views without an id name in that text send no event.
                    String viewString = v.toString();
                    String viewId = null;
                    if (viewString.contains(":id/")) {
                        logger.d("AutoReport 点击拦截view view.toString = " + viewString);
                        viewId = viewString.substring(viewString.lastIndexOf("/") + 1, viewString.length() - 1);
                    }
                    if (!TextUtils.isEmpty(viewId)) {
                        logger.d("AutoReport 点击拦截view id = " + viewId);
                        HashMap<String, String> params = new HashMap<String, String>();
                        String viewPath = getViewHierarchy(v);
                        String viewContent = getViewContent(v);
                        params.put(ID, viewId);
                        if (!TextUtils.isEmpty(viewContent)) {
                            params.put(TITLE, viewContent);
                        }
                        if (!TextUtils.isEmpty(viewPath)) {
                            params.put(VIEW_PATH, viewPath);
                        }
                        params.put(IS_AUTO, "1");
                        logger.d("AutoReport 点击拦截view content= " + viewContent);
                        AnalysisAgent.sendEvent(foregroundActivity, "2101", 1, params);
                    }
                }
            }
        });
    }

    /**
     * 获取控件的文本内容
     */
    private String getViewContent(View view) {
        // Button and other TextView subclasses report their text, and an EditText reports its hint
        // rather than the typed text. Any other view gives "", so no title is sent.
        String content = "";
        if (view instanceof TextView && !(view instanceof EditText)) {
            TextView v = (TextView) view;
            content = v.getText().toString();
        } else if (view instanceof EditText) {
            EditText v = (EditText) view;
            content = v.getHint() == null ? "" : v.getHint().toString();
        }
        return content;
    }


    /**
     * 获取控件的层次信息
     *
     * @return 控件的位置
     */
    private String getViewHierarchy(View view) {
        // Walks upward and prepends each view's simple class name. It stops at the first view
        // whose parent is not a View, so that topmost view is left out. For example, a Button in a
        // LinearLayout directly under the decor view gives "LinearLayout/Button" once the trailing
        // slash is dropped.
        StringBuilder path = new StringBuilder();
        // A view with no View parent leaves the path empty, so deleteCharAt throws; the catch then
        // yields "", and callers omit the viewpath entry.
        try {
            while (view.getParent() != null && view.getParent() instanceof View) {
                //将容器及控件的类名加到路径的最开始部分
                path.insert(0, "/").insert(0, view.getClass().getSimpleName());
                view = (View) view.getParent();
            }
            //删除最后一个"/"
            path.deleteCharAt(path.length() - 1);
        } catch (Throwable t) {
            logger.d("getViewHierarchy error: " + t);
        }
        return path.toString();
    }


    /**
     * 绑定Fragment
     */
    private void bindView(Fragment fragment) {
        // Before the fragment's view exists, this passes null, which bindView(ViewGroup) ignores.
        // The cast assumes the fragment's root view is a ViewGroup.
        bindView((ViewGroup) fragment.getView());
    }

    /**
     * 绑定Activity
     */
    private void bindView(Activity activity) {
        logger.d("AutoReport bindView");
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        bindView(rootView);
    }

    /**
     * 遍历ViewGroup并拦截所有点击事件
     */
    private void bindView(ViewGroup viewGroup) {
        // Only visible children are visited; hidden subtrees are picked up by a later layout pass
        // once they show. Other ViewGroup types, such as list or scroll containers, are neither
        // bound nor entered.
        if (viewGroup == null) {
            return;
        }
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = viewGroup.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                if (v instanceof ViewGroup) {
                    // For a TabHost only the tab indicator views are bound; its content area is
                    // not walked here.
                    if (v instanceof TabHost) {
                        TabHost tabHost = (TabHost) v;
                        int tabCount = tabHost.getTabWidget().getTabCount();
                        for (int ii = 0; ii < tabCount; ii++) {
                            View tab = tabHost.getTabWidget().getChildTabViewAt(ii);
                            holdUpInjection(tab);
                        }
                    } else if (v instanceof RelativeLayout || v instanceof FrameLayout || v instanceof LinearLayout) {
                        // A clickable layout is bound as a whole and its children are skipped; a
                        // non-clickable one is searched deeper.
                        if (v.isClickable()) {
                            holdUpInjection(v);
                        } else {
                            bindView((ViewGroup) v);
                        }
                    }
                } else {
                    // Leaf views go straight to holdUpInjection, which drops those that are not
                    // clickable.
                    holdUpInjection(v);
                }
            }
        }
    }


    /**
     * 遍历ListView并拦截点击事件
     */
    private void handleListView(View view) {
        // Takes the list id from toString, like the click handler does. setOnScrollListener
        // replaces any scroll listener already set. The rows currently shown are bound right away.
        AbsListView listView = (AbsListView) view;

        String listViewString = listView.toString();
        String listViewId = listViewString.substring(listViewString.lastIndexOf("/") + 1, listViewString.length() - 1);
        logger.d("listViewString " + listViewString + "id1 " + listViewId);
        listView.setOnScrollListener(new ListScrollChangeListener(listViewId));
        bindView(listView);
    }

    /**
     * 添加对当前activity的根节点的监听
     */
    private void addObserverViewTree(Activity activity) {
        ViewTreeObserver viewTreeObserver = ((ViewGroup) activity.getWindow().getDecorView().getRootView()).getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
    }

    /**
     * Reads foregroundActivity, so it must be called while an activity is stored, before
     * onDestroy.
     */
    public void removeObserverViewTree() {
        View rootView = foregroundActivity.getWindow().getDecorView().getRootView();
        ViewTreeObserver oldObserver = rootView.getViewTreeObserver();
        oldObserver.removeGlobalOnLayoutListener(this);
    }

    /**
     * Dropping the singleton means the next getInstance call starts with no foreground activity
     * and a zero throttle time.
     */
    public void onDestroy() {
        foregroundActivity = null;
        mInstance = null;
    }

    /**
     * Binds list rows once scrolling stops, because rows recycled during a scroll show new
     * content.
     */
    private class ListScrollChangeListener implements AbsListView.OnScrollListener {
        private final String id;

        public ListScrollChangeListener(String id) {
            this.id = id;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                int firstVisibleItem = absListView.getFirstVisiblePosition();
                int lastVisibleItem = absListView.getLastVisiblePosition();
                // Positions are adapter positions, and children are indexed from the first visible
                // one: positions 10 to 14 map to children 0 to 4.
                for (int position = firstVisibleItem; position <= lastVisibleItem; position++) {
                    View v = absListView.getChildAt(position - firstVisibleItem);
                    //给 ListView 中目前显示的 Item 绑定事件
                    holdUpInjection(v, position, id);
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }
}
