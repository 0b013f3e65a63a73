/*
 * Models one image in an editing flow: the path it was picked from, optional crop, edited-output
 * and compressed paths, a filter id, an EditContext, tags, extra material ids and a GIF flag.
 * Several getters fall back from a derived path to rawPath when the derived one is empty, and
 * isGif checks the crop path before the raw one. The object moves between components as a
 * Parcelable, so writeToParcel and the Parcel constructor must keep the same field order. The
 * reader rewinds the parcel around optional fields so that a failed read does not shift the fields
 * after it. clearCache and getAssetRes both work from the set of stored paths.
 */
package com.jalnelix.android.lib.media.image.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.base.AssetInfo;
import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.ImageAssetInfo;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.EditContext;
import com.jalnelix.android.lib.media.base.operation.Operation;
import com.jalnelix.android.lib.media.base.operation.DefaultOperation;
import com.jalnelix.android.lib.media.base.operation.DeleteOperation;
import com.jalnelix.android.lib.media.base.operation.EditOperation;
import com.jalnelix.android.lib.media.base.operation.PreviewOperation;
import com.jalnelix.android.lib.media.base.tag.TagData;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;

import java.util.ArrayList;
import java.util.List;

public class EditPhotoAsset extends BaseAsset {

    public static final int SELECTED = 0;
    public static final int CAPTURED = 1;
    public static final int EDITED = 2;
    private String rawPath;
    private String cropPath;
    private String newLocalPath;
    private String filterId;
    private EditContext mEditContext;
    private EditBitmapInfo editBitmapInfo;
    private String compressPath;

    /**
     * 是否是gif，既有可能是图片，也有可能是gif
     */
    private boolean isGifEdit = false;

    @AssetState private int assetState;
    private List<TagData> tagList;

    /**
     * Assigned at construction, so getAssetInfo returns an object even when nothing else set one.
     * A parcel read replaces it only if its serialized read succeeds.
     */
    private AssetInfo assetInfo = new AssetInfo();

    //原始拾取地址
    private String rawPickPath;

    /**
     * Starts empty, so getExtraMaterialIds returns null only after setExtraMaterialIds(null).
     */
    private List<Long> extraMaterialIds = new ArrayList<>();

    /**
     * Each constructor builds a new EditContext holding a new ImageAssetInfo, so getEditContext
     * stays non-null until setEditContext replaces it.
     */
    public EditPhotoAsset(String rawPath, String newLocalPath, String filterId) {
        this.rawPath = rawPath;
        this.newLocalPath = newLocalPath;
        this.filterId = filterId;
        this.mEditContext = new EditContext();
        mEditContext.setImageInfo(new ImageAssetInfo());
    }

    /**
     * Leaves newLocalPath and filterId null. getThumbnailImage and getRawPickPath then fall back
     * to rawPath.
     */
    public EditPhotoAsset(String rawPath) {
        this.rawPath = rawPath;
        this.mEditContext = new EditContext();
        mEditContext.setImageInfo(new ImageAssetInfo());
    }

    @Override public AssetInfo getAssetInfo() {
        return assetInfo;
    }

    public EditBitmapInfo getEditBitmapInfo() {
        return editBitmapInfo;
    }

    public void setEditBitmapInfo(EditBitmapInfo editBitmapInfo) {
        this.editBitmapInfo = editBitmapInfo;
    }

    public String getRawPath() {
        return rawPath;
    }

