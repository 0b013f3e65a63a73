/*
 * Emoji keyboard panel that mirrors the FaceManager panel snapshot as a pager of face groups with
 * a row of tab icons above it. On attach it inflates its child views once, registers a panel
 * listener and applies the current snapshot. Listener callbacks are posted to the view's message
 * queue before they are applied. updatePanel rebuilds the panel data, feeds the single
 * EmotionPagerAdapter, rebuilds the tab navigator and then restores the previously shown group by
 * name. snapshotSeq is incremented by each update and by detach, so an update that has been
 * overtaken stops before changing the page.
 */
package com.jalnelix.android.wdb.talk.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.view.indicator.FaceIconIndicator;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.view.ViewPagerFixed;
import com.jalnelix.android.wdb.talk.ui.view.indicator.CommonNavigator;
import com.jalnelix.android.wdb.talk.ui.view.indicator.CommonPagerTitleView;
import com.jalnelix.android.wdb.talk.ui.view.indicator.FaceNavigatorAdapter;
import com.jalnelix.android.wdb.talk.ui.view.indicator.IPagerIndicator;
import com.jalnelix.android.wdb.talk.ui.view.indicator.IPagerTitleView;
import com.jalnelix.android.wdb.talk.ui.view.indicator.IndicatorBinder;
import com.jalnelix.android.wdb.talk.ui.view.indicator.MagicIndicator;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.emoji.adapter.EmotionPagerAdapter;
import melrelor.emoji.listener.EmotionActionListener;
import melrelor.emoji.listener.ViewAttachListener;

import java.util.List;

/**
 * 自定义表情键盘面板
 */
public class EmotionLayout extends LinearLayout {
    /**
     * Passed to the pager adapter only when the adapter is created in updatePanel; later updates
     * do not pass it again, so set it before the view is first attached.
     */
    private EmotionActionListener selectedListener; //选中表情
    private ViewAttachListener extClickListener;

    private MagicIndicator indicator;
    private ViewPagerFixed viewPager;
    private EmotionPagerAdapter pagerAdapter;

    /**
     * Keeps inflateViews from replacing the child views on a re-attach, which would drop the
     * existing pager and adapter.
     */
    private boolean viewsInflated;
    private FaceManager.PanelListener panelListener;
    /**
     * Last panel data built from a snapshot. It maps the current page back to a group name, guards
     * against applying an older revision, and is read on demand by the tab navigator adapter.
     */
    private EmojiPanelFactory.PanelData panelState;
    /**
     * Incremented by every update and by detach; an update compares its own value with this field
     * to detect that it has been overtaken.
     */
    private int snapshotSeq;
    /**
     * Group name selected at the end of the last update; used as a fallback when the current page
     * index cannot be mapped through panelState.
     */
    private String lastGroupName;

    public EmotionLayout(Context context) {
        super(context);
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Must run before updatePanel, which dereferences viewPager and indicator.
        inflateViews();
        // The instance is reused so the same reference that was added here is the one removed on
        // detach; a fresh method reference would be a different object.
        if (panelListener == null) {
            panelListener = this::onPanelUpdate;
        }
        FaceManager.getInstance().addPanelListener(panelListener);
        // Applies the snapshot available now instead of waiting for the next listener callback.
        updatePanel(FaceManager.getInstance().getPanelSnapshot());
    }

    private void onPanelUpdate(FaceManager.PanelSnapshot snapshot) {
        // Posting makes the rebuild run on the UI thread whichever thread delivered the callback;
        // updatePanel drops it if the view has detached by then.
        post(() -> applyPanelSnapshot(snapshot));
    }

    private void applyPanelSnapshot(FaceManager.PanelSnapshot snapshot) {
        updatePanel(snapshot);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Invalidates any update that recorded its sequence number before the detach.
        snapshotSeq++;
        if (panelListener != null) {
            FaceManager.getInstance().removePanelListener(panelListener);
        }
        super.onDetachedFromWindow();
    }

    private void inflateViews() {
        if (viewsInflated) {
            return;
        }
        viewsInflated = true;
        // Clears any children added before inflation so that only the inflated layout remains.
        removeAllViews();
        View.inflate(getContext(), R.layout.wdb_talk_view_emotion_layout, this);
        viewPager = findViewById(R.id.emoVP);
        indicator = findViewById(R.id.indicator);
        viewPager.setNoScroll(true);
        IndicatorBinder.bind(indicator, viewPager);
    }

    /**
     * 设置删除按钮是否可用
     *
     * @param enable 是否可用
     */
    public void setDeleteEnable(boolean enable) {
        // The adapter is created lazily on the first panel update, so this is a no-op until then.
        if (pagerAdapter == null) {
            return;
        }
        for (int i = 0; i < pagerAdapter.pageViews.size(); i++) {
            EmotionPageView pageView = pagerAdapter.pageViews.valueAt(i);
            if (pageView != null) {
                pageView.setDeleteEnable(enable);
            }
        }
    }

