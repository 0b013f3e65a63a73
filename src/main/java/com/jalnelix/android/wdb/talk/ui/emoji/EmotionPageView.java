/*
 * One page of the emoji panel, showing a single FaceGroup in a staggered grid with a delete button
 * and touch-driven enlarged previews. setNewData picks the layout by group kind. Emoji groups get
 * 7 columns, their items from EmojiPanelFactory and a visible delete button. Custom and other
 * groups get 4 columns, their paged item lists flattened into one, and a hidden delete button.
 * Tapping an item sends a tracking event and then passes the item and this page's scope token to
 * the listener; the delete button sends a synthetic item with key "/DEL". After each data change,
 * preview setup is deferred, detaches the previous touch listener and popup, and attaches new ones
 * unless the group is emoji.
 */
package com.jalnelix.android.wdb.talk.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.emoji.bean.EmoticonItem;
import com.jalnelix.android.wdb.footprint.view.WDStaggeredGridLayoutManager;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import melrelor.emoji.adapter.EmotionAdapter;
import melrelor.emoji.decoration.BigEmotionGridDecoration;
import melrelor.emoji.decoration.EmotionGridDecoration;
import melrelor.emoji.listener.EmotionActionListener;
import melrelor.emoji.listener.EmotionSelectListener;
import melrelor.emoji.listener.SelectTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmotionPageView extends RelativeLayout implements View.OnClickListener {
    WdRecyclerView recyclerView;
    EmotionAdapter faceAdapter;

    int position;
    EmotionActionListener listener;

    /**
     * Recreated on each preview setup; shown above the item under the finger and dismissed when
     * the selection clears.
     */
    protected FacePreviewPopup previewPopup;
    /**
     * Kept so that the previous touch listener can be removed before a new one is added; otherwise
     * repeated setNewData calls would stack listeners on the list.
     */
    private SelectTouchListener previewTouchListener;
    View deleteButton;
    protected FaceGroup faceGroup;
    /**
     * Sent with every selection, including delete, so the receiver can tell which panel scope
     * produced the event.
     */
    private String scopeToken;
    /**
     * Holds the requested delete state so that bindDeleteButton can re-apply it; it starts false,
     * so the button starts disabled.
     */
    boolean deleteEnabled = false; // 删除按钮是否可用

    public EmotionPageView(Context context) {
        super(context);
        initView(context);
    }

    public EmotionPageView(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmotionPageView(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public EmotionPageView(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(getContext(), R.layout.wdb_talk_emotion_page_view, this);
        deleteButton = findViewById(R.id.container_btn_delete);
        deleteButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.emotion_list);
        // Pull-to-refresh is switched off; the list is only a grid of faces.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        faceAdapter = new EmotionAdapter();
        faceAdapter.setNeedFullSpanInStaggeredGrid(true);
        recyclerView.setAdapter(faceAdapter);
        faceAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes the adapter's data directly and the entry is cast to
                // FaceItem.
                FaceItem item = (FaceItem) faceAdapter.getData().get(position);
                if (item != null) {
                    if (listener != null) {
                        // Items that carry their own report parameters are tracked as "emojiClick"
                        // with a copy of those parameters; all others are tracked as
                        // "otherEmojiClick" with their key, description, group and file names.
                        if (item.ipFaceReportParams != null) {
                            HashMap<String, Object> reportMap = new HashMap<>();
                            reportMap.putAll(item.ipFaceReportParams);
                            WDUT.trackClickEvent("emojiClick", reportMap);
                        } else {
                            HashMap<String, Object> reportMap = new HashMap<>();
                            reportMap.put("key", item.key);
                            reportMap.put("emojiDes", item.emojiDes);
                            reportMap.put("groupName", item.groupName);
                            reportMap.put("fileName", item.fileName);
                            reportMap.put("fileAnimName", item.fileAnimName);
                            WDUT.trackClickEvent("otherEmojiClick", reportMap);
                        }
                        // Tracking and selection both happen only when a listener has been set;
                        // without one the tap does nothing.
                        listener.onEmojiSelected(item, scopeToken);
                    }
                }
            }
        });
        // 确保初始状态下的监听器被设置
        bindDeleteButton();
    }

    // 绑定删除按钮的监听并应用当前状态
    private void bindDeleteButton() {
        deleteButton.setOnClickListener(this);
        setDeleteEnable(deleteEnabled); // 重新应用状态
    }

    @Override
    public void onClick(View v) {
        // The delete button produces an EmoticonItem with only the key "/DEL" set, sent through
        // the same callback as a real face.
        if (v.getId() == R.id.container_btn_delete) {
            if(listener != null){
                EmoticonItem emoticonItem = new EmoticonItem();
                emoticonItem.key = "/DEL";
                listener.onEmojiSelected(emoticonItem, scopeToken);
            }
        }
    }

    // 控制删除按钮是否可用
    public void setDeleteEnable(boolean enable) {
        // If the button has not been found yet, neither the view nor the stored flag changes.
        if (deleteButton != null) {
            this.deleteEnabled = enable; // 更新状态
            deleteButton.setEnabled(enable);
        }
    }

    public void setNewData(FaceGroup faceGroup) {
        this.faceGroup = faceGroup;
        // An emoji group's items come from EmojiPanelFactory rather than from its own item pages.
        if (faceGroup.isEmoji) {
            if (faceAdapter != null) {
                List<FaceItem> faceItemList = EmojiPanelFactory.INSTANCE.getGroupItems(faceGroup);
                WDStaggeredGridLayoutManager staggeredGridLayoutManager = new WDStaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                // The old decoration is removed before a new one is set so that re-binding a page
                // does not stack spacing.
                recyclerView.removeDefaultItemDecoration();
                BigEmotionGridDecoration bigEmotionGridDecoration = new BigEmotionGridDecoration(getContext());
                bigEmotionGridDecoration.setIncludeEdge(false);
                recyclerView.setDefaultDecoration(bigEmotionGridDecoration);
                faceAdapter.setNewData(faceItemList);
            }
            deleteButton.setVisibility(View.VISIBLE);
        } else if (faceGroup.isCustomFace) {
            if (faceAdapter != null) {
                List<FaceItem> faceItemList = new ArrayList<>();
                // mFaceItems holds the items page by page; they are flattened into one scrolling
                // grid, so pages of 8 and 3 items become 11 entries.
                for (List<FaceItem> pageItems : faceGroup.mFaceItems) {
                    faceItemList.addAll(pageItems);
                }
                WDStaggeredGridLayoutManager staggeredGridLayoutManager = new WDStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                recyclerView.removeDefaultItemDecoration();
                EmotionGridDecoration emotionGridDecoration = new EmotionGridDecoration(getContext(), 4);
                emotionGridDecoration.setIncludeEdge(false);
                recyclerView.setDefaultDecoration(emotionGridDecoration);
                faceAdapter.setNewData(faceItemList);
            }
            deleteButton.setVisibility(View.GONE);
        } else {
            if (faceAdapter != null) {
                List<FaceItem> faceItemList = new ArrayList<>();
                for (List<FaceItem> pageItems : faceGroup.mFaceItems) {
                    faceItemList.addAll(pageItems);
                }
                WDStaggeredGridLayoutManager staggeredGridLayoutManager = new WDStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                recyclerView.removeDefaultItemDecoration();
                EmotionGridDecoration emotionGridDecoration = new EmotionGridDecoration(getContext(), 4);
                emotionGridDecoration.setIncludeEdge(false);
                recyclerView.setDefaultDecoration(emotionGridDecoration);
                faceAdapter.setNewData(faceItemList);
            }
            deleteButton.setVisibility(View.GONE);
        }
        // Runs after the adapter has the new data, since the preview listener indexes into that
        // data.
        schedulePreviewSetup();
    }

    protected void schedulePreviewSetup() {
        // Deferred through TalkUtils.postTaskSafely rather than run inline.
        TalkUtils.postTaskSafely(this::setupPreviewTouch);
    }

    private void setupPreviewTouch() {
        // Old state is torn down first, so switching a page to an emoji group still removes a
        // preview left from a previous group.
        if (previewTouchListener != null) {
            recyclerView.getContentView().removeOnItemTouchListener(previewTouchListener);
            previewTouchListener = null;
        }
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
        // Emoji groups get no preview listener or popup.
        if (faceGroup.isEmoji) {
            return;
        }
        previewPopup = new FacePreviewPopup(getContext());
        previewTouchListener =
                new SelectTouchListener(recyclerView.getContentView(), new EmotionSelectListener() {
                    @Override
                    public void onItemSelected(View m_lastSelectItem, int position) {
                        // In custom-face groups the item at position 0 gets no preview.
                        if (faceGroup.isCustomFace && position == 0) {
                            return;
                        }
                        LogUtil.getLogger().d("表情预览 " + position);
                        FaceItem faceItem = (FaceItem) faceAdapter.getData().get(position);
                        previewPopup.setFaceItem(faceItem); // 设置详情表情预览框对应的表情
                        // Dismissing first makes the popup reappear over the newly selected item
                        // instead of staying where it was.
                        if (previewPopup.isShowing()) {
                            previewPopup.dismiss();
                        }
                        int[] locations = new int[2];
                        m_lastSelectItem.getLocationOnScreen(locations);
                        // Centres the popup horizontally over the item and puts its bottom edge at
                        // the item's top. For a popup 156 px wide over a 40 px item at x = 100, x
                        // becomes 100 - 58 = 42.
                        int x = locations[0] - (previewPopup.getWidth() - m_lastSelectItem.getWidth()) / 2;
                        int y = locations[1] - previewPopup.getHeight();
                        previewPopup.showAtLocation(m_lastSelectItem, Gravity.NO_GRAVITY, x, y);
                    }

                    @Override
                    public void onSelectionCleared() {
                        LogUtil.getLogger().d("取消表情预览 ");
                        previewPopup.dismiss();
                    }
                });
        recyclerView.getContentView().addOnItemTouchListener(previewTouchListener);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(EmotionActionListener listener) {
        this.listener = listener;
    }

    public void setScopeToken(String scopeToken) {
        this.scopeToken = scopeToken;
    }
}
