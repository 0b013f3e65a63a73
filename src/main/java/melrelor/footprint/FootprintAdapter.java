/*
 * Adapter for a recycler list of footprint cards: content cards, date headers, promotion cards, a
 * footer and an empty-list placeholder, each told apart by its target type. Alongside mData it
 * keeps checkedStates, a list of selection flags that must stay index-aligned with mData, so every
 * insert or remove changes both lists together. Edit-mode taps arrive through onItemSelected and
 * onTimeItemSelected, which update the flags, keep date headers in step with their cards and
 * report the checked count to listener. deleteSelected and deleteAll then drop the checked rows
 * locally and send delete, clear or report requests through FootprintService. It also tracks one
 * row whose shop action is active, and answers FootprintItemDecoration about header rows and span
 * mode.
 */
package melrelor.footprint;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.android.wdb.footprint.bean.Content;
import com.jalnelix.android.wdb.footprint.bean.FootPrintCard;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;
import com.jalnelix.android.wdb.footprint.bean.FootprintPromotionResponse;
import com.jalnelix.android.wdb.footprint.request.BatchReportExposureFooterRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintClearRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintDeleteRequest;
import com.jalnelix.android.wdb.footprint.view.FootprintItemDecoration;
import com.jalnelix.android.wdb.footprint.view.NoFootprintView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.service.FootprintService;
import melrelor.viewholder.FootprintContentViewHolder;
import melrelor.footprint2.FootprintMoreViewHolder;
import melrelor.footprint2.FootprintTimeViewHolder;
import melrelor.footprint2.ShopActionListener;

/**
 * 我的临时看过adapter
 */

