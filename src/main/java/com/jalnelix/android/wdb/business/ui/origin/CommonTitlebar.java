/*
 * A custom title bar that inflates a fixed layout with left, middle and right LinearLayout slots,
 * and then fills them according to XML attributes. At titleLevel 1 with text set, it adds a white
 * title. At level 2 it adds a back button and a dark title. The add methods size and insert text,
 * image or arbitrary views through addByPosition and addV, and record them in mMap. The show,
 * dismiss, invisible and remove methods later find them there by hashCode. The background color
 * can come from a SharedPreferences file written by saveTitleBar, but it is read only during
 * onFinishInflate.
 */
package com.jalnelix.android.wdb.business.ui.origin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.compat.R;

/**
 * 开发说明：<br>
 * 定制的通用标题栏。提供了丰富的注册和更新组件的方法<br>
 */
public class CommonTitlebar extends RelativeLayout {

    /**
     * Read from the titleLevel attribute, default 2. Level 1 yields a white title only when
     * titleText is non-empty, and level 2 adds the back button. Any other value adds neither,
     * until setTitle creates a white title on demand.
     */
    private int titleLevel;
    private String titleText;
    /**
     * Only consulted when titleLevel is 2, and defaults to true.
     */
    private boolean hasTitle;
    private RelativeLayout titleBarBg;
    private TextView mTitle;
    private LinearLayout mLeftLayout, mMiddleLayout, mRightLayout;
    private Context mContext;
    /**
     * Holds every view added through addV, keyed by its hashCode. Two views with equal hash codes
     * share one entry, and the later one replaces the earlier.
     */
    private SparseArray<View> mMap = new SparseArray<>();
    private View mDivider;
    /**
     * Preference file name shared by saveTitleBar, which writes it, and readDefCommon, which reads
     * it.
     */
    public static final String TITLE_BAR_COMMON_SP = "wdbuyer_title_bar";
    private VIcon mBackButton;//通用title的返回按钮

    /**
     * Has no effect until a title TextView exists, whether created in onFinishInflate or by
     * setTitle.
     */
    public void setTypeface(Typeface typeface) {
        if (getCommonTitle() != null) {
            getCommonTitle().setTypeface(typeface);
        }
    }

    /**
     * Left margin in dp applied to each view added through addV. Set it with setViewMargin before
     * adding widgets, because views already added keep their old margin.
     */
    private int viewMargin = 12;

    public CommonTitlebar(Context context) {
        this(context, null);
        // A bar created in code is not inflated from XML, so the framework never calls
        // onFinishInflate. Calling it here wires up the child layouts, which would otherwise stay
        // null.
        onFinishInflate();
    }

    public CommonTitlebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Attaches the bar's layout as children of this view. Attributes are then read, and the
        // defaults here apply when attrs is null.
        LayoutInflater.from(context).inflate(R.layout.wdb_view_common_titlebar, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, com.fenvolin.qualator.buyer.R.styleable.CommonTitlebar);
        titleLevel = a.getInt(com.fenvolin.qualator.buyer.R.styleable.CommonTitlebar_titleLevel, 2);
        titleText = a.getString(com.fenvolin.qualator.buyer.R.styleable.CommonTitlebar_titleText);
        hasTitle = a.getBoolean(com.fenvolin.qualator.buyer.R.styleable.CommonTitlebar_hasTitle, true);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDivider = findViewById(R.id.common_divider);
        titleBarBg = findViewById(R.id.title_bar_bg);
        mLeftLayout = (LinearLayout) findViewById(R.id.common_left_layout);
        mMiddleLayout = (LinearLayout) findViewById(R.id.common_middle_layout);
        mRightLayout = (LinearLayout) findViewById(R.id.common_right_layout);

        setDefCommon();

