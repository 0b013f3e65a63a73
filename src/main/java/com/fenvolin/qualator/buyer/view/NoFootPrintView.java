/*
 * Inflates its own layout into this RelativeLayout and forwards taps on the layout's button to a
 * single listener, whichever constructor is used.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;

/**
 * 无浏览历史界面
 */
public class NoFootPrintView extends RelativeLayout {

    private Button goButton;
    private OnGoClickListener listener;



    public NoFootPrintView(Context context) {
        super(context);
        initView();
    }

    public NoFootPrintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoFootPrintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_layout_no_foot_print, this);
        goButton = findViewById(R.id.btn_foot_print_go);
        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so it may be set after construction;
                // a tap before any listener is set does nothing.
                if (listener != null) {
                    listener.onGoClick();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null makes the button do nothing.
     */
    public void setGoClickListener(OnGoClickListener listener) {
        this.listener = listener;
    }

    public interface OnGoClickListener {
        void onGoClick();
    }
}
