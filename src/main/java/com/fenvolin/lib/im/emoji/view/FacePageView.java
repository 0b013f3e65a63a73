/*
 * One page of the face panel, showing a single inner list of a FaceGroup as a grid, or a download
 * view when the group has no items yet. The download view starts fetching the group's zip through
 * FaceManager at once and offers a retry. On success it loads the group's info and tells the
 * listener from setItemClickListener through onNewZipCompleteNotify; updateView later swaps the
 * download view for the grid. Taps on grid cells become delete, insert or send calls on that
 * listener, checked against the panel scope token read from the group when the page was built.
 * Non-emoji pages also get a preview window, driven by a FacePreviewTouchListener and placed above
 * the touched cell.
 */
package com.fenvolin.lib.im.emoji.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.im.emoji.listener.FacePreviewListener;
import com.fenvolin.lib.im.emoji.listener.FacePreviewTouchListener;
import com.fenvolin.lib.im.emoji.loader.FaceInfoLoadManager;
import com.fenvolin.lib.im.emoji.loader.FaceZipLoadManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.DensityUtil;

/**
 * Desc: 每页表情的View，默认每行展示4个表情
 *
 */
public class FacePageView extends LinearLayout {

    /**
     * Default number of grid columns.
     */
    private static final int GRID_ITEMS_COUNT = 4;
    protected RecyclerView mRecyclerView;
    /**
     * Column count for the grid; FacePageView2 passes 5.
     */
    protected int mGridColumnCount;
    protected FaceGroup mFaceGroup;
    protected FacePageRecyclerAdapter mRecyclerAdapter;
    protected OnItemClickCallback itemCallback;
    protected FaceSelectView.FaceInnertStateClickListener itemClickListener;
    protected FacePreviewWindow mPreviewWindow;
    //由于一个FacePageView在一个Pager里只占一页，所以记录这个FacePageView上加载的是该FaceGroup的哪一个List<FaceItem>
    protected int mFaceInnerIndex;
    protected int mPageViewIndex;
    /**
     * Scope token taken from the group at construction; it is compared with FaceManager's panel
     * snapshot before inserting and passed to sendIfAllowed for sends.
     */
    protected final String panelScope;

    /**
     * Set only when the page was built without items; updateView uses it to tell that the download
     * view is on screen.
     */
    protected View emptyView;

    public FacePageView(Context context, FaceGroup faceGroup, int viewIndex, int innerIndex) {
        this(context, faceGroup, viewIndex, innerIndex, GRID_ITEMS_COUNT);
    }

    public FacePageView(Context context, FaceGroup faceGroup, int viewIndex, int innerIndex, int gridItemsCount) {
        super(context);
        panelScope = faceGroup.panelScopeToken;
        mFaceGroup = faceGroup;
        mFaceInnerIndex = innerIndex;
        mGridColumnCount = gridItemsCount;
        mPageViewIndex = viewIndex;
        // init is called from the constructor, so an override in a subclass runs before that
        // subclass's own field initializers.
        init();
    }

