/*
 * Wraps the platform's standard alignment span so a paragraph alignment is tagged as
 * StyleType.ALIGNMENT and can be duplicated and compared by its Layout.Alignment value. copy and
 * clone both build a new span from getAlignment(). equals counts two spans as the same style when
 * their alignments match. The parcel constructor and CREATOR rebuild the span from a Parcel.
 */
package wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spannable;

import wdb.android.jalnelix.com.basewx.extension.component.txt.style.StyleType;
import wdb.android.jalnelix.com.basewx.extension.component.txt.style.TextStyle;

/**
 * PackageName wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl
 *
 * 控制段落对齐方式
 */

public class AlignmentSpan extends android.text.style.AlignmentSpan.Standard implements ParcelableSpan,TextStyle{

    /**
     * Restores spans through the parcel constructor, which hands the parcel to the platform
     * superclass to read the alignment.
     */
    public static final Parcelable.Creator<AlignmentSpan> CREATOR = new Parcelable.Creator<AlignmentSpan>() {

        @Override
        public AlignmentSpan createFromParcel(Parcel source) {
            return new AlignmentSpan(source);
        }

        @Override
        public AlignmentSpan[] newArray(int size) {
            return new AlignmentSpan[size];
        }

    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public AlignmentSpan(Layout.Alignment align) {
        super(align);
    }

    public AlignmentSpan(Parcel src) {
        super(src);
    }

    @Override
    public int getStyleType() {
        return StyleType.ALIGNMENT;
    }

    /**
     * Every range gets SPAN_INCLUSIVE_INCLUSIVE, empty or not, so text typed at either edge of the
     * aligned range keeps the same alignment.
     */
    @Override
    public int getSpanFlags(int start, int end) {
        return Spannable.SPAN_INCLUSIVE_INCLUSIVE;
    }

    @Override
    public TextStyle copy() {
        return new AlignmentSpan(this.getAlignment());
    }

    @Override
    public boolean equals(Object obj) {


        return obj instanceof AlignmentSpan && ((AlignmentSpan) obj).getAlignment() == this.getAlignment();
    }
}
