/*
 * Builds a title bar from a fixed layout with left, middle and right slots, filled from styled
 * attributes and from code. The constructor inflates the layout and reads the title, the title
 * type and the dark-title flag. onFinishInflate then finds the three slots and adds a white title
 * for type 1, or for type 2 a back button plus a dark title when darkTitle is set. setTitle
 * creates the title view lazily, and addTextItem, addIconItem and addViewItem go through addItem,
 * which puts a text, icon or view into the chosen slot with sizes given in dp.
 */
package com.fenvolin.qualator.buyer.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 通用标题栏
 */
public class CommonTitlebar extends RelativeLayout {

    private String    title;           // 标题
    private int       titleType;       // 标题的形式
    private boolean   darkTitle;       // 黑色标题(该字段只在 titleType=2 的时候有效)
    private ImageView backIcon;        // 返回按钮的图标

    private LinearLayout leftLayout;   // 左部的样式模块
    private LinearLayout middleLayout; // 中间的样式模块
    private LinearLayout rightLayout;  // 右部的样式模块

    private TextView     titleView;    // 标题view

    Context  context;

    /**
     * 利用缓存保存titlebar的子view
     */
    private SparseArray<View> viewCache = new SparseArray<View>();

    public CommonTitlebar(Context context) {
        this(context, null);
        // A bar built in code is not inflated from XML, so onFinishInflate is called here to find
        // the slots. With no attributes the defaults apply: type 2 with a dark title, so a back
        // button and an empty dark title view are created.
        onFinishInflate();
    }

    public CommonTitlebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflating with attachToRoot true makes the slots children of this bar before
        // onFinishInflate looks them up.
        LayoutInflater.from(context).inflate(R.layout.view_common_titlebar, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                .CommonTitlebar);
        // Indices 0 to 2 read the CommonTitlebar styleable; when the XML sets nothing, the title
        // type is 2 and the dark title is on.
        titleType = typedArray.getInt(2, 2);
        title = typedArray.getString(0);
        darkTitle = typedArray.getBoolean(1, true);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftLayout = findViewById(R.id.common_left_layout);
        middleLayout = findViewById(R.id.common_middle_layout);
        rightLayout = findViewById(R.id.common_right_layout);

        // Type 1 shows a white title, and only when a title text was given.
        if (!TextUtils.isEmpty(title) && titleType == 1) {
            titleView = createTitleView("#ffffff");
        }

