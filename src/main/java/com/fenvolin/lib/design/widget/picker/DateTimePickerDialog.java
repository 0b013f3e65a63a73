/*
 * Shows a bottom-sheet dialog with a scrolling date/time wheel under a top bar that holds a title
 * and confirm and cancel buttons. Callers configure it through the nested Builder, whose setters
 * check and store values. Builder.create copies those values into the dialog's private fields, and
 * onCreate then applies them, first to the top-bar views and then to the TimePickerView. A confirm
 * click asks the picker for its checked data and dismisses the dialog, while cancel only dismisses
 * it.
 */
package com.fenvolin.lib.design.widget.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.widget.picker.lib.WheelView;
import com.fenvolin.lib.design.widget.picker.view.TimePickerView;
import melrelor.bottomsheet.BottomSheetAlertDialog;
import melrelor.bottomsheet.BottomSheetBuilder;

import java.util.Calendar;

/**
 *  顶栏包含标题、确定及取消按钮的底部滚动时间选择器
 */
public class DateTimePickerDialog extends BottomSheetAlertDialog implements View.OnClickListener{
    /**
     * These tags tell onClick which top-bar view was clicked; the title gets a tag but no click
     * listener.
     */
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";
    private static final String TAG_TITLE = "title";

    /**
     * Set only by Builder.create and handed unchanged to the picker in initTimePickView.
     */
    private TimePickerView.OnTimeSelectListener timeSelectListener;
    private TextView btnSubmit, btnCancel;
    private TextView tvTitle;

    /**
     * Null or empty text falls back to string resources for the two buttons and to an empty title
     * in initSubmitBtn.
     */
    private String str_Submit, str_Cancel, str_Title;
    /**
     * A color of 0 means "use the resource default", so a fully transparent color, which is also
     * 0, cannot be chosen through these fields.
     */
    private int color_Submit, color_Cancel, color_Title;
    /**
     * Sizes of 0 or less fall back to 16 and 18 in initSubmitBtn; the builder already starts with
     * these same values.
     */
    private int size_Submit_Cancel, size_Title;

    private int color_Background_Title;

    private TimePickerView timePickerView;
    private int color_Background_Wheel;
    private int gravity = Gravity.CENTER;
    /**
     * Six flags for year, month, day, hour, minute and second, in that order, each marking whether
     * that wheel is shown.
     */
    private boolean[] type;
    private int itemsVisible;
    private int size_Content;
    private int startYear;
    private int endYear;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Initial selection; it stays null unless the builder was given a non-null Calendar.
     */
    private Calendar date;
    private boolean cyclic;
    private boolean isCenterLabel;
    private String label_year, label_month, label_day, label_hours, label_mins, label_seconds;
    private int textColorCenter, textColorOut;
    private int dividerColor;
    private float dividerSize;
    private float lineSpacingMultiplier;
    private WheelView.DividerType dividerType;
    private float itemHeight;

