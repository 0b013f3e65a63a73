/*
 * A compound view that switches between a calendar icon and a chip showing a chosen date with a
 * delete control. It sends clicks on those parts to a CalendarListener. An icon click only tells
 * the listener to start picking. A click on the text view asks listener.getSelectedDate() and then
 * shows that date in the chip or falls back to the icon. Deleting returns to the icon. While no
 * listener is set, clicks change nothing, though a delete click is still tracked.
 */
package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.footprint.R;

public class CalendarButton extends LinearLayout implements View.OnClickListener {


    ImageView iconView;
    TextView textView;
    View selectLayout;
    TextView selectText;
    ImageView deleteView;
    boolean selected = false;
    CalendarListener listener;

    public CalendarButton(Context context) {
        super(context);
        initView(context);
    }

    public CalendarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalendarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is inflated with this view as root; only the icon, text and delete views are
     * wired to onClick, so the chip body itself is not clickable here.
     */
    private void initView(Context context) {
        inflate(context, R.layout.wdb_footprint_calendar_btn, this);
        iconView = findViewById(R.id.iv_calendar_icon);
        textView = findViewById(R.id.tv_calendar_btn);
        selectLayout = findViewById(R.id.ll_calendar_select);
        selectText = findViewById(R.id.tv_calendar_select);
        deleteView = findViewById(R.id.iv_calendar_select_delete);

        iconView.setOnClickListener(this);
        textView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // Starts in the icon state with the date chip hidden.
        showIcon();
    }

    public void showIcon() {
        iconView.setVisibility(VISIBLE);
        selectLayout.setVisibility(GONE);
    }

    /**
     * Hides only the icon; if the chip is already gone, neither part is visible afterwards.
     */
    public void hideIcon() {
        iconView.setVisibility(GONE);
    }

    /**
     * Replaces the icon with the chip and shows the given text exactly as passed, with no date
     * formatting.
     */
    public void setSelect(String date) {
        iconView.setVisibility(GONE);
        selectLayout.setVisibility(VISIBLE);
        selectText.setText(date);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, matching the three children registered in initView.
        int id = view.getId();
        if (id == R.id.iv_calendar_icon) {
            if (listener != null) {
                selected = true;
                listener.onIconClicked();
                WDUT.trackClickEvent("calendar");
            }
        } else if (id == R.id.tv_calendar_btn) {
            if (listener != null) {
                // The date is pulled from the listener at click time; an empty or null value
                // resets to the icon and reports onEmptyClick instead of onDateSelected.
                String date = listener.getSelectedDate();
                if (TextUtils.isEmpty(date)) {
                    showIcon();
                    listener.onEmptyClick();
                } else {
                    setSelect(date);
                    listener.onDateSelected(date);
                }
            }
        } else if (id == R.id.iv_calendar_select_delete) {
            if (listener != null) {
                showIcon();
                listener.onDeleteClicked();
            }
            // Tracked even without a listener, unlike the icon click, which is tracked only when a
            // listener exists.
            WDUT.trackClickEvent("calendar_delete");
        }
    }


    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }


    public interface CalendarListener {

        // 点击了日历icon图标
        void onIconClicked();

        // 获取当前选择的日期
        String getSelectedDate();

        // 选中了日期
        void onDateSelected(String date);

        // 当前无日期时点击
        void onEmptyClick();

        // 删除已经选中的日期
        void onDeleteClicked();

    }

}
