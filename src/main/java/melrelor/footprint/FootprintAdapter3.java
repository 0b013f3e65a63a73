/*
 * Shows shop footprint rows grouped under date rows in a RecyclerView, with a selection mode and
 * single, batch and clear-all deletion. Each row is a BaseFootprintBean whose targetType picks its
 * view holder. The inherited checkedStates list holds one selection flag per data row, and each
 * add, insert, replace and remove here changes it at the same index as the data. Holder callbacks
 * update those flags, keep each date row's flag in step with its shops, and report counts through
 * the inherited listener and select-all through selectionCallback. Deletes remove rows locally
 * first, then send a delete or clear request through FootprintService and log a click event.
 */
package melrelor.footprint;

import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;
import com.jalnelix.android.wdb.footprint.bean.FootprintShopResponse;
import com.jalnelix.android.wdb.footprint.request.FootprintClearRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintDeleteRequest;
import com.jalnelix.android.wdb.footprint.view.FootprintDividerDecoration;
import com.jalnelix.android.wdb.footprint.view.NoFootprintView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.footprint2.FootprintCallback;
import melrelor.footprint2.FootprintShopViewHolder;
import melrelor.footprint2.FootprintTimeViewHolder;
import melrelor.footprintapi.FootprintService;

/**
 * @Description: 足迹适配
 */
