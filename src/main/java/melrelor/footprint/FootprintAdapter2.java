/*
 * Turns a list of footprint cards (goods, date headers, promotions, recommendations, load-more and
 * footer rows) into grid rows, choosing each row's holder from the card's target type. A list of
 * checked flags, checkedStates, is kept index-aligned with the data by the add, remove and reset
 * paths. The selection callbacks update those flags, report the count of checked goods rows to
 * `listener`, and push the select-all state through FootprintActionListener. Deletes remove rows
 * locally first, then send delete, clear or exposure-report requests through FootprintService with
 * a DeleteCallback. Edit mode moves every row from the type-7 title onward into hiddenCards and
 * restores them on leaving it.
 */
package melrelor.footprint;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.android.wdb.footprint.bean.FootPrintCard;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;
import com.jalnelix.android.wdb.footprint.bean.FootprintGoodsV2Response;
import com.jalnelix.android.wdb.footprint.bean.FootprintPromotionResponse;
import com.jalnelix.android.wdb.footprint.fragment.BaseFootprintFragment;
import com.jalnelix.android.wdb.footprint.request.BatchReportExposureFooterRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintClearRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintDeleteRequest;
import com.jalnelix.android.wdb.footprint.view.FootprintItemDecoration;
import com.jalnelix.android.wdb.footprint.view.NoFootprintView;
import com.jalnelix.android.wdb.footprint.view.WdFootGridLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.service.FootprintService;
import melrelor.footprint2.FootprintMoreViewHolder;
import melrelor.footprint2.GoodsViewHolder;
import melrelor.footprint2.GuessViewHolder;
import melrelor.footprint2.ItemActionListener;
import melrelor.footprint2.PromotionViewHolder;
import melrelor.footprint2.TimeViewHolder;

/**
 * Passes `this` to the time, goods and promotion holders as their ItemActionListener, and answers
 * the grid decoration's questions through isGroupHeader, getSpanMode and getHeaderCount.
 */
public class FootprintAdapter2 extends SwipeDeleteAdapter implements FootprintItemDecoration.DecorationCallback, ItemActionListener {
    private FootprintActionListener actionListener;
    /**
     * Also returned as the span mode; any nonzero value means editing and hides the type-7 tail of
     * the list.
     */
    private int editMode = 0;
    /**
     * Default checked value given to each newly inserted row; setNewData2 and setEditMode reset it
     * to false.
     */
    private boolean selectAll = false;
    /**
     * True only while clearAll runs deleteSelected, which switches that method to the clear-all
     * request.
     */
    private boolean clearAllMode = false;
    private View.OnClickListener itemClickListener = null;
    /**
     * Rows taken out of the list when edit mode starts; they are appended back and the list
     * emptied when edit mode ends.
     */
    List<FootPrintCard> hiddenCards = new ArrayList<>();
    private FootprintMoreViewHolder.MoreClickListener loadMoreCallback;
    /**
     * Paired with the inherited selectedPosition; isItemSelected needs both to match.
     */
    String selectedId;
    private View headerView;

