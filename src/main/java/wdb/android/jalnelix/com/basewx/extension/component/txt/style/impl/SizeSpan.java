/*
 * Absolute text size style over the platform AbsoluteSizeSpan, tagged as StyleType.SIZE. copy and
 * clone rebuild the span from getSize(), and equals treats two size spans as one style when their
 * sizes are equal.
 */
package wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

import wdb.android.jalnelix.com.basewx.extension.component.txt.style.StyleType;
import wdb.android.jalnelix.com.basewx.extension.component.txt.style.TextStyle;

/**
 * PackageName wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl
 *
 * 文本大小,采用绝对大小
 */

public class SizeSpan extends AbsoluteSizeSpan implements TextStyle{

    public static final Parcelable.Creator<SizeSpan> CREATOR = new Parcelable.Creator<SizeSpan>() {

        @Override
        public SizeSpan createFromParcel(Parcel source) {
            return new SizeSpan(source);
        }

        @Override
        public SizeSpan[] newArray(int size) {
            return new SizeSpan[size];
        }

    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Passes dip = true, so size is read in density-independent pixels rather than raw pixels;
     * e.g. 16 means 16dp.
     */
    public SizeSpan(int size) {
        super(size, true);
    }

    public SizeSpan(Parcel src) {
        super(src);
    }

    @Override
    public int getStyleType() {
        return StyleType.SIZE;
    }

    /**
     * An empty range is inclusive at both ends, so the next typed text takes this size. A
     * non-empty range grows only when text is added at end.
     */
    @Override
    public int getSpanFlags(int start, int end) {
        return start == end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
    }

    @Override
    public TextStyle copy() {
        return new SizeSpan(this.getSize());
    }

    @Override
    public boolean equals(Object obj) {


        return obj instanceof SizeSpan && ((SizeSpan) obj).getSize() == this.getSize();
    }
}
