package com.jalnelix.android.wdb.business.ui.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Links of a text answer taps as usual; a tap on plain text goes to the OnNoSpanTextClick
 * listener instead of being lost.
 */
public class ClickLinkMovementMethod extends LinkMovementMethod {
    private OnNoSpanTextClick onNoSpanTextClick;

    public void setOnNoSpanTextClick(OnNoSpanTextClick onNoSpanTextClick) {
        this.onNoSpanTextClick = onNoSpanTextClick;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && spanAt(widget, buffer, event) == null) {
            if (onNoSpanTextClick != null) {
                onNoSpanTextClick.onNoSpanClickListener(widget);
            }
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /** The clickable span under the touch, or null. */
    static ClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