    private void updatePanel(@Nullable FaceManager.PanelSnapshot snapshot) {
        // Drops updates that arrive while detached, such as a posted callback that runs after
        // detach, and null snapshots.
        if (!isAttachedToWindow() || snapshot == null) {
            return;
        }
        // The panel is always rebuilt from the manager's current snapshot; the snapshot passed in
        // only has to share its scope token, otherwise it belongs to another scope and is ignored.
        FaceManager.PanelSnapshot current = FaceManager.getInstance().getPanelSnapshot();
        if (!current.getScopeToken().equals(snapshot.getScopeToken())) {
            return;
        }
        // Rejects a current snapshot whose revision is lower than the one already shown in the
        // same scope; an equal revision is rebuilt again.
        if (panelState != null
                && current.getScopeToken().equals(panelState.getScopeToken())
                && current.getRevision() < panelState.getRevision()) {
            return;
        }

        final int seq = ++snapshotSeq;
        // Records the group shown before the rebuild. For example, page 2 of groups [A, B, C]
        // gives "C"; an index past the old list falls back to lastGroupName.
        int prevItem = viewPager == null ? 0 : viewPager.getCurrentItem();
        String activeGroupName = panelState != null && prevItem < panelState.getGroups().size()
                ? panelState.getGroups().get(prevItem).faceGroupName
                : lastGroupName;

        panelState = EmojiPanelFactory.INSTANCE.buildPanelData(current);
        List<FaceGroup> faceGroups = panelState.getGroups();

        // The adapter is created once, with the selection listener and scope token; later updates
        // only swap its groups and token.
        if (pagerAdapter == null) {
            pagerAdapter = new EmotionPagerAdapter(getContext(), faceGroups, selectedListener, panelState.getScopeToken());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
        } else {
            pagerAdapter.updateData(faceGroups, panelState.getScopeToken());
        }
        // The navigator is recreated on every update so that the tab count and icons follow the
        // new panelState.
        initNavigator();

        // Stops here if another update has started since this one took its sequence number.
        if (seq != snapshotSeq) {
            return;
        }
        // Looks the old group up by name in the new list. If it is gone, the old index is clamped:
        // prevItem 2 with two new groups gives 1, and an empty list gives 0.
        int targetIndex = indexOfGroup(faceGroups, activeGroupName);
        if (targetIndex < 0) {
            targetIndex = faceGroups.isEmpty() ? 0 : Math.min(prevItem, faceGroups.size() - 1);
        }
        viewPager.setCurrentItem(targetIndex, false);
        // Stored for the next update when the page index cannot be mapped to a group.
        lastGroupName = faceGroups.isEmpty() ? null : faceGroups.get(targetIndex).faceGroupName;
    }

    /**
     * Returns the index of the first group whose name matches exactly, or -1 for a null name or no
     * match.
     */
    private int indexOfGroup(List<FaceGroup> faceGroups, @Nullable String groupName) {
        if (groupName == null) {
            return -1;
        }
        for (int i = 0; i < faceGroups.size(); i++) {
            if (groupName.equals(faceGroups.get(i).faceGroupName)) {
                return i;
            }
        }
        return -1;
    }

    private void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(AppUtil.getAppContext());
        commonNavigator.setLeftPadding(AppUtil.DensityUtil.dip2px(getContext(), 12));
        commonNavigator.setTopPadding(AppUtil.DensityUtil.dip2px(getContext(), 5));
        commonNavigator.setBottomPadding(AppUtil.DensityUtil.dip2px(getContext(), 5));
        commonNavigator.setAdapter(new FaceNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count and tab beans are read from panelState when the navigator asks for
                // them, not captured when the adapter is built.
                return panelState.getTabs().size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                FaceIconIndicator.IconBean iconBean = panelState.getTabs().get(index);
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                WdImageView wdImageView = new WdImageView(EmotionLayout.this.getContext());
                // Emoji and custom-face tabs load a resource id; other tabs load an image URL.
                if (iconBean.isEmoji || iconBean.isCustomFace) {
                    wdImageView.load(iconBean.emojiResourceId);
                } else {
                    wdImageView.load(iconBean.loadUrl);
                }
                // Each tab is a 30 dp square icon with a 5 dp margin on every side, centred in its
                // title view.
                int size = AppUtil.DensityUtil.dip2px(EmotionLayout.this.getContext(), 30);
                int margin = AppUtil.DensityUtil.dip2px(EmotionLayout.this.getContext(), 5);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                lp.gravity = Gravity.CENTER;
                commonPagerTitleView.setContentView(wdImageView, lp);
                // A tab click selects the pager page at the same index, which relies on tab i and
                // page i describing the same group.
                commonPagerTitleView.setOnClickListener(view -> onItemClick(index, view));
                return commonPagerTitleView;
            }

            private void onItemClick(int index, View view) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no selection indicator under the tabs.
                return null;
            }
        });
        indicator.setNavigator(commonNavigator);
    }

    public void setEmotionSelectedListener(EmotionActionListener listener) {
        selectedListener = listener;
    }

    public void setEmotionExtClickListener(ViewAttachListener listener) {
        this.extClickListener = listener;
    }
}
