/*
 * Bold text style built on the platform StyleSpan with Typeface.BOLD and tagged as StyleType.BOLD.
 * It carries no value of its own, so copy and clone return a fresh bold span and equals matches
 * any other BoldSpan.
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
 * 加粗,使用库自带的StyleSpan类的BOLD特性
 *
 */

public class BoldSpan extends StyleSpan implements TextStyle {

    public static final Parcelable.Creator<BoldSpan> CREATOR = new Parcelable.Creator<BoldSpan>() {

        @Override
        public BoldSpan createFromParcel(Parcel source) {
            return new BoldSpan(source);
        }

        @Override
        public BoldSpan[] newArray(int size) {
            return new BoldSpan[size];
        }

    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public BoldSpan() {
        super(Typeface.BOLD);
    }

    public BoldSpan(Parcel src){
        super(src);
    }
    @Override
    public int getStyleType() {
        return StyleType.BOLD;
    }

    /**
     * For an empty range, e.g. start=end=4, SPAN_INCLUSIVE_INCLUSIVE lets characters typed at that
     * caret pick up bold. For a non-empty range, text inserted before start stays plain while text
     * added right after end extends the bold.
     */
    @Override
    public int getSpanFlags(int start, int end) {
        return start == end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BoldSpan ;
    }

    @Override
    public TextStyle copy() {
        return new BoldSpan();
    }
}
