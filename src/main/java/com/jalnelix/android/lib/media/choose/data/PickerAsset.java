package com.jalnelix.android.lib.media.choose.data;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.operation.DeleteOperation;
import com.jalnelix.android.lib.media.base.operation.Operation;
import com.jalnelix.android.lib.media.base.operation.PreviewOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo or video of the device's media store, as the picker lists and returns it.
 * duration is in milliseconds, time in seconds.
 */
public class PickerAsset extends BaseAsset {

    private final long id;
    private final String name;
    private final String path;
    private final String realPath;
    private final long time;
    private final int width;
    private final int height;
    private final long size;
    private final long duration;
    private final String mimeType;
    private Uri uri;
    private boolean allowSelect = true;
    private String disallowMessage;
    private boolean commit4K;

    public PickerAsset(long id, String name, String path, String realPath, long time, int width, int height,
                       long size, long duration, String mimeType) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.realPath = realPath;
        this.time = time;
        this.width = width;
        this.height = height;
        this.size = size;
        this.duration = duration;
        this.mimeType = mimeType;
    }

    protected PickerAsset(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        realPath = in.readString();
        time = in.readLong();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        duration = in.readLong();
        mimeType = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        allowSelect = in.readByte() != 0;
        disallowMessage = in.readString();
        captureFrom = in.readInt();
    }

    public static final Creator<PickerAsset> CREATOR = new Creator<PickerAsset>() {
        @Override
        public PickerAsset createFromParcel(Parcel in) {
            return new PickerAsset(in);
        }

        @Override
        public PickerAsset[] newArray(int size) {
            return new PickerAsset[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(realPath);
        dest.writeLong(time);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (allowSelect ? 1 : 0));
        dest.writeString(disallowMessage);
        dest.writeInt(captureFrom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The uri that was set, else the media store's content uri of the id.
     */
    public Uri getUri() {
        if (uri == null) {
            Uri base = isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Files.getContentUri("external");
            uri = ContentUris.withAppendedId(base, id);
        }
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    public boolean isAllowSelect() {
        return allowSelect;
    }

    public void setAllowSelect(boolean allowSelect) {
        this.allowSelect = allowSelect;
    }

    public String getDisallowMessage() {
        return disallowMessage;
    }

    public void setDisallowMessage(String disallowMessage) {
        this.disallowMessage = disallowMessage;
    }

    public boolean isCommit4K() {
        return commit4K;
    }

    public void setCommit4K(boolean commit4K) {
        this.commit4K = commit4K;
    }

    @Override
    public WDMediaAssetType getAssetType() {
        return isVideo() ? WDMediaAssetType.VIDEO : WDMediaAssetType.IMAGE;
    }

    @Override
    public String getThumbnailImage() {
        return path;
    }

    @Override
    public String getRawPickPath() {
        return realPath;
    }

    @Override
    public List<Operation> supportedOperations() {
        List<Operation> operations = new ArrayList<>();
        operations.add(new PreviewOperation());
        operations.add(new DeleteOperation());
        return operations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PickerAsset)) {
            return false;
        }
        PickerAsset other = (PickerAsset) o;
        return id == other.id && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(id) + (path == null ? 0 : path.hashCode());
    }
}
