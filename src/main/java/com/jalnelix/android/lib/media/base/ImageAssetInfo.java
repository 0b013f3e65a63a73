/*
 * Carries the edit state of one image and moves it across a Parcel: rotation, filter, bubbles,
 * pasters, picture template, crop, music and effect. writeToParcel writes the fields in a fixed
 * order and readFromParcel reads them back in that same order, so the two must change together.
 * The last three values are read inside try blocks that rewind the parcel when a read fails, so
 * one bad value does not abort the whole read. Instances come either from the empty constructor
 * and setters or from CREATOR, which reads a parcel through the protected constructor.
 */
package com.jalnelix.android.lib.media.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.base.editcontext.ICropInfo;
import com.jalnelix.android.lib.media.base.editcontext.IMusicInfo;
import com.jalnelix.android.lib.media.base.editcontext.IPictureTemplateInfo;

public class ImageAssetInfo implements Parcelable {

    /**
     * Starting value for rotateAngle. Because it is an instance field, toString prints it
     * alongside rotateAngle.
     */
    final int DEFAULT_ANGLE = 0;
    /**
     * 自带属性
     */
    private static final long serialVersionUID = 7170869611685153307L;
    private int rotateAngle = DEFAULT_ANGLE;
    private IFilterContext filterInfo;
    private IBubbles bubbles;
    private IPasters pasters;
    private IPictureTemplateInfo pictureTemplateInfo;
    private ICropInfo cropInfo;  // 裁切模型
    private IMusicInfo musicInfo;  //图集音乐
    private IFilterContext effectInfo; //特效



    public ImageAssetInfo() {
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public IFilterContext getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(IFilterContext filterInfo) {
        this.filterInfo = filterInfo;
    }

    public IBubbles getBubbles() {
        return bubbles;
    }

    public void setBubbles(IBubbles bubbles) {
        this.bubbles = bubbles;
    }

    public IPasters getPasters() {
        return pasters;
    }

    public void setPasters(IPasters pasters) {
        this.pasters = pasters;
    }

    public IPictureTemplateInfo getPictureTemplateInfo() {
        return pictureTemplateInfo;
    }

    public void setPictureTemplateInfo(IPictureTemplateInfo pictureTemplateInfo) {
        this.pictureTemplateInfo = pictureTemplateInfo;
    }

    public ICropInfo getCropInfo() {
        return cropInfo;
    }

    public void setCropInfo(ICropInfo cropInfo) {
        this.cropInfo = cropInfo;
    }

    public IMusicInfo getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(IMusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public IFilterContext getEffectInfo() {
        return effectInfo;
    }

    public void setEffectInfo(IFilterContext effectInfo) {
        this.effectInfo = effectInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. readFromParcel expects rotateAngle first, then filter,
        // bubbles, pasters and template through readParcelable, then crop and music through
        // readValue, then the effect.
        dest.writeInt(rotateAngle);
        dest.writeParcelable(filterInfo, flags);
        dest.writeParcelable(bubbles, flags);
        dest.writeParcelable(pasters, flags);
        dest.writeParcelable(pictureTemplateInfo, flags);
        // writeValue records a type tag ahead of the data, so cropInfo and musicInfo must be read
        // back with readValue, not readParcelable.
        dest.writeValue(cropInfo);
        dest.writeValue(musicInfo);
        dest.writeParcelable(effectInfo, flags);
    }

    public void readFromParcel(Parcel source) {
        rotateAngle = source.readInt();
        // Each readParcelable passes the interface's class loader to resolve the concrete class
        // named in the parcel. A null written on the other side comes back as null.
        filterInfo = source.readParcelable(IFilterContext.class.getClassLoader());
        bubbles = source.readParcelable(IBubbles.class.getClassLoader());
        pasters = source.readParcelable(IPasters.class.getClassLoader());
        pictureTemplateInfo = source.readParcelable(IPictureTemplateInfo.class.getClassLoader());
        // The position is saved so a failed read can rewind. A value that cannot be read, or is
        // not an ICropInfo (ClassCastException), leaves cropInfo unchanged, and the music read
        // then starts where the crop value began.
        int pos1 = source.dataPosition();
        try{
            cropInfo = (ICropInfo)source.readValue(ICropInfo.class.getClassLoader());
        }catch (Exception e){
            source.setDataPosition(pos1);
        }
        int pos2 = source.dataPosition();
        try{
            musicInfo = (IMusicInfo)source.readValue(IMusicInfo.class.getClassLoader());
        }catch (Exception e){
            source.setDataPosition(pos2);
        }
        // The effect read rewinds the same way. It is the last value, so a failure here only
        // leaves effectInfo as it was.
        int pos3 = source.dataPosition();
        try{
            effectInfo = source.readParcelable(IFilterContext.class.getClassLoader());
        }catch (Exception e){
            source.setDataPosition(pos3);
        }
    }

    /**
     * Framework entry point for unparcelling. It builds each instance through the protected
     * constructor, which delegates to readFromParcel.
     */
    public static final Creator<ImageAssetInfo> CREATOR = new Creator<ImageAssetInfo>() {
        @Override
        public ImageAssetInfo createFromParcel(Parcel in) {
            return new ImageAssetInfo(in);
        }

        @Override
        public ImageAssetInfo[] newArray(int size) {
            return new ImageAssetInfo[size];
        }
    };

    protected ImageAssetInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Prints only the angle fields, the filter, the bubbles and the pasters. The template, crop,
     * music and effect are left out.
     */
    @Override
    public String toString() {
        return "ImageAssetInfo{" +
                "DEFAULT_ANGLE=" + DEFAULT_ANGLE +
                ", rotateAngle=" + rotateAngle +
                ", filterInfo=" + filterInfo +
                ", bubbles=" + bubbles +
                ", pasters=" + pasters +
                '}';
    }
}
