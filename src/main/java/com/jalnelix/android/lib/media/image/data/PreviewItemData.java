/*
 * Carries one preview entry (an image path, its tag list and an optional filter id) so it can be
 * passed between Android components as a Parcelable or kept through Java serialization. The parcel
 * form writes the three fields in a fixed order, and the protected Parcel constructor reads them
 * back in that same order. The CREATOR routes unparceling into that constructor.
 */
package com.jalnelix.android.lib.media.image.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.base.tag.TagData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewItemData implements Parcelable,Serializable {
    private String imgPath;
    private List<TagData> tagDataList;
    /**
     * Defaults to null until setFilterId is called; a null string goes through writeString and
     * readString as null.
     */
    private String filterId = null;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public PreviewItemData(){
    }

    public List<TagData> getTagDataList() {
        return tagDataList;
    }

    public void setTagDataList(List<TagData> tagDataList) {
        this.tagDataList = tagDataList;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgPath);
        // The order here must match the Parcel constructor (path, list, filter id), because
        // swapping any two would shift every later read.
        dest.writeList(this.tagDataList);
        dest.writeString(this.filterId);
    }

    protected PreviewItemData(Parcel in){
        this.imgPath = in.readString();
        // The list is rebuilt as a fresh ArrayList, and TagData's class loader lets the parcel
        // unmarshal its elements.
        this.tagDataList = new ArrayList<>();
        in.readList(tagDataList,TagData.class.getClassLoader());
        this.filterId = in.readString();
    }

    public static final Parcelable.Creator<PreviewItemData> CREATOR = new Creator<PreviewItemData>() {
        @Override
        public PreviewItemData createFromParcel(Parcel source) {
            return readPreviewItem(source);
        }
        @Override
        public PreviewItemData[] newArray(int size) {
            return newPreviewItemArray(size);
        }

        public PreviewItemData readPreviewItem(Parcel in) {
            return new PreviewItemData(in);
        }

        public PreviewItemData[] newPreviewItemArray(int size) {
            return new PreviewItemData[size];
        }
    };
}
