package com.fenvolin.qualator.buyer.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * The "+" menu of the contacts page, dropped below its button: "添加朋友" (id tv_add_friend). A tap closes
 * the menu and tells the listener the entry's view id.
 */
public class MenuPopup {

    /** Told the view id of the chosen entry. */
    public interface OnItemClickListener {
        void onClick(int viewId);
    }

    private MenuPopup() {
    }

    public static PopupWindow show(Activity activity, View anchor, final OnItemClickListener listener) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xF0333333);
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView addFriend = new TextView(activity);
        addFriend.setId(R.id.tv_add_friend);
        addFriend.setText("添加朋友");
        addFriend.setTextColor(Color.WHITE);
        addFriend.setTextSize(14);
        addFriend.setGravity(Gravity.CENTER_VERTICAL);
        int padH = (int) (16 * density);
        int padV = (int) (12 * density);
        addFriend.setPadding(padH, padV, padH, padV);
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    listener.onClick(v.getId());
                }
            }
        });
        list.addView(addFriend);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!activity.isFinishing()) {
            popup.showAsDropDown(anchor);
        }
        return popup;
    }
}
