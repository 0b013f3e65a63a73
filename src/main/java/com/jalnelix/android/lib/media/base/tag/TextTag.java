/*
 * Holds a text tag: the text, its TagPosition, bounds, scale, rotation, an edit rect and two move
 * offsets. getData and setData expose the text through the raw TagData interface, so the payload
 * is always a String. Parceling writes eight fields in a fixed order. CREATOR reads them back and
 * falls back to defaults if reading anything after the position throws.
 */
package com.jalnelix.android.lib.media.base.tag;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.base.IPasterContext;

import java.util.Objects;

public class TextTag implements IPasterContext, TagData {

    @Override
    public void setData(Object data) {
        setText((String)data);
    }

    @Override
    public Object getData() {
        return getText();
    }

    private String text;
    private TagPosition position;
    private Rect bounds;
    /**
     * Zero is both the starting value and the value CREATOR falls back to when the trailing fields
     * cannot be read.
     */
    private float scale = 0;
    private float rotation = 0;
    /** The picture's edit rect the tag was placed in, and the tag's offset from its centre. */
    private Rect editRect;
    private float movex;
    private float movey;

    public TextTag() {

    }

    public TextTag(String text) {
        this.text = text;
    }

    /**
     * Reads all eight fields in writeToParcel's order with no fallback, unlike CREATOR, so a short
     * parcel makes this constructor throw.
     */
    protected TextTag(Parcel in) {
        text = in.readString();
        position = (TagPosition) in.readValue(TagPosition.class.getClassLoader());
        bounds = in.readParcelable(Rect.class.getClassLoader());
        scale = in.readFloat();
        rotation = in.readFloat();
        editRect = in.readParcelable(Rect.class.getClassLoader());
        movex = in.readFloat();
        movey = in.readFloat();
    }

    public Rect getEditRect() {
        return editRect;
    }

    public void setEditRect(Rect editRect) {
        this.editRect = editRect;
    }

    public float getMovex() {
        return movex;
    }

    public void setMovex(float movex) {
        this.movex = movex;
    }

    public float getMovey() {
        return movey;
    }

    public void setMovey(float movey) {
        this.movey = movey;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public TagPosition getPosition() {
        return position;
    }

    @Override
    public void setPosition(TagPosition position) {
        this.position = position;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextTag textTag = (TextTag) o;
        // Equality ignores editRect, movex and movey, and scale and rotation use ==, so a NaN
        // scale never equals itself; hashCode uses only text and position, which equal tags always
        // share.
        return Objects.equals(text, textTag.text) && Objects.equals(position, textTag.position)
                && Objects.equals(bounds, textTag.bounds) && scale == textTag.scale && rotation == textTag.rotation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // writeValue stores a type marker before the position, so the readers must use readValue,
        // not readParcelable, to stay aligned.
        dest.writeValue(position);
        dest.writeParcelable(bounds, flags);
        dest.writeFloat(scale);
        dest.writeFloat(rotation);
        dest.writeParcelable(editRect, flags);
        dest.writeFloat(movex);
        dest.writeFloat(movey);
    }

    public static final Creator<TextTag> CREATOR = new Creator<TextTag>() {
        @Override
        public TextTag createFromParcel(Parcel in) {
            TextTag t = new TextTag();
            t.text = in.readString();
            t.position = (TagPosition) in.readValue(TagPosition.class.getClassLoader());

            // Remembers where the fields after the position begin, so a failed read can rewind to
            // that point.
            int pos = in.dataPosition();
            try {
                t.bounds = in.readParcelable(Rect.class.getClassLoader());
                t.scale = in.readFloat();
                t.rotation = in.readFloat();
                t.editRect = in.readParcelable(Rect.class.getClassLoader());
                t.movex = in.readFloat();
                t.movey = in.readFloat();
            } catch (Exception e) {
                //缺省值
                t.scale = 0;
                // Fallback values: scale and rotation become 0 and bounds becomes an empty Rect,
                // while editRect, movex and movey keep whatever was read before the exception.
                t.rotation = 0;
                t.bounds = new Rect();
                // Rewinds the parcel to the start of the trailing fields so the caller's next
                // reads begin from there.
                in.setDataPosition(pos);
            } finally {
                // Returning from finally always yields the tag and also discards any exception
                // thrown in try or catch.
                return t;
            }
        }

        @Override
        public TextTag[] newArray(int size) {
            return new TextTag[size];
        }
    };
}
