/*
 * A FrameLayout that inflates the wdb_text_dot layout into itself and gives callers its text view
 * and its dot image through getters. Every constructor calls initViews, so both views are looked
 * up right after construction.
 */
package com.fenvolin.qualator.buyer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 带提示点的TextView
 */
public class DotTextView extends FrameLayout {

    private TextView textView;
    private ImageView imageView;

    public DotTextView(Context context) {
        super(context);
        initViews();
    }

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, so this constructor is
     * marked for that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DotTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews(){
        // Passing this as the root attaches the inflated views directly as children of this
        // layout.
        inflate(getContext(), R.layout.wdb_text_dot, this);
        textView = findViewById(R.id.wdb_text_tab);
        imageView = findViewById(R.id.wdb_img_msg_num_dot);
    }

    /**
     * These return whatever findViewById found, which is null if the layout lacks the ids.
     */
    public TextView getTextView(){
        return textView;
    }

    public ImageView getImageView(){
        return imageView;
    }

}
