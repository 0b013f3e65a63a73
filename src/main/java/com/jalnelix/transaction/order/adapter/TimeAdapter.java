/*
 * Lists the time slots of one day inside the time selection dialog and commits a choice. As
 * DayAdapter's day listener, onSelect receives the day being viewed and its slots, stores them as
 * pendingDay and times, and redraws. A slot is marked only when the viewed day equals the
 * committed selectedDay and its text equals selectedTime. A tap commits pendingDay and the slot,
 * dismisses the dialog, and sends two formatted labels to the OnTimeSelectListener.
 */
package com.jalnelix.transaction.order.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.dialog.TimeSelectedDialogFragment;
import com.jalnelix.transaction.util.DeliveryTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 选择时间中的时间段的适配器
 */
public class TimeAdapter extends RecyclerView.Adapter implements DayAdapter.OnDaySelectListener {

    /**
     * The day of the committed selection, updated only when a slot is tapped.
     */
    private Long selectedDay;

    private Long pendingDay; // 这个day是当前点开的天，而不是已经选中的天
    private String selectedTime;

    private TimeSelectedDialogFragment dialog;

    private TimeSelectedDialogFragment.OnTimeSelectListener listener;

    /**
     * Picks the row style: when true, the selected slot is coloured; when false, rows get an
     * indent and a divider and only the select icon marks the choice.
     */
    private boolean highlightMode;

    /**
     * Replaced by reference in onSelect and setTimes, so it may hold whatever list the caller
     * passed, including null, which getItemCount treats as empty.
     */
    private List<String> times = new ArrayList<>(); // 时间段数据

    public TimeAdapter(TimeSelectedDialogFragment dialog, Long initSelectedDay, String selectedTime, TimeSelectedDialogFragment.OnTimeSelectListener listener, boolean highlightMode) {
        this.dialog = dialog;
        this.selectedDay = initSelectedDay;
        // Both days start equal, so the slot chosen earlier is marked when the dialog first opens.
        this.pendingDay = initSelectedDay;
        this.selectedTime = selectedTime;
        this.listener = listener;
        this.highlightMode = highlightMode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_time_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
        TextView timeTextView = timeViewHolder.timeText;
        ImageView selectIcon = timeViewHolder.selectIcon;
        timeTextView.setText(times.get(position));

        // In the plain style the indent and divider are reapplied on every bind. The text colour
        // is not set in this branch.
        if (!highlightMode) {
            ViewGroup.MarginLayoutParams timeViewParam = ((ViewGroup.MarginLayoutParams) timeTextView.getLayoutParams());
            timeViewParam.leftMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 13);
            timeTextView.setLayoutParams(timeViewParam);
            timeViewHolder.divider.setVisibility(View.VISIBLE);
            // 平常状态，无选择块
            if (DeliveryTimeUtil.isSameDay(selectedDay, pendingDay) && DeliveryTimeUtil.isSameText(selectedTime, times.get(position))) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // 高亮模式：选中项变色并显示选择框
            if (DeliveryTimeUtil.isSameDay(selectedDay, pendingDay) && DeliveryTimeUtil.isSameText(selectedTime, times.get(position))) {
                timeTextView.setTextColor(Color.parseColor("#FF1F50"));
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                timeTextView.setTextColor(Color.parseColor("#333333"));
                selectIcon.setVisibility(View.INVISIBLE);
            }
        }

        // The click reads times.get(position) when it fires, using the list held at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap commits the viewed day together with the slot, turning the pending day
                // into the selected one.
                selectedDay = pendingDay;
                selectedTime = times.get(position);
                if (dialog != null) {
                    // The dialog is dismissed before the listener is called. A null dialog only
                    // skips the dismissal.
                    dialog.dismissDialog();
                }
                // 选择回调：组装两种格式的日期时间文本
                StringBuilder oneLineBuilder = new StringBuilder(DeliveryTimeUtil.getDayLabel(selectedDay)).append(" ").append(selectedTime);
                // Both labels join a day text and the slot with a space. The first uses
                // DeliveryTimeUtil.getDayLabel and the second uses DeliveryTimeUtil.formatDate for
                // the same day.
                StringBuilder separateBuilder = new StringBuilder(DeliveryTimeUtil.formatDate(selectedDay)).append(" ").append(selectedTime);
                if (listener != null) {
                    listener.onTimeSelected(selectedDay, selectedTime, oneLineBuilder.toString(), separateBuilder.toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return times == null ? 0 : times.size();
    }

    @Override
    public void onSelect(Long day, List<String> times) {
        // Changes only the day being viewed; selectedDay stays unchanged until a slot is tapped.
        pendingDay = day;
        this.times = times;
        notifyDataSetChanged();
    }

    public void setTimes(List<String> times) {
        // This does not call notifyDataSetChanged, so a list already on screen is redrawn only
        // after a refresh triggered elsewhere.
        this.times = times;
    }

    /**
     * Holds the slot label, its select icon and the divider used in the plain style.
     */
    public static class TimeViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText; // 时间段
        public ImageView selectIcon; // 选择框
        public View divider; // 分隔线

        public TimeViewHolder(View root) {
            super(root);
            timeText = root.findViewById(R.id.time_tv);
            selectIcon = root.findViewById(R.id.selector_icon);
            divider = root.findViewById(R.id.divider);
        }
    }
}
