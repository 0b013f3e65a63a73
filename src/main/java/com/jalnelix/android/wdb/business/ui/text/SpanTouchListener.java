package com.jalnelix.android.wdb.business.ui.text;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A touch listener of a text: a tap on a clickable span runs the span, a tap elsewhere goes to
 * the OnNoSpanTextClick listener; the text view itself keeps no focus or selection.
 */
public class SpanTouchListener implements View.OnTouchListener {
    private OnNoSpanTextClick onNoSpanTextClick;
    private ClickableSpan pressed;

    public void setOnNoSpanTextClick(OnNoSpanTextClick onNoSpanTextClick) {
        this.onNoSpanTextClick = onNoSpanTextClick;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView)) {
            return false;
        }
        TextView textView = (TextView) v;
        CharSequence text = textView.getText();
        ClickableSpan span = text instanceof Spanned
                ? ClickLinkMovementMethod.spanAt(textView, text instanceof Spannable ? (Spannable) text
                : android.text.SpannableString.valueOf(text), event) : null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = span;
                return true;
            case MotionEvent.ACTION_UP:
                if (span != null && span == pressed) {
                    span.onClick(textView);
                } else if (span == null && onNoSpanTextClick != null) {
                    onNoSpanTextClick.onNoSpanClickListener(textView);
                }
                pressed = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = null;
                return true;
            default:
                return true;
        }
    }
}
