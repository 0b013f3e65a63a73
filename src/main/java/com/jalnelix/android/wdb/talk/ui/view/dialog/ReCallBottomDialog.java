package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.model.BottomAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of the recall flow: type 3 rows are the prompt, type 1 rows are actions, a type 2
 * row is the cancel row ("取消" when its text is empty). Tapping a type 1 or 2 row reports it.
 */
public class ReCallBottomDialog extends DialogFragment {

    public interface ItemClickListener {
        void onDismiss();

        void onItemClick(BottomAction item, int position);
    }

    private List<BottomAction> actionList = new ArrayList<>();
    private ItemClickListener listener;

    public void setActionList(List<BottomAction> actionList) {
        this.actionList = actionList == null ? new ArrayList<BottomAction>() : actionList;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int rowHeight = AppUtil.DensityUtil.dip2px(inflater.getContext(), 50);
        for (int i = 0; i < actionList.size(); i++) {
            final BottomAction action = actionList.get(i);
            final int position = i;
            TextView row = new TextView(inflater.getContext());
            row.setGravity(Gravity.CENTER);
            row.setTextSize(action.type == 3 ? 13 : 16);
            row.setTextColor(action.type == 3 ? Color.parseColor("#999999") : Color.parseColor("#333333"));
            row.setText(action.type == 2 && TextUtils.isEmpty(action.action) ? "取消" : action.action);
            if (action.type != 3) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(action, position);
                        } else {
                            dismiss();
                        }
                    }
                });
            }
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