        if (titleType == 2) {
            backIcon = new ImageView(context);
            backIcon.setImageResource(R.drawable.wdb_btn_back);
            backIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A 25dp square icon sits inside a 50dp-wide tap area as tall as the bar; at density 3
            // the icon is 75px (25 × 3 + 0.5, rounded down).
            LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(dpToPx(AppUtil.getAppContext(), 25), dpToPx
                    (AppUtil.getAppContext(), 25));
            lytParams.gravity = Gravity.CENTER_VERTICAL;
            backIcon.setLayoutParams(lytParams);

            LinearLayout backLayout = new LinearLayout(context);
            backLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(AppUtil.getAppContext(), 50),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            backLayout.addView(backIcon);
            leftLayout.addView(backLayout);
            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener set with setOnBackClickListener replaces the default, which
                    // finishes the hosting Activity when the context is one.
                    if(backClickListener != null){
                        backClickListener.onBackClick(v);
                    }else {
                        if(context instanceof Activity){
                            ((Activity)context).finish();
                        }
                    }
                }
            });

            // With darkTitle off, type 2 gets no title view here; setTitle creates one later if it
            // is needed.
            if (darkTitle) {
                titleView = createTitleView("#212121");
            }
        }
    }

    OnBackClickListener backClickListener;

    public void setOnBackClickListener(OnBackClickListener onBackClickListener){
        this.backClickListener = onBackClickListener;
    };

    private TextView createTitleView(String color) {
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextSize(17);
        tv.setMaxLines(1);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                .MATCH_PARENT));
        tv.setGravity(Gravity.CENTER);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(Color.parseColor(color));
        middleLayout.addView(tv);
        return tv;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String newTitle){
        if (titleView == null) {
            // Uses the same color rule as onFinishInflate: dark for type 2 with darkTitle,
            // otherwise white.
            titleView = createTitleView(titleType == 2 && darkTitle ? "#212121" : "#ffffff");
        }
        getTitleView().setText(newTitle);
    }

    public LinearLayout getRightLayout(){
        return rightLayout;
    }

    /**
     * Routes the item to the slot for its position and redraws; value1 and value2 pass through
     * unchanged, so their meaning depends on the item type.
     */
    private <T> Object addItem(Position position, T obj, float value1, float value2, OnClickListener onClickListener) {
        Object result = null;
        switch (position) {
            case Left:
                result = addItemToLayout(leftLayout, obj, value1, value2, onClickListener);
                break;
            case Middle:
                result = addItemToLayout(middleLayout, obj, value1, value2, onClickListener);
                break;
            case Right:
                result = addItemToLayout(rightLayout, obj, value1, value2, onClickListener);
                break;
        }
        this.invalidate();
        return result;
    }

    private Object addItemToLayout(LinearLayout layoutItem, Object value, float param1, float param2, OnClickListener onClickListener) {
        // Size rules: 0 and 0, or any text item, give WRAP_CONTENT both ways; negative values are
        // layout constants such as MATCH_PARENT (-1) and pass through as they are; positive values
        // are dp converted to pixels, so a 24 by 24 icon at density 2 becomes 48 by 48 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) param1, (int) param2);
        if (param1 == 0 && param2 == 0 || (value instanceof String)) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }else if (param1 < 0 && param2 > 0) {
            params = new LinearLayout.LayoutParams((int) param1, dpToPx(context, param2));
        } else if (param1 > 0 && param2 < 0) {
            params = new LinearLayout.LayoutParams(dpToPx(context, param1), (int) param2);
        } else if (param1 < 0 && param2 < 0) {
            params = new LinearLayout.LayoutParams((int) param1, (int) param2);
        } else {
            params = new LinearLayout.LayoutParams(dpToPx(context, param1), dpToPx(context, param2));
        }
        // Every item gets a 12dp left margin to space it from its neighbour.
        params.setMargins(dpToPx(context, 12), 0, 0, 0);

        View child = null;
        if (value instanceof String) {
            TextView tv = new TextView(context);
            tv.setText(value.toString());
            // For text items the two values are the text size and the text color rather than
            // dimensions.
            tv.setTextSize(param1);
            tv.setTextColor((int) param2);
            if (onClickListener != null) {
                tv.setOnClickListener(onClickListener);
            }
            tv.setMaxLines(1);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(params);
            layoutItem.addView(tv);
            viewCache.put(tv.hashCode(), tv);
            child = tv;
        } else if (value instanceof Integer) {
            ImageView iv = new ImageView(context);
            iv.setBackgroundResource(((Integer) value).intValue());
            if (onClickListener != null) {
                iv.setOnClickListener(onClickListener);
            }
            iv.setLayoutParams(params);
            layoutItem.addView(iv);
            viewCache.put(iv.hashCode(), iv);
            child = iv;
        } else if (value instanceof View) {
            View view = (View) value;
            if (onClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
            view.setLayoutParams(params);
            layoutItem.addView(view);
            viewCache.put(view.hashCode(), view);
        }
        // Returns the new TextView or ImageView; for a supplied View the result is null, and
        // addViewItem ignores it.
        return child;
    }

    /**
     * dp转px
     */
    private int dpToPx(Context context, float dpValue) {
        // In the layout editor no density lookup is done and -1, the value of MATCH_PARENT, is
        // returned.
        if (!isInEditMode()) {
            return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
        } else {
            return -1;
        }
    }

    /**
     * 添加文字项
     */
    public TextView addTextItem(Position positon, String text, OnClickListener onClickListener) {
        // Default text item: 15sp black text.
        return (TextView) addItem(positon, text, 15, Color.parseColor("#000000"), onClickListener);
    }

    public TextView addTextItem(Position positon, String text, int size, @ColorInt int color,
                                OnClickListener onClickListener) {
        TextView tv = (TextView) addItem(positon, text, size, color, onClickListener);
        tv.setTextColor(color);
        return tv;
    }

    /**
     * 添加图标项(使用默认的样式)
     */
    public ImageView addIconItem(Position positon, int resId, OnClickListener onClickListener) {
        // Passing 0 and 0 keeps the icon at WRAP_CONTENT.
        return (ImageView) addItem(positon, resId, 0, 0, onClickListener);
    }

    /**
     * 添加图标项(自定义图标的大小)
     *
     * @param width       dp
     * @param height      dp
     */
    public ImageView addIconItem(Position positon, int resId, float width, float height, OnClickListener onClickListener) {
        return (ImageView) addItem(positon, resId, width, height, onClickListener);
    }

    /**
     * 添加View项(View 需提前定义好LayoutParams)
     */
    public void addViewItem(Position positon, View view, OnClickListener onClickListener) {
        // With 0 and 0 the view gets WRAP_CONTENT params, replacing any it already had.
        addItem(positon, view, 0, 0, onClickListener);
    }

    public void addViewItem(Position positon, View view, float width, float height, OnClickListener onClickListener) {
        addItem(positon, view, width, height, onClickListener);
    }


    /**
     * titlebar的位置的形式
     */
    public enum Position {
        Left,
        Middle,
        Right,
    }

    public interface OnBackClickListener{
        public void onBackClick(View v);
    }
}
