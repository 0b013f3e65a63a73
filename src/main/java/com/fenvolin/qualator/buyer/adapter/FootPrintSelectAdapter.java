package com.fenvolin.qualator.buyer.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.footprint.BaseFootprintBean;
import com.fenvolin.qualator.buyer.model.footprint.FootPrintTimeBean;
import com.fenvolin.qualator.buyer.request.FootprintDeleteRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.AresVapService;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The rows of a footprint tab of {@code FootPrintActivity}: date headers and the footprints under them. In
 * manage mode (any mode but 0) each footprint shows a check box; the checked ones are deleted through
 * {@code footprint.delete}, and a header left with no footprint goes with them.
 */
public abstract class FootPrintSelectAdapter extends BaseQuickAdapter<BaseFootprintBean> {

    private int manageMode;

    private final Set<BaseFootprintBean> selected = Collections.newSetFromMap(new IdentityHashMap<BaseFootprintBean, Boolean>());

    /** The footprint's id in {@code footprint.delete}'s targetIds, or null for a row that is no footprint. */
    protected abstract String targetIdOf(BaseFootprintBean bean);

    /** The footerType that {@code footprint.delete} names this tab's footprints by. */
    protected abstract int footerType();

    /** Told after a check: whether every footprint is now checked. */
    protected abstract void onAllSelectedChanged(boolean allSelected);

    /** Told when a delete has left no footprint to select. */
    protected abstract void onSelectionCleared();

    protected boolean isFootprint(BaseFootprintBean bean) {
        return !(bean instanceof FootPrintTimeBean) && targetIdOf(bean) != null;
    }

    protected void changeManageMode(int mode) {
        manageMode = mode;
        if (mode == 0) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    protected void selectAllFootprints(boolean all) {
        selected.clear();
        if (all) {
            for (BaseFootprintBean bean : mData) {
                if (isFootprint(bean)) {
                    selected.add(bean);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Shows the row's check box in manage mode; a tap on it checks or unchecks the footprint. */
    protected void bindSelection(BaseViewHolder holder, final BaseFootprintBean bean, int frameId) {
        View frame = holder.getView(frameId);
        final CheckBox checkBox = holder.getView(R.id.checkbox_foot_print_checked);
        boolean selectable = manageMode != 0 && isFootprint(bean);
        frame.setVisibility(selectable ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selected.contains(bean));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    selected.add(bean);
                } else {
                    selected.remove(bean);
                }
                onAllSelectedChanged(isAllSelected());
            }
        });
    }

    protected boolean isManaging() {
        return manageMode != 0;
    }

    private boolean isAllSelected() {
        int count = 0;
        for (BaseFootprintBean bean : mData) {
            if (isFootprint(bean)) {
                count++;
            }
        }
        return count > 0 && selected.size() == count;
    }

    /** Deletes the checked footprints on the server, then from the list. */
    public void deleteSelected() {
        final List<BaseFootprintBean> doomed = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (BaseFootprintBean bean : mData) {
            if (selected.contains(bean)) {
                doomed.add(bean);
                ids.add(targetIdOf(bean));
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        FootprintDeleteRequest request = new FootprintDeleteRequest();
        request.setTargetIds(TextUtils.join(",", ids));
        request.setFooterType(footerType());
        ThorManager.getInstance().getService(AresVapService.class).deleteFootprint(request, new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus status, Boolean result) {
                removeRows(doomed);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e);
            }
        });
    }

    private void removeRows(List<BaseFootprintBean> doomed) {
        Set<BaseFootprintBean> gone = Collections.newSetFromMap(new IdentityHashMap<BaseFootprintBean, Boolean>());
        gone.addAll(doomed);
        for (Iterator<BaseFootprintBean> it = mData.iterator(); it.hasNext(); ) {
            if (gone.contains(it.next())) {
                it.remove();
            }
        }
        // A date header keeps its place only while a footprint follows it before the next header.
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i) instanceof FootPrintTimeBean
                    && (i == mData.size() - 1 || mData.get(i + 1) instanceof FootPrintTimeBean)) {
                mData.remove(i);
            }
        }
        selected.removeAll(doomed);
        notifyDataSetChanged();
        boolean anyLeft = false;
        for (BaseFootprintBean bean : mData) {
            anyLeft |= isFootprint(bean);
        }
        if (anyLeft) {
            onAllSelectedChanged(isAllSelected());
        } else {
            onSelectionCleared();
        }
    }
}
