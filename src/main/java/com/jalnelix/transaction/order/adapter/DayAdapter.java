/*
 * Lists delivery days as day-and-weekday labels and tracks which one is selected. The caller
 * supplies the days through setDates and a listener through setListener. A tap stores the day in
 * selectedDate and passes it to the listener, together with the time ranges DeliveryTimeUtil
 * reports as available for that day. It then redraws the list so only the selected day gets the
 * highlight background. currentTime and delivery are kept from construction for working out those
 * ranges.
 */
package com.jalnelix.transaction.order.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.DeliveryTimeUtil;
import com.jalnelix.transaction.vap.buy.model.ShopDelivery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private long currentTime;
    private ShopDelivery delivery;
    /**
     * Compared with each row's day through DeliveryTimeUtil.isSameDay when that row is bound.
     */
    private Long selectedDate;
    List<Long> dates = new ArrayList<>();
    private OnDaySelectListener listener;

    public DayAdapter(long currentTime, ShopDelivery delivery, Long selectedDate) {
        this.currentTime = currentTime;
        this.delivery = delivery;
        this.selectedDate = selectedDate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_day_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String day = DeliveryTimeUtil.getDayLabel(dates.get(position));
        String week = DeliveryTimeUtil.getWeekdayLabel((dates.get(position)));
        ((DayViewHolder) holder).dayView.setText(day + "(" + week + ")");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate = dates.get(position);
                if (null != listener) {
                    listener.onSelect(dates.get(position), DeliveryTimeUtil.getAvailableTimeQuantums(delivery, dates.get(position), currentTime));
                }
                // Redrawing every row moves the highlight from the old day to the new one.
                notifyDataSetChanged();
            }
        });
        // The selected day gets the first background color and every other day the second; both
        // branches set it because holders are reused.
        if (DeliveryTimeUtil.isSameDay(selectedDate, dates.get(position))) {
            ((DayViewHolder) holder).itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            ((DayViewHolder) holder).itemView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    public void setDates(List<Long> dates) {
        this.dates = dates;
    }

    /**
     * For the first day in the list, keeps only the time ranges whose end on that day is later
     * than currentTime, pushed forward by the minimum lead time when aheadMinSwitch is 1. Any
     * other day gets the full list. With a two-hour lead and currentTime at 10:00, "11:00-12:00"
     * ends at 12:00, not after it, and is dropped, while "12:00-13:00" is kept.
     */
    private List<String> getAvailableTimes(ShopDelivery delivery, List<Long> dates, Long date) {
        if (date == dates.get(0)) {
            List<String> availableTimes = new ArrayList<>();
            int aheadDay = delivery.aheadMinDay;
            int aheadHour = delivery.aheadMinHour;
            int aheadMinute = delivery.aheadMinMinute;
            // ranges like "HH:mm-HH:mm"; the end time decides availability
            List<String> timeStrings = delivery.timeQuantumList;
            // The date is formatted in the default time zone, the same zone the later parse uses.
            String selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            long deliveryTime = currentTime;
            if (delivery.aheadMinSwitch == 1) {
                // The lead time sums minutes, hours and days, each converted to milliseconds.
                deliveryTime += aheadMinute * 60 * 1000 + aheadHour * 60 * 60 * 1000 + aheadDay * 24 * 60 * 60 * 1000;
            }
            for (int i = 0; i < timeStrings.size(); i++) {
                String time = timeStrings.get(i);
                // Only the part after the dash is joined to the date, so a range stays available
                // while its end is still ahead.
                time = selectedDate + " " + time.split("-")[1];
                long selectedTime = 0;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date beginDate = format.parse(time);
                    selectedTime = beginDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (selectedTime > deliveryTime) {
                    availableTimes.add(timeStrings.get(i));
                }
            }
            return availableTimes;
        } else {
            return delivery.timeQuantumList;
        }
    }

    public void setListener(OnDaySelectListener listener) {
        this.listener = listener;
    }

    public static class DayViewHolder extends RecyclerView.ViewHolder {

        public TextView dayView;

        public DayViewHolder(View itemView) {
            super(itemView);

            dayView = itemView.findViewById(R.id.day_tv);
        }
    }

    public interface OnDaySelectListener{
        void onSelect(Long date, List<String> availableTimes);
    }
}