    //无动画配置文件的表情组，需要从URL上请求下载改表情组的一些页
    public void init() {
        // A group with no items gets the download view instead of a grid, and its download starts
        // as soon as the page is built.
        if (mFaceGroup.getItemCount() <= 0) {
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.lib_im_face_needload_view, null);
            final TextView needLoadButton = emptyView.findViewById(R.id.im_face_item_need_load_btn);
            final View loadingFailView = emptyView.findViewById(R.id.im_face_new_loading_fail);
            final View loadingView = emptyView.findViewById(R.id.im_face_new_loading);
            final TextView loadingProgressTextView = emptyView.findViewById(R.id.im_face_new_loading_progress_value);

            beginToLoadZip(loadingFailView, loadingView, loadingProgressTextView);

            // Retry resets the views and starts the same download again.
            needLoadButton.setOnClickListener(v -> {
                loadingFailView.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                beginToLoadZip(loadingFailView, loadingView, loadingProgressTextView);
            });

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(emptyView, layoutParams);
        } else {
            buildRecyclerView();
            buildPreview();
        }
    }

    private void beginToLoadZip(final View loadingFailView, final View loadingView, final TextView loadingProgressTextView) {
        loadingFailView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        FaceManager.getInstance().downloadAndZip(mFaceGroup, new FaceZipLoadManager.FaceZipStateListener() {
            @Override
            public void onSuccess(boolean previewOnly, String... msgs) {
                //load info json to memory
                if (FaceInfoLoadManager.getInstance().loadInfoFromLocal(mFaceGroup.faceGroupName)) {
                    if (itemClickListener != null) {
                        // Passes the group and this page's current index; the grid is not built
                        // here, and updateView swaps it in once the group has items.
                        itemClickListener.onNewZipCompleteNotify(mFaceGroup, mPageViewIndex);
                    }
                } else {
                    ImLog.debug("Face:in FacePagerView, download zip success, load fail");
                    loadingView.setVisibility(GONE);
                    loadingFailView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onFail(int errorCode) {
                ImLog.debug("Face:in FacePagerView, download zip fail,desc:" + FaceManager.getInstance().getFailDesc(errorCode));
                loadingView.setVisibility(GONE);
                loadingFailView.setVisibility(VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
                // Shows the progress value as percentage text, such as "42%".
                loadingProgressTextView.setText(progress + "%");
            }
        });
    }

    private void buildRecyclerView() {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mFaceGroup.isEmoji || mFaceGroup.isCustomFace) {
            // Emoji and custom pages get a small top margin; other groups get none.
            layoutParams.topMargin = DensityUtil.dip2px(getContext(), 4);
        }
        addView(mRecyclerView, layoutParams);
        mRecyclerAdapter = new FacePageRecyclerAdapter(getContext(), mFaceGroup, mFaceInnerIndex, new OnItemClickCallback<FaceItem>() {
            @Override
            public void onClick(View v, FaceItem item) {
                if (itemClickListener != null) {
                    // The delete tag is checked before the group kind.
                    if (item.isDelEmojiTag) {
                        itemClickListener.onDelCurrentFace();
                    }
                    else if (mFaceGroup.isEmoji || mFaceGroup.isCustomFace) {
                        // The scope check and the insert run while holding the FaceManager
                        // instance lock, so the token is read and acted on as one step with
                        // respect to other code locking the same object.
                        synchronized (FaceManager.getInstance()) {
                            //只有当前面板的作用域仍有效时才插入
                            if (FaceManager.getInstance().getPanelSnapshot().getScopeToken().equals(panelScope)) {
                                itemClickListener.onInsertFace(mFaceGroup, item);
                            }
                        }
                    } else {
                        // Strips the last extension: "smile.gif" becomes "smile", "a.b.png"
                        // becomes "a.b", and a name without a dot stays unchanged; a null file
                        // name passes null on.
                        String faceName = item.fileName == null ? null : item.fileName.replaceFirst("\\.[^.]*$", "");
                        // Sends go through FaceManager with the panel scope, and the item handed
                        // back to the callback, not the tapped one, is inserted.
                        FaceManager.getInstance().sendIfAllowed(panelScope, mFaceGroup.faceGroupName, faceName,
                                sentItem -> itemClickListener.onInsertFace(mFaceGroup, sentItem));
                    }
                }
            }
        });
        // With the default of 4 columns, a page of 12 items fills three rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), mGridColumnCount));
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * 创建表情预览窗口及其Touch事件处理监听器
     */
    protected void buildPreview() {
        // Emoji pages get no preview.
        if (!mFaceGroup.isEmoji) {
            // Creating the window and the touch listener is handed to SystemUtils.runInUIThread,
            // so it may run after this method returns; mRecyclerView must already exist by then.
            SystemUtils.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    mPreviewWindow = new FacePreviewWindow(getContext());
                    mRecyclerView.addOnItemTouchListener(new FacePreviewTouchListener(mRecyclerView, new FacePreviewListener() {

                        @Override
                        public void onPreview(View itemView, int position) {
                            // 自定义表情第一页的第一项不预览
                            if(mFaceGroup.isCustomFace && mFaceInnerIndex ==0 && position == 0){
                                return;
                            }
                            ImLog.info("表情预览 " + position);
                            // Position indexes the same inner list that the adapter shows.
                            FaceItem item = (FaceItem) mFaceGroup.getItemList(mFaceInnerIndex).get(position);
                            mPreviewWindow.setFaceItem(item);

                            // Dismissing first lets the window appear afresh over the newly
                            // touched cell.
                            if (mPreviewWindow.isShowing()) {
                                mPreviewWindow.dismiss();
                            }

                            int[] location = new int[2];
                            itemView.getLocationOnScreen(location);
                            // Centres the window over the cell and puts its bottom edge at the
                            // cell's top: a cell at x 300 and width 100 with a window 200 wide
                            // gives x 250, and a cell at y 900 with a window 300 high gives y 600.
                            int xOffset = location[0] - (mPreviewWindow.getWidth() - itemView.getWidth()) / 2;
                            int yOffset = location[1] - mPreviewWindow.getHeight();
                            mPreviewWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, xOffset, yOffset);
                        }

                        @Override
                        public void onCancelPreview() {
                            ImLog.info("取消表情预览 ");
                            mPreviewWindow.dismiss();

                        }
                    }));
                }
            });
        }
    }

    /**
     * 刷新本页面或表情列表，用于在表情数据更新时调用
     */
    public void updateView() {
        if (emptyView != null) {//needLoad的State，更新FaceItems表情数据后，调用updateView，转为NotNeedLoad的state
            // Nothing happens until the group really has items, so an early call leaves the
            // download view in place.
            if (mFaceGroup.mFaceItems != null && mFaceGroup.mFaceItems.size() > 0) {
                // Removes the download view before the grid and the preview are built.
                removeAllViews();
                buildRecyclerView();
                buildPreview();
            }
        }
    }

    public void updatePageIndex(int pageIndex) {
        // Keeps the index passed to onNewZipCompleteNotify current when pages move within the
        // pager.
        mPageViewIndex = pageIndex;
    }

    public int getPageIndex() {
        return mPageViewIndex;
    }

    /**
     * 返回当前这页显示的是第几块（该组表情被分成了若干块）（索引从0开始）
     */
    public int getInnerIndex() {
        return mFaceInnerIndex;
    }

    /**
     * 返回当前FaceGroup是表情列表集合中的哪一组表情（索引从0开始）
     */
    public int getOutterIndex() {
        return mFaceGroup.mGroupIndex;
    }

    public void setFaceInnerIndex(int index) {
        // The adapter keeps the inner index it was built with; only preview lookups and later
        // rebuilds read the new value.
        mFaceInnerIndex = index;
    }

    public int getFaceItemCountInGroup() {
        return mFaceGroup.getItemCount();
    }

    public FaceGroup getFaceGroup() {
        return mFaceGroup;
    }

    public interface OnItemClickCallback<T> {
        void onClick(View v, T item);
    }

    /**
     * The listener receives deletes, inserts and zip completion; while it is null, taps on cells
     * do nothing.
     */
    public void setItemClickListener(FaceSelectView.FaceInnertStateClickListener listener) {
        this.itemClickListener = listener;
    }

}
