/*
 * Hosts a NewBubbleFragment inside its own layout instead of building a list, while keeping the
 * same selection, callback and click-report methods as the list-based bubble view. The fragment is
 * added once per construction, and only when the view's context is a FragmentActivity. onItemClick
 * updates the locally tracked index, calls the registered BubbleSelectView2CallBack and reports
 * the click through MaterialReporter.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.util.MaterialReporter;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.bubble.NewBubbleFragment;

import java.util.HashMap;
import java.util.Map;

public class BubbleSelectView2 extends FrameLayout implements BubbleAdapter.BubbleItemClickListener {

    private FrameLayout container;
    private View emptyView;

    private BubbleSelectView2CallBack bgSelectCallBack;

    /**
     * Selected position, or NO_SELECTION (-1); hasSelection checks the same -1.
     */
    private int selectIndex = NO_SELECTION;
    public static int NO_SELECTION = -1;

    private String sceneType = SceneType.DEFAULT;
    private String businessType = "1"; //默认是1

    public BubbleSelectView2(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BubbleSelectView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BubbleSelectView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ugckit_bubble_select_view2, this);
        container = findViewById(R.id.ugckit_bubble_list_view);
        addBubbleFragment();
    }

    private void addBubbleFragment() {
        Context context = getContext();
        // A context that only wraps an activity, such as a ContextThemeWrapper, fails this check,
        // and then no fragment is added.
        if (context instanceof FragmentActivity) {
            FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            NewBubbleFragment newBubbleFragment = new NewBubbleFragment();
            // Constructing the view again adds another NewBubbleFragment; no existing one is
            // looked up first.
            fragmentTransaction.add(R.id.ugckit_bubble_list_view, newBubbleFragment);
            // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
            // after the activity has saved its state, at the cost that the add may be lost if the
            // activity is later restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    public void setSceneType(String sceneType) {
    }

    public BubbleSelectView2CallBack getOnBgSelectCallBack() {
        return bgSelectCallBack;
    }

    public void setOnBgSelectCallBack(BubbleSelectView2CallBack callback) {
        this.bgSelectCallBack = callback;
    }

    public boolean hasSelection() {
        return selectIndex != -1;
    }

    /*******************
     * select change
     ********************/
    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int newSelectIndex) {
        // The same index returns at once; otherwise the index is replaced, with no range check.
        if (selectIndex == newSelectIndex) {
            return;
        }

        if (selectIndex != NO_SELECTION) {
            updateSelection(selectIndex, false);
        }

        updateSelection(newSelectIndex, true);

        selectIndex = newSelectIndex;
    }

    public void reset() {
        // Moves the selection back to position 0 through setSelectIndex, so it does nothing when 0
        // is already selected.
        setSelectIndex(0);
    }

    private void updateSelection(int position, boolean selected) {
    }

    @Override
    public void onItemClick(BubbleMaterial filter, int position) {
        // The selection is set first, then the callback is called if one is set, then the click is
        // reported.
        setSelectIndex(position);
        if (bgSelectCallBack != null) {
            bgSelectCallBack.onSelect(position, filter);
        }
        reportItemClick(filter);
    }

    public BubbleMaterial getMaterial(int position) {
        return null;
    }

    private void reportItemClick(BubbleMaterial filter) {
        String eventFormSourceId = MaterialReporter.getEventSourceId(sceneType);
        Map<String, Object> basicParams = new HashMap<>();
        basicParams.put("sceneType", sceneType);
        basicParams.put("materialType", "5");
        // A null filter or a getter that throws drops the remaining material fields, but the event
        // is still sent.
        try {
            basicParams.put("id", filter.getEffectId());
            basicParams.put("name", filter.getTitle());
            basicParams.put("materialPath", filter.getPath());
        } catch (Exception e) {
        }
        MaterialReporter.reportEvent(eventFormSourceId, "clickEffectItem", basicParams);
    }

    public interface BubbleSelectView2CallBack {
        void onSelect(int index, BubbleMaterial filter);
    }
}
