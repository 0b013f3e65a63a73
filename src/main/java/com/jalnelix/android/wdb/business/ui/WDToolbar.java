/*
 * A title bar view that inflates a fixed layout holding a back button, title text or title image,
 * menu text, menu image, a menu container and a divider, then configures those children from XML
 * attributes. Every constructor goes through init, which inflates the layout and reads the
 * attributes before setupToolbar looks up the children and applies the values, so the view fields
 * exist only after that step. Menu text and menu image clicks are forwarded to an optional
 * Callback, while the back button calls onBackPressed on a hosting Activity. Height is forced to a
 * fixed dimension plus padding unless the parent demands an exact height.
 */
package com.jalnelix.android.wdb.business.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.compat.R;

/**
 * 自定义titlebar
 */
public class WDToolbar extends FrameLayout {

    private static final int DEFAULT_TITLE_COLOR = 0xFF333333;//字体默认颜色
    private static final int DEFAULT_MENU_TEXT_COLOR = 0xFF333333;//字体默认颜色

    private ImageView mBackImg;
    private TextView mTitleTv;
    private TextView mMenuTv;
    private ImageView mMenuImg, mTitleImg;
    private LinearLayout mMenuLayout;
    private String mTitle;
    private String mMenuTextStr;
    private Callback mCallback;
    private Drawable mMenuDrawable;
    private Drawable mTitleDrawable;
    private int mTitleColor;
    private int mMenuTextColor;
    private boolean isShowHomeAsUpEnable;
    private View mdivider;


    public WDToolbar(Context context) {
        super(context);
        init(null, 0);
    }

    public WDToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WDToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    private void init(AttributeSet attrs, int defStyle) {
        // Only fills in white when no background came from XML or a style, so a given background
        // is kept.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        // Clears any existing children so the inflated layout's children are the only ones.
        this.removeAllViews();
        Context wrapContext = getContext();
        try {
            LayoutInflater.from(wrapContext).inflate(R.layout.wdb_ui_toolbar, this, true);
        } catch (Resources.NotFoundException e) {
            Context applicationContext = AppUtil.getAppContext();
            LayoutInflater.from(applicationContext).inflate(R.layout.wdb_ui_toolbar, this, true);
        }

        // Load attributes
        TypedArray a;
        try {
            a = wrapContext.obtainStyledAttributes(
                    attrs, com.fenvolin.qualator.buyer.R.styleable.wdb_WDToolbar, defStyle, defStyle);
        } catch (Resources.NotFoundException e) {
            Context applicationContext = AppUtil.getAppContext();
            a = applicationContext.obtainStyledAttributes(
                    attrs, com.fenvolin.qualator.buyer.R.styleable.wdb_WDToolbar, defStyle, defStyle);
        }

        mTitle = a.getString(com.fenvolin.qualator.buyer.R.styleable.wdb_WDToolbar_wdb_title);
        mTitleColor = a.getColor(com.fenvolin.qualator.buyer.R.styleable.wdb_WDToolbar_wdb_titleColor, DEFAULT_TITLE_COLOR);
        // The back button is shown unless the attribute is explicitly false.
        isShowHomeAsUpEnable = a.getBoolean(com.fenvolin.qualator.buyer.R.styleable.wdb_WDToolbar_wdb_displayBackButton, true);
        mMenuTextStr = a.getString(com.fenvolin.qualator.buyer.R.styleable.wdb_WDToolbar_wdb_menuText);
        mMenuTextColor = a.getColor(com.fenvolin.qualator.buyer.R.styleable.wdb_WDToolbar_wdb_menuTextColor, DEFAULT_MENU_TEXT_COLOR);
        mMenuDrawable = a.getDrawable(com.fenvolin.qualator.buyer.R.styleable.wdb_WDToolbar_wdb_menuSrc);
        mTitleDrawable = a.getDrawable(com.fenvolin.qualator.buyer.R.styleable.wdb_WDToolbar_wdb_titleSrc);
        // All attribute reads must happen before recycle; the TypedArray must not be touched
        // afterwards.
        a.recycle();

        setupToolbar();
    }