        // A level-1 title needs non-empty text, while level 2 below checks only hasTitle.
        if (!TextUtils.isEmpty(titleText) && titleLevel == 1) {
            mTitle = setCommonAttri("#FFffffff");
        }
        //返回按钮
        if (titleLevel == 2) {
            mBackButton = new VIcon(mContext, null);
            mBackButton.setIconData("&#xe72e;");
            mBackButton.setColor(Color.BLACK);
            mBackButton.setSize(24);
            // A 25dp square icon is vertically centered inside a container 50dp wide that fills
            // the bar's height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px(Globals.getApplication(), 25), dip2px(Globals.getApplication(), 25));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            mBackButton.setLayoutParams(layoutParams);
            final LinearLayout container = new LinearLayout(mContext);
            container.setLayoutParams(
                    new LinearLayout.LayoutParams(dip2px(Globals.getApplication(), 50), LayoutParams.MATCH_PARENT));
            container.addView(mBackButton);
            mLeftLayout.addView(container);
            // This is mLeftLayout, which receives the TouchDelegate.
            final View parentView = (View) container.getParent();
            // 扩大返回按钮的点击区域
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    container.getHitRect(bounds);
                    bounds.left -= 50;
                    bounds.right += 50;
                    parentView.setTouchDelegate(new TouchDelegate(bounds, container));
                }
            });
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A registered listener replaces the default back behavior entirely.
                    if (onBackClickListener != null) {
                        onBackClickListener.onBackClick(view);
                    } else {
                        if (mContext instanceof Activity) {
                            // If onBackPressed throws, the activity is finished instead. A context
                            // that is not an Activity makes the click do nothing.
                            try {
                                ((Activity) mContext).onBackPressed();
                            } catch (Throwable ex) {
                                ((Activity) mContext).finish();
                            }
                        }
                    }
                }
            });
            if (hasTitle) {
                mTitle = setCommonAttri("#FF212121");
            }
        }
    }

    private OnBackClickListener onBackClickListener;

    public OnBackClickListener getOnBackClickListener() {
        return onBackClickListener;
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public interface OnBackClickListener {
        void onBackClick(View view);
    }

    /**
     * Creates a single-line, 17sp, centered title limited to 8 ems and ellipsized at the end. It
     * appends the title to the middle layout after any widgets already there.
     */
    private TextView setCommonAttri(String textColor) {
        TextView textView = new TextView(mContext);
        textView.setText(titleText);
        textView.setTextSize(17);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxEms(8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.parseColor(textColor));
        mMiddleLayout.addView(textView);
        return textView;
    }

    /**
     * 获取通用标题的标签
     */
    public TextView getCommonTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        // Creates the title lazily, dark for level 2 and white otherwise, so this works even when
        // none was made during inflation.
        if (mTitle == null) {
            mTitle = setCommonAttri(titleLevel == 2 ? "#FF212121" : "#FFffffff");
        }
        this.getCommonTitle().setText(title);
    }

    /**
     * 获取返回按钮
     */
    public View getBackButton() {
        return mBackButton;
    }

    /**
     * 展示Map中的某个控件
     */
    public void showWidget(View view) {
        // Only views returned by or passed to the add methods are found. Any other view is
        // ignored, though the bar still invalidates.
        View innerView = mMap.get(view.hashCode());
        if (innerView != null) {
            innerView.setVisibility(VISIBLE);
        }
        invalidate();
    }

    /**
     * 将map中的某个控件隐藏掉
     */
    public void dismissWidget(View view) {
        View innerView = mMap.get(view.hashCode());
        if (innerView != null) {
            innerView.setVisibility(GONE);
        }
        invalidate();
    }

    /**
     * 使某个控件隐藏(但占用空间)
     */
    public void invisibleWidget(View view) {
        View innerView = mMap.get(view.hashCode());
        if (innerView != null) {
            innerView.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    /**
     * 将某个控件从widgetMap和hostView里删除干净
     */
    public void removeWidget(View view) {
        // Detaches the view from its parent LinearLayout and drops its map entry. For an unknown
        // view, nothing happens.
        View innerView = mMap.get(view.hashCode());
        LinearLayout vg;
        if (innerView != null) {
            vg = (LinearLayout) innerView.getParent();
            vg.removeView(innerView);
            mMap.remove(view.hashCode());
        }
        invalidate();
    }

    public LinearLayout getLeftLayout() {
        return mLeftLayout;
    }

    public LinearLayout getMiddleLayout() {
        return mMiddleLayout;
    }

    public LinearLayout getRightLayout() {
        return mRightLayout;
    }

    public enum Position {
        Left, Middle, Right,
    }

    /**
     * 添加一个view到各个Layout中
     *
     * @param size      文字大小（非文字时为宽度）
     * @param textColor 文字颜色（非文字时为高度）
     */
    private <T> Object addByPosition(Position position, T t, float size, float textColor, OnClickListener onClickListener) {
        // Returns what addV returns: a TextView for a String, an ImageView for an Integer, and
        // null for a View.
        Object v = null;
        switch (position) {
            case Left:
                v = addV(mLeftLayout, t, size, textColor, onClickListener);
                break;
            case Middle:
                v = addV(mMiddleLayout, t, size, textColor, onClickListener);
                break;
            case Right:
                v = addV(mRightLayout, t, size, textColor, onClickListener);
                break;
        }
        invalidate();
        return v;
    }

    public void setViewMargin(int margin) {
        viewMargin = margin;
    }

    @SuppressWarnings({"unchecked", "all"})
    private Object addV(LinearLayout linearLayout, Object view, float size, float textColor, OnClickListener onClickListener) {
        // size and textColor double as width and height. Both zero, or any String, gives
        // WRAP_CONTENT, and a negative value is passed through raw, as with MATCH_PARENT (-1). A
        // positive value is converted from dp, so size 40 with textColor -1 gives 40dp converted
        // to pixels by width MATCH_PARENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) size, (int) textColor);

        if ((size == 0 && textColor == 0) || view instanceof String) {
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else if (size < 0 && textColor > 0) {
            params = new LinearLayout.LayoutParams((int) size, dip2px(mContext, textColor));
        } else if (size > 0 && textColor < 0) {
            params = new LinearLayout.LayoutParams(dip2px(mContext, size), (int) textColor);
        } else if (size < 0 && textColor < 0) {
            params = new LinearLayout.LayoutParams((int) size, (int) textColor);
        } else {
            params = new LinearLayout.LayoutParams(dip2px(mContext, size), dip2px(mContext, textColor));
        }
        // The margin is on the left only, so consecutive widgets in a slot are spaced by
        // viewMargin dp.
        params.setMargins(dip2px(mContext, viewMargin), 0, 0, 0);
        if (view instanceof String) {
            TextView tv = new TextView(mContext);
            tv.setText(view.toString());
            // For text, size is the text size in sp and textColor is cast back to an int ARGB
            // color.
            tv.setTextSize(size);
            tv.setTextColor((int) textColor);
            if (onClickListener != null) {
                tv.setOnClickListener(onClickListener);
            }
            tv.setMaxLines(1);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(params);
            linearLayout.addView(tv);
            mMap.put(tv.hashCode(), tv);
            return tv;
        } else if (view instanceof Integer) {
            ImageView iv = new ImageView(mContext);
            // The Integer is treated as a drawable resource id and set as the background, so it
            // stretches to the view's bounds.
            iv.setBackgroundResource(((Integer) view).intValue());
            if (onClickListener != null) {
                iv.setOnClickListener(onClickListener);
            }
            iv.setLayoutParams(params);
            linearLayout.addView(iv);
            mMap.put(iv.hashCode(), iv);
            return iv;
        } else if (view instanceof View) {
            View selfView = (View) view;
            if (onClickListener != null) {
                selfView.setOnClickListener(onClickListener);
            }
            selfView.setLayoutParams(params);
            linearLayout.addView(selfView);
            mMap.put(selfView.hashCode(), selfView);
        }
        return null;
    }

    private int dip2px(Context context, float dipValue) {
        int p = -1;
        if (!isInEditMode()) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel. For example, 25dp at density 2.0 gives 25*2.0+0.5=50.5,
            // which truncates to 50.
            p = (int) (dipValue * scale + 0.5f);
        }
        // Stays -1 in the layout editor, which equals MATCH_PARENT when used as a size.
        return p;
    }

    /**
     * 添加widget文字到标题栏
     *
     * @param position LinearLayout的位置。
     * @param text     文字
     */
    public TextView addTextWidget(Position position, String text, OnClickListener onClickListener) {
        // Adds 15sp black text.
        return (TextView) addByPosition(position, text, 15, Color.parseColor("#000000"), onClickListener);
    }

    /**
     * 添加widget文字到标题栏
     *
     * @param position LinearLayout的位置。
     * @param textSize 指定文字的大小
     * @param text     文字
     */
    public TextView addTextWidget(Position position, String text, int textSize, int textColor, OnClickListener onClickListener) {
        TextView tv = (TextView) addByPosition(position, text, textSize, textColor, onClickListener);
        // Re-applies the exact int color, since passing it through addByPosition as a float can
        // round a 32-bit ARGB value.
        tv.setTextColor(textColor);
        return tv;
    }

    /**
     * 添加widget 图片到标题栏
     */
    public ImageView addImageWidget(Position position, int imgResid, OnClickListener onClickListener) {
        // Zero width and height make the image wrap its content.
        return (ImageView) addByPosition(position, imgResid, 0, 0, onClickListener);
    }

    /**
     * 添加widget 图片到标题栏
     */
    public ImageView addImageWidget(Position position, int imgResid, float width, float height, OnClickListener onClickListener) {
        // Positive width and height are in dp, and negative values are used as raw LayoutParams
        // constants.
        return (ImageView) addByPosition(position, imgResid, width, height, onClickListener);
    }

    /**
     * 添加控件
     */
    public void addWidget(Position position, View view, OnClickListener onClickListener) {
        addByPosition(position, view, 0, 0, onClickListener);
    }

    public void addWidget(Position position, View view, float width, float height, OnClickListener onClickListener) {
        addByPosition(position, view, width, height, onClickListener);
    }

    //设置通用bar
    private void setDefCommon() {
        if (!TextUtils.isEmpty(readDefCommon("bgColor"))) {
            // A stored value such as "0xFF3366" becomes "#FF3366" before parsing. A string
            // Color.parseColor cannot read throws during inflation.
            titleBarBg.setBackgroundColor(Color.parseColor(readDefCommon("bgColor").replace("0x", "#")));
        }
    }

    /**
     * 保存自定义titleBar信息
     */
    public static void saveTitleBar(Context context, String bgColor, String textColor) {
        // Affects only bars inflated afterwards, because setDefCommon runs only in
        // onFinishInflate.
        SharedPreferences settings = context.getSharedPreferences(TITLE_BAR_COMMON_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor Editor = settings.edit();
        Editor.putString("bgColor", bgColor);
        Editor.putString("txtColor", textColor);
        // commit writes synchronously on the calling thread.
        Editor.commit();
    }

    public String readDefCommon(String type) {
        // Returns "" when the key is absent, and null for any type other than "bgColor" or
        // "txtColor".
        SharedPreferences settings = mContext.getSharedPreferences(
                TITLE_BAR_COMMON_SP, Activity.MODE_APPEND);
        if (TextUtils.equals("bgColor", type)) {
            return settings.getString("bgColor", "");
        } else if (TextUtils.equals("txtColor", type)) {
            return settings.getString("txtColor", "");
        }
        return null;
    }

    public void setTitleBarBg(int color) {
        titleBarBg.setBackgroundColor(color);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setDivider(int visible) {
        mDivider.setVisibility(visible);
    }
}
