/*
 * A face panel: a ViewPager of face pages built from FaceManager's panel snapshot, with a point
 * indicator and a group icon indicator. buildPageViewData turns each group that passes the display
 * flags into one or more pages, and notifyUi hands that list to the adapter and both indicators.
 * While attached, the view listens for panel changes; each change rebuilds the pages and, when the
 * snapshot's scope token is unchanged, moves back to the same group and page within it. Item
 * clicks from pages go through tempClickListener to the outside listener, and zip-complete notices
 * insert extra pages for a group.
 */
package com.fenvolin.lib.im.emoji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.im.emoji.view.indicator.FaceIconIndicator;
import com.fenvolin.lib.im.emoji.view.indicator.FacePointIndicator;
import com.fenvolin.lib.im.util.ImLog;

import java.util.ArrayList;
import java.util.List;

public class FaceSelectView extends FrameLayout {

    /**
     * Passed to FacePageView only for emoji groups.
     */
    public static final int GRID_ITEMS_EMOJI_COUNT = 7;

    private ViewPager mViewPager;
    private FacePointIndicator mPointIndicator;
    private FaceIconIndicator mIconIndicator;
    private FacePagerAdapter mPagerAdapter;
    /**
     * Replaced as a whole on every rebuild; the adapter gets each new list through
     * setPageDataList.
     */
    private List<FacePageView> mPageList = new ArrayList<>();
    private List<FaceIconIndicator.IconBean> mIconBeanList = new ArrayList<>();
    private FaceItemClickListener itemClickListener;
    private boolean mShowIPEmoji;
    private boolean mShowBigFace;
    private boolean mShowCustomFace;
    private int mFirstGroupCount;
    private String mPanelScopeToken;
    /**
     * Kept current by onPageSelected and set again by refreshPanel; captureSelectionAnchor reads
     * it against the old page list.
     */
    private int mCurrentIndex;
    /**
     * Held in a final field so the same instance is added on attach and removed on detach.
     */
    private final FaceManager.PanelListener panelListener = snapshot -> refreshPanel();

    public interface FaceInnertStateClickListener {
        void onInsertFace(FaceGroup group, FaceItem item);
        void onDelCurrentFace();
        void onNewZipCompleteNotify(FaceGroup group, int pageIndex);
    }

    public FaceSelectView(Context context) {
        this(context, null);
    }

