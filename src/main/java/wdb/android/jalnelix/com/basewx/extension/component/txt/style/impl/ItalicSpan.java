/*
 * Italic style on the platform StyleSpan with Typeface.ITALIC, tagged as StyleType.ITALIC. Like
 * the bold span it has no value: copy and clone make a fresh italic span and equals matches any
 * ItalicSpan. The parcel constructor lets CREATOR restore the span from a Parcel.
 */
package wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.style.StyleSpan;

import wdb.android.jalnelix.com.basewx.extension.component.txt.style.StyleType;
import wdb.android.jalnelix.com.basewx.extension.component.txt.style.TextStyle;

/**
 * PackageName wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl
 *
 * 斜体,使用库自带的StyleSpan类的ITALIC特性
 */

public class ItalicSpan extends StyleSpan implements TextStyle {

    public static final Parcelable.Creator<ItalicSpan> CREATOR = new Parcelable.Creator<ItalicSpan>() {

        @Override
        public ItalicSpan createFromParcel(Parcel source) {
            return new ItalicSpan(source);
        }

        @Override
        public ItalicSpan[] newArray(int size) {
            return new ItalicSpan[size];
        }

    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public ItalicSpan() {
        super(Typeface.ITALIC);
    }

    public ItalicSpan(Parcel src) {
        super(src);
    }

    @Override
    public int getStyleType() {
        return StyleType.ITALIC;
    }

    /**
     * Example: a range 2..2 gives SPAN_INCLUSIVE_INCLUSIVE, so the next typed character is italic.
     * A range 2..6 gives SPAN_EXCLUSIVE_INCLUSIVE, so text typed at 2 stays out and text typed at
     * 6 becomes italic.
     */
    @Override
    public int getSpanFlags(int start, int end) {
        return start == end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItalicSpan;
    }

    @Override
    public TextStyle copy() {
        return new ItalicSpan();
    }
}
