package com.jalnelix.android.lib.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The "more" button of a title bar: an icon (the word 更多 until one is set) that opens the
 * pop-up menu with messages, home and feedback. A page may take over the click with its own
 * listener.
 */
public class WDBMoreMenu extends FrameLayout implements View.OnClickListener {
    private final ImageView imageView;
    private final TextView label;

    public WDBMoreMenu(Context context) {
        this(context, null);
    }

    public WDBMoreMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDBMoreMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        int size = (int) DestinyUtil.dpToPx(context, 24);
        addView(imageView, new LayoutParams(size, size, Gravity.CENTER));
        label = new TextView(context);
        label.setText("更多");
        label.setTextColor(Color.DKGRAY);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
        label.setVisibility(resId == 0 ? VISIBLE : GONE);
    }

    public void setMenuIcon(int resId) {
        setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        WDBPopMenuHelper.showPopMenu(getContext(), this, WDBPopMenuHelper.buildMenus(
                WDBPopMenuHelper.WDBMenu.MenuType.MSG, WDBPopMenuHelper.WDBMenu.MenuType.MAIN,
                WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK), null);
    }
}
