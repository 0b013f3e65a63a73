/*
 * Strikethrough style on the platform StrikethroughSpan, tagged as StyleType.DELETE. It holds no
 * value, so copy, clone and the CREATOR all return a new DeleteSpan, and equals accepts any
 * DeleteSpan.
 */
package wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import wdb.android.jalnelix.com.basewx.extension.component.txt.style.StyleType;
import wdb.android.jalnelix.com.basewx.extension.component.txt.style.TextStyle;

/**
 * PackageName wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl
 *
 * 删除线,使用库自带的StrikethroughSpan特性
 * @see android.text.style.StrikethroughSpan
 */

public class DeleteSpan extends StrikethroughSpan implements TextStyle {

    public static final Parcelable.Creator<DeleteSpan> CREATOR = new Parcelable.Creator<DeleteSpan>() {

        // Reads nothing from source, because this span has no field to restore.
        @Override
        public DeleteSpan createFromParcel(Parcel source) {
            return new DeleteSpan();
        }

        @Override
        public DeleteSpan[] newArray(int size) {
            return new DeleteSpan[size];
        }

    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public int getStyleType() {
        return StyleType.DELETE;
    }

    /**
     * start == end yields SPAN_INCLUSIVE_INCLUSIVE, so typing at an empty span gets struck
     * through. Otherwise the result is SPAN_EXCLUSIVE_INCLUSIVE, so only text appended at end
     * joins the span.
     */
    @Override
    public int getSpanFlags(int start, int end) {
        return start == end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
    }

    @Override
    public boolean equals(Object obj) {


        return obj instanceof DeleteSpan;
    }

    @Override
    public TextStyle copy() {
        return new DeleteSpan();
    }
}