    public FaceSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lib_im_face_select_view, this, true);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        mPointIndicator = (FacePointIndicator) findViewById(R.id.face_point_indicator);
        mIconIndicator = (FaceIconIndicator) findViewById(R.id.face_icon_indicator);
        // Insert and delete are forwarded only when itemClickListener is set, so clicks before
        // setItemClickListener are dropped; zip completion is handled inside this view.
        tempClickListener = new FaceInnertStateClickListener() {
            @Override
            public void onInsertFace(FaceGroup group, FaceItem item) {
                if (itemClickListener != null) {
                    itemClickListener.onInsertFace(group, item);
                }
            }

            @Override
            public void onDelCurrentFace() {
                if (itemClickListener != null) {
                    itemClickListener.onDelCurrentFace();
                }
            }

            @Override
            public void onNewZipCompleteNotify(FaceGroup group, int pageIndex) {
                onNewDataChange(group, pageIndex);
            }
        };
        // The adapter starts with the empty list; pages arrive later from fillData or
        // refreshPanel.
        buildAdapter();
    }


    public void fillData(boolean showIPEmoji, boolean showBigFace, boolean showCustomFace) {
        mShowIPEmoji = showIPEmoji;
        mShowBigFace = showBigFace;
        mShowCustomFace = showCustomFace;
        // The build is posted, so it runs on the UI thread after this call returns and sees the
        // flags stored above.
        mViewPager.post(() -> {
            mPageList = buildPageViewData();
            notifyUi();
        });
    }

    private void buildAdapter() {
        mPagerAdapter = new FacePagerAdapter(mPageList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Rebuilds and updates only the adapter; the indicators keep their old data, unlike notifyUi.
     */
    public void refresh() {
        mPageList = buildPageViewData();
        mPagerAdapter.setPageDataList(mPageList);
        mPagerAdapter.notifyDataSetChanged();
    }

    private void notifyUi() {
        ImLog.debug("Face:view datas has prepare , to set notify");
        mPagerAdapter.setPageDataList(mPageList);
        ImLog.debug("Face:emoji view need to notify adapter,refreshInUIThread view");
        mPagerAdapter.notifyDataSetChanged();

        mPointIndicator.setViewPager(mViewPager);
        // The point count is the item count of the group behind the first page.
        mPointIndicator.setPointCount(mFirstGroupCount);

        mIconIndicator.setFaceUrl(mIconBeanList);
        mIconIndicator.setViewPager(mViewPager, 0);
    }

    private FaceInnertStateClickListener tempClickListener;
    private List<FacePageView> buildPageViewData() {
        List<FacePageView> pageViewList = new ArrayList<>();
        // If there are no groups, an empty list is returned and mIconBeanList and mFirstGroupCount
        // keep their old values.
        List<FaceGroup> groups = FaceManager.getInstance().getPanelSnapshot().getGroups();
        if (groups != null && groups.size() > 0) {
            List<FaceIconIndicator.IconBean> newIconBeanList = new ArrayList<>();
            int groupIndex = 0;
            for (FaceGroup group : groups) {
                // The "hibo" group is skipped when IP emoji are off, and custom groups are skipped
                // when custom faces are off.
                if (!mShowIPEmoji && group.faceGroupName.equals("hibo")) {
                    continue;
                }
                if (!mShowCustomFace && group.isCustomFace) {
                    continue;
                }
                // groupIndex counts only the groups kept, and it is written onto the shared group
                // object; for example, groups [hibo, A, B] with IP emoji off give A index 0 and B
                // index 1.
                group.mGroupIndex = groupIndex;
                newIconBeanList.add(new FaceIconIndicator.IconBean(groupIndex, group));
                List<List<FaceItem>> mFaceItems = group.mFaceItems;
                if (mFaceItems.size() > 0) {
                    // Each inner list is one page; pageViewList.size() is passed as the page's
                    // position across all groups.
                    for (int i = 0; i < mFaceItems.size(); i++) {
                        FacePageView pageView;
                        if (group.isEmoji) {
                            pageView = new FacePageView(getContext(), group, pageViewList.size(), i, GRID_ITEMS_EMOJI_COUNT);
                        } else {
                            if (group.isCustomFace) {
                                pageView = new FacePageView2(getContext(), group, pageViewList.size(), i);
                            } else {
                                pageView = new FacePageView(getContext(), group, pageViewList.size(), i);
                            }
                        }
                        pageView.setItemClickListener(tempClickListener);
                        pageViewList.add(pageView);
                    }

                } else {
                    // A group with no items still gets one page at inner index 0; the
                    // "face_custom" page uses FacePageView2 and gets no click listener.
                    if (group.faceGroupName.equals("face_custom")) {
                        FacePageView2 pageView = new FacePageView2(getContext(), group, pageViewList.size(), 0);
                        pageViewList.add(pageView);
                    } else {
                        FacePageView pageView = new FacePageView(getContext(), group, pageViewList.size(), 0);
                        pageViewList.add(pageView);
                        pageView.setItemClickListener(tempClickListener);
                    }
                }
                groupIndex++;
            }
            mIconBeanList = newIconBeanList;
            // Taken from the first shown group, or 0 when every group was filtered out above.
            mFirstGroupCount = pageViewList.isEmpty() ? 0 : pageViewList.get(0).getFaceGroup().getItemCount();
        }
        return pageViewList;
    }

    /**
     * The page at pageIndex stands for a group whose data now has several pages, so the pages
     * after it are shifted and the extra pages are inserted behind it. Example: 5 pages, pageIndex
     * 2, and the group now has 3 pages: pages 3 and 4 are renumbered 5 and 6, new pages go in at 3
     * and 4, and the list grows to 7.
     */
    public void onNewDataChange(FaceGroup group, int pageIndex) {
        int newPageCount = group.mFaceItems.size();
        if (newPageCount > 1) {
            for (int i = pageIndex + 1; i < mPageList.size(); i++) {
                FacePageView page = mPageList.get(i);
                page.updatePageIndex(page.getPageIndex() + newPageCount - 1);
            }
            int index = pageIndex;
            for (int i = 1; i < group.mFaceItems.size(); i++) {
                index++;
                // The inserted pages are always plain FacePageView, whatever the group's kind.
                FacePageView view = new FacePageView(getContext(), group, index, i);
                mPageList.add(index, view);
                view.setItemClickListener(tempClickListener);
            }
        }
        mPageList.get(pageIndex).updateView();
        mPagerAdapter.setPageDataList(mPageList);
        mPagerAdapter.notifyDataSetChanged();
    }

    private void refreshPanel() {
        String newScopeToken = FaceManager.getInstance().getPanelSnapshot().getScopeToken();
        // The anchor is taken from the old page list before the rebuild; on the first call
        // mPanelScopeToken is null, so there is no anchor and the pager stays at the position
        // notifyUi gives it.
        SelectionAnchor anchor = newScopeToken.equals(mPanelScopeToken) ? captureSelectionAnchor() : null;
        mPageList = buildPageViewData();
        notifyUi();
        mPanelScopeToken = newScopeToken;
        if (anchor == null) {
            return;
        }
        int targetIndex = resolveSelectionPage(anchor);
        // mCurrentIndex is set even when the list is empty, where targetIndex is 0.
        mCurrentIndex = targetIndex;
        if (!mPageList.isEmpty()) {
            mViewPager.setCurrentItem(targetIndex, false);
        }
    }

    private SelectionAnchor captureSelectionAnchor() {
        if (mCurrentIndex < 0 || mCurrentIndex >= mPageList.size()) {
            return null;
        }
        FacePageView currentPage = mPageList.get(mCurrentIndex);
        FaceGroup currentGroup = currentPage.getFaceGroup();
        SelectionAnchor anchor = new SelectionAnchor();
        anchor.valid = true;
        anchor.groupName = currentGroup.faceGroupName;
        anchor.groupIndex = currentGroup.mGroupIndex;
        // Walks back over the pages that hold the same group object to find the page's offset
        // inside its group; for example, pages [A0, A1, B0, B1, B2] with the current index at 4
        // give groupPage 2.
        int groupPage = 0;
        while (mCurrentIndex - groupPage > 0
                && mPageList.get(mCurrentIndex - groupPage - 1).getFaceGroup() == currentGroup) {
            groupPage++;
        }
        anchor.groupPage = groupPage;
        return anchor;
    }

    // Finds the page matching the anchor's group, else the nearest page of a preceding or following group
    private int resolveSelectionPage(SelectionAnchor anchor) {
        if (anchor == null || mPageList.isEmpty()) {
            return 0;
        }
        // The first page whose group name matches the anchor marks the start of that group in the
        // new list.
        int targetIndex = -1;
        for (int i = 0; i < mPageList.size(); i++) {
            FaceGroup group = mPageList.get(i).getFaceGroup();
            if (anchor.groupName.equals(group.faceGroupName)) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex >= 0) {
            // The offset is capped at the end of the list and then pulled back until the page
            // belongs to the same group. Example: the group starts at 2 with 2 pages, groupPage is
            // 3, and the list has 5 pages: 5 becomes 4, page 4 is another group, so the result is
            // 3.
            int nextIndex = targetIndex + anchor.groupPage;
            while (nextIndex > targetIndex && nextIndex >= mPageList.size()) {
                nextIndex--;
            }
            while (nextIndex > targetIndex
                    && mPageList.get(nextIndex).getFaceGroup() != mPageList.get(targetIndex).getFaceGroup()) {
                nextIndex--;
            }
            return nextIndex;
        }
        // With no matching name, the last page whose group index is lower than the anchor's is
        // used, which is the end of the closest earlier group; the anchor's index was given under
        // the old filtering.
        for (int i = 0; i < mPageList.size(); i++) {
            if (mPageList.get(i).getFaceGroup().mGroupIndex < anchor.groupIndex) {
                targetIndex = i;
            }
        }
        if (targetIndex >= 0) {
            return targetIndex;
        }
        // Otherwise the first page of a later group is used, and 0 if there is none.
        for (int i = 0; i < mPageList.size(); i++) {
            if (mPageList.get(i).getFaceGroup().mGroupIndex > anchor.groupIndex) {
                targetIndex = i;
                break;
            }
        }
        return targetIndex >= 0 ? targetIndex : 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the listener, then refreshes at once so the panel shows the current snapshot
        // without waiting for a change.
        FaceManager.getInstance().addPanelListener(panelListener);
        refreshPanel();
    }

    @Override
    protected void onDetachedFromWindow() {
        FaceManager.getInstance().removePanelListener(panelListener);
        super.onDetachedFromWindow();
    }

    /**
     * The selection, saved from the old page list: the group name, the group's index among the
     * shown groups, and the page offset within that group.
     */
    private static class SelectionAnchor {
        boolean valid;
        public String groupName;
        public int groupIndex;
        public int groupPage;
    }

    /**
     * May be set at any time, since tempClickListener reads this field at click time.
     */
    public void setItemClickListener(FaceItemClickListener listener) {
        itemClickListener = listener;
    }
}
