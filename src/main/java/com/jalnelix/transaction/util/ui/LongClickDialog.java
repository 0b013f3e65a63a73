package com.jalnelix.transaction.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The menu a long press on a cart row opens: delete the row, or find similar items.
 */
public class LongClickDialog {

    /**
     * What the two buttons do.
     */
    public interface OnActionListener {
        void onDelete(View v);

        void onFindSimilar(View v);
    }

    /**
     * The same actions, under the name the cart rows use.
     */
    public interface ItemLongClickListener extends OnActionListener {
    }

    private final Context context;
    private OnActionListener listener;
    private boolean showFindSimilar = true;

    public LongClickDialog(Context context) {
        this.context = context;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void hideFindSimilarButton() {
        showFindSimilar = false;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
        Button delete = new Button(context);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDelete(v);
                }
            }
        });
        layout.addView(delete);
        if (showFindSimilar) {
            Button similar = new Button(context);
            similar.setText("找相似");
            similar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onFindSimilar(v);
                    }
                }
            });
            layout.addView(similar);
        }
        dialog.show();
    }
}
