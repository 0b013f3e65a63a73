/*
 * A horizontal row that inflates a fixed layout holding an icon, a title area with subtitle and an
 * arrow, looks up a spacer view, styles them from XML attributes, and paints optional divider bars
 * along its top and bottom edges. Setters either change the child views directly or change divider
 * fields and post a redraw, and onDraw reads those fields on every frame. Extra children carry
 * CellView.LayoutParams, whose before/after values make addView insert them next to the icon,
 * title or arrow. onMeasure writes widths into the title area and spacer before LinearLayout
 * measures, so the title gets its natural width up to what the other children leave.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.utils.DensityUtils;

/**
 * 列表单元格：图标、标题、副标题、箭头，以及可选的顶部/底部分割线
 */
public class CellView extends LinearLayout {
    /**
     * Title area; onMeasure overwrites its layout width each pass, and addView uses its position
     * as the TITLE anchor.
     */
    private View titleLayout;
    private ImageView iconView;
    private ImageView arrowView;
    private TextView titleView, subtitleView;

    /**
     * Looked up only at the end of the constructor, after every setter has run; onMeasure gives it
     * the width left over by the fixed children and the title.
     */
    private View spacerView;

    /**
     * Resolved against the current drawable state in each onDraw, so stateful colours follow
     * pressed or checked states.
     */
    private ColorStateList dividerColor;
    /**
     * Bar thickness in pixels; setDividerSize keeps the paint's stroke width in step with it.
     */
    private float dividerSize;
    /**
     * Applied in onDraw as insets from the left and right edges, measured from x = 0 and
     * getWidth() without regard to layout direction.
     */
    private float dividerTopMarginStart;
    private float dividerTopMarginEnd;
    private float dividerBottomMarginStart;
    private float dividerBottomMarginEnd;
    private boolean unusedFlag;
    private boolean dividerTop;
    private boolean dividerBottom;

    /**
     * Only its colour changes per frame; drawRect fills the rectangle, so the bar's thickness
     * comes from the rectangle bounds in onDraw.
     */
    private Paint dividerPaint;

    public CellView(Context context) {
        this(context, null);
    }

    public CellView(Context context, AttributeSet attrs) {
        // Defaults the style to the theme's cellView attribute, so a theme can style every cell at
        // once.
        this(context, attrs, R.attr.cellView);
    }

