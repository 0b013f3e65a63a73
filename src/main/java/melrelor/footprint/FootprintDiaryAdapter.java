/*
 * Backs a footprint list that mixes diary rows (target type 2) and date header rows (target type
 * 3), with an edit mode where rows can be ticked and deleted. Selection lives in selectedItems, a
 * Boolean list that must stay index-aligned with the adapter data, so every insert, append,
 * replace and removal updates it alongside the base adapter. Ticking a header ticks the diaries of
 * its date, ticking a diary recomputes its header, and either then recomputes the select-all flag
 * and reports it to the SelectionListener. Deletions drop rows locally first, then send a delete
 * or clear request through FootprintService and only show a toast if that call fails.
 */
package melrelor.footprint;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;
import com.jalnelix.android.wdb.footprint.bean.FootprintDiaryResponse;
import com.jalnelix.android.wdb.footprint.request.FootprintClearRequest;
import com.jalnelix.android.wdb.footprint.request.FootprintDeleteRequest;
import com.jalnelix.android.wdb.footprint.view.FootprintItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.swipelayout.BaseSwipeAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.footprint2.FootprintCallback;
import melrelor.footprint2.FootprintTimeViewHolder;

public class FootprintDiaryAdapter extends BaseSwipeAdapter implements FootprintItemDecoration.Callback, FootprintCallback {
    // 非编辑模式
    private int editMode = 0;
    /**
     * One flag per data row, at the same index as mData; header rows get flags too, so
     * refreshSelectAllState counts them.
     */
    private List<Boolean> selectedItems = new ArrayList();
    public static final int VIEW_TYPE_NONE = 0;
    public static final int VIEW_TYPE_ALT = 1;
    private SelectionListener selectionListener;
    /**
     * Mirrors whether everything is ticked; addData uses it so a page appended while all are
     * selected arrives ticked, and deleteSelected uses it to choose a full clear over an id list.
     */
    private boolean allSelected = false;

