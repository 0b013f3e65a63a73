/*
 * Shows a dialog listing the delivery options held in the static expressTypes, which a caller must
 * set before starting the activity, and lets the user pick one. onCreate builds one row per entry
 * of type_list, in list order, so a row's index in expressTypeViews is also its index in
 * type_list. onExpressTypeSelected relies on that pairing to update the selected flags, then posts
 * the chosen entry on SELECTED_ROUTE and closes. onDestroy clears the static data, so each launch
 * needs it set again. finish and the three start overrides also call ActivityStore.
 */
package com.jalnelix.transaction.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.vap.buy.model.ExpressTypeData;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDeliverTypeDialogActivity extends BaseDialogActivity {
    /**
     * Input handed over through a static field rather than the intent; read in onCreate and the
     * row click handler, and set to null in onDestroy.
     */
    public static ExpressTypeData expressTypes;
    public static final String EXPRESS_TYPES = "expressTypes";
    public static final String SELECTED_ROUTE = "selected_express_type";
    private ImageView closeButton;
    private LinearLayout expressTypeContainer;
    private TextView tipView;
    /**
     * One row per type_list entry, in the same order; onExpressTypeSelected pairs index i here
     * with index i in type_list.
     */
    private List<LinearLayout> expressTypeViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without data set by the caller there is nothing to show, so the dialog closes before
        // inflating any layout.
        if (expressTypes == null) {
            finish();
            return;
        }
        setContentView(R.layout.lib_transaction_activity_dialog_select_deliver_type);

        // init different views
        closeButton = findViewById(R.id.close_btn);
        // Taps on the content root, outside the rows, close the dialog without changing the
        // selection.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipView = findViewById(R.id.tv_tip);

        expressTypeContainer = findViewById(R.id.express_type_content);
        expressTypeContainer.removeAllViews();

        // refresh data
        if (!CollectionUtil.isEmpty(expressTypes.type_list)) {
            for (final ExpressTypeData.ExpressType expressType : expressTypes.type_list) {
                LinearLayout expressTypeView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.lib_transaction_view_express_type,
                        expressTypeContainer,
                        false);
                TextView desc = expressTypeView.findViewById(R.id.desc);
                AppCompatCheckBox appCompatCheckBox = expressTypeView.findViewById(R.id.select);
                desc.setText(expressType.desc);
                // A row whose entry has can_select other than 1 gets a disabled box, and tapping
                // that row only closes the dialog.
                appCompatCheckBox.setEnabled(expressType.can_select == 1);
                appCompatCheckBox.setChecked(expressType.selected == 1);
                // The box is not clickable, so taps reach the row's listener instead of toggling
                // the box on their own.
                appCompatCheckBox.setClickable(false);
                expressTypeViews.add(expressTypeView);
                expressTypeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click event with the entry's type is committed after the selection
                        // handling, even when that handling has already called finish.
                        onExpressTypeSelected(expressTypeView);
                        Map<String, String> maps = new HashMap<String, String>();
                        maps.put("type", String.valueOf(expressType.type));
                        WDUT.commitClickEvent("choice", maps);
                    }
                });
                expressTypeContainer.addView(expressTypeView);
            }
        }

        // refresh tips
        if (!TextUtils.isEmpty(expressTypes.tips)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(expressTypes.tips);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a tap on a row. Disabled rows close the dialog unchanged. Otherwise the tapped row
     * is checked and every other row is unchecked, with the matching selected flags set to 1 and
     * 0. Example: rows 0 to 2 with row 0 checked, tap row 1: row 0 becomes 0, row 1 becomes 1 and
     * is posted, row 2 becomes 0. Posting and finishing happen only when the tapped row was not
     * already checked; tapping the current choice leaves the dialog open.
     */
    private void onExpressTypeSelected(LinearLayout selectedLayout) {
        if (!((AppCompatCheckBox) selectedLayout.findViewById(R.id.select)).isEnabled()) {
            finish();
            return;
        }
        for (int i = 0; i < expressTypeViews.size(); i++) {
            LinearLayout expressTypeView = expressTypeViews.get(i);
            if (expressTypeView == selectedLayout) {
                if (!((AppCompatCheckBox) expressTypeView.findViewById(R.id.select)).isChecked()) {
                    ((AppCompatCheckBox) expressTypeView.findViewById(R.id.select)).setChecked(true);
                    expressTypes.type_list.get(i).selected = 1;
                    WDMessager.getInstance().post(SELECTED_ROUTE, expressTypes.type_list.get(i));
                    // Calling finish does not stop the loop; later rows are still unchecked and
                    // their flags reset.
                    finish();
                }
            } else {
                ((AppCompatCheckBox) expressTypeView.findViewById(R.id.select)).setChecked(false);
                expressTypes.type_list.get(i).selected = 0;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static drops the data, so a later launch without fresh data closes at once.
        expressTypes = null;
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record call comes before the start, while the two overrides above record after
        // it.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
