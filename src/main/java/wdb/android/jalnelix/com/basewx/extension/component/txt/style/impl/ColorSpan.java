/*
 * Foreground-colour style over the platform ForegroundColorSpan, tagged as StyleType.COLOR. The
 * colour int is the span's only state: copy and clone build a new span from getForegroundColor().
 * equals counts two spans as one style only when their colour ints are identical, so colours that
 * differ only in alpha are different styles.
 */
package wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import wdb.android.jalnelix.com.basewx.extension.component.txt.style.StyleType;
import wdb.android.jalnelix.com.basewx.extension.component.txt.style.TextStyle;

/**
 * PackageName wdb.android.jalnelix.com.basewx.extension.component.txt.style.impl
 *
 * 设置文本颜色
 */

public class ColorSpan extends ForegroundColorSpan implements TextStyle{

    public static final Parcelable.Creator<ColorSpan> CREATOR = new Parcelable.Creator<ColorSpan>() {

        @Override
        public ColorSpan createFromParcel(Parcel source) {
            return new ColorSpan(source);
        }

        @Override
        public ColorSpan[] newArray(int size) {
            return new ColorSpan[size];
        }

    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public ColorSpan(@ColorInt int color) {
         super(color);
    }

    public ColorSpan(Parcel src) {
        super(src);
    }

    @Override
    public int getStyleType() {
        return StyleType.COLOR;
    }

    /**
     * Same rule as the other inline styles: an empty range is inclusive at both ends, while a
     * non-empty one grows only at its end.
     */
    @Override
    public int getSpanFlags(int start, int end) {
        return start == end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
    }

    @Override
    public TextStyle copy() {
        return new ColorSpan(this.getForegroundColor());
    }

    @Override
    public boolean equals(Object obj) {


        return obj instanceof ColorSpan && ((ColorSpan) obj).getForegroundColor() == this.getForegroundColor();
    }
}