public class FootprintAdapter3 extends SwipeDeleteAdapter
        implements FootprintDividerDecoration.DividerAdapter, FootprintCallback {
    /**
     * Set through setListener; the clear-all branch of deleteSelected and the select-all updates
     * call it without a null check.
     */
    private   SelectionCallback selectionCallback;

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SHOP = 1;
    private BaseViewHolder viewHolder;
    /**
     * Returned by getSpanMode to the holders; setMode also clears every selection whenever it
     * changes.
     */
    private int mode = 0;
    /**
     * Seeds the flag for newly added rows, so rows loaded while select-all is on arrive already
     * checked.
     */
    private boolean allSelected = false;

    /**
     * Only true inside deleteAll, where it sends deleteSelected down the clear-all request branch.
     */
    private boolean deletingAll = false;

    @Override
    public void add(int position, Object object) {
        addItem(position, (BaseFootprintBean) object);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper, (BaseFootprintBean) item, position);
    }


    protected void bindItem(BaseViewHolder helper, BaseFootprintBean item, int position) {
        if (helper == null) {
            return;
        }
        // 下一条不是时间线时显示分割线
        boolean showLine = getData().size() > position + 1
                && ((BaseFootprintBean) getData().get(position + 1)).targetType != 3;
        // Each bean is bound by the holder type onCreateDefViewHolder built for its targetType, so
        // the casts rely on that pairing.
        if (item instanceof FootprintShopResponse.ShopResultBean) {
            ((FootprintShopViewHolder) helper).bind((FootprintShopResponse.ShopResultBean)
                    item, position);
        } else if (item instanceof FootPrintTimeBean) {
            ((FootprintTimeViewHolder) helper).bind((FootPrintTimeBean) item, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Type 3 gets the date time-line holder, 9 the empty-state NoFootprintView, and any other
        // type falls back to the shop holder.
        switch (viewType) {
            case 3:
                return new FootprintTimeViewHolder(getItemView(R.layout.wdb_footprint_view_time,
                        parent), this);
            case TYPE_SHOP:
                return new FootprintShopViewHolder(getItemView(R.layout.wdb_footprint_view_shop,
                        parent), this);
            case 9:
                return new BaseViewHolder(new NoFootprintView(parent.getContext()));
            default:
                return new FootprintShopViewHolder(getItemView(R.layout.wdb_footprint_view_shop,
                        parent), this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return ((BaseFootprintBean) mData.get(position)).getTargetType();
    }

    @Override
    public void setNewData2(List data) {
        // Rebuilds the flags to exactly one per new row, all false, before the data is swapped in.
        checkedStates.clear();
        allSelected = false;
        for (int i = 0; i < data.size(); i++) {
            checkedStates.add(allSelected);
        }
        super.setNewData2(data);
    }

    public void addItem(int position, BaseFootprintBean bean) {
        // Inserting the flag at the same index keeps later flags aligned with the shifted data.
        this.checkedStates.add(position, allSelected);
        super.add(position, bean);
    }


    @Override
    public void addData(List footprintBeans) {
        // Appends one flag per new row ahead of the data so both lists stay the same length.
        for (int i = 0; i < footprintBeans.size(); i++) {
            checkedStates.add(allSelected);
        }
        super.addData(footprintBeans);
    }

    /**
     * 单条删除
     *
     * @param position position
     */
    @Override
    public void remove(int position) {

        // The size check lets a row without a flag still be removed from the data.
        if (checkedStates.size() > position) {
            checkedStates.remove(position);
        }
        super.remove(position);
    }

    public void setMode(int mode) {
        this.mode = mode;
        allSelected = false;
        // Entering or leaving a mode starts with nothing selected; the full refresh redraws every
        // checkbox.
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, false);
        }

        notifyDataSetChanged();
    }

    public void selectAll(boolean checked) {
        this.allSelected = checked;
        // Only differing flags are written, but notifyDataSetChanged still redraws every row.
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i) != allSelected) {
                checkedStates.set(i, allSelected);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 全部删除
     */
    public void deleteAll() {
        // The flag is reset after deleteSelected returns, so it only affects that one call.
        deletingAll = true;
        checkedStates.clear();
        deleteSelected();
        deletingAll = false;
    }

    public void deleteSelected() {
        StringBuilder deleteBuilder = new StringBuilder();
        FootprintDeleteRequest deleteRequest = new FootprintDeleteRequest();
        List<Integer> deletedPositionList = new ArrayList<>();

        for (int i = 0; i < checkedStates.size(); i++) {
            if (i >= mData.size()) {
                return;
            }
            BaseFootprintBean streamItem = (BaseFootprintBean) mData.get(i);
            if (streamItem != null && streamItem.getTargetType() == TYPE_SHOP && checkedStates.get(i)) {
                FootprintShopResponse.ShopResultBean shopResultBean = (FootprintShopResponse.ShopResultBean) streamItem;
                deleteBuilder.append(shopResultBean.getShopId());
                deleteBuilder.append(",");
                deletedPositionList.add(i);
            } else if (checkedStates.get(i)) {
                deletedPositionList.add(i);
            }
        }

        // Removing from the highest index down keeps lower indices valid; with rows 1 and 3
        // checked, 3 is removed before 1.
        for (int i = deletedPositionList.size() - 1; i >= 0; i--) {
            remove(deletedPositionList.get(i));

        }
        // Reports a selection count of zero, since the checked rows have just been removed.
        listener.onItemDeleted(0);

        String shopIds = "";
        if (deletingAll) {
            FootprintClearRequest clearRequest = new FootprintClearRequest();
            clearRequest.setFooterType(TYPE_SHOP);

            // 清空足迹
            Map<String, String> args = new HashMap<>();
            args.put("type", "shop");
            args.put("mode", "all");

            // 点击 底部删除 次数 mode=all(全部) | batch(批量)
            WDUT.commitClickEvent("footprint_edit_delete", args);
            // In the clear-all branch the server is asked to clear all shop footprints and no id
            // list is built.
            selectionCallback.onClearAll();

            ThorManager.getInstance()
                    .getService(FootprintService.class)
                    .clearFootprint(clearRequest, new DeleteCallback(deletingAll)
                    );
            return;
        } else {
            if (deleteBuilder.length() > 0) {
                // Drops the trailing comma, so ids a and b collected as "a,b," are sent as "a,b".
                shopIds = deleteBuilder.substring(0, deleteBuilder.length() - 1);
            }
        }
        // Removed rows that were only date rows give no ids, so no batch request or event is sent.
        if (TextUtils.isEmpty(shopIds)) {
            return;
        }
        deleteRequest.setFooterType(TYPE_SHOP);
        deleteRequest.setTargetIds(shopIds);

        //  点击 底部删除 次数
        Map<String, String> batchargs = new HashMap<>();
        batchargs.put("type", "shop");
        batchargs.put("mode", "batch");
        WDUT.commitClickEvent("footprint_edit_delete", batchargs);

        ThorManager.getInstance()
                .getService(FootprintService.class)
                .deleteFootprint(deleteRequest, new DeleteCallback(false)
                );
    }


    @Override
    public void onTimeItemSelected(int position, boolean isChecked, FootPrintTimeBean timeBean) {
        if (checkedStates != null && checkedStates.size() > position) {
            checkedStates.set(position, isChecked);
            // A date row's check is copied to every shop row with the same date, and only the rows
            // whose flag changed are redrawn.
            if (timeBean.getTargetType() == 3) {
                for (int i = 0; i < mData.size(); i++) {
                    BaseFootprintBean streamItem = (BaseFootprintBean) mData.get(i);
                    if (streamItem == null) {
                        return;
                    }
                    String date = timeBean.getDate();
                    if (streamItem.getTargetType() == TYPE_SHOP
                            && TextUtils.equals(date, ((FootprintShopResponse.ShopResultBean) mData.get(i)).getDate())) {
                        if (checkedStates.get(i) != isChecked) {
                            checkedStates.set(i, isChecked);
                            // Adapter positions include header views, so the data index is shifted
                            // by the header count.
                            notifyItemChanged(getHeaderLayoutCount() + i);
                        }
                    }
                }
            }
            // Only checked shop rows are counted; checked date rows do not add to the reported
            // total.
            int selectCount = 0;
            for (int i = 0; i < checkedStates.size() && i < mData.size(); i++) {
                BaseFootprintBean streamItem = (BaseFootprintBean) mData.get(i);
                if (streamItem != null && streamItem.getTargetType() == TYPE_SHOP && checkedStates.get(i)) {
                    selectCount++;
                }
            }
            listener.onItemDeleted(selectCount);
            // Select-all is judged against every row, date rows included.
            updateSelectAllState();
        }
    }

    @Override
    public boolean isSelected(int position) {
        // Positions past the flag list read as unselected instead of throwing.
        if (position < checkedStates.size()) {
            return checkedStates.get(position);
        }
        return false;
    }

    @Override
    public int getSpanMode() {
        return mode;
    }

    @Override
    public int getHeaderCount() {
        return getHeaderLayoutCount();
    }

    @Override
    public void onItemDelete(String shopId, int position, boolean isSelected, BaseFootprintBean item) {
        String date = item.getDate();
        int timePosition = position;
        boolean toDeleteTime = true;
        // Scans all rows to find the date row for this item's date and whether any other shop row
        // shares that date.
        for (int i = 0; i < mData.size(); i++) {
            BaseFootprintBean streamItem = (BaseFootprintBean) mData.get(i);
            if (streamItem.getTargetType() == 3
                    && TextUtils.equals(((FootPrintTimeBean) streamItem).getDate(), date)) {
                timePosition = i;
            }
            if (streamItem.getTargetType() == TYPE_SHOP) {
                if (TextUtils.equals(((FootprintShopResponse.ShopResultBean) streamItem).getDate(), date)) {
                    // Stays true only if the only shop with this date is the one being deleted.
                    toDeleteTime &= (i == position);
                }
            }
        }

        // For rows [date 0, shop 1], deleting shop 1 removes date row 0 first, so the shop is then
        // removed at index 0.
        if (toDeleteTime) {
            remove(timePosition);
            position--; //  由于时间线被删除，则该时间线位置之后的position需要 position--，保持 具体商品 position 正确
        }
        deleteShop(shopId, position, isSelected);
    }

    public void deleteShop(String shopId, int position, boolean isSelected) {
        // Open swipe menus are closed before the row is removed.
        mItemManger.closeAllItems();

        FootprintDeleteRequest deleteRequest = new FootprintDeleteRequest();
        deleteRequest.setFooterType(TYPE_SHOP);
        deleteRequest.setTargetIds(shopId);

        // The row leaves the list at once; the request is sent afterwards with
        // DeleteCallback(false).
        remove(position);


        //  点击 滑动删除 次数
        Map<String, String> args = new HashMap<>();
        args.put("type", "shop");
        args.put("mode", "single");

        WDUT.commitClickEvent("footprint_edit_delete", args);

        ThorManager.getInstance()
                .getService(FootprintService.class)
                .deleteFootprint(deleteRequest,
                        new DeleteCallback(false)
                );
    }

    public void setListener(SelectionCallback listener) {
        this.selectionCallback = listener;
    }

    public FootprintAdapter3(NoFootprintView noFootprintView) {
    }

    public interface SelectionCallback {
        void onClearAll();

        void onSelectAllChanged(boolean checked);

        void onDeleteItem(String shopId);
    }


    @Override
    public void refreshData() {
        // Builds a one-row list holding only a type 9 bean, which onCreateDefViewHolder shows as
        // NoFootprintView.
        BaseFootprintBean pbaseBean =  new BaseFootprintBean();
        pbaseBean.setTargetType(9);
        List<? extends  BaseFootprintBean>  list = new ArrayList<>();
        ((ArrayList<BaseFootprintBean>) list).add(pbaseBean);
        // A Handler made without a Looper posts to the calling thread's looper, so setNewData2
        // runs there after 200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setNewData2(list);
            }
        }, 200);

    }


    /**
     * 选择事件
     *
     * @param position
     * @param selected
     * @param bean
     */
    @Override
    public void onItemSelected(int position, boolean selected, BaseFootprintBean bean) {
        // The tapped row's flag is written before the scan below reads it.
        checkedStates.set(position, selected);
        try {
            String date = bean.getDate();
            boolean checkTime = true;
            int selectCount = 0;
            for (int i = 0; i < mData.size(); i++) {
                BaseFootprintBean streamItem = (BaseFootprintBean) mData.get(i);
                // After the loop, position points at the date row for the tapped item's date, if
                // one exists.
                if (streamItem.getTargetType() == 3) {
                    if (TextUtils.equals(((FootPrintTimeBean) streamItem).getDate(), date)) {
                        position = i;
                    }
                }
                if (streamItem.getTargetType() == TYPE_SHOP) {
                    if (TextUtils.equals(((FootprintShopResponse.ShopResultBean) streamItem).getDate(), date)) {
                        // The date row ends up checked only if every shop row with that date is
                        // checked; with shops 2 and 3 under date row 1, checking only 2 leaves row
                        // 1 unchecked.
                        checkTime &= checkedStates.get(i);
                    }

                    // This counts checked shop rows across all dates, not just the tapped one.
                    if (checkedStates.get(i)) {
                        selectCount++;
                    }
                }
            }
            checkedStates.set(position, checkTime);
            // Unlike selectCount, this counts checked date rows too, so select-all is on only when
            // every row of any type is checked.
            int tempSize = 0;
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    tempSize++;
                }
            }
            listener.onItemDeleted(selectCount);
            if (tempSize == mData.size()) {
                selectionCallback.onSelectAllChanged(true);
                this.allSelected = true;
            } else {
                selectionCallback.onSelectAllChanged(false);
                allSelected = false;
            }
            // Redraws only the date row (or the tapped row if no date row was found), with the
            // header offset added.
            notifyItemChanged(position + getHeaderLayoutCount());
        } catch (Exception e) {
        }
    }

    private void updateSelectAllState() {
        try {
            int tempSize = 0;
            // Same select-all test as in onItemSelected, used after a date row toggles.
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    tempSize++;
                }
            }
            if (tempSize == mData.size()) {
                selectionCallback.onSelectAllChanged(true);
                this.allSelected = true;
            } else {
                selectionCallback.onSelectAllChanged(false);
                allSelected = false;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isHeaderPosition(int position) {
        if (position == -1) {
            return false;
        }
        // True when this row and the next are both shop rows; the -1 check above and the bound
        // check keep position + 1 inside the list.
        if (getData() != null || getData().size() > 0) {
            return getData().size() > position + 1
                    && ((BaseFootprintBean) getData().get(position)).targetType == 1
                    && ((BaseFootprintBean) getData().get(position + 1)).targetType == 1;
        }
        return false;
    }

    @Override
    public boolean isFooterPosition(int position) {
        if (position == -1) {
            return false;
        }
        // True when a shop row is followed by a type 3 date row, meaning it is the last shop
        // before the next date.
        if (getData() != null || getData().size() > 0) {
            return getData().size() > position + 1
                    && ((BaseFootprintBean) getData().get(position)).targetType == 1
                    && ((BaseFootprintBean) getData().get(position + 1)).targetType == 3;
        }
        return false;
    }

}
