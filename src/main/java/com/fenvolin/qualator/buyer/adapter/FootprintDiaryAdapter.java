package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.footprint.BaseFootprintBean;
import com.fenvolin.qualator.buyer.model.footprint.FootPrintTimeBean;
import com.fenvolin.qualator.buyer.model.footprint.FootprintDiaryResponse;
import com.fenvolin.qualator.buyer.request.FootprintDeleteRequest;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * The notes tab of {@code FootPrintActivity}: date headers and the notes read on that day.
 */
public class FootprintDiaryAdapter extends FootPrintSelectAdapter {

    private static final int TYPE_TIME = 1;
    private static final int TYPE_DIARY = 2;

    public interface SelectListener {
        void onAllSelectChanged(boolean isSelectAll);

        void onSelectionCleared();
    }

    private SelectListener selectListener;

    public FootprintDiaryAdapter() {
        super();
        registerLayout(TYPE_TIME, R.layout.wdb_footprint_view_time);
        registerLayout(TYPE_DIARY, R.layout.wdb_layout_foot_print_diary_item);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setAllSelected(boolean allSelected) {
        selectAllFootprints(allSelected);
    }

    public void setSelectMode(int mode) {
        changeManageMode(mode);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position) instanceof FootPrintTimeBean ? TYPE_TIME : TYPE_DIARY;
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseFootprintBean item, int position) {
        if (item instanceof FootPrintTimeBean) {
            ((TextView) holder.getView(R.id.txt_foot_print_time)).setText(((FootPrintTimeBean) item).getDate());
            bindSelection(holder, item, R.id.flayout_foot_print_delete);
            return;
        }
        FootprintDiaryResponse.DiaryResultBean diary = (FootprintDiaryResponse.DiaryResultBean) item;
        ((TextView) holder.getView(R.id.txt_foot_print_diary_title)).setText(diary.getDiaryTitle());
        ((TextView) holder.getView(R.id.txt_foot_print_diary_summary)).setText(diary.getDiarySummary());
        bindSelection(holder, item, R.id.flayout_foot_print_select);
    }

    @Override
    protected String targetIdOf(BaseFootprintBean bean) {
        return bean instanceof FootprintDiaryResponse.DiaryResultBean ? ((FootprintDiaryResponse.DiaryResultBean) bean).getDiaryId() : null;
    }

    @Override
    protected int footerType() {
        return FootprintDeleteRequest.ITEM_DIARY;
    }

    @Override
    protected void onAllSelectedChanged(boolean allSelected) {
        if (selectListener != null) {
            selectListener.onAllSelectChanged(allSelected);
        }
    }

    @Override
    protected void onSelectionCleared() {
        if (selectListener != null) {
            selectListener.onSelectionCleared();
        }
    }
}
