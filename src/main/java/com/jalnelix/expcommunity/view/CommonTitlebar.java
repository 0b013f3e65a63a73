/*
 * Builds a title bar whose three horizontal slots come from an inflated layout. A fixed-size back
 * image goes in the left slot and, unless the hasTitle attribute turns it off, a single-line title
 * goes in the middle slot. The constructor reads the titleText and hasTitle attributes, and
 * onFinishInflate then builds the child views from them, so the attributes must be read first.
 * Clicks on the back image go to the listener set through setTitlebarListener.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;

/**
 * 统一标题栏
 */
public class CommonTitlebar extends RelativeLayout {


    public enum Position {
        Left,
        Middle,
        Right;
    }

    Context context;

    // views
    private LinearLayout leftLayout;
    private LinearLayout middleLayout;
    private LinearLayout rightLayout;
    private ImageView backButton;
    private TextView titleView;

    // attrs
    private String titleText;
    /**
     * Defaults to true when the attribute is absent; when it is false, titleView stays null.
     */
    private boolean hasTitle;

    private SparseArray<View> viewCache = new SparseArray<>();

    public CommonTitlebar(Context context) {
        this(context, null);
        // A bar created in code is not inflated from XML, so the framework never calls
        // onFinishInflate for it; calling it here still looks up the slots and adds the back
        // button and title.
        onFinishInflate();
    }

    public CommonTitlebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attaching the layout to this view makes the three slot layouts its descendants, which
        // the findViewById calls in onFinishInflate rely on.
        LayoutInflater.from(context).inflate(R.layout.view_common_titlebar, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitlebar);
        titleText = a.getString(R.styleable.CommonTitlebar_titleText);
        hasTitle = a.getBoolean(R.styleable.CommonTitlebar_hasTitle, true);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftLayout = findViewById(R.id.common_left_layout);
        middleLayout = findViewById(R.id.common_middle_layout);
        rightLayout = findViewById(R.id.common_right_layout);

        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.wdb_btn_back_selector);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dp2px(context, 25), dp2px(context, 25));
        backButton.setLayoutParams(params);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after construction still gets
                // clicks; with none set, a click does nothing.
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });

        leftLayout.addView(backButton);

        if (hasTitle) {
            titleView = createTitleView("#212121");
        }

    }

    OnTitlebarClickListener listener;

    public void setTitlebarListener(OnTitlebarClickListener listener) {
        this.listener = listener;
    }

    private TextView createTitleView(String color) {
        TextView titleView = new TextView(context);
        titleView.setText(titleText);
        titleView.setTextSize(17);
        titleView.setMaxLines(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // parseColor throws IllegalArgumentException on a string it cannot parse, so the argument
        // must be a value such as #212121.
        titleView.setTextColor(Color.parseColor(color));
        middleLayout.addView(titleView);
        return titleView;
    }

    /**
     * 回调接口
     */
    public interface OnTitlebarClickListener {
        void onClick(View v);
    }

    private int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 25 dp at density 2.75 is 68.75,
        // plus 0.5 gives 69.25, so the result is 69 px.
        return (int) (dp * density + 0.5f);
    }
}