    public void setRawPath(String rawPath) {
        this.rawPath = rawPath;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public String getNewLocalPath() {
        return newLocalPath;
    }

    public void setNewLocalPath(String newLocalPath) {
        this.newLocalPath = newLocalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setRawPickPath(String path) {
        this.rawPickPath = path;
    }

    /**
     * Falls back to rawPath when no pick path was set or the pick path is empty. For example,
     * rawPickPath "" with rawPath "/a.jpg" gives "/a.jpg".
     */
    @Override public String getRawPickPath() {
        return TextUtils.isEmpty(rawPickPath) ? rawPath : rawPickPath;
    }

    public int getAssetState() {
        return assetState;
    }

    public void setAssetState(int assetState) {
        this.assetState = assetState;
    }

    public boolean isGifEdit() {
        return isGifEdit;
    }

    public void setGifEdit(boolean isGifEdit) {
        this.isGifEdit = isGifEdit;
    }

    /**
     * Tests the crop path when it is non-empty, otherwise the raw path, by its lower-cased suffix.
     * For example, "/x/crop.GIF" yields true even if rawPath ends in ".jpg", and with both paths
     * empty the result is false. Unlike isGifEdit, this looks only at file names.
     */
    public boolean isGif() {
        String p;
        if (TextUtils.isEmpty(getCropPath())) {
            p = getRawPath();
        } else {
            p = getCropPath();
        }

        if (TextUtils.isEmpty(p)) {
            return false;
        }

        p = p.toLowerCase();

        return p.endsWith(".gif");
    }

    public List<Long> getExtraMaterialIds() {
        return extraMaterialIds;
    }

    public void setExtraMaterialIds(List<Long> extraMaterialIds) {
        this.extraMaterialIds = extraMaterialIds;
    }

    @Override public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.IMAGE;
    }

    /**
     * Builds a new list on every call, in the order preview, edit, delete, default, so a caller
     * may change it without affecting later calls.
     */
    @Override public List<Operation> supportedOperations() {
        List<Operation> assetOptions = new ArrayList<>();
        assetOptions.add(new PreviewOperation("预览大图"));
        assetOptions.add(new EditOperation("编辑图片"));
        assetOptions.add(new DeleteOperation());
        assetOptions.add(new DefaultOperation());
        return assetOptions;
    }

    /**
     * Prefers the edited output path and falls back to rawPath while newLocalPath is null or
     * empty.
     */
    @Override public String getThumbnailImage() {
        return TextUtils.isEmpty(newLocalPath) ? rawPath : newLocalPath;
    }

    @Override public String getCompressThumbnailImage() {
        return compressPath;
    }

    @Override public void setCompressThumbnailImage(String compressPath) {
        this.compressPath = compressPath;
    }

    @Override public void setEditContext(EditContext editContext) {
        this.mEditContext = editContext;
    }

    @Override public EditContext getEditContext() {
        return mEditContext;
    }

    @Override public void setTag(List<TagData> list) {
        this.tagList = list;
    }

    @Override public List<TagData> getTag() {
        return tagList;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor: paths, filter id,
     * EditContext, bitmap info, GIF flag, state, tags, asset info, material ids, then the pick
     * path. Adding or moving a field means changing both sides together.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rawPath);
        dest.writeString(this.cropPath);
        dest.writeString(this.newLocalPath);
        dest.writeString(this.compressPath);
        dest.writeString(this.filterId);
        dest.writeParcelable(this.mEditContext, flags);
        dest.writeSerializable(this.editBitmapInfo);
        dest.writeByte(this.isGifEdit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.assetState);
        dest.writeList(this.tagList);
        dest.writeSerializable(this.assetInfo);
        dest.writeList(this.extraMaterialIds);
        dest.writeString(this.rawPickPath);
    }

