/*
 * Dialog fragment for picking a delivery day and time slot, configured entirely from its arguments
 * bundle: a ShopDelivery, the preselected day, the list of days, the selected time, a timestamp
 * and whether to show the day column. With the day column, DeliveryTimeUtil filters the slots for
 * the chosen day and a DayAdapter lists the days and forwards day changes to the TimeAdapter.
 * Without it, the shop's full timeQuantumList fills a full-width time list. Choices reach the
 * caller through OnTimeSelectListener, which is handed to TimeAdapter when the view is created, so
 * setSelectListener must be called before that.
 */
package com.jalnelix.transaction.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.order.adapter.DayAdapter;
import com.jalnelix.transaction.order.adapter.TimeAdapter;
import com.jalnelix.transaction.util.DeliveryTimeUtil;
import com.jalnelix.transaction.vap.buy.model.ShopDelivery;

import java.util.ArrayList;
import java.util.List;

/**
 *  时间选择框
 *
 */
 
public class TimeSelectedDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument keys read in onViewCreated; shopDelivery and selectDays must be stored as
     * Serializable.
     */
    public final static String KEY_SHOP_DELIVERY = "shopDelivery";
    public final static String KEY_SELECT_DAY = "selectDay";
    public final static String KEY_SELECT_DAYS = "selectDays";
    public final static String KEY_SELECT_TIME = "selectTime";
    public final static String KEY_SELECT_TIMESTAMP = "selectTimeStamp";
    public final static String KEY_SHOW_DAY_INFO = "showDayInfo";

    private RecyclerView dayRv;
    private RecyclerView timeRv;
    private ImageView closeBtn;
    private TimeAdapter timeAdapter;
    private DayAdapter dayAdapter;
    private ShopDelivery shopDelivery;
    private Long selectTimeStamp;
    private Long selectDay;
    /**
     * Replaced by the argument list in onViewCreated.
     */
    private ArrayList<Long> selectDays = new ArrayList<>();
    private boolean showDayInfo;


    private String selectTime;

    /**
     * Passed to TimeAdapter at construction, so a listener set after onViewCreated never reaches
     * the adapter.
     */
    private OnTimeSelectListener selectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = inflater.inflate(R.layout.lib_transaction_dialog_choice_select, null);

        closeBtn = root.findViewById(R.id.close_btn);
        dayRv = root.findViewById(R.id.day_rv);
        dayRv.setLayoutManager(new LinearLayoutManager(getContext()));
        timeRv = root.findViewById(R.id.time_rv);
        timeRv.setLayoutManager(new LinearLayoutManager(getContext()));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        shopDelivery = (ShopDelivery) arguments.getSerializable(KEY_SHOP_DELIVERY);
        // getLong yields 0 when the key is absent, so "no day chosen" arrives as 0, not null.
        selectDay = arguments.getLong(KEY_SELECT_DAY);
        selectDays = (ArrayList<Long>) arguments.getSerializable(KEY_SELECT_DAYS);
        selectTime = arguments.getString(KEY_SELECT_TIME);
        selectTimeStamp = arguments.getLong(KEY_SELECT_TIMESTAMP);
        showDayInfo = arguments.getBoolean(KEY_SHOW_DAY_INFO, true);

        // With the day column shown and no preselected day, the first listed day is used, e.g.
        // days [d1, d2] -> d1; with the column hidden selectDay stays 0.
        if ((selectDay == null || selectDay == 0) && showDayInfo) {
            selectDay = selectDays.get(0);
        }

        timeAdapter = new TimeAdapter(this, selectDay, selectTime, selectListener, showDayInfo);
        ArrayList<String> timeList = new ArrayList<>();
        // With days, slots are limited by DeliveryTimeUtil for the selected day and timestamp;
        // without, the shop's list is used as is.
        List<String> availableTimeQuantums = showDayInfo ? DeliveryTimeUtil.getAvailableTimeQuantums(shopDelivery, selectDay, selectTimeStamp): shopDelivery.timeQuantumList;

        timeAdapter.setTimes(availableTimeQuantums);

        timeRv.setAdapter(timeAdapter);
        // 不显示日期时，时间列表占满宽度
        if (showDayInfo) {
            dayAdapter = new DayAdapter(selectTimeStamp, shopDelivery, selectDay);
            dayAdapter.setDates(selectDays);
            // The TimeAdapter listens to DayAdapter, so tapping a day refreshes the time column.
            dayAdapter.setListener(timeAdapter);
            dayRv.setVisibility(View.VISIBLE);
            dayRv.setAdapter(dayAdapter);
        } else {
            ViewGroup.LayoutParams timeParams = timeRv.getLayoutParams();
            timeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            timeRv.setLayoutParams(timeParams);
            dayRv.setVisibility(View.GONE);
        }

        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            dismissDialog();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    public void setSelectListener(OnTimeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Reports the chosen day value, its display text, the time and its description.
     */
    public interface OnTimeSelectListener {
        void onTimeSelected(Long day, String dayStr, String time, String timeDesc);
    }

}
