/*
 * Immutable value holding a tag's alignment and its X and Y offsets. It goes into a Parcel in the
 * fixed order int, float, float, and comes back out the same way. Equality compares all three
 * fields, and hashCode combines the same three, so equal positions hash alike.
 */
package com.jalnelix.android.lib.media.base.tag;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Objects;

public class TagPosition implements Parcelable {

    /**
     * Source-retention marker for alignment fields, parameters, constructors and methods; the
     * compiler discards it, so nothing checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.METHOD})
    public @interface Alignment {
    }

    /**
     * Alignment values stored in the alignment field; the constructor accepts any int without
     * checking it against these.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;
    private final int alignment;
    private final float offsetX, offsetY;


    public TagPosition(int alignment, float offsetX, float offsetY) {
        this.alignment = alignment;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other would swap alignment and offset values.
     */
    protected TagPosition(Parcel in) {
        alignment = in.readInt();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
    }

    public int getAlignment() {
        return alignment;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alignment);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TagPosition that = (TagPosition) o;

        if (alignment != that.alignment) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==,
        // which keeps equals consistent with the boxed hash below.
        if (Float.compare(that.offsetX, offsetX) != 0) return false;
        return Float.compare(that.offsetY, offsetY) == 0;
    }

    @Override
    public int hashCode() {
        // Boxes the three fields into an array, so equal alignment and offsets always give the
        // same hash.
        return Objects.hash(alignment, offsetX, offsetY);
    }

    public static final Creator<TagPosition> CREATOR = new Creator<TagPosition>() {
        @Override
        public TagPosition createFromParcel(Parcel in) {
            return new TagPosition(in);
        }

        @Override
        public TagPosition[] newArray(int size) {
            return new TagPosition[size];
        }
    };
}