    @Override
    public void add(int index, Object item) {
        // Routes through addCard so a checked flag is inserted at the same index.
        addCard(index, (FootPrintCard) item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int layoutPosition) {
        bindItem(helper, (FootPrintCard) item, layoutPosition);
    }


    public interface FootprintActionListener {
        void onEmpty();

        void onDelete(String itemId);

        void onSelectAllChanged(boolean selectAll);
    }


    public FootprintAdapter2(FootprintMoreViewHolder.MoreClickListener loadMoreListener, View headerView) {
        loadMoreCallback = loadMoreListener;
        this.headerView = headerView;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }


    protected void bindItem(BaseViewHolder holder, FootPrintCard item, int position) {
        if (holder == null) {
            return;
        }
        // hasNextGoods is true when a row follows and it is not a date header (type 3). For
        // example, at position 2 of a 5-row list whose row 3 is type 0 it is true; at position 4
        // it is false because no row follows.
        int nextIt = position + 1;
        boolean hasNextGoods = getData().size() > nextIt && ((FootPrintCard) getData().get(nextIt)).getTargetType() != 3;
        // The casts rely on the view type matching the card class, since onCreateDefViewHolder
        // picks the holder from the same target type.
        if (item instanceof FootprintGoodsV2Response.GoodsResultBean) {
            ((GoodsViewHolder) holder).bind((FootprintGoodsV2Response.GoodsResultBean) item, position, hasNextGoods);
            ((WdFootGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setClickable(false);
        } else if (item instanceof FootPrintTimeBean) {
            ((TimeViewHolder) holder).bind((FootPrintTimeBean) item, position);
        } else if (item instanceof FootprintPromotionResponse.ItemPromotionFooterListBean) {
            ((PromotionViewHolder) holder).bind((FootprintPromotionResponse.ItemPromotionFooterListBean) item, position, hasNextGoods);
        } else if (item instanceof RecommendItemModel && item.getTargetType() == 8) {
            ((GuessViewHolder) holder).bindGuessItem((RecommendItemModel) item, position);
        } else if (item.getTargetType() == 6) {
            ((FootprintMoreViewHolder) holder).setAllShown(loadMoreDone);
        }
    }

    /**
     * View types are target types: 3 and 5 share the time layout, 0 and unknown types get a goods
     * holder, 4 a promotion holder, 7 the title, 9 the empty-state view, 8 a guess holder, 11
     * footer text, 12 an expand row, and 6 the load-more holder.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        GoodsViewHolder goodsViewHolder;
        switch (viewType) {
            case 3:
                return new TimeViewHolder(getItemView(R.layout.wdb_footprint_view_time, parent), this);
            case 0:
                goodsViewHolder = new GoodsViewHolder(getItemView(R.layout.wdb_footprint_view_goods_v2, parent), this);
                // actionListener is read when the holder is built, so setActionListener must be
                // called before rows are created for holders to receive it.
                goodsViewHolder.setActionListener(actionListener);
                return goodsViewHolder;
            case 4:
                PromotionViewHolder promotionViewHolder = new PromotionViewHolder(getItemView(R.layout.wdb_footprint_view_discount, parent), this);
                promotionViewHolder.setActionListener(actionListener);
                return promotionViewHolder;
            case 5:
                return new TimeViewHolder(getItemView(R.layout.wdb_footprint_view_time, parent), this);
            case 7:
                return new BaseViewHolder(getItemView(R.layout.wdb_footprint_glike_title, parent));
            case 9:
                return new BaseViewHolder(new NoFootprintView(mContext));
            case 8:
                return new GuessViewHolder(parent, mLayoutInflater);
            case 11:
                return new BaseViewHolder(BaseFootprintFragment.buildFooterText(mContext));
            case 12:
                BaseViewHolder viewHolder = new BaseViewHolder(getItemView(R.layout.wdb_footprint_load_more, parent));
                VIcon icon = ((VIcon) viewHolder.itemView.findViewById(R.id.expend_index));
                icon.setIconData("&#xe733;");
                icon.setColor(Color.BLACK);
                // itemClickListener is likewise captured at creation, so setItemClickListener has
                // to come first.
                viewHolder.itemView.setOnClickListener(itemClickListener);
                return viewHolder;
            case 6:
                return new FootprintMoreViewHolder(getItemView(R.layout.wdb_footprint_view_load_more, parent), loadMoreCallback);
            default:
                goodsViewHolder = new GoodsViewHolder(getItemView(R.layout.wdb_footprint_view_goods_v2, parent), this);
                goodsViewHolder.setActionListener(actionListener);
                return goodsViewHolder;
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The card's target type is used directly as the view type that onCreateDefViewHolder
        // switches on.
        return ((FootPrintCard) mData.get(position)).getTargetType();
    }

    /**
     * Rebuilds checkedStates with one false flag per incoming row, because selectAll is reset just
     * before the loop.
     */
    @Override
    public void setNewData2(List data) {
        checkedStates.clear();
        selectAll = false;
        for (int i = 0; i < data.size(); i++) {
            checkedStates.add(selectAll);
        }
        super.setNewData2(data);
    }

    public void addCard(int index, FootPrintCard card) {
        // The flag goes in before the card so both lists shift at the same index.
        checkedStates.add(index, selectAll);
        super.add(index, card);
    }

    @Override
    public void remove(int index) {
        // Negative indexes are ignored. The flag is dropped only if one exists at that index, then
        // the card is removed.
        if (index < 0) {
            return;
        }
        if (checkedStates.size() > index) {
            checkedStates.remove(index);
        }
        super.remove(index);
        // Rebinds every row from the removed index to the end, offset by the header count, since
        // their positions moved. With 1 header and 10 rows, removing index 3 leaves 9 rows and
        // rebinds 6 rows starting at adapter position 4.
        notifyItemRangeChanged(index + getHeaderLayoutCount(), mData.size() - index);
    }

    @Override
    public void refreshData() {
        // Replaces the whole list with a single type-9 row, which onCreateDefViewHolder shows as
        // the empty-state view.
        BaseFootprintBean baseFootprintBean = new BaseFootprintBean();
        baseFootprintBean.setTargetType(9);
        List<FootPrintCard> list = new ArrayList<>();
        list.add(baseFootprintBean);
        setNewData2(list);
    }

    /**
     * Clears every check. A nonzero mode cuts the list at the first type-7 row, but only when that
     * row is not at index 0. With 10 rows and type 7 at index 6, rows 6 to 9 go to hiddenCards and
     * setNewData2 keeps rows 0 to 5 with fresh flags. Mode 0 appends hiddenCards again.
     */
    public void setEditMode(int isEditMode) {
        editMode = isEditMode;
        selectAll = false;
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, false);
        }
        if (getSpanMode() != 0) {
            int index = -1;
            List<FootPrintCard> tempData = new ArrayList<>();
            tempData.addAll(getData());
            for (int i = 0; i < tempData.size(); i++) {
                if (tempData.get(i).getTargetType() == 7) {
                    index = i;
                    break;
                }
            }
            if (index > 0) {
                hiddenCards.addAll(getData().subList(index, tempData.size()));
                setNewData2(tempData.subList(0, index));
            }
        } else {
            addData2(hiddenCards);
            hiddenCards.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Sets every flag to the new value, then redraws the whole list.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i) != selectAll) {
                checkedStates.set(i, selectAll);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void onItemDelete(String itemId, int position, boolean isDeleteCurrent, BaseFootprintBean baseFootprintBean) {
        String date = baseFootprintBean.getDate();
        boolean findGoods = true;
        int groupIndex = position;
        for (int i = 0; i < mData.size(); i++) {
            FootPrintCard card = (FootPrintCard) mData.get(i);
            if (card.getTargetType() == 3 && TextUtils.equals(((FootPrintTimeBean) card).getDate(), date)) {
                groupIndex = i;
            }
            if (card.getTargetType() == 0 && TextUtils.equals(((FootprintGoodsV2Response.GoodsResultBean) card).getDate(), date)) {
                findGoods &= i == position;
            }
            if (card.getTargetType() == 5) {
                groupIndex = i;
            }
            if (card.getTargetType() == 4 && TextUtils.equals(((FootprintPromotionResponse.ItemPromotionFooterListBean) card).getDate(), date)) {
                findGoods &= i == position;
            }
        }
        if (findGoods) {
            remove(groupIndex);
            position -= 1;
        }
        deleteWithRequest(itemId, position, isDeleteCurrent);
    }

    public void deleteWithRequest(String itemId, int position, boolean isDeleteCurrent) {
        // Closes open swipe menus, logs a single delete with isSale 0, and removes the row
        // locally. A server delete is sent only when isDeleteCurrent is true.
        mItemManger.closeAllItems();
        Map<String, String> params = new HashMap<>();
        params.put("type", "item");
        params.put("mode", "single");
        params.put("isSale", "0");
        WDUT.commitClickEvent("footprint_edit_delete", params);
        remove(position);
        if (isDeleteCurrent) {
            FootprintDeleteRequest request = new FootprintDeleteRequest();
            request.setFooterType(0);
            request.setTargetIds(itemId);
            ThorManager.getInstance().getService(FootprintService.class).deleteFootprint(request, new SwipeDeleteAdapter.DeleteCallback(false));
        }
    }

    @Override
    public void setItemState(String itemId, int position) {
        mItemManger.closeAllItems();
        remove(position);
        Map<String, String> params = new HashMap<>();
        params.put("type", "item");
        params.put("mode", "single");
        params.put("isSale", "1");
        WDUT.commitClickEvent("footprint_edit_delete", params);
        List requestList = new ArrayList<String>();
        requestList.add(itemId);
        BatchReportExposureFooterRequest request = new BatchReportExposureFooterRequest();
        request.setPromotionTargetIdList(requestList);
        ThorManager.getInstance().getService(FootprintService.class).batchReportExposureFooter(request, new SwipeDeleteAdapter.DeleteCallback(false));
    }

    @Override
    public void unselectItem(String id, int position) {
        if (selectedPosition == position) {
            selectedPosition = -1;
        }
        int originSelected = selectedPosition;
        selectedId = id;
        selectedPosition = position;
        if (originSelected >= 0) {
            notifyItemChanged(originSelected);
        }
    }

    @Override
    public void clearSelection() {
        // Forgets the selection and redraws the row that held it, if there was one.
        int originSelected = selectedPosition;
        this.selectedPosition = -1;
        if (originSelected >= 0) {
            notifyItemChanged(originSelected);
        }
    }

    @Override
    public boolean isItemSelected(String id, int position) {
        // Both the position and the id must match; id must not be null or equals throws.
        return selectedPosition == position && id.equals(selectedId);
    }

    public void clearAll() {
        // Emptying checkedStates first means deleteSelected's loop removes nothing locally. With
        // clearAllMode set, it then sends the clear request and calls onEmpty. The flag is reset
        // afterwards.
        clearAllMode = true;
        checkedStates.clear();
        deleteSelected();
        clearAllMode = false;
    }

    public void deleteSelected() {
        // Checked goods ids are joined with commas, checked promotion ids are collected in a list,
        // and any other checked row, such as a header, is only removed locally.
        StringBuilder idBuilder = new StringBuilder();
        List<String> promotionIdBuilder = new ArrayList<>();
        FootprintDeleteRequest request = new FootprintDeleteRequest();
        List<Integer> deletedPositions = new ArrayList<>();
        for (int i = 0; i < checkedStates.size(); i++) {
            if (i >= mData.size()) {
                return;
            }
            FootPrintCard card = (FootPrintCard) mData.get(i);
            if (card != null && card.getTargetType() == 0 && checkedStates.get(i)) {
                idBuilder.append(((FootprintGoodsV2Response.GoodsResultBean) card).getItemId());
                idBuilder.append(",");
                deletedPositions.add(i);
            } else if (card != null && card.getTargetType() == 4 && checkedStates.get(i)) {
                promotionIdBuilder.add(((FootprintPromotionResponse.ItemPromotionFooterListBean) card).getItemId());
                deletedPositions.add(i);
            } else if (checkedStates.get(i)) {
                deletedPositions.add(i);
            }
        }
        // Removes from the highest index down so the lower recorded indexes stay valid. With
        // positions 2 and 5 checked, 5 is removed before 2.
        for (int i = deletedPositions.size() - 1; i >= 0; i--) {
            remove(deletedPositions.get(i));
        }
        listener.updateSelectedCount(0);
        String itemIds = "";
        if (idBuilder.length() > 0) {
            // Drops the trailing comma: "12,34," becomes "12,34".
            itemIds = idBuilder.substring(0, idBuilder.length() - 1);
        }
        // clear all footprints
        if (clearAllMode) {
            FootprintClearRequest clearRequest = new FootprintClearRequest();
            clearRequest.setFooterType(0);
            Map<String, String> params = new HashMap<>();
            params.put("type", "item");
            params.put("mode", "all");
            WDUT.commitClickEvent("footprint_edit_delete", params);
            // The listener hears that the list is empty before the clear request is sent, and the
            // batch branch below is skipped.
            actionListener.onEmpty();
            ThorManager.getInstance().getService(FootprintService.class).clearFootprint(clearRequest, new SwipeDeleteAdapter.DeleteCallback(true));
            return;
        }
        // The batch event is logged even when nothing was checked. Each request goes out only if
        // it has ids.
        Map<String, String> params = new HashMap<>();
        params.put("type", "item");
        params.put("mode", "batch");
        WDUT.commitClickEvent("footprint_edit_delete", params);
        if (!TextUtils.isEmpty(itemIds)) {
            request.setFooterType(0);
            request.setTargetIds(itemIds);
            ThorManager.getInstance().getService(FootprintService.class).deleteFootprint(request, new SwipeDeleteAdapter.DeleteCallback(false));
        }
        if (promotionIdBuilder.size() > 0) {
            BatchReportExposureFooterRequest shelvesRequest = new BatchReportExposureFooterRequest();
            shelvesRequest.setPromotionTargetIdList(promotionIdBuilder);
            ThorManager.getInstance().getService(FootprintService.class).batchReportExposureFooter(shelvesRequest, new SwipeDeleteAdapter.DeleteCallback(false));
        }

    }

    @Override
    public void onTimeItemSelected(int position, boolean isChecked, FootPrintTimeBean timeBean) {
        if (position < 0) {
            return;
        }
        checkedStates.set(position, isChecked);
        switch (timeBean.getTargetType()) {
            case 3: {
                for (int i = 0; i < mData.size(); i++) {
                    FootPrintCard card = (FootPrintCard) mData.get(i);
                    if (card == null) {
                        break;
                    }
                    String date = timeBean.getDate();
                    if (card.getTargetType() == 0) {
                        if (TextUtils.equals(date, ((FootprintGoodsV2Response.GoodsResultBean) mData.get(i)).getDate())) {
                            if (checkedStates.get(i) != isChecked) {
                                checkedStates.set(i, isChecked);
                                notifyItemChanged(getHeaderLayoutCount() + i);
                            }
                        }
                    }
                }
                break;
            }
            case 5: {
                for (int i = 0; i < mData.size(); i++) {
                    FootPrintCard card = (FootPrintCard) mData.get(i);
                    if (card == null) {
                        break;
                    }
                    if (card.getTargetType() == 4) {
                        if (checkedStates.get(i) != isChecked) {
                            checkedStates.set(i, isChecked);
                            notifyItemChanged(getHeaderLayoutCount() + i);
                        }
                        if (card.getTargetType() == 0) {
                            // next group
                            break;
                        }
                    }
                }
            }
        }
        // Only checked goods rows (type 0) are counted, so headers and promotions never add to the
        // reported number.
        int count = 0;
        for (int i = 0; i < checkedStates.size() && i < mData.size(); i++) {
            FootPrintCard card = (FootPrintCard) mData.get(i);
            if (card != null && card.getTargetType() == 0 && checkedStates.get(i)) {
                count++;
            }
        }
        listener.updateSelectedCount(count);
        updateSelectAll();
    }

    @Override
    public void onItemSelected(int position, boolean isChecked, BaseFootprintBean baseFootprintBean) {
        // Recomputes the group header's flag as the AND of every goods and promotion row sharing
        // this date. Checking goods at 3 while its sibling at 4 stays unchecked leaves the header
        // at 2 false. count covers checked goods rows across the whole list, not only this group.
        checkedStates.set(position, isChecked);
        try {
            String date = baseFootprintBean.getDate();
            boolean currentIsChecked = true;
            int groupIndex = position;
            int count = 0;
            for (int i = 0; i < mData.size(); i++) {
                FootPrintCard card = (FootPrintCard) mData.get(i);
                if (card.getTargetType() == 3 && TextUtils.equals(((FootPrintTimeBean) card).getDate(), date)) {
                    groupIndex = i;
                }
                if (card.getTargetType() == 0) {
                    if (TextUtils.equals(((FootprintGoodsV2Response.GoodsResultBean) card).getDate(), date)) {
                        currentIsChecked &= checkedStates.get(i);
                    }
                    if (checkedStates.get(i)) {
                        count += 1;
                    }
                }
                if (card.getTargetType() == 5) {
                    groupIndex = i;
                }
                if (card.getTargetType() == 4 && TextUtils.equals(((FootprintPromotionResponse.ItemPromotionFooterListBean) card).getDate(), date)) {
                    currentIsChecked &= checkedStates.get(i);
                }
            }
            checkedStates.set(groupIndex, currentIsChecked);
            int totalSelected = 0;
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    totalSelected++;
                }
            }
            listener.updateSelectedCount(count);
            // Select-all needs the number of checked flags to equal the number of rows, so headers
            // must be checked too.
            if (totalSelected == mData.size()) {
                actionListener.onSelectAllChanged(true);
                selectAll = true;
            } else {
                actionListener.onSelectAllChanged(false);
                selectAll = false;
            }
            // Only the group header is redrawn here. Any exception in this block, such as an index
            // past the end of checkedStates, is caught and ignored.
            notifyItemChanged(groupIndex + getHeaderLayoutCount());
        } catch (Exception e) {

        }
    }


