/*
 * Holds the settings for a guide-view highlight as package-private fields with defaults, and makes
 * them Parcelable. writeToParcel and readConfiguration must agree on one order: eleven ints
 * followed by two bytes. targetView, outsideClickable and both custom tip ids are not written to
 * the parcel, so they come back with their default values.
 */
package com.fenvolin.qualator.buyer.widget.guideview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class Configuration implements Parcelable {
    View targetView = null;
    int paddingLeft = 0;
    int paddingTop = 0;
    int paddingRight = 0;
    int paddingBottom = 0;
    int cornerRadius = 0;
    int maskAlpha = 255;
    int textColor = -1;
    int highlightColor = -1;
    int shape = 0;
    int tipPosition = 0;
    /**
     * The default is a color resource id, not a resolved color value.
     */
    int backgroundColor = android.R.color.black;
    boolean dismissOnTouch = true;
    boolean ignoreOverlap = false;
    boolean outsideClickable = false;
    int customTipLayoutId = -1;
    int customTipTextId = -1;

    public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
        @Override

        public Configuration createFromParcel(Parcel source) {
            return readConfiguration(source);
        }

        @Override
        public Configuration[] newArray(int size) {
            return newConfigurationArray(size);
        }

        public Configuration readConfiguration(Parcel in) {
            Configuration configuration = new Configuration();
            // These reads must follow writeToParcel's order exactly; adding a field to only one
            // side shifts every value read after it.
            configuration.maskAlpha = in.readInt();
            configuration.textColor = in.readInt();
            configuration.highlightColor = in.readInt();
            configuration.backgroundColor = in.readInt();
            configuration.shape = in.readInt();
            configuration.paddingLeft = in.readInt();
            configuration.paddingTop = in.readInt();
            configuration.paddingRight = in.readInt();
            configuration.paddingBottom = in.readInt();
            configuration.cornerRadius = in.readInt();
            configuration.tipPosition = in.readInt();
            // Any byte other than 1 is read as false.
            configuration.dismissOnTouch = (in.readByte() == 1) ? true : false;
            configuration.ignoreOverlap = (in.readByte() == 1) ? true : false;
            return configuration;
        }

        public Configuration[] newConfigurationArray(int size) {
            return new Configuration[size];
        }
    };


    /**
     * describe内容类型
     */
    @Override
    public int describeContents() {
        // 0 means the flattened data contains no file descriptors.
        return 0;
    }

    /**
     * 序列化方法
     *
     * @param dest 底层容器,实质是个存放序列化对象的byte数组
     * @param flags 序列化方式
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of fields written here is the layout that readConfiguration reads back.
        dest.writeInt(maskAlpha);
        dest.writeInt(textColor);
        dest.writeInt(highlightColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(shape);
        dest.writeInt(paddingLeft);
        dest.writeInt(paddingTop);
        dest.writeInt(paddingRight);
        dest.writeInt(paddingBottom);
        dest.writeInt(cornerRadius);
        dest.writeInt(tipPosition);
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte)(dismissOnTouch?1:0));
        dest.writeByte((byte)(ignoreOverlap?1:0));
    }


}