    public CellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellView, defStyleAttr, 0);

        Drawable icon = a.getDrawable(R.styleable.CellView_ld_cellIcon);

        CharSequence title = a.getText(R.styleable.CellView_ld_cellTitle);
        CharSequence subtitle = a.getText(R.styleable.CellView_ld_cellSubtitle);
        Drawable arrow = a.getDrawable(R.styleable.CellView_ld_cellArrow);

        dividerTop = a.getBoolean(R.styleable.CellView_ld_cellDividerTop, false);
        dividerBottom = a.getBoolean(R.styleable.CellView_ld_cellDividerBottom, false);

        dividerColor = a.getColorStateList(R.styleable.CellView_ld_cellDividerColor);

        // Without the attribute, the thickness falls back to the library's divider_width
        // dimension.
        dividerSize = a.getDimension(R.styleable.CellView_ld_cellDividerSize,
                context.getResources().getDimension(R.dimen.divider_width));

        dividerTopMarginStart = a.getDimension(R.styleable.CellView_ld_cellDividerTopMarginStart, 0);
        dividerTopMarginEnd = a.getDimension(R.styleable.CellView_ld_cellDividerTopMarginEnd, 0);
        dividerBottomMarginStart = a.getDimension(R.styleable.CellView_ld_cellDividerBottomMarginStart, 0);
        dividerBottomMarginEnd = a.getDimension(R.styleable.CellView_ld_cellDividerBottomMarginEnd, 0);
        // 自定义属性
        int titleAppearance = a.getResourceId(R.styleable.CellView_ld_cellTitleAppearance, -1);
        // -1 is the sentinel for "no appearance given"; the appearance is applied only when a real
        // resource id was read.
        int subTitleAppearance = a.getResourceId(R.styleable.CellView_ld_cellSubtitleAppearance, -1);
        int titleColor = a.getColor(R.styleable.CellView_ld_cellTitleColor, Color.parseColor("#222222"));
        // Sizes are read in pixels (a 16dp default becomes 32px at density 2) and converted back
        // to dp before setTitleSize, which expects dp.
        float titleSize = a.getDimension(R.styleable.CellView_ld_cellTitleSize, DensityUtils.dip2px(getContext(), 16f));
        boolean titleBold = a.getBoolean(R.styleable.CellView_ld_cellTitleBold, false);
        boolean titleIsSelectable = a.getBoolean(R.styleable.CellView_ld_cellTitleIsSelectable, false);
        boolean titleSingleLine = a.getBoolean(R.styleable.CellView_ld_cellTitleSingleLine, true);
        int subTitleColor = a.getColor(R.styleable.CellView_ld_cellSubtitleColor, Color.parseColor("#9A9A9A"));
        float subTitleSize = a.getDimension(R.styleable.CellView_ld_cellSubtitleSize, DensityUtils.dip2px(getContext(), 14f));
        boolean subTitleIsSelectable = a.getBoolean(R.styleable.CellView_ld_cellSubtitleIsSelectable, false);
        // 回收
        a.recycle();

        // Guarantees a colour for onDraw when the attribute is absent.
        if (dividerColor == null) {
            dividerColor = ColorStateList.valueOf(getResources().getColor(R.color.divider));
        }

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(false);
        dividerPaint.setStrokeWidth(dividerSize);

        // ViewGroups skip onDraw by default; clearing willNotDraw is what lets the dividers paint.
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);

        // Must run before the setters below, which dereference the child views it looks up.
        initViews(context);

        setIcon(icon);
        setTitle(title);
        setSubtitle(subtitle);
        setArrow(arrow);
        // 自定义属性
        if (titleAppearance != -1) {
            // Applied before setTitleColor and setTitleSize, which always receive a value (the
            // attribute or its default), so those two override colour and size from the
            // appearance.
            titleView.setTextAppearance(getContext(), titleAppearance);
        }
        if (subTitleAppearance != -1) {
            subtitleView.setTextAppearance(getContext(), subTitleAppearance);
        }
        setTitleColor(titleColor);
        setTitleSize(DensityUtils.px2dip(getContext(), titleSize));
        // Only true changes the typeface; false keeps whatever the appearance set.
        if (titleBold) {
            titleView.setTypeface(null, Typeface.BOLD);
        }
        setTitleSingleLine(titleSingleLine);
        setTitleIsSelectable(titleIsSelectable);
        setSubtitleIsSelectable(subTitleIsSelectable);
        setSubtitleColor(subTitleColor);
        setSubtitleSize(DensityUtils.px2dip(getContext(), subTitleSize));

        spacerView = findViewById(R.id.design_spacer);
    }

    private void initViews(Context context) {
        // The child fields stay null until the lookups below run, so anchors used by addView and
        // the setters exist only after this returns.
        inflate(context, R.layout.design_cellview, this);

        iconView = findViewById(R.id.image_icon);
        titleLayout = findViewById(R.id.layout_title);
        titleView = (TextView) findViewById(R.id.text_title);
        subtitleView = (TextView) findViewById(R.id.text_subtitle);
        arrowView = findViewById(R.id.image_arrow);
    }

    public void setIcon(int drawableId) {
        setIcon(getResources().getDrawable(drawableId));
    }

    public void setIcon(Drawable drawable) {
        // Null hides the icon with GONE, and onMeasure then skips it, so it takes no width.
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleMovementMethod(MovementMethod movementMethod) {
        titleView.setMovementMethod(movementMethod);
    }

    public void setTitleTypeface(Typeface typeface, int style) {
        titleView.setTypeface(typeface, style);
    }

    public void setTitleIsSelectable(boolean isSelectable) {
        titleView.setTextIsSelectable(isSelectable);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleColor(ColorStateList colorStateList) {
        titleView.setTextColor(colorStateList);
    }

    public void setTitleSize(float size) {
        // The size is taken in dp, not pixels or sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setSubtitle(int resId) {
        setSubtitle(getContext().getText(resId));
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        // Null or empty text hides the subtitle so the title sits alone; the title itself is never
        // hidden.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public void setSubtitleColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setSubtitleColor(ColorStateList colorStateList) {
        subtitleView.setTextColor(colorStateList);
    }

    public void setSubtitleIsSelectable(boolean isSelectable) {
        subtitleView.setTextIsSelectable(isSelectable);
    }

    public void setSubtitleSize(float size) {
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTitleSingleLine(boolean singleLine) {
        titleView.setSingleLine(singleLine);
    }

    public void setArrow(int drawableId) {
        setArrow(getResources().getDrawable(drawableId));
    }

    public void setArrow(Drawable drawable) {
        arrowView.setImageDrawable(drawable);
        // Null hides the arrow the same way as the icon.
        arrowView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setDividers(boolean top, boolean bottom) {
        dividerTop = top;
        dividerBottom = bottom;
        // Only a redraw is needed: bars are painted over the content and do not change the view's
        // size.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setDividerSize(float size) {
        dividerSize = size;
        dividerPaint.setStrokeWidth(size);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setDividerColor(int color) {
        setDividerColor(ColorStateList.valueOf(color));
    }

    public void setDividerColorRes(int res) {
        setDividerColor(getResources().getColorStateList(res));
    }

    public void setDividerColor(ColorStateList colorStateList) {
        dividerColor = colorStateList;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setDividerTopMargins(float start, float end) {
        dividerTopMarginStart = start;
        dividerTopMarginEnd = end;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setDividerBottomMargins(float start, float end) {
        dividerBottomMarginStart = start;
        dividerBottomMarginEnd = end;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children draw after onDraw, so any child reaching the top or bottom edge paints over the
        // bars.
        super.onDraw(canvas);

        // Falls back to the list's default colour when no state matches.
        dividerPaint.setColor(dividerColor.getColorForState(getDrawableState(), dividerColor.getDefaultColor()));

        if (dividerTop) {
            // Example: width 1080, top margins 48 and 0, size 2 gives the rectangle (48, 0, 1080,
            // 2).
            canvas.drawRect(
                    dividerTopMarginStart,
                    0,
                    getWidth() - dividerTopMarginEnd,
                    dividerSize,
                    dividerPaint);
        }
        if (dividerBottom) {
            // Example: height 150, size 2 and no margins gives the rectangle (0, 148, width, 150),
            // flush with the bottom edge.
            canvas.drawRect(
                    dividerBottomMarginStart,
                    getHeight() - dividerSize,
                    getWidth() - dividerBottomMarginEnd,
                    getHeight(),
                    dividerPaint);
        }
    }

    @Override
    protected CellView.LayoutParams generateDefaultLayoutParams() {
        // Wrapping LinearLayout's default keeps its sizes while giving every child the
        // CellView.LayoutParams that addView casts to.
        return new CellView.LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected CellView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellView.LayoutParams(p);
    }

    @Override
    public CellView.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellView.LayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // params must be a CellView.LayoutParams; any other type throws ClassCastException here.
        CellView.LayoutParams lp = (LayoutParams) params;
        // before wins over after, and either one replaces the caller's index. With the arrow at
        // index 3, before=ARROW inserts at 3 (pushing the arrow right) and after=ARROW inserts at
        // 4. An anchor not yet looked up gives -1, which ViewGroup treats as append.
        switch (lp.before) {
            case TITLE:
                index = indexOfChild(titleLayout);
                break;
            case ICON:
                index = indexOfChild(iconView);
                break;
            case ARROW:
                index = indexOfChild(arrowView);
                break;
            case NONE:
                switch (lp.after) {
                    case TITLE:
                        index = indexOfChild(titleLayout) + 1;
                        break;
                    case ICON:
                        index = indexOfChild(iconView) + 1;
                        break;
                    case ARROW:
                        index = indexOfChild(arrowView) + 1;
                        break;
                }
                break;
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space inside the padding; under an UNSPECIFIED spec this size can be 0.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int widthUsed = 0;
        // 除标题区域和占位视图外的子视图所占宽度
        int fixedWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                // Hidden children are not measured and count for nothing in either total.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int childWidth = getOuterWidth(child);
                // widthUsed reserves the full outer width of the icon and arrow, only the margins
                // of other children, plus the minimum width of children other than the title area
                // and spacer. fixedWidth holds the measured outer width of every visible child
                // except those two.
                if (child == iconView || child == arrowView) {
                    widthUsed += childWidth;
                } else {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    widthUsed += lp.leftMargin + lp.rightMargin;
                }
                if (child != titleLayout && child != spacerView) {
                    fixedWidth += childWidth;
                    widthUsed += child.getMinimumWidth();
                }
            }
        }
        // A spec of 0 is UNSPECIFIED, so each text view reports its natural width without
        // constraint.
        titleView.measure(0, 0);
        subtitleView.measure(0, 0);
        // Example: width 1000, icon 100, arrow 50, title-area margins 20, title 600 and subtitle
        // 300 give widthUsed 170 and a title width of min(600, 830) = 600. The spacer then gets
        // max(0, 1000 - 150 - 600) = 250; a 900 title would be capped at 830, leaving the spacer
        // 20.
        int titleMinWidth = Math.min(Math.max(titleView.getMeasuredWidth(), subtitleView.getMeasuredWidth()), width - widthUsed);
        ViewGroup.LayoutParams titleLayoutParams = titleLayout.getLayoutParams();
        titleLayoutParams.width = titleMinWidth;
        ViewGroup.LayoutParams spacerLayoutParams = spacerView.getLayoutParams();
        spacerLayoutParams.width = Math.max(0, width - fixedWidth - titleMinWidth);
        // Widths are written into the params before LinearLayout measures, so its own pass lays
        // out with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getOuterWidth(View child) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // Requires MarginLayoutParams; the width includes both horizontal margins.
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        /**
         * NONE for both leaves the index passed to addView untouched.
         */
        public CellView.LayoutParams.Before before = CellView.LayoutParams.Before.NONE;
        public CellView.LayoutParams.After after = CellView.LayoutParams.After.NONE;

        /**
         * Both enums share the order NONE, ICON, TITLE, ARROW, and the integer read from XML is
         * used directly as an index into values().
         */
        public enum After {NONE, ICON, TITLE, ARROW }
        public enum Before {NONE, ICON, TITLE, ARROW }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellView_Layout);

            int beforeIndex = a.getInt(R.styleable.CellView_Layout_ld_before, CellView.LayoutParams.Before.NONE.ordinal());
            // A value outside 0–3 throws ArrayIndexOutOfBoundsException.
            before = CellView.LayoutParams.Before.values()[beforeIndex];

            int afterIndex = a.getInt(R.styleable.CellView_Layout_ld_after, CellView.LayoutParams.After.NONE.ordinal());
            after = CellView.LayoutParams.After.values()[afterIndex];

            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // Copying from plain params leaves before and after at NONE.
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }
}
