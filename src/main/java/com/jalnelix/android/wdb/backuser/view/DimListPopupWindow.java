package com.jalnelix.android.wdb.backuser.view;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * A list popup that dims the screen it opens over while it shows, and brightens it again when it
 * is dismissed.
 */
public class DimListPopupWindow extends ListPopupWindow {

    private static final float DIM_ALPHA = 0.6f;

    private final Context context;

    public DimListPopupWindow(Context context) {
        super(context);
        this.context = context;
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setHostAlpha(1f);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        setHostAlpha(DIM_ALPHA);
    }

    private void setHostAlpha(float alpha) {
        if (!(context instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
