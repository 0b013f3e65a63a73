/*
 * A dialog offering three actions on a recent item, top, untop and delete, each a TextView in the
 * layout mapped to action key 1, 2 or 3. The constructor inflates the layout, binds each view's
 * click to report its key to the OnItemClickListener, and builds a map from key to
 * RecentDialogBean carrying a label and an isShow flag. Callers change flags with setItemShown or
 * hideAllItems and then call refresh, which turns each flag into VISIBLE or GONE; flag changes
 * have no visible effect until refresh runs.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.RecentDialogBean;

import java.util.HashMap;
import java.util.Map;

public class RecentItemDialog2 extends Dialog {

    /**
     * Keys passed to the listener and used as map keys; each is bound to exactly one view.
     */
    public static final int KEY_ACTION_TOP = 1;
    public static final int KEY_ACTION_UNTOP = 2;
    public static final int KEY_ACTION_DELETE = 3;

    private TextView topView;
    private TextView untopView;
    private TextView deleteView;
    /**
     * Until refresh runs, visibility comes from the layout, not from these beans.
     */
    private Map<Integer, RecentDialogBean> recentItems;
    private OnItemClickListener listener;
    private String title;

    public interface OnItemClickListener {
        void onItemClick(int action);
    }

    public RecentItemDialog2(Context context) {
        super(context, R.style.wdb_im_default_dialog);
        setContentView(R.layout.wdb_im_dialog_recent_item);
        topView = findViewById(R.id.tv_recent_item_top);
        untopView = findViewById(R.id.tv_recent_item_untop);
        deleteView = findViewById(R.id.tv_recent_item_delete);
        // The views must be found before init binds their clicks.
        init();
    }

    private void init() {
        setupClickListeners();
        recentItems = createDefaultItems();
    }

    private void setupClickListeners() {
        bindClick(topView, KEY_ACTION_TOP);
        bindClick(untopView, KEY_ACTION_UNTOP);
        bindClick(deleteView, KEY_ACTION_DELETE);
    }

    private Map<Integer, RecentDialogBean> createDefaultItems() {
        Map<Integer, RecentDialogBean> items = new HashMap<>();
        items.put(KEY_ACTION_TOP, new RecentDialogBean(KEY_ACTION_TOP, "\u7f6e\u9876"));
        items.put(KEY_ACTION_UNTOP, new RecentDialogBean(KEY_ACTION_UNTOP, "\u53d6\u6d88\u7f6e\u9876"));
        items.put(KEY_ACTION_DELETE, new RecentDialogBean(KEY_ACTION_DELETE, "\u5220\u9664"));
        return items;
    }

    /**
     * The listener is read at click time, so it may be set after construction; clicks before that
     * are ignored, and this handler does not dismiss the dialog.
     */
    private void bindClick(View target, final int action) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(action);
                }
            }
        });
    }

    /**
     * Each view follows the flag under its own key; a key missing from the map hides its view.
     */
    public void refresh() {
        Map<Integer, RecentDialogBean> items = getItems();
        updateItemVisibility(topView, items, KEY_ACTION_TOP);
        updateItemVisibility(untopView, items, KEY_ACTION_UNTOP);
        updateItemVisibility(deleteView, items, KEY_ACTION_DELETE);
    }

    private void updateItemVisibility(View view, Map<Integer, RecentDialogBean> items, int key) {
        if (items != null && items.containsKey(key)) {
            // isShow true gives VISIBLE and false gives GONE.
            view.setVisibility(items.get(key).isShow ? View.VISIBLE : View.GONE);
            return;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Unknown keys are ignored; only the flag changes, so call refresh to apply it.
     */
    public void setItemShown(int key, boolean isShow) {
        Map<Integer, RecentDialogBean> items = getItems();
        if (items != null && items.containsKey(key)) {
            items.get(key).isShow = isShow;
        }
    }

    /**
     * Recreates the default items if the map is null, so callers never get null.
     */
    public Map<Integer, RecentDialogBean> getItems() {
        if (recentItems == null) {
            recentItems = createDefaultItems();
        }
        return recentItems;
    }

    /**
     * Typical use is to hide all, show the wanted keys with setItemShown, then refresh; reading
     * recentItems directly is sound because getItems has just filled it.
     */
    public void hideAllItems() {
        for (Integer key : getItems().keySet()) {
            recentItems.get(key).isShow = false;
        }
    }

    /**
     * A String argument resolves to this overload rather than Dialog's setTitle(CharSequence), so
     * the window title is left unchanged.
     */
    public void setTitle(String str) {
        this.title = str;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