    @Override
    public boolean isSelected(int position) {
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
    public int getHeaderCount() {
        return getHeaderLayoutCount();
    }

    /**
     * Uses the same rule as onItemSelected: select-all only when every row's flag is checked.
     * Exceptions, for example from an unset actionListener, are caught and ignored.
     */
    private void updateSelectAll() {
        try {
            int totalSelected = 0;
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    totalSelected++;
                }
            }
            if (totalSelected == mData.size()) {
                actionListener.onSelectAllChanged(true);
                selectAll = true;
            } else {
                actionListener.onSelectAllChanged(false);
                selectAll = false;
            }
        } catch (Exception e) {

        }
    }

    public void setActionListener(FootprintActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean isGroupHeader(int position) {
        // Adapter positions include header views, so the header count is subtracted before
        // indexing the data. Rows of type 3 and type 7 count as group headers.
        int posInData = position - getHeaderLayoutCount();
        if (posInData < 0) {
            return false;
        }
        return (getData() != null || getData().size() > 0)
                && getData().size() > posInData
                && (((FootPrintCard) getData().get(posInData)).getTargetType() == 3
                || ((FootPrintCard) getData().get(posInData)).getTargetType() == 7);
    }

    /**
     * Handed to the type-6 holder in bindItem; in this class only setLoadMoreDone assigns it, and
     * always to true.
     */
    private boolean loadMoreDone = false;

    public void setLoadMoreDone() {
        // Redraws the first type-6 row only, so its holder picks up the new flag.
        loadMoreDone = true;
        final int count = mData.size();
        for (int i = 0; i < count; i++) {
            if (((FootPrintCard) mData.get(i)).getTargetType() == 6) {
                notifyItemChanged(i + getHeaderLayoutCount());
                break;
            }

        }
    }

    /**
     * Inserts the beans just before the first type-6 row. The load-more flag is taken out, one
     * selectAll flag is appended per bean, and the load-more flag is appended last. With 5 rows,
     * load-more at 4 and 3 beans, that gives flags 0 to 3, three new flags, then load-more's flag
     * at index 7.
     */
    public void insertBeforeLoadMore(List<BaseFootprintBean> value) {
        final int count = mData.size();
        int loadMorePlace = -1;
        for (int i = 0; i < count; i++) {
            if (((FootPrintCard) mData.get(i)).getTargetType() == 6) {
                loadMorePlace = i;
                break;
            }
        }
        Boolean loadMoreChecked = null;
        if (loadMorePlace > -1) {
            if (checkedStates.size() - 1 >= loadMorePlace) {
                loadMoreChecked = checkedStates.get(loadMorePlace);
                checkedStates.remove(loadMorePlace);
            }
        }
        for (int i = 0; i < value.size(); i++) {
            checkedStates.add(selectAll);
        }
        if (loadMoreChecked != null) {
            checkedStates.add(loadMoreChecked);
        }
        // Writes to mData directly and refreshes from the insertion point to the end. Without a
        // load-more row the beans are appended and the whole list is redrawn.
        if (loadMorePlace > -1) {
            mData.addAll(loadMorePlace, value);
            notifyItemRangeChanged(loadMorePlace + getHeaderLayoutCount(), mData.size() - loadMorePlace);
        } else {
            mData.addAll(value);
            notifyDataSetChanged();
        }
    }

    public void appendData(List<? extends FootPrintCard> list) {
        // Appends through the base adapter's addData2; no checkedStates entries are added here.
        super.addData2(list);
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Positions past the data, such as footers, take the full width. Among data rows only
        // goods (type 0) share a row; every other type spans it.
        int itemCount = mData.size();
        if(position >= itemCount){
            return true;
        }
        return getDefItemViewType(position) == 0 ? false : true;
    }
}