    private void setupToolbar() {
        mdivider = findViewById(R.id.divider);
        mBackImg = findViewById(R.id.img_back);
        mTitleTv = findViewById(R.id.tv_title);
        mMenuTv = findViewById(R.id.tv_menu);
        mMenuImg = (ImageView) findViewById(R.id.img_menu);
        mTitleImg = (ImageView) findViewById(R.id.img_title);
        mMenuLayout = findViewById(R.id.layout_menu);

        mBackImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a context that is not itself an Activity, such as a wrapped context, the
                // click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        if (!isShowHomeAsUpEnable) {
            mBackImg.setVisibility(View.GONE);
        }

        mTitleTv.setText(mTitle);
        mTitleTv.setTextColor(mTitleColor);
        // A title drawable replaces the title: the text is still set but hidden in favor of the
        // image.
        if (mTitleDrawable != null) {
            mTitleTv.setVisibility(GONE);
            mTitleImg.setVisibility(VISIBLE);
            mTitleImg.setImageDrawable(mTitleDrawable);
        }

        setupMenuText();
        setupMenuDrawable();
    }

    private void setupMenuText() {
        // Null or empty menu text leaves the menu text view with its layout visibility and no
        // click listener.
        if (TextUtils.isEmpty(mMenuTextStr)) {
            return;
        }
        mMenuTv.setVisibility(View.VISIBLE);
        mMenuTv.setText(mMenuTextStr);
        mMenuTv.setTextColor(mMenuTextColor);
        mMenuTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so setCallback may be called any time after
                // construction.
                if (mCallback != null) {
                    mCallback.onMenuTextClick(mMenuTv);
                }
            }
        });
    }

    private void setupMenuDrawable() {
        if (mMenuDrawable == null) {
            return;
        }
        mMenuImg.setVisibility(View.VISIBLE);
        mMenuImg.setImageDrawable(mMenuDrawable);
        mMenuImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onMenuDrawableClick(mMenuImg);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with a wrap-content height, a titlebar height of 48px and 4px top and bottom
        // padding, the height becomes exactly 56px; an exact height from the parent passes through
        // unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY ?
                MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.wdb_titlebar_height) + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY)
                : heightMeasureSpec);

    }

    protected void bindMenu(int menuRes) {

    }

    public void setTitle(String title) {
        // Only changes the text; if a title drawable hid the text view, it stays hidden.
        mTitleTv.setText(title);
    }

    public void setMenuText(String menuText) {
        // Visibility and click listener are left as setupMenuText left them, so text set here on a
        // toolbar without XML menu text may not be shown or clickable.
        mMenuTv.setText(menuText);
    }

    public void setMenuVisibility(int visibility) {
        // Applies to the container that addMenu adds views to.
        mMenuLayout.setVisibility(visibility);
    }

    public TextView getTitleTextView() {
        return mTitleTv;
    }

    public TextView getMenuTextView() {
        return mMenuTv;
    }

    public ImageView getMenuImageView() {
        return mMenuImg;
    }

    /**
     * 动态添加action
     */
    public void addMenu(View menuView, final OnClickListener listener) {
        if (menuView == null) {
            return;
        }
        // Replaces any listener already on menuView; a null listener gives a view whose clicks do
        // nothing.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // By default each added menu gets a square slot as wide as the titlebar height and the
        // full toolbar height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.wdb_titlebar_height),
                ViewGroup.LayoutParams.MATCH_PARENT);

        if(menuView instanceof TextView) {
            TextView textView = (TextView)menuView;
            // Example: with a 48px titlebar height, text measuring 60px switches the slot to
            // WRAP_CONTENT, while 30px text keeps the 48px slot; the check uses the text present
            // now and is not repeated if it changes later.
            float textWidth = textView.getPaint().measureText(textView.getText().toString());
            if (textWidth >= getResources().getDimension(R.dimen.wdb_titlebar_height)) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        mMenuLayout.addView(menuView, layoutParams);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public interface Callback {
        void onMenuTextClick(View v);

        void onMenuDrawableClick(View v);
    }

    public void bindCustomView(View customView) {
        if(customView == null) return;
        // Removes every inflated child, so the back button, title and menu fields still point to
        // detached views and their setters no longer change anything on screen.
        removeAllViews();
        addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setShowHomeAsUpEnable(boolean showHomeAsUp) {
        this.isShowHomeAsUpEnable = showHomeAsUp;
        // Updates both the stored flag and the back button's visibility.
        mBackImg.setVisibility(showHomeAsUp ? VISIBLE : GONE);
    }

    public void setDividerVisible(int visible) {
        mdivider.setVisibility(visible);
    }
}
