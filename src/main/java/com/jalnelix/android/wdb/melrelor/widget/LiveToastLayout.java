/*
 * Builds the content view for live toasts. createToast picks a layout with or without an image and
 * inflates it into a vertical layout on the toast background. setMessage fills its text view and
 * returns the layout for chaining.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;

public class LiveToastLayout extends LinearLayout {
    private TextView messageText;

    /**
     * Only the layoutId constructor inflates. After any of these three, messageText stays null, so
     * setMessage needs a layout built through createToast or that constructor.
     */
    public LiveToastLayout(Context context) {
        super(context);
    }

    public LiveToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveToastLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LiveToastLayout(Context context, int layoutId) {
        super(context);
        init(layoutId);
    }

    public static LiveToastLayout createToast(boolean showImage, Context context) {
        return showImage
                ? new LiveToastLayout(context, R.layout.wdb_live_toast_img_layout)
                : new LiveToastLayout(context, R.layout.wdb_live_toast_layout);
    }

    private void init(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        messageText = findViewById(R.id.toast_tv);

        setBackground(getResources().getDrawable(R.drawable.wdb_live_toast_bg));
        setOrientation(VERTICAL);
    }

    public LiveToastLayout setMessage(String str) {
        messageText.setText(str);
        return this;
    }
}
