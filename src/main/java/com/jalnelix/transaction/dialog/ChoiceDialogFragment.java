/*
 * Shows a list of choices from a CustomInfo and reports the user's picks. onViewCreated reads the
 * CustomInfo from the arguments under CHOICE_INFO_KEY, passes its choice list and choiceType to
 * ChoiceAdapter, and labels the dialog as single or multiple choice. Confirm hands
 * adapter.getChoices() to the optional OnChoiceSelectedListener and then dismisses. The close icon
 * and a tap on the root view only dismiss. The listener must be set through
 * setOnChoiceSelectedListener before confirm is pressed.
 */
package com.jalnelix.transaction.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.order.adapter.ChoiceAdapter;
import com.jalnelix.transaction.vap.buy.model.CustomInfo;

import java.util.List;

public class ChoiceDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument key under which callers must store the CustomInfo before the fragment's view is
     * created.
     */
    public static String CHOICE_INFO_KEY = "choice_info";

    private VIcon closeIcon;

    private RecyclerView choiceList;

    private TextView confirmButton;

    private ChoiceAdapter adapter;

    private CustomInfo customInfo;

    private TextView choiceTypeText;

    private TextView titleText;

    private View rootView;

    private OnChoiceSelectedListener choiceListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.lib_transaction_dialog_time_select, null);
        closeIcon = rootView.findViewById(R.id.close_btn);
        closeIcon.setIconData("&#xe738;");
        confirmButton = rootView.findViewById(R.id.confirm_btn);
        choiceList = rootView.findViewById(R.id.content_rcy);
        choiceTypeText = rootView.findViewById(R.id.choice_type_tv);
        titleText = rootView.findViewById(R.id.title_tv);
        choiceList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The field holds the inner root_view child, not the inflated view returned below; tapping
        // that area dismisses without reporting choices.
        this.rootView = rootView.findViewById(R.id.root_view);
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Requires arguments holding a CustomInfo under CHOICE_INFO_KEY, since its fields are read
        // straight away.
        customInfo = (CustomInfo) getArguments().getSerializable(CHOICE_INFO_KEY);
        adapter = new ChoiceAdapter(customInfo.choiceList, customInfo.choiceType);
        choiceList.setAdapter(adapter);
        titleText.setText(customInfo.name);
        // Only choiceType 1 is treated as single choice; null or any other value shows the
        // multiple-choice label.
        if (customInfo.choiceType != null && customInfo.choiceType == 1) {
            choiceTypeText.setText("仅可单选");
        } else {
            choiceTypeText.setText("可多选");
        }
        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            dismissDialog();
        } else if (view.getId() == R.id.confirm_btn) {
            // The listener is optional; confirm dismisses whether or not one is set.
            if (choiceListener != null) {
                choiceListener.onChoiceSelected(adapter.getChoices());
            }
            dismissDialog();
        }
    }

    public void setOnChoiceSelectedListener(OnChoiceSelectedListener listener) {
        this.choiceListener = listener;
    }

    public interface OnChoiceSelectedListener {

        /**
         * Receives the selection as returned by the adapter at the moment confirm is tapped.
         */
        void onChoiceSelected(List<CustomInfo.Choice> choiceList);
    }
}
