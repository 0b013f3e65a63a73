/*
 * Underline style on the platform UnderlineSpan, tagged as StyleType.UNDER_LINE. It has no value,
 * so it is copied and cloned as a new UnderLineSpan, compared equal to any other UnderLineSpan,
 * and rebuilt by CREATOR without reading the parcel.
 */
package wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.style.UnderlineSpan;

import wdb.android.jalnelix.com.basewx.extension.component.txt.style.StyleType;
import wdb.android.jalnelix.com.basewx.extension.component.txt.style.TextStyle;

/**
 * PackageName wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl
 *
 * 下划线，使用库自带类的特性
 */

public class UnderLineSpan extends UnderlineSpan implements TextStyle{

    public static final Parcelable.Creator<UnderLineSpan> CREATOR = new Parcelable.Creator<UnderLineSpan>() {

        @Override
        public UnderLineSpan createFromParcel(Parcel source) {
            return new UnderLineSpan();
        }

        @Override
        public UnderLineSpan[] newArray(int size) {
            return new UnderLineSpan[size];
        }

    };

    /**
     * Returns copy() rather than a field-by-field Object.clone, so the result is always a new,
     * separate span.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public int getStyleType() {
        return StyleType.UNDER_LINE;
    }

    /**
     * start == end gives SPAN_INCLUSIVE_INCLUSIVE. Any other range gives SPAN_EXCLUSIVE_INCLUSIVE,
     * which extends the underline only over text typed at end.
     */
    @Override
    public int getSpanFlags(int start, int end) {
        return start == end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
    }

    @Override
    public boolean equals(Object obj) {


        return obj instanceof UnderLineSpan;
    }

    @Override
    public TextStyle copy() {
        return new UnderLineSpan();
    }
}
