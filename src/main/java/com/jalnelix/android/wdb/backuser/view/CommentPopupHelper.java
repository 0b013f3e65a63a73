package com.jalnelix.android.wdb.backuser.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The menu over a long-pressed comment: "复制" copies the comment's text, and "删除" (only where
 * the comment may be deleted) hands the deletion to the listener.
 */
public class CommentPopupHelper {

    public interface CommentDeleteListener {
        void onDelete();
    }

    public static void show(final Context context, final View anchor, boolean canDelete, final CommentDeleteListener listener) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setBackgroundColor(Color.parseColor("#E6222222"));
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);

        if (anchor instanceof TextView) {
            menu.addView(item(context, "复制", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("comment", ((TextView) anchor).getText()));
                    }
                    popup.dismiss();
                }
            }));
        }
        if (canDelete) {
            menu.addView(item(context, "删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (listener != null) {
                        listener.onDelete();
                    }
                }
            }));
        }
        if (menu.getChildCount() > 0) {
            popup.showAsDropDown(anchor);
        }
    }

    private static TextView item(Context context, String text, View.OnClickListener onClick) {
        TextView item = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding / 2, padding, padding / 2);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setOnClickListener(onClick);
        return item;
    }
}
