package com.fenvolin.lib.design.widget.picker.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of a picker: a column of items that the finger drags up and down; the item that stops
 * on the centre row, between the two divider lines, is the selected one. A cyclic wheel goes round.
 */
public class WheelView extends View {

    /**
     * FILL draws the divider lines across the whole wheel, WRAP only under the centre item's text.
     */
    public enum DividerType {
        FILL, WRAP
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelView wheel, int index);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private List<String> items = new ArrayList<>();
    private int selected;
    private float offset;
    private float lastY;
    private int itemsVisible = 9;
    private float itemHeight;
    private float lineSpacingMultiplier = 1.6f;
    private float textSize;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private DividerType dividerType = DividerType.FILL;
    private boolean cyclic;
    private String label;
    private boolean centerLabel = true;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(1);
        setTextSize(18);
    }

    public void setItems(List<String> items, int selected) {
        this.items = items != null ? items : new ArrayList<String>();
        this.selected = Math.max(0, Math.min(selected, this.items.size() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Text size in sp. */
    public void setTextSize(int sp) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        requestLayout();
    }

    /** Rows shown, odd so that one sits in the centre. */
    public void setItemsVisible(int count) {
        itemsVisible = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    /** Row height in px; 0 takes the text size times the line spacing. */
    public void setItemHeight(float height) {
        itemHeight = height;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setDividerSize(float size) {
        dividerPaint.setStrokeWidth(size);
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * The unit after the item's text ("年", "月", ...): after the centre item only, or after every
     * item when not centerLabel.
     */
    public void setLabel(String label, boolean centerLabel) {
        this.label = label;
        this.centerLabel = centerLabel;
        invalidate();
    }

    private float rowHeight() {
        return itemHeight > 0 ? itemHeight : textSize * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item + (label != null ? label : "")));
        }
        int width = resolveSize((int) widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (rowHeight() * itemsVisible), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = items.size();
        if (count == 0) {
            return;
        }
        float row = rowHeight();
        float centerTop = (getHeight() - row) / 2;
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = (row - metrics.ascent - metrics.descent) / 2;
        int shift = Math.round(-offset / row);
        float rest = offset + shift * row;
        int half = itemsVisible / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + shift + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            boolean center = i == 0;
            String text = items.get(index);
            if (label != null && (center || !centerLabel)) {
                text = text + label;
            }
            textPaint.setColor(center ? textColorCenter : textColorOut);
            canvas.drawText(text, x, centerTop + i * row + rest + baseline, textPaint);
        }
        float left = 0;
        float right = getWidth();
        if (dividerType == DividerType.WRAP) {
            float textWidth = textPaint.measureText(items.get(selected)) + row / 2;
            left = x - textWidth / 2;
            right = x + textWidth / 2;
        }
        canvas.drawLine(left, centerTop, right, centerTop, dividerPaint);
        canvas.drawLine(left, centerTop + row, right, centerTop + row, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The row that the drag left in the centre becomes the selected item. */
    private void settle() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        int index = selected + Math.round(-offset / rowHeight());
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        offset = 0;
        invalidate();
        if (index != selected) {
            selected = index;
            if (listener != null) {
                listener.onItemSelected(this, index);
            }
        }
    }
}