public class FootprintAdapter extends SwipeDeleteAdapter implements FootprintItemDecoration.DecorationCallback, ShopActionListener {
    //编辑模式
    private int editMode = 0;
    /**
     * 默认的选择状态
     */
    private boolean defaultChecked = false;
    /**
     * Set only for the duration of deleteAll, so that deleteSelected sends a clear request instead
     * of a batch delete.
     */
    private boolean deletingAll = false;
    /**
     * Set by refreshFooter before it redraws the footer row.
     */
    private boolean footerShown = false;
    private FootprintMoreViewHolder.MoreClickListener moreClickListener;
    public FootprintAdapter(FootprintMoreViewHolder.MoreClickListener l) {
        moreClickListener = l;
    }
    /**
     * showBottomLine is true only when a next card exists and it is not a date header (type 3);
     * e.g. for [header, content, content, header] the content at 1 gets a line and the content at
     * 2 does not.
     */
    protected void bindCard(BaseViewHolder holder, FootPrintCard item, int position) {
        if (holder == null) {
            return;
        }
        // 3: time header
        boolean showBottomLine = getData().size() > position + 1 && ((FootPrintCard) getData().get(position + 1)).getTargetType() != 3;
        if (item instanceof Content) {
            ((FootprintContentViewHolder) holder).bind((Content) item, position, showBottomLine);
        } else if (item instanceof FootPrintTimeBean) {
            ((FootprintTimeViewHolder) holder).bind((FootPrintTimeBean) item, position);
        }
    }
    @Override
    protected boolean isFullSpan(int position) {
        // Positions past mData belong to rows the base adapter appends after the data, which
        // always span the full width.
        if (position >= mData.size()) {
            return true;
        }
        // 0: content card, the only type that does not span the full row
        return getDefItemViewType(position) == 0 ? false : true;
    }
    /**
     * Inserts new cards ahead of the footer card (type 6) and rebuilds the flags to match: the
     * footer's flag is lifted out, one defaultChecked is appended per new card, then the footer
     * flag goes back on the end. Example: flags [t,f,f] for [c,c,footer] plus two cards become
     * [t,f,d,d,f] for [c,c,n,n,footer].
     */
    public void addDataBeforeFooter(List<BaseFootprintBean> list) {
        int positionOfTheFooter = -1;
        int total = mData.size();
        for (int i = 0; i < total; i++) {
            // 6: footer
            if (((FootPrintCard) mData.get(i)).getTargetType() == 6) {
                positionOfTheFooter = i;
                break;
            }
        }

        Boolean footerChecked = null;
        if (positionOfTheFooter > -1) {
            // The footer flag is read only when checkedStates reaches that index; otherwise only
            // the new flags are appended.
            if (checkedStates.size() - 1 >= positionOfTheFooter) {
                footerChecked = checkedStates.get(positionOfTheFooter);
                checkedStates.remove(positionOfTheFooter);
            }
        }

        for (int i = 0; i < list.size(); i++) {
            checkedStates.add(defaultChecked);
        }
        if (footerChecked != null) {
            checkedStates.add(footerChecked);
        }
        //在footerview以前的位置插入新数据
        if (positionOfTheFooter > -1) {
            mData.addAll(positionOfTheFooter, list);
            // Adapter positions include header views, so the rebind range starts at the footer
            // index plus the header count and runs to the end.
            notifyItemRangeChanged(positionOfTheFooter + getHeaderLayoutCount(), mData.size() - positionOfTheFooter);
        } else {
            // footer已经被移除
            mData.addAll(list);
            // No footer card was found, so the new cards go at the end and everything is redrawn.
            notifyDataSetChanged();
        }
    }
    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindCard(helper, (FootPrintCard) item, position);
    }
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // View types are card target types: 3 builds a date header, 9 the empty-list view, and 0
        // or any other type a content holder.
        switch (viewType) {
            case 3: {
                View v = getItemView(R.layout.wdb_footprint_view_time, parent);
                return new FootprintTimeViewHolder(v, this);
            }
            case 0:
            default: {
                View v = getItemView(R.layout.wdb_footprint_view_content, parent);
                return new FootprintContentViewHolder(v, this);
            }
            // 9: empty list placeholder
            case 9:
                return new BaseViewHolder(new NoFootprintView(mContext));
        }
    }
    @Override
    protected int getDefItemViewType(int position) {
        // The card's target type is used directly as the view type, which is why
        // onCreateDefViewHolder switches on the same codes.
        return ((FootPrintCard) mData.get(position)).getTargetType();
    }

    @Override
    public void setNewData2(List data) {
        // Selection is reset before the new list is installed, with one false flag per card so the
        // two lists start aligned.
        checkedStates.clear();
        defaultChecked = false;
        for (int i = 0; i < data.size(); i++) {
            checkedStates.add(defaultChecked);
        }
        super.setNewData2(data);
    }

    @Override
    public void add(int pos, Object item) {
        insertCard(pos, (FootPrintCard) item);
    }

    public void insertCard(int pos, FootPrintCard feedCard) {
        // The flag goes in at the same index before the card, keeping checkedStates aligned with
        // mData.
        checkedStates.add(pos, defaultChecked);
        super.add(pos, feedCard);
    }

    @Override
    public void remove(int pos) {
        // The flag is dropped only if one exists at that index; rows from pos to the end are
        // rebound because holders bind with their position, e.g. the bottom line of the card
        // before.
        if (checkedStates.size() > pos) {
            checkedStates.remove(pos);
        }
        super.remove(pos);
        notifyItemRangeChanged(pos + getHeaderLayoutCount(), mData.size() - pos);
    }

    public void setEditMode(int mode) {
        // Switching mode clears every flag and defaultChecked; a full redraw follows because
        // getSpanMode returns this mode to the decoration.
        editMode = mode;
        defaultChecked = false;
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, false);
        }
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        // defaultChecked is set as well, so cards added later through insertCard or
        // addDataBeforeFooter take the same selection.
        defaultChecked = selected;
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i) != selected) {
                checkedStates.set(i, selected);
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public void onItemDelete(String itemId, int position, boolean isSale, BaseFootprintBean bean) {
        // If the deleted card is the only content card with its date, that date's header is
        // removed first and position drops by one, because the header sits before it. Example:
        // [Mon@0, c@1, Tue@2, c@3], deleting 3 gives timePos 2; header 2 is removed and deleteItem
        // then removes the card now at 2.
        boolean sameTime = true;
        int timePos = position;
        String time = bean.getDate();
        for (int i = 0; i < mData.size(); i++) {
            FootPrintCard card = (FootPrintCard) mData.get(i);

            if (card.getTargetType() == 3 && TextUtils.equals(((FootPrintTimeBean) card).getDate(), time)) {
                timePos = i;
            }

            if (card.getTargetType() == 0 && TextUtils.equals(((Content) card).getDate(), time)) {
                sameTime = sameTime & (i == position);
            }
        }
        if (sameTime) {
            remove(timePos);
            position--;// 时间栏被移除了
        }
        deleteItem(itemId, position, isSale);
    }
    public void deleteItem(String targetId, int position, boolean isSale) {
        // Any swiped-open rows are closed and the row is removed locally before the server call;
        // refreshList also clears the active shop row.
        mItemManger.closeAllItems();

        Map<String, String> argv = new HashMap<>();
        argv.put("type", "content");
        argv.put("mode", "single");
        argv.put("isSale", "0");
        WDUT.commitClickEvent("footprint_edit_delete", argv);

        remove(position);
        refreshList();
        // A server delete is sent only when isSale is true, as footer type 3 with the single
        // target id.
        if (isSale) {
            FootprintDeleteRequest ips = new FootprintDeleteRequest();
            ips.setFooterType(3);
            ips.setTargetIds(targetId);
            ThorManager.getInstance().getService(FootprintService.class).deleteFootprint(ips,
                    new DeleteCallback(false));
        }
    }
    public void deleteAll() {
        // Clearing checkedStates makes the loop in deleteSelected run zero times, so no row is
        // removed locally there; the flag makes it send clearFootprint and is reset once the call
        // returns.
        deletingAll = true;
        checkedStates.clear();
        deleteSelected();
        deletingAll = false;
    }
    public void deleteSelected() {
        // Collects the feed ids of checked content cards into a comma list, the item ids of
        // checked promotion cards (type 4), and the index of every checked row of any type.
        final StringBuilder sb = new StringBuilder();
        final List<String> promotionIds = new ArrayList<>();
        FootprintDeleteRequest ips = new FootprintDeleteRequest();
        final List<Integer> removedItems = new ArrayList<>();

        for (int i = 0; i < checkedStates.size(); i++) {
            if (i >= mData.size()) {
                return;
            }
            FootPrintCard card = (FootPrintCard) mData.get(i);
            if (card != null && card.getTargetType() == 0 && checkedStates.get(i)) {
                sb.append(((Content) card).getFeedId());
                sb.append(",");
                removedItems.add(i);
            } else if (card != null && card.getTargetType() == 4 && checkedStates.get(i)) {
                promotionIds.add(((FootprintPromotionResponse.ItemPromotionFooterListBean) card).getItemId());
                removedItems.add(i);
            } else {
                if (checkedStates.get(i)) {
                    removedItems.add(i);
                }
            }
        }
        // Removal goes from the highest index down, so earlier removals don't shift indexes still
        // pending; e.g. for [1,3], row 3 goes first, then 1.
        for (int i = removedItems.size() - 1; i >= 0; i--) {
            remove(removedItems.get(i));
        }
        listener.onSelectedCountChanged(0);


        String targetIds;
        if (sb.length() > 0) {
            // Strips the trailing comma, e.g. "a,b," becomes "a,b".
            targetIds = sb.substring(0, sb.length() - 1);
        } else {
            targetIds = "";
        }

        if (deletingAll) {
            FootprintClearRequest ipc = new FootprintClearRequest();
            ipc.setFooterType(3);
            Map<String, String> argv = new HashMap<>();
            argv.put("type", "content");
            argv.put("mode", "all");
            WDUT.commitClickEvent("footprint_edit_delete", argv);
            ThorManager.getInstance().getService(FootprintService.class).clearFootprint(ipc, new DeleteCallback(deletingAll));
        } else {
            Map<String, String> argv = new HashMap<>();
            argv.put("type", "content");
            argv.put("mode", "batch");
            WDUT.commitClickEvent("footprint_edit_delete", argv);

            // The content delete is sent only when at least one content card was checked;
            // promotion ids go in a separate batchReportExposureFooter request.
            if (!TextUtils.isEmpty(targetIds)) {
                ips.setFooterType(3);
                ips.setTargetIds(targetIds);
                ThorManager.getInstance().getService(FootprintService.class).deleteFootprint(ips, new DeleteCallback(false));
            }
            if (promotionIds.size() > 0) {
                BatchReportExposureFooterRequest req = new BatchReportExposureFooterRequest();
                req.setPromotionTargetIdList(promotionIds);
                ThorManager.getInstance().getService(FootprintService.class).batchReportExposureFooter(req, new DeleteCallback(false));
            }
        }
    }

    @Override
    public void onTimeItemSelected(int position, boolean selected, FootPrintTimeBean data) {
        // Sets the tapped header's own flag, then copies it to its group: a date header (3) to
        // content cards with the same date, a type 5 header to all promotion cards (4). Only rows
        // whose flag changes are redrawn.
        if (position < 0) return;
        checkedStates.set(position, selected);

        switch (data.getTargetType()) {
            case 3:
                for (int i = 0; i < mData.size(); i++) {
                    FootPrintCard card = (FootPrintCard) mData.get(i);
                    // The scan stops at the first null card.
                    if (card == null) {
                        break;
                    }
                    String date = data.getDate();
                    if (card.getTargetType() == 0 && TextUtils.equals(date,
                            ((Content) mData.get(i)).getDate())) {
                        if (checkedStates.get(i) != selected) {
                            checkedStates.set(i, selected);
                            notifyItemChanged(i + getHeaderLayoutCount());
                        }
                    }
                }
                break;
            case 5:
                for (int i = 0; i < mData.size(); i++) {
                    FootPrintCard card = (FootPrintCard) mData.get(i);
                    if (card == null) {
                        break;
                    }
                    if (card.getTargetType() == 4) {
                        if (checkedStates.get(i) != selected) {
                            checkedStates.set(i, selected);
                            notifyItemChanged(i + getHeaderLayoutCount());
                        }
                        if (card.getTargetType() == 0) {
                            break;
                        }
                    }
                }
                break;
        }
        // Only checked content cards (type 0) count toward the reported selection count.
        int num = 0;
        for (int i = 0; i < checkedStates.size() && i < mData.size(); i++) {
            FootPrintCard card = (FootPrintCard) mData.get(i);
            if (card != null && card.getTargetType() == 0 && checkedStates.get(i)) {
                num++;
            }
        }
        listener.onSelectedCountChanged(num);
    }

    @Override
    public void onItemSelected(int position, boolean selected, BaseFootprintBean data) {
        // After setting the card's flag, the header for its date ends up checked only if every
        // content and promotion card with that date is checked; a type 5 row found in the scan
        // takes the place of the date header. Example: Mon header at 0 with cards 1 and 2:
        // checking 1 alone leaves the header false, and checking 2 as well sets it true.
        checkedStates.set(position, selected);
        try {
            boolean sameTime = true;
            int timePos = position;
            int num = 0;
            String time = data.getDate();
            for (int i = 0; i < mData.size(); i++) {
                FootPrintCard card = (FootPrintCard) mData.get(i);
                if (card.getTargetType() == 3 && TextUtils.equals(((FootPrintTimeBean) card).getDate(), time)) {
                    timePos = i;
                }
                if (card.getTargetType() == 0) {
                    if (TextUtils.equals(((Content) card).getDate(), time)) {
                        sameTime = sameTime & checkedStates.get(i);
                    }
                    if (checkedStates.get(i)) {
                        num++;
                    }
                }
                if (card.getTargetType() == 5) {
                    timePos = i;
                }

                if (card.getTargetType() == 4 && TextUtils.equals(((FootprintPromotionResponse.ItemPromotionFooterListBean) card).getDate(), time)) {
                    sameTime = sameTime & checkedStates.get(i);
                }
            }
            checkedStates.set(timePos, sameTime);

            // The reported count covers checked content cards of every date, not just this one.
            listener.onSelectedCountChanged(num);

            //通知数据变更
            notifyItemChanged(timePos + getHeaderLayoutCount());

            int count = 0;
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    count++;
                }
            }
            if (count == mData.size()) {
                defaultChecked = false;
            } else {
                defaultChecked = false;
            }
        } catch (Exception e) {
        }
    }
