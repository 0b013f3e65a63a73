/*
 * Holds a live-room comment stream in which comments, gift messages and notices are appended,
 * de-duplicated, capped at a fixed size and shown in one of three row layouts chosen by item type.
 * Every insert goes through insertComments: when the scroll tracker is active it follows the
 * newest item through autoScrollToBottom, and otherwise it pins the first visible comment with a
 * ScrollAnchor handed to CommentLayoutManager. Scroll callbacks and a pre-draw listener keep the
 * tracker in step with whether the list sits at its bottom, and they report changes through the
 * data-changed callback. onAttachedToRecyclerView wires the list and listeners, and release, which
 * detach also calls, tears them down.
 */
package melrelor.adapter2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.widget.CommentLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import melrelor.admin.CommentUtils;
import melrelor.admin.CounterGate;
import melrelor.admin.ListItemAccessor;
import melrelor.admin.WdzbLog;
import melrelor.dedup.HistoryCommentMapper;
import melrelor.holder3.CommentViewHolder;
import melrelor.holder3.CommentViewHolder2;
import melrelor.holder3.GiftViewHolder;

public class CommentAdapter extends BaseQuickAdapter {

    private ViewTreeObserver treeObserver;

    private RecyclerView recyclerView;

    /**
     * Upper bound on the items kept in getData(). When an insert pushes the size past it, the
     * oldest entries at the front are dropped; for example, 998 items plus 5 new gives 1003, so
     * the first 3 are removed.
     */
    private static final int MAX_CACHED_ITEMS = 1000;

    /**
     * Last anchor handed to the layout manager. captureAnchor reuses it while adapter updates are
     * still pending, so back-to-back inserts keep the same reference point.
     */
    private ScrollAnchor anchor;
    /**
     * Set from autoScrollToBottom until its task finishes or is reset. While it is set, the scroll
     * and pre-draw checks ignore the movement the adapter causes itself.
     */
    private boolean autoScrolling;
    /**
     * Bumped by every resetAutoScroll. A posted task compares it with the value it captured and
     * returns once they differ, so a task from an earlier request does nothing.
     */
    private int scrollGeneration;
    private Runnable autoScrollTask;
    private Runnable dataChangedCallback;