    /**
     * Private, so instances come only from Builder.createDialog, and configuration always arrives
     * through Builder.create.
     */
    private DateTimePickerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The top bar is set up first and the wheel second; both read fields that Builder.create
        // filled in.
        initSubmitBtn();
        initTimePickView();
    }

    @Override
    public void onClick(View v) {
        // Only the submit and cancel buttons get this listener in this class, so the tag is one of
        // the two strings set in initSubmitBtn.
        String tag = (String) v.getTag();
        //监听确定选择按钮
        if(tag.equals(TAG_SUBMIT)) {
            //返回数据
            timePickerView.getCheckedData();
            this.dismiss();
        }
        //监听取消按钮
        if(tag.equals(TAG_CANCEL)) {
            this.dismiss();
        }
    }

    /**
     * Looks up the top-bar views, tags them, registers clicks, and then applies text, color and
     * size with fallbacks. Empty text uses a resource string, color 0 uses a resource color, and
     * size 0 or less uses 16 or 18. For example, setSubCalSize(0) is ignored by the builder, so
     * both buttons get 16.
     */
    private void initSubmitBtn() {
        RelativeLayout rv_topbar = findViewById(R.id.rv_topbar);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        tvTitle  = findViewById(R.id.tvTitle);
        btnSubmit.setTag(TAG_SUBMIT);
        btnCancel.setTag(TAG_CANCEL);
        tvTitle.setTag(TAG_TITLE);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        //设置确定按钮文本
        btnSubmit.setText(TextUtils.isEmpty(str_Submit) ? getContext().getResources().getString(R.string.design_pickerview_submit) : str_Submit);
        //设置取消按钮文本
        btnCancel.setText(TextUtils.isEmpty(str_Cancel) ? getContext().getResources().getString(R.string.design_pickerview_cancel) : str_Cancel);
        //设置标题文本
        tvTitle.setText(TextUtils.isEmpty(str_Title) ? "" : str_Title);

        //设置确定按钮文字颜色
        btnSubmit.setTextColor(color_Submit == 0 ? ContextCompat.getColor(getContext(), R.color.pickerview_timebtn_submit) : color_Submit);
        //设置取消按钮文字颜色
        btnCancel.setTextColor(color_Cancel == 0 ? ContextCompat.getColor(getContext(), R.color.pickerview_timebtn_cancel) : color_Cancel);
        //设置标题文字颜色
        tvTitle.setTextColor(color_Title == 0 ? ContextCompat.getColor(getContext(), R.color.pickerview_topbar_title) :color_Title);

        //设置确定取消按钮文字大小
        btnSubmit.setTextSize(size_Submit_Cancel > 0 ? size_Submit_Cancel : 16);
        btnCancel.setTextSize(size_Submit_Cancel > 0 ? size_Submit_Cancel : 16);
        //设置标题文字大小
        tvTitle.setTextSize(size_Title > 0 ? size_Title : 18);
        // The top-bar container is optional in the layout, so its background is set only when the
        // view is found.
        if(null != rv_topbar) {
            rv_topbar.setBackgroundColor(color_Background_Title==0 ? ContextCompat.getColor(getContext(), R.color.pickerview_bg_topbar) : color_Background_Title);
        }

    }

    /**
     * Pushes every wheel setting into the TimePickerView and calls initView last, so the wheels
     * are built from the final configuration. If the layout has no picker view, nothing is
     * configured and no sheet callback is installed.
     */
    private void initTimePickView() {
        timePickerView = findViewById(R.id.dialog_time_picker_view);
        if(null != timePickerView) {
            timePickerView.setOnTimeSelectListener(timeSelectListener);
            timePickerView.setPickerBgColor(color_Background_Wheel);
            timePickerView.setType(type);
            timePickerView.setGravity(gravity);
            timePickerView.setItemsVisible(itemsVisible);
            timePickerView.setContentSize(size_Content);
            timePickerView.setItemHeight(itemHeight);
            timePickerView.setLineSpacingMultiplier(lineSpacingMultiplier);
            timePickerView.setDividerColor(dividerColor);
            timePickerView.setDividerSize(dividerSize);
            timePickerView.setDividerType(dividerType);
            timePickerView.setTextColorCenter(textColorCenter);
            timePickerView.setTextColorOut(textColorOut);
            timePickerView.setCyclic(cyclic);
            timePickerView.setLabel(label_year, label_month, label_day, label_hours, label_mins, label_seconds);
            timePickerView.setCenterLabel(isCenterLabel);
            // Both the year range and the Calendar range are passed. When their builder setters
            // were not called they carry defaults: 0 for the years and null for the Calendars.
            timePickerView.setRange(startYear, endYear);
            timePickerView.setRange(startDate, endDate);
            // date may still be null at this point, if setDate was never called with a non-null
            // value.
            timePickerView.setDate(date);
            // Called after all setters above, so the view sees the complete configuration.
            timePickerView.initView();

            setBehaviorCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Every state change is answered by requesting STATE_COLLAPSED. A drag toward
                    // expanded or hidden therefore ends with the sheet back in the collapsed
                    // state.
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }
    }

    /**
     * A fluent builder: each setter either throws IllegalArgumentException, ignores input it
     * rejects, or stores the value, then returns this for chaining. Nothing reaches the dialog
     * until create.
     */
    public static final class Builder extends BottomSheetBuilder<Builder, DateTimePickerDialog> {
        private Context context;
        private TimePickerView.OnTimeSelectListener timeSelectListener;
        private String str_Submit, str_Cancel, str_Title;
        private int color_Submit, color_Cancel, color_Title;
        /**
         * These defaults match the fallbacks in initSubmitBtn, so an untouched builder and a
         * rejected size give the same result.
         */
        private int size_Submit_Cancel = 16, size_Title = 18;

        private int color_Background_Title;

        private int color_Background_Wheel;
        private int gravity = Gravity.CENTER;
        /**
         * By default year through minute are shown and seconds are hidden.
         */
        private boolean[] type = {true, true, true, true, true, false};
        /**
         * Must stay odd and positive, as setItemsVisible enforces, so that one item sits exactly
         * in the center.
         */
        private int itemsVisible = 9;
        private int size_Content = 18;
        private int startYear;
        private int endYear;
        private Calendar startDate;
        private Calendar endDate;
        private Calendar date;
        private boolean cyclic = true;
        private boolean isCenterLabel = true;
        private String label_year, label_month, label_day, label_hours, label_mins, label_seconds;
        private int textColorCenter, textColorOut;
        private int dividerColor;
        private float dividerSize;
        private float itemHeight = 0;
        /**
         * This lies inside the 1.2–2.0 range that setLineSpacingMultiplier enforces.
         */
        private float lineSpacingMultiplier = 1.6f;
        private WheelView.DividerType dividerType = WheelView.DividerType.FILL;

        public Builder(Context context) {
            super(context);
            this.context = context;
            //设置对话框布局
            setContentView(R.layout.design_timepicker_dialog);
        }

        @Override
        protected DateTimePickerDialog createDialog() {
            return new DateTimePickerDialog(this.context);
        }

        //设置时间选择监听
        public Builder setOnTimeSelectListener(TimePickerView.OnTimeSelectListener listener) {
            this.timeSelectListener = listener;
            return this;
        }

        /**
         * @param type 一个长度为6的boolean数组,对应显示：年月日时分秒,可以自己设置显示的条目
         *             true为显示
         *             false为隐藏
         */
        public Builder setType(boolean[] type) {
            // A null array or one not exactly six long throws. Otherwise the caller's array
            // reference itself is stored, so later edits by the caller are seen.
            if (type == null || type.length != 6) {
                throw new IllegalArgumentException("必须指明'年'、'月'、'日'、'时'、'分'、'秒'是否显示");
            }
            this.type = type;
            return this;
        }

        //设置重力
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        //设置可见数目
        public Builder setItemsVisible(int itemsVisible) {
            // For example, 9 passes and 8 fails as even. -3 fails only through the positive check,
            // because -3 % 2 is -1, which is not 0.
            boolean isGood = itemsVisible % 2 != 0 && itemsVisible > 0;
            if (!isGood) {
                throw new IllegalArgumentException("可见Item数目必须为奇数");
            }
            this.itemsVisible = itemsVisible;
            return this;
        }

        //确认按钮文字
        public Builder setSubmitText(String textContentSubmit) {
            // Null or empty text is ignored and keeps any earlier value; with none set, the dialog
            // shows the submit string resource.
            if (!TextUtils.isEmpty(textContentSubmit)) {
                this.str_Submit = textContentSubmit;
            }
            return this;
        }

        //取消按钮文字
        public Builder setCancelText(String str_Cancel) {
            // Same rule as the submit text; the fallback is the cancel string resource.
            if (!TextUtils.isEmpty(str_Cancel)) {
                this.str_Cancel = str_Cancel;
            }
            return this;
        }

        //标题文字
        public Builder setTitleText(String str_Title) {
            // Rejected text leaves the title as it was, which is an empty title in the dialog if
            // it was never set.
            if (!TextUtils.isEmpty(str_Title)) {
                this.str_Title = str_Title;
            }
            return this;
        }

        //确定按钮颜色
        public Builder setSubmitColor(int color_Submit) {
            // Passing 0 is stored but makes the dialog use the resource default color.
            this.color_Submit = color_Submit;
            return this;
        }

        //取消按钮按钮颜色
        public Builder setCancelColor(int color_Cancel) {
            this.color_Cancel = color_Cancel;
            return this;
        }

        //标题颜色
        public Builder setTitleColor(int color_Title) {
            this.color_Title = color_Title;
            return this;
        }

        //标题背景颜色 Top
        public Builder setTitleBgColor(int color_Background_Title) {
            // A value of 0 likewise selects the top-bar background resource color.
            this.color_Background_Title = color_Background_Title;
            return this;
        }

        //滚轮背景颜色 中间
        public Builder setPickerBgColor(int color_Background_Wheel) {
            // The dialog passes this value as given, so 0 reaches setPickerBgColor unchanged,
            // unlike the top-bar colors.
            this.color_Background_Wheel = color_Background_Wheel;
            return this;
        }

        /**
         * 设置确定、取消按钮文字大小
         * @param size_SubCal 确定、取消按钮大小
         */
        public Builder setSubCalSize(int size_SubCal) {
            // Non-positive sizes are ignored and the value stays at the default 16.
            if (size_SubCal > 0) {
                this.size_Submit_Cancel = size_SubCal;
            }
            return this;
        }

        /**
         * 设置标题文字大小
         * @param size_Title 标题文字大小
         */
        public Builder setTitleSize(int size_Title) {
            if (size_Title > 0) {
                this.size_Title = size_Title;
            }
            return this;
        }

        //设置滚轮文字大小
        public Builder setContentSize(int size_Content) {
            // Non-positive sizes are ignored and the value stays at 18.
            if (size_Content > 0) {
                this.size_Content = size_Content;
            }
            return this;
        }

        /**
         * 设置Item中内容高度
         * @param itemHeight Item(px)高度
         */
        public Builder setItemHeight(float itemHeight) {
            // Non-positive heights are ignored, so unless a positive value is set the picker
            // receives 0.
            if (itemHeight > 0) {
                this.itemHeight = itemHeight;
            }
            return this;
        }

        /**
         * 间距倍率，需在1.2-2.0f之间
         * @param multiplier 间距倍率
         */
        public Builder setLineSpacingMultiplier(float multiplier) {
            // Both bounds are inclusive: 1.2 and 2.0 pass, while 1.1 and 2.5 throw.
            boolean isGood = (multiplier >= 1.2f) && (multiplier <= 2.0f);
            if (!isGood) {
                throw new IllegalArgumentException("间距倍数只能在1.2-2.0f之间");
            }
            this.lineSpacingMultiplier = multiplier;
            return this;
        }

        //分割线颜色
        public Builder setDividerColor(@ColorInt int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /**
         * 分隔线高度
         * @param dividerSize 线宽
         */
        public Builder setDividerSize(float dividerSize) {
            // Non-positive widths are ignored; the builder starts at 0, and that is passed through
            // if this is never called with a positive value.
            if (dividerSize > 0 ) {
                this.dividerSize = dividerSize;
            }
            return this;
        }

        /**
         * 线样式
         * @param dividerType 线类型
         */
        public Builder setDividerType(WheelView.DividerType dividerType) {
            // Not checked; null replaces the FILL default and is passed on to the picker.
            this.dividerType = dividerType;
            return this;
        }

        //中间文字颜色
        public Builder setTextColorCenter(@ColorInt int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        //非中间文字颜色
        public Builder setTextColorOut(@ColorInt int textColorOut) {
            this.textColorOut = textColorOut;
            return this;
        }

        //是否循环滚动
        public Builder isCyclic(boolean cyclic) {
            // Stored as given and passed to the picker's setCyclic; the default is true.
            this.cyclic = cyclic;
            return this;
        }

        /**
         * 设置单位label
         * @param label_year 年label
         * @param label_month 月label
         * @param label_day 日label
         * @param label_hours 时label
         * @param label_mins 分label
         * @param label_seconds 秒label
         */
        public Builder setLabel(String label_year,
                                        String label_month,
                                        String label_day,
                                        String label_hours,
                                        String label_mins,
                                        String label_seconds) {
            // Any of these may be null; they are stored and passed to the picker's setLabel
            // unchanged.
            this.label_year = label_year;
            this.label_month = label_month;
            this.label_day = label_day;
            this.label_hours = label_hours;
            this.label_mins = label_mins;
            this.label_seconds = label_seconds;
            return this;
        }

        /**
         * 设置是否只显示中间选中项的label文字
         * false则每项item全部都带有label。
         * @param center 是否只显示中间选中项的label
         */
        public Builder isCenterLabel(boolean center) {
            this.isCenterLabel = center;
            return this;
        }

        /**
         * 设置日期
         * @param date 时间
         */
        public Builder setDate(Calendar date) {
            // Null is ignored and keeps any earlier date, so the field can only go from null to a
            // value.
            if (null != date) {
                this.date = date;
            }
            return this;
        }

        /**
         * 设置时间范围
         * @param start_time 起始年份
         * @param end_time 终止年份
         */
        public Builder setRange(int start_time, int end_time) {
            // Years must be positive with the start no later than the end. For example, (5, 5)
            // passes, (10, 5) throws, and (0, 5) throws.
            if (start_time <= 0 || end_time <= 0) {
                throw new IllegalArgumentException("起始年份和终止年份务必大于0");
            }
            if (end_time < start_time) {
                throw new IllegalArgumentException("终止年份务必大于或等于起始年份");
            }
            this.startYear = start_time;
            this.endYear = end_time;
            return this;
        }

        /**
         * 设置时间范围
         * @param start_date 起始日期
         * @param end_date 终止日期
         */
        public Builder setRange(Calendar start_date, Calendar end_date) {
            // Not checked: null values, or a start after the end, are stored as given.
            this.startDate = start_date;
            this.endDate = end_date;
            return this;
        }

        @Override
        public DateTimePickerDialog create() {
            // The settings are then written straight into the enclosing class's private fields.
            // They must be in place before the dialog's onCreate reads them in initSubmitBtn and
            // initTimePickView.
            DateTimePickerDialog dialog = super.create();
            dialog.timeSelectListener = this.timeSelectListener;
            dialog.str_Submit = this.str_Submit;
            dialog.str_Cancel = this.str_Cancel;
            dialog.str_Title = this.str_Title;
            dialog.color_Submit = this.color_Submit;
            dialog.color_Cancel = this.color_Cancel;
            dialog.color_Title = this.color_Title;
            dialog.size_Submit_Cancel = this.size_Submit_Cancel;
            dialog.size_Title = this.size_Title;
            dialog.color_Background_Title = this.color_Background_Title;

            dialog.gravity = this.gravity;
            dialog.itemsVisible = this.itemsVisible;
            dialog.type = this.type;
            dialog.color_Background_Wheel = this.color_Background_Wheel;
            dialog.size_Content = this.size_Content;

            dialog.startYear = this.startYear;
            dialog.endYear = this.endYear;
            dialog.startDate = this.startDate;
            dialog.endDate = this.endDate;
            dialog.date = this.date;
            dialog.cyclic = this.cyclic;
            dialog.isCenterLabel = this.isCenterLabel;
            dialog.label_year = this.label_year;
            dialog.label_month = this.label_month;
            dialog.label_day = this.label_day;
            dialog.label_hours = this.label_hours;
            dialog.label_mins = this.label_mins;
            dialog.label_seconds = this.label_seconds;
            dialog.textColorCenter = this.textColorCenter;
            dialog.textColorOut = this.textColorOut;
            dialog.dividerColor = this.dividerColor;
            dialog.dividerSize = this.dividerSize;
            dialog.lineSpacingMultiplier = this.lineSpacingMultiplier;
            dialog.dividerType = this.dividerType;
            dialog.dividerSize = this.dividerSize;
            dialog.itemHeight = this.itemHeight;
            return dialog;
        }

        @Override
        public DateTimePickerDialog show() {
            // Calls create before showing, so every setting is copied first; each call builds and
            // shows a new dialog.
            DateTimePickerDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