    protected EditPhotoAsset(Parcel in) {
        this.rawPath = in.readString();
        this.cropPath = in.readString();
        this.newLocalPath = in.readString();
        this.compressPath = in.readString();
        this.filterId = in.readString();
        this.mEditContext = in.readParcelable(EditContext.class.getClassLoader());
        this.editBitmapInfo = (EditBitmapInfo) in.readSerializable();
        this.isGifEdit = in.readByte() != 0;
        this.assetState = in.readInt();
        // Field initializers do not assign tagList, so it is null here. A list is created so
        // readList has a target.
        if (tagList == null) {
            tagList = new ArrayList<>();
        }

        in.readList(tagList, TagData.class.getClassLoader());

        // Saves the position so that, if the serialized AssetInfo cannot be read, the parcel is
        // rewound and assetInfo keeps the instance created by its initializer.
        int p = in.dataPosition();
        try {
            this.assetInfo = (AssetInfo) in.readSerializable();
        } catch (Exception e) {
            e.printStackTrace();
            in.setDataPosition(p);
        }
        if (extraMaterialIds == null) {
            extraMaterialIds = new ArrayList<>();
        }
        // readList appends into the empty list created by the field initializer.
        in.readList(extraMaterialIds, Long.class.getClassLoader());

        // Tries one more serialized id list. A non-null result replaces the ids just read, while a
        // null result or an exception rewinds to the saved position so rawPickPath is read from
        // the same spot.
        p = in.dataPosition();
        try {
            List<Long> ids = (List<Long>) in.readSerializable();
            if (ids != null) {
                this.extraMaterialIds = ids;
            } else {
                in.setDataPosition(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            in.setDataPosition(p);
        }

        // Any failure here is swallowed and leaves rawPickPath null, in which case getRawPickPath
        // returns rawPath.
        try {
            this.rawPickPath = in.readString();
        } catch (Exception e) {
        }
    }

    public static final Parcelable.Creator<EditPhotoAsset> CREATOR = new Parcelable.Creator<EditPhotoAsset>() {
        @Override public EditPhotoAsset createFromParcel(Parcel source) {
            return new EditPhotoAsset(source);
        }

        @Override public EditPhotoAsset[] newArray(int size) {
            return new EditPhotoAsset[size];
        }
    };

    @Override public String toString() {
        return "EditPhotoAsset{" +
                "rawPath='" + rawPath + '\'' +
                ", cropPath='" + cropPath + '\'' +
                ", newLocalPath='" + newLocalPath + '\'' +
                ", filterId='" + filterId + '\'' +
                ", mEditContext=" + mEditContext +
                ", editBitmapInfo=" + editBitmapInfo +
                ", isGifEdit=" + isGifEdit +
                ", compressPath='" + compressPath + '\'' +
                ", assetState=" + assetState +
                ", tagList=" + tagList +
                ", mEditContext=" + mEditContext +
                ", captureFrom=" + captureFrom +
                '}';
    }

    /**
     * Hands each stored path, null ones included, to CacheFileManager.deleteImageCacheFile. The
     * path fields keep their values afterwards.
     */
    @Override public void clearCache() {
        CacheFileManager.deleteImageCacheFile(getCompressPath());
        CacheFileManager.deleteImageCacheFile(getCropPath());
        CacheFileManager.deleteImageCacheFile(getRawPath());
        CacheFileManager.deleteImageCacheFile(getNewLocalPath());
        CacheFileManager.deleteImageCacheFile(getCompressPath());
    }

    /**
     * Collects the stored paths that are neither null nor empty, checking the compressed path
     * first and the raw path after the crop path. An asset built from rawPath alone yields a list
     * holding just that path.
     */
    @Override public List<String> getAssetRes() {
        List<String> assetRes = new ArrayList<>();
        if (!TextUtils.isEmpty(getCompressPath())) {
            assetRes.add(getCompressPath());
        }

        if (!TextUtils.isEmpty(getCropPath())) {
            assetRes.add(getCropPath());
        }

        if (!TextUtils.isEmpty(getRawPath())) {
            assetRes.add(getRawPath());
        }

        if (!TextUtils.isEmpty(getNewLocalPath())) {
            assetRes.add(getNewLocalPath());
        }

        if (!TextUtils.isEmpty(getCompressThumbnailImage())) {
            assetRes.add(getCompressThumbnailImage());
        }

        if (!TextUtils.isEmpty(getCompressPath())) {
            assetRes.add(getCompressPath());
        }
        return assetRes;
    }

    /**
     * Declares no elements, retention or target, so marking assetState with it places no limit on
     * the values it may hold.
     */
    public @interface AssetState {

    }
}
