/*
 * Builds the rows of a custom-information form and keeps each row's answer in a shared map keyed
 * by field name. buildCustomItemView turns each CustomInfo into a CustomInfoReq, seeds it from a
 * cache of earlier answers, puts it in the result map and builds a date, time, choice, picture or
 * text row according to the format. Each row's listeners then write edits back into that same
 * CustomInfoReq and re-put it in the map. Text rows whose format is mobile, or whose name passes
 * the name test, can show a dropdown of recommended values. These are fetched once from a remote
 * service and held in a static cache until clearCache is called. The popup, its scroll offset and
 * that cache are static, so every row built here shares them.
 */
package com.jalnelix.transaction.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.dialog.ChoiceDialogFragment;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.CustomInfo;
import com.jalnelix.transaction.vap.buy.model.CustomInfoReq;
import com.jalnelix.transaction.vap.buy.model.GetBuyerRecommendInfoReq;
import com.jalnelix.transaction.vap.buy.model.GetBuyerRecommendInfoResp;
import com.jalnelix.transaction.widget.ContentBoldEditTextView;
import com.jalnelix.transaction.widget.ContentBoldTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CustomInfoViews {
    /**
     * Returned by getValidationError when it finds no problem, and used as the starting value of a
     * field with no cached answer.
     */
    private static final String EMPTY_TEXT = "";

    // 有效性验证规则
    public static String  getValidationError(CustomInfoReq info) {
        // An empty value is never an error here, so whether a field is required is not enforced by
        // this method.
        if(!TextUtils.isEmpty(info.value)){
            switch (info.format){
                case "":
                    // The limit of -1 keeps trailing empty pieces, so "a|" splits into "a" and ""
                    // and is reported as still uploading instead of the gap being dropped.
                    String params[] = info.value.split("\\|", -1);
                    for(String p : params) {
                        // Empty or literal "null" pieces are tested first, so they get the waiting
                        // message rather than the invalid-image one.
                        if(TextUtils.isEmpty(p) || TextUtils.equals(p, "null")) {
                            return "有图片正在上传，请等待";
                        }
                        if( !isValidValue(p)) {
                            return "图片无效，请重新上传";
                        }
                    }
                    break;
                case "email":
                    String REGX_EMAIL = "";
                    // Pattern.matches must match the whole value. On a mismatch the field's
                    // def_value is returned as the message, and when def_value is empty the
                    // mismatch is let through.
                    if(!Pattern.matches(REGX_EMAIL, info.value)) {
                        if(!TextUtils.isEmpty(info.def_value)){
                            return info.def_value;
                        }
                    }
                    break;
            }
        }
        return EMPTY_TEXT;
    }

    /**
     * A single piece counts as valid only if, after trimming, it is non-empty, is not null, <null>
     * or unknown in any letter case, and has no '|' separator.
     */
    public static boolean isValidValue(String value) {
        if(value == null){
            return false;
        }
        String trimValue = value.trim();
        // For example, " Unknown " trims to "Unknown" and is rejected case-insensitively, and
        // "a|b" is rejected because it still holds the separator.
        return !trimValue.isEmpty() && !"null".equalsIgnoreCase(trimValue) && !"<null>".equalsIgnoreCase(trimValue) && !"unknown".equalsIgnoreCase(trimValue)
                && trimValue.indexOf('|') < 0;
    }


    /**
     * Creates the request object for one field, registers it in customResultMap and returns the
     * row view for its format. The returned view and the map share that one CustomInfoReq, so
     * later edits in the row reach the map without another lookup.
     */
    public static View buildCustomItemView(Map<String, CustomInfoReq> customCache,  final Map<String, CustomInfoReq> customResultMap, final LinearLayout parentLayout, CustomInfo info, int serialId) {
        final CustomInfoReq infoReq = new CustomInfoReq();
        infoReq.format = info.format;
        infoReq.name = info.name;
        infoReq.def_value = info.def_value;
        infoReq.required = info.required;
        infoReq.choiceType = info.choiceType;

        infoReq.alert_text = info.alert_text;
        infoReq.alert_text_head = info.alert_text_head;
        // Only a non-empty customName overrides; otherwise infoReq keeps whatever CustomInfoReq
        // starts with.
        if(info.customName != null && !info.customName.isEmpty()) {
            infoReq.customName = info.customName;
        }
        List<String> choiceValues = new ArrayList<>();
        // Only choices flagged localChoice are kept, by name. A null choiceList yields an empty
        // list, which createChoiceItem relies on when it loops over infoReq.choiceList.
        for(int i = 0; info.choiceList != null && i < info.choiceList.size();i++) {
            if(info.choiceList.get(i).localChoice){
                choiceValues.add(info.choiceList.get(i).name);
            }
        }
        infoReq.choiceList = choiceValues ;
        infoReq.serialId = serialId;

        // A cached answer is reused only when its value is non-empty, and its originalUrl comes
        // with it; otherwise the value starts as EMPTY_TEXT and originalUrl stays unset.
        if(customCache.get(info.name) != null && !TextUtils.isEmpty(customCache.get(info.name).value)){
            infoReq.value = customCache.get(info.name).value;
            infoReq.originalUrl = customCache.get(info.name).originalUrl;
        }else {
            infoReq.value = EMPTY_TEXT;
        }

        // Registering before the view exists means the field appears in the results even if the
        // user never touches its row.
        customResultMap.put(infoReq.name, infoReq);

        // Any format not listed, such as num, mobile or idcard that createInputItem checks, gets a
        // plain text row.
        switch (info.format){
            case "pic":
                return createPicItem(infoReq, customResultMap, parentLayout, info);
            case "date":
                return createDateItem(infoReq, customResultMap, parentLayout, info);
            case "choice":
                return createChoiceItem(infoReq, customResultMap, parentLayout, info);
            case "time":
                return createTimeItem(infoReq, customResultMap, parentLayout, info);
            default:
                return createInputItem(infoReq, customResultMap, parentLayout, info);
        }

    }

    //小卖家自定义项日期
    private static View createDateItem(final CustomInfoReq infoReq, final Map<String, CustomInfoReq> customResultMap, final LinearLayout parentLayout, CustomInfo info) {
        // Inflated without a parent, so the caller must add the returned view to the layout
        // itself.
        View view = LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.lib_transaction_shop_date_custom_item, null);
        TextView keyTv = view.findViewById(R.id.custom_key);
        final ContentBoldTextView valueTv = view.findViewById(R.id.custom_value);
        TextView requiredTv = view.findViewById(R.id.required_tv);
        ImageView arrowIv = view.findViewById(R.id.arrow_iv);

        keyTv.setText(insertLineBreak(info.name));
        valueTv.setHint(info.def_value);
        valueTv.setText(infoReq.value);
        // The value view takes no focus, so a tap reaches the row's click listener and opens the
        // picker instead of a keyboard.
        valueTv.setFocusable(false);
        valueTv.setFocusableInTouchMode(false);

        if(info.required == 1){
            requiredTv.setVisibility(View.VISIBLE);
        }else {
            requiredTv.setVisibility(View.GONE);
        }
        arrowIv.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker starts at today unless the current text parses as a stored date.
                final Calendar calendar = Calendar.getInstance();
                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH);
                int d = calendar.get(Calendar.DAY_OF_MONTH);

                String[] dates = null;
                if(!TextUtils.isEmpty(valueTv.getText().toString())){
                    // Parse failures are swallowed. If only the year parses, the picker opens on
                    // that year with today's month and day.
                    try {
                        // stored as year.month.day with a 1-based month
                        dates = valueTv.getText().toString().split("\\.");
                        y = Integer.parseInt(dates[0]);
                        m = Integer.parseInt(dates[1]) - 1;
                        d = Integer.parseInt(dates[2]);

                    }catch (Exception e){

                    }
                }

                DatePickerDialog dialog = new DatePickerDialog(parentLayout.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The month is stored 1-based and nothing is zero-padded; monthOfYear 0
                        // with day 5 becomes year.1.5, which the parse above reads back as month
                        // index 0.
                        String date = year+ "." + (monthOfYear + 1) +"."+ dayOfMonth;
                        valueTv.setText(date);
                        infoReq.value = date;
                        // Re-putting under the same name keeps the map entry pointing at this
                        // infoReq.
                        customResultMap.put(infoReq.name, infoReq);
                    }
                }, y, m, d);
                dialog.show();
            }
        });

        return view;
    }

    //小卖家自定义项选择
    private static View createChoiceItem(final CustomInfoReq infoReq, final Map<String, CustomInfoReq> customResultMap, final LinearLayout parentLayout,final CustomInfo info) {
        // Shares the date row's layout; only the click behaviour differs.
        View view = LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.lib_transaction_shop_date_custom_item, null);
        TextView keyTv = view.findViewById(R.id.custom_key);
        final ContentBoldTextView valueTv = view.findViewById(R.id.custom_value);
        TextView requiredTv = view.findViewById(R.id.required_tv);
        ImageView arrowIv = view.findViewById(R.id.arrow_iv);

        valueTv.setFocusable(false);
        valueTv.setFocusableInTouchMode(false);
        keyTv.setText(insertLineBreak(info.name));
        valueTv.setHint(info.def_value);
        StringBuilder stringBuilder = new StringBuilder();
        // The initial display joins, in order, the locally chosen names that buildCustomItemView
        // copied into infoReq.choiceList.
        for (int i = 0; i < infoReq.choiceList.size(); i++) {
            if(TextUtils.isEmpty(stringBuilder)){
                stringBuilder.append(infoReq.choiceList.get(i));
            }else {
                stringBuilder.append("");
                stringBuilder.append(infoReq.choiceList.get(i));
            }
        }
        valueTv.setText(stringBuilder);

        if(info.required == 1){
            requiredTv.setVisibility(View.VISIBLE);
        }else {
            requiredTv.setVisibility(View.GONE);
        }
        arrowIv.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no options to pick from, the tap does nothing.
                if(info.choiceList == null || info.choiceList.size() == 0 ){
                    return;
                }
                Bundle data = new Bundle();
                // The dialog gets the whole CustomInfo in its arguments, not infoReq's list of
                // chosen names.
                data.putSerializable(ChoiceDialogFragment.CHOICE_INFO_KEY, info);
                ChoiceDialogFragment fragment = new ChoiceDialogFragment();
                fragment.setArguments(data);
                fragment.setOnChoiceSelectedListener(new ChoiceDialogFragment.OnChoiceSelectedListener() {
                    @Override
                    public void onChoiceSelected(List<CustomInfo.Choice> choiceList) {
                        // Rebuilds the selection from the flags the dialog returns. A null list
                        // gives an empty selection.
                        List<String> choiceValues = new ArrayList<>();
                        for(int i = 0; choiceList !=null && i < choiceList.size();i++) {
                            if(choiceList.get(i).localChoice){
                                choiceValues.add(choiceList.get(i).name);
                            }
                        }
                        // The list is replaced, not merged, so a choice the user unticks drops out
                        // of the stored answer.
                        infoReq.choiceList = choiceValues ;
                        customResultMap.put(infoReq.name, infoReq);

                        StringBuilder stringBuilder = new StringBuilder();
                        for( int i = 0; i < choiceList.size(); i++){
                            if(choiceList.get(i).localChoice) {
                                if (TextUtils.isEmpty(stringBuilder)) {
                                    stringBuilder.append(choiceList.get(i).name);
                                } else {
                                    stringBuilder.append("");
                                    stringBuilder.append(choiceList.get(i).name);
                                }
                            }
                        }
                        valueTv.setText(stringBuilder);
                    }
                });
                ChoiceDialogFragment.showFragment(fragment, parentLayout.getContext());
            }
        });

        return view;
    }


    //小卖家自定义项时间
    private static View createTimeItem(final CustomInfoReq infoReq, final Map<String, CustomInfoReq> customResultMap, final LinearLayout parentLayout, CustomInfo info) {
        View view = LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.lib_transaction_shop_date_custom_item, null);
        TextView keyTv = view.findViewById(R.id.custom_key);
        final ContentBoldTextView valueTv = view.findViewById(R.id.custom_value);
        TextView requiredTv = view.findViewById(R.id.required_tv);
        ImageView arrowIv = view.findViewById(R.id.arrow_iv);

        valueTv.setFocusable(false);
        valueTv.setFocusableInTouchMode(false);
        keyTv.setText(insertLineBreak(info.name));
        valueTv.setHint(info.def_value);
        valueTv.setText(infoReq.value);
        if(info.required == 1){
            requiredTv.setVisibility(View.VISIBLE);
        }else {
            requiredTv.setVisibility(View.GONE);
        }
        arrowIv.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored text seeds the picker so that reopening it shows the last chosen
                // time.
                String timeStr = valueTv.getText().toString();
                Calendar calendar = Calendar.getInstance();
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // "9:5" parses to hour 9 and minute 5. On any parse failure, the current clock
                // time is kept.
                if(!TextUtils.isEmpty(timeStr)){
                    try{
                        hourOfDay = Integer.parseInt(timeStr.split(":")[0]);
                        minute = Integer.parseInt(timeStr.split(":")[1]);
                    }catch (Exception e){
                    }
                }
                // The true flag selects a 24-hour picker. The result is written without
                // zero-padding, so 9:05 is stored as "9:5".
                TimePickerDialog dialog = new TimePickerDialog(parentLayout.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        String timeStr = hourOfDay +":"+ minute;

                        infoReq.value = timeStr;
                        customResultMap.put(infoReq.name, infoReq);
                        valueTv.setText(timeStr);
                    }
                }, hourOfDay, minute, true);
                dialog.show();
            }
        });

        return view;
    }

    //小卖家自定义项晒图
    private static View createPicItem(final CustomInfoReq infoReq, final Map<String, CustomInfoReq> customResultMap, final LinearLayout parentLayout, CustomInfo info) {

        // Picture rows are built entirely by CustomPicItemView, which receives the same infoReq,
        // result map and info.
        CustomPicItemView customPicItemView = new CustomPicItemView(parentLayout.getContext());
        customPicItemView.bindData(infoReq,customResultMap, info);

        return customPicItemView;
    }


    /**
     * Static offset set by scrollThenShowPopup and read by the popup's dismiss listener to scroll
     * back. It is shared by every row, and scrollIntoView's local variable of the same name does
     * not touch it.
     */
    private static float anchorY ;
    
    //小卖家自定义项输入框
    private static View createInputItem(final CustomInfoReq infoReq, final Map<String, CustomInfoReq> customResultMap, final LinearLayout parentLayout, CustomInfo info) {
        // Uses a separate layout whose value view is an editable ContentBoldEditTextView.
        View view = LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.lib_transaction_shop_delivery_custom_item, null);

        TextView keyTv = view.findViewById(R.id.custom_key);
        final ContentBoldEditTextView valueTv = view.findViewById(R.id.custom_value);
        TextView requiredTv = view.findViewById(R.id.required_tv);
        ImageView arrowIv = view.findViewById(R.id.arrow_iv);

        keyTv.setText(insertLineBreak(info.name));

        valueTv.setHint(info.def_value);
        valueTv.setText(infoReq.value);

        if(info.required == 1){
            requiredTv.setVisibility(View.VISIBLE);
        }else {
            requiredTv.setVisibility(View.GONE);
        }
        // Text rows are edited in place, so the arrow that marks tap-to-pick rows is hidden.
        arrowIv.setVisibility(View.GONE);

        //设置不同的键盘
        if(TextUtils.equals(info.format, "num") || TextUtils.equals(info.format, "mobile")){
            // num and mobile fields get a digits-only keyboard; other formats keep the layout's
            // input type.
            valueTv.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Same key as infoReq.name, since buildCustomItemView copied the name across.
        customResultMap.put(info.name, infoReq);
        // Single-line mode keeps the text on one line, which the width-based ellipsis logic below
        // measures against.
        valueTv.setSingleLine(true);

        // A tap on a field that already has focus does not fire the focus listener, so it rechecks
        // suggestions here.
        valueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomInfoViews.handleRecommendInput(infoReq,parentLayout, valueTv.getText().toString(), valueTv);
            }
        });

        //处理内容省略号问题
        valueTv.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                // Gaining focus first scrolls the field toward the middle of the screen, then
                // offers suggestions if it is empty.
                if(hasFocus){
                    // Requires the layout's context to be an Activity; any other context fails the
                    // cast.
                    scrollIntoView((Activity) parentLayout.getContext(), valueTv);
                    CustomInfoViews.handleRecommendInput(infoReq,parentLayout, valueTv.getText().toString(), valueTv);
                }
                // Runs when the text is wider than the field, or when it already shows the
                // shortened form.
                if (isTextOverflowing(valueTv) || valueTv.getText().toString().contains("...")) {
                    //处理显示
                    if(hasFocus){
                        // Restores the full text from infoReq.value, which never took the
                        // shortened display because the watcher skips text containing "...".
                        valueTv.setText(infoReq.value);
                    }else {
                        // The character count is reduced by 3 to leave room for the ellipsis; with
                        // 10 visible characters, a 20-character value is shown as its first 7
                        // characters plus "...".
                        int visibleCount  =  getVisibleCharCount(valueTv) - 3;
                        String value = valueTv.getText().toString();
                        if(!TextUtils.isEmpty(value) && value.length() > visibleCount) {
                            value = value.substring(0, visibleCount) + "...";
                        }
                        valueTv.setText(value);
                    }
                }
            }
        });
        valueTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipping shortened text keeps infoReq.value at the full input while the field
                // shows the truncated form.
                if(s.toString().contains("...")){
                    return;
                }
                // Reads the live field text rather than s; both refer to the same content at this
                // point.
                infoReq.value = valueTv.getText().toString();
                if("idcard".equals(infoReq.format)){
                    infoReq.value = infoReq.value.replaceAll("","");
                }
                customResultMap.put(infoReq.name, infoReq);
                // Non-empty text closes any suggestion popup, and clearing the field brings
                // suggestions back.
                CustomInfoViews.handleRecommendInput(infoReq,parentLayout, valueTv.getText().toString(), valueTv);
            }
        });
        return view;
    }

    /**
     * 处理买家推荐输入
     * @param parentLayout
     */
    private static void handleRecommendInput(final CustomInfoReq infoReq, final LinearLayout parentLayout, final String text, final ContentBoldEditTextView valueTv) {
        // Suggestions appear only while the field is empty. Any typed text closes and forgets the
        // shared popup, and the method stops there.
        if(!TextUtils.isEmpty(text)){
            if(popupWindow != null){
                popupWindow.dismiss();
                popupWindow = null;
            }
            return;
        }

        // Only mobile-format fields and fields whose name passes the name test ask for
        // suggestions.
        if("mobile".equals(infoReq.format) || infoReq.name.contains("")) {
            // This may call back at once from the cache or later after the network request; on
            // failure it does not call back at all.
            fetchBuyerRecommend((Activity) parentLayout.getContext(), new RecommendCallback() {
                @Override
                public void onRecommendInfoLoaded(GetBuyerRecommendInfoResp resp) {
                    ItemClickCallback callback = new ItemClickCallback() {
                        @Override
                        public void onClick(String text) {
                            // The logged type is 0 when the name test passes and 1 for mobile,
                            // with the name test checked first.
                            HashMap<String, String> params = new HashMap<>(1);
                            if(infoReq.name.contains("")){
                                params.put("type","0");
                            }else if("mobile".equals(infoReq.format)){
                                params.put("type","1");
                            }
                            TransactionUtil.commitClickEvent("selectRmd", params);
                            // setText fires the text watcher, which stores the value and, since
                            // the text is now non-empty, dismisses popupWindow and sets it to
                            // null, so the check below may find nothing left to close.
                            valueTv.setText(text);
                            // Hiding the keyboard and clearing focus ends editing, which triggers
                            // the focus listener's ellipsis handling for long picks.
                            TransactionUtil.hideSoftKeyboard((Activity) parentLayout.getContext());
                            valueTv.clearFocus();
                            if(popupWindow != null){
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                        }
                    };

                    List<String> recommendList;

                    // A null response shows nothing.
                    if(resp == null ){
                        return;
                    }
                    // Mobile fields get phone suggestions and other matching fields get names;
                    // mobile is checked first.
                    if("mobile".equals(infoReq.format)){
                        recommendList = resp.phones;
                        //底部自弹窗
                        scrollThenShowPopup((Activity) parentLayout.getContext(),valueTv,recommendList, callback);

                    }else if(infoReq.name.contains("")){
                        recommendList = resp.names;
                        //底部自弹窗
                        scrollThenShowPopup((Activity) parentLayout.getContext(),valueTv,recommendList, callback);
                    }

                }
            });
        }
    }

    /**
     * The single popup shared by all rows; handleRecommendInput dismisses it and sets it to null.
     */
    static ListPopupWindow popupWindow;
    
    /**
     * Scrolls the nearest RecyclerView or NestedScrollView so a focused field sits near
     * mid-screen. It does not record the offset, so nothing scrolls back later.
     */
    private static void scrollIntoView( Activity context, final View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Adds 80dp below the field's top. With a screen height of 2000, a top of 1300 and 80dp
        // equal to 240px, anchorY is 1540, and a RecyclerView scrolls by 1540 - 1000 = 540.
        float anchorY = location[1] + AppUtil.DensityUtil.dip2px(context, 80);

        RecyclerView pareView = findRecyclerViewParent(view);
        NestedScrollView nestedScrollView = findNestedScrollParent(view);
        if(pareView != null){
           if( AppUtil.getScreenHeight(context)/2 < anchorY){
               pareView.scrollBy(0, (int)anchorY - AppUtil.getScreenHeight(context)/2);
           }
        }else if(nestedScrollView != null){
            // A NestedScrollView uses 45% of the screen and the raw top instead; on the same
            // screen, a top of 1300 scrolls by 1300 - 900 = 400.
            if( 0.45 * AppUtil.getScreenHeight(context) < location[1]){
               nestedScrollView.scrollBy(0, location[1] - (int)(0.45 * AppUtil.getScreenHeight(context)));
            }
        }
    }

    /**
     * Does the same scroll as scrollIntoView but records anchorY in the static field, then shows
     * the suggestion popup anchored to the field.
     */
    private static void scrollThenShowPopup(final Activity context, final View view, final List<String> items, final ItemClickCallback callback) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Writes the static field so that the dismiss listener can undo the RecyclerView scroll.
        anchorY = location[1] + AppUtil.DensityUtil.dip2px(context, 80);

        final RecyclerView pareView = findRecyclerViewParent(view);
        final NestedScrollView nestedScrollView = findNestedScrollParent(view);
        if(pareView != null){
            if( AppUtil.getScreenHeight(context)/2 < anchorY){
                pareView.scrollBy(0, (int)anchorY - AppUtil.getScreenHeight(context)/2);
            }
            // Same test as the scroll above. When a scroll was requested, showing is posted with
            // zero delay, so it runs on a later turn of this thread's message loop after the
            // scroll. Otherwise the popup shows at once.
            if( AppUtil.getScreenHeight(context)/2 < anchorY){
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopupWindow(view, context, items, callback);
                    }
                },0);
            }  else {
                showPopupWindow(view, context, items, callback);
            }
        }else if(nestedScrollView != null){
            if( 0.45 * AppUtil.getScreenHeight(context) < location[1]){
                nestedScrollView.scrollBy(0, location[1] - (int)(0.45 * AppUtil.getScreenHeight(context)));
            }
            // Mirrors the RecyclerView branch with the 45% threshold. When the view has neither
            // kind of scrolling parent, no popup is shown.
            if( 0.45 * AppUtil.getScreenHeight(context) < location[1]){
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopupWindow(view, context, items, callback);
                    }
                },0);
            } else {
                showPopupWindow(view, context, items, callback);
            }
        }
    }

    
    /**
     * Builds and shows the shared ListPopupWindow under the field, sized to its widest item. On
     * dismiss it scrolls the parent back by the amount scrolled for it.
     */
    private static void showPopupWindow(View view, Activity context,List<String> items, final ItemClickCallback callback) {
        // These coordinates are taken after any scroll and are reused by the dismiss listener in
        // the NestedScrollView case.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Replaces the shared reference, which handleRecommendInput and the item-click callback
        // later dismiss.
        popupWindow = new ListPopupWindow(context);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnchorView(view);
        popupWindow.setHorizontalOffset(40);
        popupWindow.setVerticalOffset(-40);
        popupWindow.setDropDownGravity(Gravity.RIGHT);
        popupWindow.setListSelector(context.getResources().getDrawable(android.R.color.transparent));
        // A modal popup takes outside touches and dismisses on them instead of passing them to the
        // views beneath.
        popupWindow.setModal(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lib_transaction_pop_window_bg_right));
        popupWindow.setAnimationStyle(R.style.lib_transaction_popup_menu_anim);


        // 通过反射取得内部的 PopupWindow，关闭其焦点、阴影和动画
        final Class<? extends ListPopupWindow> listPopupWindowClass = popupWindow.getClass();
        // ListPopupWindow exposes no setters for these, so its internal PopupWindow is reached
        // through the mPopup field. Reflection failures are only logged and the popup still shows
        // with its defaults, and below Lollipop nothing is changed.
        try {
            Field mPopup = listPopupWindowClass.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            PopupWindow mPopupWindowIns = (PopupWindow) mPopup.get(popupWindow);
            if (mPopupWindowIns != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mPopupWindowIns.setFocusable(false);
                mPopupWindowIns.setElevation(0);
                mPopupWindowIns.setAnimationStyle(0);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Width is measured per item with the item layout's own paint so that it matches what the
        // adapter draws.
        final TipPopAdapter adapter = new TipPopAdapter(items);
        int width = 0;
        float padding = AppUtil.DensityUtil.dip2px(context, 48);
        // Keeps the largest text width plus 48dp of padding; at density 3, a widest item of 300px
        // text gives 300 + 144 = 444px.
        for (String string : items){
            View menuView = View.inflate(context, R.layout.lib_transaction_item_tip_pop_window, null);
            TextView content_tv = menuView.findViewById(R.id.content_tv);
            if(width <= (int)(content_tv.getPaint().measureText(string) + padding)){
                width = (int)(content_tv.getPaint().measureText(string) + padding);
            }
        }
        // The width is capped at the screen width.
        if(width > AppUtil.getScreenWidth(context) ){
            width =  AppUtil.getScreenWidth(context);
        }

        popupWindow.setWidth(width);
        popupWindow.setAdapter(adapter);

        final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the tapped item's text to the caller; the callback is also what closes the
                // popup.
                if(callback != null){
                    callback.onClick(items.get(position));
                }
            }
        };

        // Undoes the scroll made for the popup. The RecyclerView case reads the static anchorY,
        // while the NestedScrollView case uses the location captured at the start of this method.
        // Both run on a later loop turn.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final RecyclerView pareView = findRecyclerViewParent(view);
                final NestedScrollView nestedScrollView = findNestedScrollParent(view);
                if(pareView != null){
                   if( AppUtil.getScreenHeight(context)/2 < anchorY){
                       final Handler handler = new Handler();
                       handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               pareView.scrollBy(0, - ((int)anchorY - AppUtil.getScreenHeight(context)/2));
                           }
                       }, 0);
                    }
                }else if(nestedScrollView != null){
                    if( 0.45 * AppUtil.getScreenHeight(context) < location[1]){
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nestedScrollView.scrollBy(0, - (location[1] - (int)(0.45 * AppUtil.getScreenHeight(context))));
                            }
                        }, 0);
                    }
                }
            }
        });
        popupWindow.setOnItemClickListener(itemClickListener);
        popupWindow.show();
        // ListPopupWindow creates its list only when shown, so the scroll bar can be turned off
        // only after show().
        popupWindow.getListView().setVerticalScrollBarEnabled(false);
    }

    /**
     * Plain list adapter for the suggestion popup; each row shows one string.
     */
    public static class TipPopAdapter extends BaseAdapter {

        List<String> items = new ArrayList<>();
        public TipPopAdapter(List<String> tipList){
            // A null list becomes an empty one; a non-null list is held directly, not copied.
            if(tipList != null){
                items = tipList;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row and its ViewHolder tag when given one, and inflates a new row only
         * when view is null.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if(null == view){
                holder = new ViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_item_tip_pop_window, viewGroup,false);
                holder.contentTv = (TextView)view.findViewById(R.id.content_tv);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            final String text = items.get(i);
            holder.contentTv.setText(text);
            return view;
        }

        static class ViewHolder {
            public TextView contentTv;
        }
    }

    /**
     * Walks up the parent chain and returns the nearest RecyclerView ancestor. It returns null
     * once it reaches a parent that is not a View, such as the window root.
     */
    private static RecyclerView findRecyclerViewParent(View view) {
        if(view.getParent() instanceof  RecyclerView){
            return (RecyclerView) view.getParent();
        }else if (view.getParent() != null){
            if(view.getParent() instanceof View){
                return findRecyclerViewParent((View) view.getParent());
            }else {
                return null;
            }
        }

        // Reached only when the view has no parent, so this returns null.
        return view.getParent() == null ? null : (RecyclerView) view.getParent();
    }

    /**
     * Same walk as findRecyclerViewParent, looking for the nearest NestedScrollView ancestor.
     */
    private static NestedScrollView findNestedScrollParent(View view) {
        if(view.getParent() instanceof  NestedScrollView){
            return (NestedScrollView) view.getParent();
        }else if (view.getParent() != null){
            if(view.getParent() instanceof View){
                return findNestedScrollParent((View) view.getParent());
            }else {
                return null;
            }
        }
        return view.getParent() == null ? null : (NestedScrollView) view.getParent();
    }

    /**
     * Last successful recommendation response. It is shared by every field until clearCache resets
     * it.
     */
    private static GetBuyerRecommendInfoResp cachedRecommend;

    static interface ItemClickCallback {
        public void onClick(String content);
    }

    private interface RecommendCallback {
        void onRecommendInfoLoaded(GetBuyerRecommendInfoResp resp);
    }

    /**
     * Forces the next suggestion request to hit the service again.
     */
    public static void clearCache(){
        cachedRecommend = null;
    }

    /**
     * Delivers recommendations to the callback, using the cache when it can, and does nothing
     * without a callback.
     */
    private static void fetchBuyerRecommend(final Activity context, final RecommendCallback callback) {
        if (callback == null) {
            return;
        }
        // A cache hit calls back synchronously, before this method returns.
        if(cachedRecommend != null){
            callback.onRecommendInfoLoaded(cachedRecommend);
            return;
        }

        GetBuyerRecommendInfoReq req = new GetBuyerRecommendInfoReq();
        ThorService.getBuyThorServer().getBuyerRecommendInfo(req, new ThorLifecycleCallback<GetBuyerRecommendInfoResp>(context) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, GetBuyerRecommendInfoResp resp) {
                // The response is cached even when it is null, which handleRecommendInput then
                // ignores.
                cachedRecommend = resp;
                callback.onRecommendInfoLoaded(cachedRecommend);
            }

            // Failures are ignored: the callback never fires, no popup appears, and the cache
            // stays empty so the next attempt retries.
            @Override
            public void onFailureWithLifecycle(ThorException thorException) {

            }
        });
    }

    /**
     * Builds a header row showing the template name, or EMPTY_TEXT when the name is null or empty.
     */
    public static View createTemplateNameView(LinearLayout parentLayout,String templateName) {
        View view = LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.lib_transaction_custom_info_temp_name, null);
        TextView nameTv = view.findViewById(R.id.template_name_tv);
        nameTv.setText(TextUtils.isEmpty(templateName) ? EMPTY_TEXT:templateName);
        return view;
    }


    /**
     * 判断内容是否超出 EditText 的宽度
     * @param editText 要检查的EditText
     * @return 如果内容超出宽度返回true，否则返回false
     */
    private static boolean isTextOverflowing(EditText editText) {
        // Compares the view's full width with the measured width of its whole text, so it reports
        // overflow only for text wider than the view.
        if (editText == null) return false;

        // 获取EditText的宽度
        int width = editText.getWidth();

        // 获取文本内容
        String text = editText.getText().toString();

        // 获取文本的实际宽度
        float textWidth = editText.getPaint().measureText(text);

        return width < textWidth;
    }

    /**
     * 获取 EditText 可视文本的字符数
     * @param editText 要检查的EditText
     * @return 可视文本的字符数
     */
    private static int getVisibleCharCount(EditText editText) {
        // Estimates the count proportionally: a 300px-wide view holding 20 characters that measure
        // 600px gives 300 * 20 / 600 = 10.
        if (editText == null) return 0;

        // 获取EditText的宽度
        int width = editText.getWidth();

        // 获取文本内容
        String text = editText.getText().toString();

        // 计算文本的字符数
        int charCount = text.length();

        // 获取文本的实际宽度
        float textWidth = editText.getPaint().measureText(text);

        // 计算可视文本的字符数
        int visibleCharCount = width * charCount / (int) textWidth;

        return visibleCharCount;
    }


    /**
     * 在指定位置插入换行符
     * @param content 要插入的字符串
     * @return 处理后的字符串
     */
    private static String insertLineBreak(String content) {
        // Breaks labels longer than 5 characters after the fifth, so "ABCDEFGH" becomes
        // "ABCDE\nFGH". Null, empty and short labels are returned unchanged.
        String temp = content;
        if(!TextUtils.isEmpty(temp) && temp.length() > 5){
            temp = temp.substring(0, 5) + "\n" + temp.substring(5, temp.length());
        }
        return temp;
    }
}