    @Override
    public void add(int position, Object item) {
        // Routes inserts through addItemWithSelection so the flag list grows at the same index; an
        // item that is not a BaseFootprintBean fails the cast.
        addItemWithSelection(position, (BaseFootprintBean) item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item, int position) {
        bindItem(baseViewHolder, (BaseFootprintBean) item, position);
    }
    protected void bindItem(BaseViewHolder baseViewHolder, BaseFootprintBean baseFootPrintBean, int position) {
        if (baseViewHolder == null)
            return;
        // Tells a diary row whether another diary follows it in the same date group: for rows
        // [header, diary, diary, header], position 1 gets true and position 2 gets false because
        // the next row is a header; the last row always gets false.
        int nextIsDiary = 1;
        if (getData().size() <= position + 1 || ((BaseFootprintBean) getData().get(position + 1)).targetType == 3) {
            nextIsDiary = 0;
        }
        if (baseFootPrintBean instanceof FootprintDiaryResponse.DiaryResultBean) {
            ((melrelor.footprint2.DiaryViewHolder) baseViewHolder).bind((FootprintDiaryResponse.DiaryResultBean) baseFootPrintBean, position, nextIsDiary != 0);
        } else if (baseFootPrintBean instanceof FootPrintTimeBean) {
            ((FootprintTimeViewHolder) baseViewHolder).bind((FootPrintTimeBean) baseFootPrintBean, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
        // View types are bean target types: 3 gets the date layout, while 2 and any other value
        // get the diary layout. Both holders receive this adapter as their FootprintCallback,
        // which is how ticks and deletes reach it.
        if (viewType != 2) {
            if (viewType != 3) {
                return new melrelor.footprint2.DiaryViewHolder(getItemView(R.layout.wdb_footprint_view_diary, viewGroup), this);
            }
            return new FootprintTimeViewHolder(getItemView(R.layout.wdb_footprint_view_time, viewGroup), this);
        }
        return new melrelor.footprint2.DiaryViewHolder(getItemView(R.layout.wdb_footprint_view_diary, viewGroup), this);
    }

    /** Diary rows are deleted from the edit mode, not swiped open, so they hold no SwipeLayout. */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Returns the bean's own target type, giving the numbers onCreateDefViewHolder switches
        // on.
        return ((BaseFootprintBean) mData.get(position)).getTargetType();
    }

    @Override
    public void setNewData(List list) {
        // Replacing the data starts with nothing ticked and one false flag per new row, filled
        // before super.setNewData so binding sees aligned flags.
        selectedItems.clear();
        allSelected = false;
        for (int i = 0; i < list.size(); i++) {
            selectedItems.add(false);
        }
        super.setNewData(list);
    }

    @Override
    public void addData(List list) {
        for (int i = 0; i < list.size(); i++) {
            selectedItems.add(allSelected);
        }
        super.addData(list);
    }


    public void addItemWithSelection(int position, BaseFootprintBean baseFootPrintBean) {
        // The flag is inserted before super.add, which notifies the view, so the new row binds
        // with a valid flag.
        selectedItems.add(position, false);
        super.add(position, baseFootPrintBean);
    }

    /**
     * 删除
     */
    @Override
    public void remove(int position) {
        // The size check lets removal proceed even when the flag list is shorter than the data.
        if (selectedItems.size() > position) {
            selectedItems.remove(position);
        }
        super.remove(position);
    }

    public void setEditMode(int mode) {
        this.editMode = mode;
        // Switching mode in either direction clears every tick and redraws all rows, so each
        // holder rebinds with the new mode and no selection.
        allSelected = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedItems.set(i, false);
        }
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected) {
        // Sets every flag, header rows included, so a later refreshSelectAllState agrees; all rows
        // are redrawn.
        allSelected = selected;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i) != allSelected)
                selectedItems.set(i, allSelected);
        }
        notifyDataSetChanged();
    }


    /**
     * 批量删除
     */
    public void deleteSelected() {
        StringBuilder sBuilder = new StringBuilder();
        FootprintDeleteRequest request = new FootprintDeleteRequest();
        int i = 0;
        // Collects the index of every ticked row, headers included, while sBuilder gathers diary
        // ids, each followed by a comma.
        List<Integer> listIndexs = new ArrayList();
        while (true) {
            if (i >= selectedItems.size()) {
                // Removing from the highest index down keeps lower indexes valid: for ticked rows
                // [1, 3], removing 1 first would shift row 3 to 2.
                for (int j = listIndexs.size() - 1; j >= 0; j--) {
                    this.remove(listIndexs.get(j));
                }
                // When everything is ticked, a single clear request for footer type 2 replaces the
                // id list, and the listener is told through onBatchDelete.
                if (allSelected) {
                    FootprintClearRequest clearRequest = new FootprintClearRequest();
                    clearRequest.setFooterType(2);
                    Map<String, String> diaryBatchParams = new HashMap<>();
                    diaryBatchParams.put("type", "diary");
                    diaryBatchParams.put("mode", "all");
                    WDUT.commitClickEvent("footprint_edit_delete", diaryBatchParams);
                    selectionListener.onBatchDelete();
                    // Rows are already gone locally; a null or false result, or onFailure, only
                    // shows a toast, and the rows are not put back.
                    ThorManager.getInstance().getService(melrelor.service.FootprintService.class).clearFootprint(clearRequest, new ThorCallback() {
                        public void onResult(ThorStatus status, Boolean result) {
                            if (result == null || result == Boolean.FALSE) {
                                ToastManager.appDefaultToast(mContext, "删除失败，请稍后再试");
                            }
                        }

                        @Override
                        public void onSuccess(ThorStatus status, Object result) {
                            onResult(status, (Boolean) result);
                        }

                        @Override
                        public void onFailure(ThorException exception) {
                            ToastManager.appDefaultToast(mContext, "删除失败，请稍后再试");
                        }
                    });
                } else {
                    String trackIds;
                    if (sBuilder.length() > 0) {
                        // Drops the trailing comma: diaries 11 and 42 give "11,42," and then
                        // "11,42".
                        trackIds = sBuilder.substring(0, sBuilder.length() - 1);
                    } else {
                        trackIds = "";
                    }
                    // With only headers or nothing ticked there are no ids, so no request is sent,
                    // though ticked headers were already removed above.
                    if (TextUtils.isEmpty(trackIds))
                        return;

                    request.setFooterType(2);
                    request.setTargetIds(trackIds);
                    Map<String, String> diaryBatchParams = new HashMap<>();
                    diaryBatchParams.put("type", "diary");
                    diaryBatchParams.put("mode", "batch");
                    WDUT.commitClickEvent("footprint_edit_delete", diaryBatchParams);
                    // Outcome handling matches the clear request: a null or false Boolean result,
                    // or onFailure, shows the toast.
                    ThorManager.getInstance().getService(melrelor.service.FootprintService.class).deleteFootprint(request, new ThorCallback() {
                        public void onResult(ThorStatus status, Boolean result) {
                            if (result == null || result == Boolean.FALSE) {
                                ToastManager.appDefaultToast(mContext, "删除失败，请稍后再试");
                            }
                        }

                        @Override
                        public void onSuccess(ThorStatus status, Object result) {
                            onResult(status, (Boolean) result);
                        }

                        @Override
                        public void onFailure(ThorException exception) {
                            ToastManager.appDefaultToast(mContext, "删除失败，请稍后再试");
                        }
                    });
                    return;
                }

                return;
            }
            // If the flag list is longer than the data, the scan returns here before any removal
            // or request.
            if (i < mData.size()) {
                BaseFootprintBean baseFootPrintBean = (BaseFootprintBean) mData.get(i);
                // Only diary rows carry an id; a ticked header is removed locally but adds nothing
                // to the request.
                if (baseFootPrintBean != null && baseFootPrintBean.getTargetType() == 2 && selectedItems.get(i)) {
                    sBuilder.append(((FootprintDiaryResponse.DiaryResultBean) baseFootPrintBean).getDiaryId());
                    sBuilder.append(",");
                    listIndexs.add(i);
                } else if (selectedItems.get(i)) {
                    listIndexs.add(i);
                }
                i++;
            } else
                return;
        }
    }

    @Override
    public void onTimeItemSelected(int pos, boolean selected, FootPrintTimeBean footPrintTimeBean) {
        // pos is the tapped header's data index; its flag is set before being copied to the date
        // group.
        selectedItems.set(pos, selected);
        if (footPrintTimeBean.getTargetType() == 3) {
            for (int i = 0; i < mData.size(); i++) {
                BaseFootprintBean baseFootPrintBean = (BaseFootprintBean) mData.get(i);
                // A null row ends the method at once, so later rows and the select-all refresh are
                // skipped.
                if (baseFootPrintBean == null)
                    return;
                String msgTime = footPrintTimeBean.getDate();
                // Each diary row whose date string equals the header's gets the same flag, and
                // only rows whose flag actually changes are redrawn.
                if (baseFootPrintBean.getTargetType() == 2 && TextUtils.equals(msgTime, ((FootprintDiaryResponse.DiaryResultBean) mData.get(i)).getDate())) {
                    if (selectedItems.get(i) != selected) {
                        selectedItems.set(i, selected);
                        notifyItemChanged(i);
                    }
                }
            }
        }
        refreshSelectAllState();
    }

    @Override
    public void onItemSelected(int pos, boolean selected, BaseFootprintBean baseFootPrintBean) {
        selectedItems.set(pos, selected);
        // Any exception in the scan, such as a failed cast, is dropped, leaving the tapped flag
        // set but the header and select-all state unchanged.
        try {
            String msgTime = baseFootPrintBean.getDate();
            // If no header carries this date, index stays pos and the tapped row receives the
            // group result, which already includes its own new flag.
            int index = pos;
            boolean dateSelected = true;
            for (int i = 0; i < mData.size(); i++) {
                BaseFootprintBean currentBean = (BaseFootprintBean) mData.get(i);
                // The last header with a matching date wins; dateSelected is the AND of all
                // same-date diary flags, so with diaries at 1 and 2 under header 0, ticking 1
                // alone leaves header 0 unticked and ticking 2 as well ticks it.
                if (currentBean.getTargetType() == 3
                        && TextUtils.equals(((FootPrintTimeBean) currentBean).getDate(), msgTime)) {
                    index = i;
                }
                if (currentBean.getTargetType() == 2 && TextUtils.equals(((FootprintDiaryResponse.DiaryResultBean) currentBean).getDate(), msgTime)) {
                    dateSelected &= selectedItems.get(i);
                }
            }
            selectedItems.set(index, dateSelected);
            notifyItemChanged(index);
            refreshSelectAllState();
        } catch (Exception ex) {

        }
    }

    private void refreshSelectAllState() {
        try {
            int count = 0;
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i)) {
                    count++;
                }
            }
            // Compares the count of true flags with the data size, so header flags count: with one
            // header and two diaries, all three must be ticked. The listener is called before
            // allSelected is updated, so an exception from it leaves the flag as it was.
            if (count == mData.size()) {
                selectionListener.onSelectAllChanged(true);
                allSelected = true;
            } else {
                selectionListener.onSelectAllChanged(false);
                allSelected = false;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onItemDelete(String target_id, int pos, boolean selected, BaseFootprintBean baseFootPrintBean) {
        // Closes any swiped-open rows before the list shifts.
        mItemManger.closeAllItems();
        FootprintDeleteRequest request = new FootprintDeleteRequest();
        request.setFooterType(2);
        request.setTargetIds(target_id);
        // The row and its flag are removed before the request, which carries target_id as its only
        // id; the outcome is handled like a batch delete.
        remove(pos);
        Map<String, String> diaryDeleteParams = new HashMap<>();
        diaryDeleteParams.put("type", "diary");
        diaryDeleteParams.put("mode", "single");
        WDUT.commitClickEvent("footprint_edit_delete", diaryDeleteParams);
        ThorManager.getInstance().getService(melrelor.service.FootprintService.class).deleteFootprint(request, new ThorCallback() {
            public void onResult(ThorStatus status, Boolean result) {
                if (result == null || result == Boolean.FALSE) {
                    ToastManager.appDefaultToast(mContext, "删除失败，请稍后再试");
                }
            }

            @Override
            public void onSuccess(ThorStatus status, Object result) {
                onResult(status, (Boolean) result);
            }

            @Override
            public void onFailure(ThorException exception) {
                ToastManager.appDefaultToast(mContext, "删除失败，请稍后再试");
            }
        });
    }


    @Override
    public boolean isSelected(int index) {
        // Indexes at or past the end of the flag list read as unticked rather than throwing.
        if (index < selectedItems.size()) {
            return selectedItems.get(index);
        }
        return false;
    }

    @Override
    public int getSpanMode() {
        // The item decoration reads the edit mode through this callback.
        return this.editMode;
    }

    @Override
    public int getHeaderCount() {
        // Counts header views added to the base adapter, not date header rows.
        return this.getHeaderLayoutCount();
    }

    @Override
    public boolean isTimeHeader(int pos) {
        // -1 means no row; a pos within the data is a header only when its bean's target type is
        // 3, and anything else answers false.
        if (pos == -1) {
            return false;
        } else if ((getData() != null || getData().size() > 0) && getData().size() > pos) {
            if (((BaseFootprintBean) getData().get(pos)).targetType == 3) {
                return true;
            }
        }
        return false;
    }

    public interface SelectionListener {
        void onSingleDelete(String id);

        void onBatchDelete();

        void onSelectAllChanged(boolean allSelected);
    }

    /**
     * Must be called before deleteSelected runs with every row ticked, since that path calls the
     * listener without a null check.
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
