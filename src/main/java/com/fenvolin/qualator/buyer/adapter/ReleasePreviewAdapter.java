package com.fenvolin.qualator.buyer.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.BaseActivityBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountActivityBean;
import com.fenvolin.qualator.buyer.model.feed.GroupActivityBean;
import com.fenvolin.qualator.buyer.model.feed.ReduceActivityBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of shop activities to publish (discount, full-cut and group-buy), each with its title, detail
 * and state. Group-buy rows, published several at once, carry a check mark when the list is
 * selectable; while editable, tapping it adds the row to or drops it from the selection. A read-only
 * preview (not editable) only shows the rows.
 */
public class ReleasePreviewAdapter extends BaseQuickAdapter<BaseActivityBean> {

    public interface OnSelectionChangeListener {
        void onSelectionChanged();
    }

    private boolean selectable;
    private boolean editable = true;
    private final List<BaseActivityBean> selected = new ArrayList<>();
    private OnSelectionChangeListener selectionListener;

    public ReleasePreviewAdapter() {
        super(R.layout.wdb_release_preview_item, null);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    /** Marks these activities as chosen; rows loaded later that are the same activities show checked. */
    public void setSelected(List<BaseActivityBean> activities) {
        selected.clear();
        if (activities != null) {
            selected.addAll(activities);
        }
        notifyDataSetChanged();
    }

    public List<BaseActivityBean> getSelected() {
        return new ArrayList<>(selected);
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, final BaseActivityBean item, int position) {
        ImageView picView = holder.getView(R.id.wdb_activity_pic);
        TextView titleView = holder.getView(R.id.wdb_activity_title);
        TextView detailView = holder.getView(R.id.wdb_activity_detail);
        TextView stateView = holder.getView(R.id.wdb_activity_state);
        ImageView checkView = holder.getView(R.id.wdb_activity_check);

        String pic = null;
        if (item instanceof DiscountActivityBean.DiscountActivityItem) {
            DiscountActivityBean.DiscountActivityItem discount = (DiscountActivityBean.DiscountActivityItem) item;
            titleView.setText(discount.activity_name);
            detailView.setText(discount.items_cnt == null ? "" : discount.items_cnt + "件商品");
            stateView.setText(discount.getActivityState());
            if (discount.items != null && !discount.items.isEmpty()) {
                pic = discount.items.get(0).img;
            }
        } else if (item instanceof ReduceActivityBean.ReduceActivityItem) {
            ReduceActivityBean.ReduceActivityItem reduce = (ReduceActivityBean.ReduceActivityItem) item;
            titleView.setText(reduce.fullCutInfo == null ? "" : reduce.fullCutInfo.getActivityTitle());
            detailView.setText(reduce.getReduceResult());
            stateView.setText(reduce.fullCutInfo == null ? "" : reduce.fullCutInfo.getActivityState());
        } else if (item instanceof GroupActivityBean.GroupActivityItem) {
            GroupActivityBean.GroupActivityItem group = (GroupActivityBean.GroupActivityItem) item;
            titleView.setText(group.itemName);
            detailView.setText(group.getItemPromotionPrice());
            stateView.setText(group.maxJoinCount + "人团");
            pic = group.itemMainPic;
        }
        if (TextUtils.isEmpty(pic)) {
            picView.setVisibility(View.GONE);
        } else {
            picView.setVisibility(View.VISIBLE);
            ImageFetcher.loadImage(picView, pic);
        }

        if (!selectable || !(item instanceof GroupActivityBean.GroupActivityItem)) {
            checkView.setVisibility(View.GONE);
            checkView.setOnClickListener(null);
            return;
        }
        checkView.setVisibility(View.VISIBLE);
        final boolean checked = indexOfSelected(item) >= 0;
        checkView.setImageResource(checked ? R.drawable.wdb_activity_checked : R.drawable.wdb_activity_unchecked);
        checkView.setOnClickListener(!editable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfSelected(item);
                if (index >= 0) {
                    selected.remove(index);
                } else {
                    selected.add(item);
                }
                notifyDataSetChanged();
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        });
    }

    private int indexOfSelected(BaseActivityBean item) {
        for (int i = 0; i < selected.size(); i++) {
            if (sameActivity(selected.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /** The same group-buy activity: equal detailId. */
    private static boolean sameActivity(BaseActivityBean a, BaseActivityBean b) {
        return a == b || (a instanceof GroupActivityBean.GroupActivityItem && b instanceof GroupActivityBean.GroupActivityItem
                && ((GroupActivityBean.GroupActivityItem) a).detailId == ((GroupActivityBean.GroupActivityItem) b).detailId);
    }
}
