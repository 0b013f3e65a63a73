package com.fenvolin.qualator.buyer.widget.htmltextview;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * The HTML tags Android's parser leaves out: list items become bulleted lines, and strike/del/s strike
 * their text through.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static final class Mark {
        final Object span;

        Mark(Object span) {
            this.span = span;
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase(java.util.Locale.ROOT);
        if ("li".equals(name)) {
            if (opening) {
                newLine(output);
                start(output, new BulletSpan(16));
            } else {
                newLine(output);
                end(output, BulletSpan.class);
            }
        } else if ("ul".equals(name) || "ol".equals(name)) {
            newLine(output);
        } else if ("strike".equals(name) || "del".equals(name) || "s".equals(name)) {
            if (opening) {
                start(output, new StrikethroughSpan());
            } else {
                end(output, StrikethroughSpan.class);
            }
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    private static void start(Editable output, Object span) {
        int at = output.length();
        output.setSpan(new Mark(span), at, at, Spannable.SPAN_MARK_MARK);
    }

    private static void end(Editable output, Class<?> kind) {
        Mark[] marks = output.getSpans(0, output.length(), Mark.class);
        for (int i = marks.length - 1; i >= 0; i--) {
            if (kind.isInstance(marks[i].span)) {
                int start = output.getSpanStart(marks[i]);
                output.removeSpan(marks[i]);
                if (start < output.length()) {
                    output.setSpan(marks[i].span, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return;
            }
        }
    }
}
