/*
 * Quote-block style over the platform QuoteSpan, tagged as StyleType.QUOTE, whose only state is
 * the stripe colour. copy and clone rebuild the span from getColor(), and equals treats two quote
 * spans as equal when their colours match.
 */
package wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.text.Spannable;

import wdb.android.jalnelix.com.basewx.extension.component.txt.style.StyleType;
import wdb.android.jalnelix.com.basewx.extension.component.txt.style.TextStyle;

/**
 * PackageName wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl
 *
 * 控制引用模式样式
 */

public class QuoteSpan extends android.text.style.QuoteSpan implements TextStyle{

    /**
     * Restores a quote span, colour included, through the parcel constructor.
     */
    public static final Parcelable.Creator<QuoteSpan> CREATOR = new Parcelable.Creator<QuoteSpan>() {

        @Override
        public QuoteSpan createFromParcel(Parcel source) {
            return new QuoteSpan(source);
        }

        @Override
        public QuoteSpan[] newArray(int size) {
            return new QuoteSpan[size];
        }

    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Leaves the colour to the platform QuoteSpan default.
     */
    public QuoteSpan() {
    }

    public QuoteSpan(@ColorInt int color) {
        super(color);
    }

    public QuoteSpan(Parcel src) {
        super(src);
    }

    @Override
    public int getStyleType() {
        return StyleType.QUOTE;
    }

    /**
     * Always SPAN_INCLUSIVE_INCLUSIVE, whatever the range, so text typed at either end of a quoted
     * block stays inside the quote.
     */
    @Override
    public int getSpanFlags(int start, int end) {
        return Spannable.SPAN_INCLUSIVE_INCLUSIVE;
    }


    @Override
    public TextStyle copy() {
        return new QuoteSpan(this.getColor());
    }

    @Override
    public boolean equals(Object obj) {


        return obj instanceof QuoteSpan && ((QuoteSpan) obj).getColor() == this.getColor();
    }
}
