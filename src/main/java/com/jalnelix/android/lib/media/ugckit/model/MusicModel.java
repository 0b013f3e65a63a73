/*
 * Describes a music track: its file path, volume and originVolume (both default 1.0), start and
 * end times, title and author. The times are stored in this class's own int fields, so the getters
 * widen them and the setters narrow them from long. writeToParcel, the Parcel constructor and
 * readFromParcel share one order: base fields, effect id, path, volume, originVolume, start, end,
 * title. Author is not in the parcel, so it is null after unparceling. newClone builds a separate
 * copy through the setters.
 */
package com.jalnelix.android.lib.media.ugckit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.base.BaseModel;

public class MusicModel extends BaseModel {

    private long effectId;
    private String path;
    private float volume = 1.0F;
    private float originVolume = 1.0F;

    /**
     * These are declared as int here, so this class's accessors use them rather than the startTime
     * and endTime fields other BaseModel subclasses assign.
     */
    private int endTime;
    private int startTime;

    private String title;
    private String author;

    public MusicModel() {

    }


    protected MusicModel(Parcel in) {
        super(in);
        effectId = in.readLong();
        path = in.readString();
        volume = in.readFloat();
        originVolume = in.readFloat();
        startTime = in.readInt();
        endTime = in.readInt();
        title = in.readString();
    }

    public static final Parcelable.Creator<MusicModel> CREATOR = new Parcelable.Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel source) {
            return new MusicModel(source);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public long getEffectId() {
        return effectId;
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        // The cast keeps only the low 32 bits. For example, 3000000000L is stored as -1294967296.
        this.startTime = (int) startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = (int) endTime;
    }

    public float getOriginVolume() {
        return originVolume;
    }

    public void setOriginVolume(float originVolume) {
        this.originVolume = originVolume;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(effectId);
        dest.writeString(path);
        dest.writeFloat(volume);
        dest.writeFloat(originVolume);
        // Written after the two floats. Both readers must read start before end at this same
        // point.
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeString(title);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        effectId = source.readLong();
        path = source.readString();
        volume = source.readFloat();
        originVolume = source.readFloat();
        startTime = source.readInt();
        endTime = source.readInt();
        title = source.readString();
    }

    /**
     * 生产一个备份的clone对象
     */
    public MusicModel newClone() {
        // The String fields are immutable, so the clone shares no mutable state with this object.
        // Author is copied here even though parceling drops it.
        MusicModel clone = new MusicModel();

        clone.setEffectId(effectId);
        clone.setPath(path);
        clone.setVolume(volume);
        clone.setOriginVolume(originVolume);
        clone.setStartTime(startTime);
        clone.setEndTime(endTime);

        clone.setTitle(title);
        clone.setAuthor(author);

        return clone;
    }
}