    /**
     * Its active state decides whether inserts follow the bottom, and its count, which
     * insertComments raises, is exposed through getTrackedCount.
     */
    private final CounterGate scrollTracker = new CounterGate();

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        // Added before attach, the listener now runs on the window observer; keep that one so
        // release can still remove it after the list is detached.
        if (treeObserver != null && !treeObserver.isAlive() && recyclerView != null) {
            treeObserver = recyclerView.getViewTreeObserver();
        }
        // Runs before every frame, so the bottom check also happens after layout changes that fire
        // no scroll event; returning true never cancels the draw.
        checkScrollPosition();
        return true;
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // A user drag cancels any pending automatic scroll and deactivates the tracker at
            // once, so new comments stop pulling the list down while the finger is on it.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                resetAutoScroll();
                scrollTracker.deactivate();
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                onScrollSettled();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only vertical movement that autoScrollToBottom did not cause counts, which keeps the
            // tracker updated during flings and not only when scrolling stops.
            if (dy != 0 && !autoScrolling) {
                onScrollSettled();
            }
        }
    };

    @Override
    protected void convert(BaseViewHolder helper, Object item, int pos) {
        CommentBean commentBean = (CommentBean) item;
        bindComment(helper, commentBean, pos);
    }

    /**
     * Feeds the tracker three facts each frame: whether the list is at its bottom, whether any
     * scroll is in progress, and whether layout is still unsettled. The callback fires only when
     * the tracker's count differs afterwards. The check is skipped while an auto-scroll runs.
     */
    private boolean checkScrollPosition() {
        if (recyclerView == null || autoScrolling) {
            return true;
        }
        int oldCount = scrollTracker.getCount();
        scrollTracker.update(
                isAtBottom(),
                recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE,
                recyclerView.hasPendingAdapterUpdates()
                        || recyclerView.isLayoutRequested()
                        || recyclerView.isComputingLayout());
        if (oldCount != scrollTracker.getCount()) {
            notifyDataChanged();
        }
        return true;
    }

    /**
     * Maps a visible row back to its CommentBean. It returns null unless the view is a direct
     * child of the list this adapter is set on, and it passes the header count so header rows do
     * not shift the lookup.
     */
    public CommentBean findCommentByView(View child) {
        if (recyclerView == null
                || recyclerView.getAdapter() != this
                || child == null
                || child.getParent() != recyclerView) {
            return null;
        }
        int adapterPosition = recyclerView.getChildAdapterPosition(child);
        return (CommentBean) ListItemAccessor.itemAt(getData(), adapterPosition,
                getHeaderLayoutCount());
    }

    public int getTrackedCount() {
        return scrollTracker.getCount();
    }

    public void setDataChangedCallback(Runnable callback) {
        dataChangedCallback = callback;
    }

    private void notifyDataChanged() {
        if (dataChangedCallback != null) {
            dataChangedCallback.run();
        }
    }

    /**
     * Skips while adapter updates or a layout are pending, so the bottom check only reads a
     * settled layout. Unlike checkScrollPosition, it always notifies after updating the tracker.
     */
    private void onScrollSettled() {
        RecyclerView view = recyclerView;
        if (view == null
                || autoScrolling
                || view.hasPendingAdapterUpdates()
                || view.isLayoutRequested()) {
            return;
        }
        scrollTracker.setActive(
                isAtBottom(),
                view.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING);
        notifyDataChanged();
    }

    /**
     * Cancels any auto-scroll in flight. The generation bump makes a task that still runs return
     * at once, and both the layout manager's remembered position and the saved anchor are cleared.
     */
    private void resetAutoScroll() {
        scrollGeneration++;
        autoScrolling = false;
        anchor = null;
        if (recyclerView != null
                && recyclerView.getLayoutManager() instanceof CommentLayoutManager) {
            ((CommentLayoutManager) recyclerView.getLayoutManager()).clearPosition();
        }
        if (recyclerView != null && autoScrollTask != null) {
            recyclerView.removeCallbacks(autoScrollTask);
        }
        autoScrollTask = null;
    }

    @Override
    protected int getDefItemViewType(int position) {
        CommentBean commentBean = (CommentBean) getData().get(position);
        // A null entry falls back to type 0, which onCreateDefViewHolder serves with the plain
        // comment layout.
        if (commentBean == null) return 0;
        return commentBean.getItemType();
    }

    protected void bindComment(BaseViewHolder helper, CommentBean commentBean, int pos) {
        if (helper instanceof CommentViewHolder2) {
            CommentViewHolder2 viewHolder2 = (CommentViewHolder2) helper;
            viewHolder2.bind(commentBean);
        } else if (helper instanceof GiftViewHolder) {
            GiftViewHolder viewHolder3 = (GiftViewHolder) helper;
            viewHolder3.bind(commentBean);
        } else if (helper instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = (CommentViewHolder) helper;
            // Only the plain comment holder receives the position.
            viewHolder.bind(commentBean, pos);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // Type 3 gets the tips layout and type 2 the gift layout; every other value, including 0
        // and any unknown type, gets the plain comment layout.
        if(viewType == 3){
            itemView = getItemView(R.layout.wdb_live_lawful_tips_item, parent);
            return new CommentViewHolder2(itemView);
        }else if (viewType == 2) {
            itemView = getItemView(R.layout.wdb_live_gift_message_item, parent);
            return new GiftViewHolder(itemView);
        } else {
            itemView = getItemView(R.layout.wdb_live_comment_layout, parent);
            return new CommentViewHolder(itemView);
        }
    }

    /**
     * addComments and appendComments differ only in the requireCandidate flag passed to
     * CommentUtils.isCompatibleComment, which decides whether an item counts toward the tracker.
     * Both ignore null or empty lists.
     */
    public void addComments(List<CommentBean> commentBeans) {
        if (commentBeans != null && commentBeans.size() > 0) {
            insertComments(commentBeans, false);
        }
    }

    public void appendComments(ArrayList<CommentBean> commentBeans) {
        if (commentBeans != null && commentBeans.size() > 0) {
            insertComments(commentBeans, true);
        }
    }

    /**
     * Appends in order and skips nulls, type 1 items, items that mergeNotice folds into an
     * existing row (that row is refreshed instead), and items whose non-empty msgId already
     * appears in the list. Items without a msgId are never treated as duplicates.
     */
    private void insertComments(List<CommentBean> comments, boolean requireCandidate) {
        // Taken before the list changes, so the offset reflects what the user was looking at.
        ScrollAnchor savedAnchor = captureAnchor();
        int start = getData().size();
        int added = 0;
        for (CommentBean commentBean : comments) {
            if (commentBean == null) continue;
            int itemType = commentBean.getItemType();
            if (itemType == 1) continue;
            int merged = HistoryCommentMapper.mergeNotice(getData(), commentBean);
            if (merged >= 0) {
                notifyItemChanged(toAdapterPosition(merged));
                continue;
            }
            boolean duplicate = false;
            if (!TextUtils.isEmpty(commentBean.getMsgId())) {
                // Linear scan over the whole list for each incoming item, so the cost grows with
                // the batch size times the list size, which can reach 1000.
                for (CommentBean current : (List<CommentBean>) getData()) {
                    if (commentBean.getMsgId().equals(current.getMsgId())) {
                        duplicate = true;
                        break;
                    }
                }
            }
            if (duplicate) continue;
            getData().add(commentBean);
            // Every non-duplicate item is stored, but only those that pass the compatibility check
            // raise `added`, so the tracker count can grow by less than the number inserted.
            if (CommentUtils.isCompatibleComment(commentBean, requireCandidate)) {
                added++;
            }
        }
        int inserted = getData().size() - start;
        if (inserted == 0) return;
        // The insert is announced before trimming, so its positions match the list as it stood;
        // the trim then announces its removal from the front.
        notifyItemRangeInserted(toAdapterPosition(start), inserted);
        int removed = Math.max(0, getData().size() - MAX_CACHED_ITEMS);
        if (removed > 0) {
            getData().subList(0, removed).clear();
            notifyItemRangeRemoved(toAdapterPosition(0), removed);
        }
        scrollTracker.addCount(added);
        notifyDataChanged();
        // In following mode the list scrolls to the newest item. Otherwise the anchor is restored
        // with `removed`, so its fallback index allows for the trimmed rows.
        if (scrollTracker.isActive()) {
            autoScrollToBottom();
        } else {
            restoreAnchor(savedAnchor, removed);
        }
    }

    /**
     * Returns null without a LinearLayoutManager or a visible data row. The offset is the first
     * visible child's decorated top minus the top padding; for example, a top of -30 with padding
     * 0 gives -30, a row partly scrolled off.
     */
    private ScrollAnchor captureAnchor() {
        if (recyclerView == null
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return null;
        }
        // While updates are pending, layout positions have not caught up with the data, so the
        // last restored anchor is reused instead of being measured again.
        if (recyclerView.hasPendingAdapterUpdates() && anchor != null) {
            return anchor;
        }
        anchor = null;
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        int adapterPosition = layoutManager.findFirstVisibleItemPosition();
        View child = layoutManager.findViewByPosition(adapterPosition);
        int dataPosition = adapterPosition - getHeaderLayoutCount();
        if (child == null || dataPosition < 0 || dataPosition >= getData().size()) {
            return null;
        }
        ScrollAnchor value = new ScrollAnchor();
        value.comment = (CommentBean) getData().get(dataPosition);
        value.index = dataPosition;
        value.offset = layoutManager.getDecoratedTop(child) - recyclerView.getPaddingTop();
        return value;
    }

    /**
     * Does nothing while the user drags or when the layout manager is not a CommentLayoutManager.
     * If the anchored comment is no longer found with indexOf, the old index minus the trimmed
     * count is clamped into the list; for example, index 5 with 8 removed gives max(0, -3) = 0,
     * the first item. The chosen item becomes the new anchor.
     */
    private void restoreAnchor(ScrollAnchor value, int removed) {
        if (value == null
                || getData().isEmpty()
                || recyclerView == null
                || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING
                || !(recyclerView.getLayoutManager() instanceof CommentLayoutManager)) {
            return;
        }
        int index = getData().indexOf(value.comment);
        if (index < 0) {
            index = Math.min(getData().size() - 1, Math.max(0, value.index - removed));
        }
        value.index = index;
        value.comment = (CommentBean) getData().get(index);
        anchor = value;
        ((CommentLayoutManager) recyclerView.getLayoutManager())
                .rememberPositionWithOffset(toAdapterPosition(index), value.offset);
    }

    /**
     * Swaps in the replacement for the first pending gift row (type 2) whose gift id and sender id
     * match, with null matching only null. The pending flag is cleared first so the new row cannot
     * match later. Returns false when no row matched.
     */
    public boolean replacePendingGift(String giftId, String fromUserId, CommentBean replacement) {
        if (replacement == null) {
            return false;
        }
        List<CommentBean> items = getData();
        for (int i = 0; i < items.size(); i++) {
            CommentBean item = items.get(i);
            if (item == null
                    || item.getItemType() != 2
                    || !item.isLocalGiftPending()
                    || !equalsNullable(item.getGiftId(), giftId)
                    || !equalsNullable(item.getFromUserId(), fromUserId)) {
                continue;
            }
            replacement.setLocalGiftPending(false);
            items.set(i, replacement);
            notifyItemChanged(toAdapterPosition(i));
            return true;
        }
        return false;
    }

    /**
     * Counts as at the bottom when no list is attached.
     */
    public boolean isAtBottom() {
        return recyclerView == null || !recyclerView.canScrollVertically(1);
    }

    private boolean equalsNullable(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    /**
     * 根据 msgId 移除单条评论
     * @return 被移除项在列表中的下标，未找到或异常返回 -1
     */
    public int removeCommentByMsgId(String msgId) {
        try {
            if (TextUtils.isEmpty(msgId)) return -1;
            List<CommentBean> items = getData();
            if (items == null || items.isEmpty()) return -1;
            // Searches from the newest end and only among type 0 rows, so rows of other types with
            // the same msgId are kept.
            for (int i = items.size() - 1; i >= 0; i--) {
                CommentBean item = items.get(i);
                if (item == null || item.getItemType() != 0) continue;
                if (msgId.equals(item.getMsgId())) {
                    // Captured before the removal. restoreAnchor gets 0 because nothing was
                    // trimmed from the front.
                    ScrollAnchor savedAnchor = captureAnchor();
                    items.remove(i);
                    notifyItemRemoved(toAdapterPosition(i));
                    if (!scrollTracker.isActive()) {
                        restoreAnchor(savedAnchor, 0);
                    } else {
                        autoScrollToBottom();
                    }
                    return i;
                }
            }
        } catch (Throwable t) {
            WdzbLog.info("removeCommentByMsgId failed: " + t.getMessage());
        }
        return -1;
    }

    /**
     * Posts a task that retries on each animation frame until the last data row has been laid out.
     * It then scrolls just enough to line that row's bottom up with the padded bottom of the
     * viewport.
     */
    public void autoScrollToBottom() {
        if (recyclerView == null || getData().size() <= 0) {
            return;
        }
        resetAutoScroll();
        autoScrolling = true;
        int generation = scrollGeneration;
        autoScrollTask = new Runnable() {
            private int attempts;

            @Override
            public void run() {
                if (generation != scrollGeneration
                        || recyclerView == null
                        || getData().isEmpty()) {
                    return;
                }
                attempts++;
                // attempts is raised before this check, so eight runs are allowed and the ninth
                // gives up. A list that is not shown also ends the attempt.
                if (attempts > 8 || !recyclerView.isShown()) {
                    resetAutoScroll();
                    return;
                }
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                int adapterPosition = toAdapterPosition(getData().size() - 1);
                View child = layoutManager.findViewByPosition(adapterPosition);
                if (child == null
                        || recyclerView.hasPendingAdapterUpdates()
                        || recyclerView.isLayoutRequested()) {
                    // Asks the layout manager to lay out around the target and tries again next
                    // frame; without a CommentLayoutManager the attempt is abandoned.
                    if (layoutManager instanceof CommentLayoutManager) {
                        ((CommentLayoutManager) layoutManager).rememberPosition(adapterPosition);
                        recyclerView.postOnAnimation(this);
                    } else {
                        resetAutoScroll();
                    }
                    return;
                }
                int bottom = layoutManager.getDecoratedBottom(child);
                int viewportBottom =
                        recyclerView.getHeight() - recyclerView.getPaddingBottom();
                // Example: a child bottom of 1250 with height 1200 and bottom padding 20 gives a
                // viewport bottom of 1180 and a delta of 70. A delta of zero or less means the row
                // already fits, so no scroll happens.
                int delta = bottom - viewportBottom;
                if (delta > 0) {
                    recyclerView.scrollBy(0, delta);
                }
                autoScrolling = false;
                autoScrollTask = null;
                // Runs after autoScrolling is cleared, so the tracker is recomputed at the new
                // position instead of being skipped.
                onScrollSettled();
            }
        };
        recyclerView.postOnAnimation(autoScrollTask);
    }

    /**
     * Data positions exclude header rows; adapter positions include them.
     */
    private int toAdapterPosition(int dataPosition) {
        return dataPosition + getHeaderLayoutCount();
    }

    public boolean canScrollVertically(int direction) {
        if (recyclerView == null) return false;
        return recyclerView.canScrollVertically(direction);
    }

    private boolean checkAutoScrollToTop() {
        int first = ExposureUtil.getFirstVisiblePosition(recyclerView);
        // Only position 0 counts as the top; the result is logged either way.
        if (first == 0) {
            WdzbLog.info("checkAutoScrollToTop:true");
            return true;
        } else {
            WdzbLog.info("checkAutoScrollToTop:false");
            return false;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Both listeners are registered here and removed in release. An adapter that is attached
        // again registers them afresh, but the data-changed callback must be set again.
        recyclerView.addOnScrollListener(scrollListener);
        treeObserver = recyclerView.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(preDrawListener);
        // 禁用默认条目动画
        recyclerView.setItemAnimator(null);
    }

    public void release() {
        resetAutoScroll();
        // Refreshes the observer in the same way as the pre-draw listener, so removal targets the
        // observer that holds the listener.
        if (treeObserver != null && !treeObserver.isAlive() && recyclerView != null) {
            treeObserver = recyclerView.getViewTreeObserver();
        }
        if (treeObserver != null && treeObserver.isAlive()) {
            treeObserver.removeOnPreDrawListener(preDrawListener);
        }
        treeObserver = null;
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // Clearing the list reference makes later calls such as autoScrollToBottom and
        // checkScrollPosition return early until the adapter is attached again.
        recyclerView = null;
        dataChangedCallback = null;
        anchor = null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // release runs before super, so listeners come off while the list reference is still set.
        release();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * index is a data position without headers, and offset is in pixels measured from the top
     * padding.
     */
    private static final class ScrollAnchor {
        CommentBean comment;
        int index;
        int offset;
    }
}