/**
 * Together with selectedPosition, identifies the single row whose shop action is active.
 */
String selectedKey;
    @Override
    public void setShopState(String shopId, int position) {
        // Selecting the row that is already active skips the redraw; the previous row is redrawn
        // only when it was a different, valid position, and the new shop id and position are
        // always recorded.
        if (selectedPosition == position) {
            selectedPosition = -1;
        }
        int curSelectedPosition = selectedPosition;
        selectedKey = shopId;
        selectedPosition = position;
        if (curSelectedPosition >= 0) {
            notifyItemChanged(curSelectedPosition);
        }
    }
    @Override
    public void refreshList() {
        // Clears the active shop row and redraws the row that held it, if any.
        int old = selectedPosition;
        selectedPosition = -1;
        if (old >= 0) {
            notifyItemChanged(old);
        }
    }
    @Override
    public boolean isShopState(String shopId, int position) {
        // True only when both the position and the shop id match the latest setShopState call.
        return selectedPosition == position && shopId.equals(selectedKey);
    }

    @Override
    public boolean isSelected(int position) {
        // Positions past checkedStates, such as rows after the data, report unselected.
        if (position < checkedStates.size()) {
            return checkedStates.get(position);
        }
        return false;
    }

    @Override
    public int getSpanMode() {
        return editMode;
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // Subtracts header views to get a data index; types 3 and 7 count as headers for the
        // decoration, and anything out of range does not.
        int pos = position - getHeaderLayoutCount();
        if (pos < 0) {
            return false;
        }
        if ((getData() == null && getData().size() <= 0) || getData().size() <= pos) {
            return false;
        }
        return ((FootPrintCard) getData().get(pos)).getTargetType() == 3 ||
                ((FootPrintCard) getData().get(pos)).getTargetType() == 7;
    }

    @Override
    public int getHeaderCount() {
        return getHeaderLayoutCount();
    }
    public void refreshFooter() {
        // Only the first footer card (type 6) is redrawn, at its adapter position.
        footerShown = true;
        int count = mData.size();
        for (int i = 0; i < count; i++) {
            if (((FootPrintCard) mData.get(i)).getTargetType() == 6) {
                notifyItemChanged(i + getHeaderLayoutCount());
                break;
            }
        }
    }
    public void appendData(List<? extends FootPrintCard> list) {
        super.addData2(list);
    }
    private void updateSelectAllState() {
        try {
            int selectedNum = 0;
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedNum++;
                }
            }
            if (selectedNum == mData.size()) {
                defaultChecked = false;
            } else {
                defaultChecked = false;
            }
        } catch (Exception e) {
        }

    }
    @Override
    public void refreshData() {
        // Replaces the list with a single type-9 card, shown as NoFootprintView, 200 ms later on a
        // Handler bound to the calling thread's looper; setNewData2 then resets the flags to one
        // false entry.
        BaseFootprintBean footprintBean = new BaseFootprintBean();
        footprintBean.setTargetType(9);
        final List<BaseFootprintBean> cardList = new ArrayList<>();
        cardList.add(footprintBean);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setNewData2(cardList);
            }
        }, 200);
    }
}
