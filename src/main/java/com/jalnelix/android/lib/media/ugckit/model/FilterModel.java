/*
 * Carries a filter bitmap, its intensity, a table path and a filter id. The bitmap itself never
 * goes into a parcel. writeToParcel saves it as a PNG in the draft cache directory and writes only
 * that file path. readBitmap later reads the path and decodes the file in a task on IoExecutor, so
 * mFilterBmp appears some time after unparceling. The parcel order is base fields, bitmap path,
 * intensity, table path, filter id, and both read paths follow it. deleteCacheBitmap removes the
 * PNG named by the path read back.
 */
package com.jalnelix.android.lib.media.ugckit.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import melrelor.image.IoExecutor;

public class FilterModel extends BaseModel {

    /**
     * Besides setFilterBmp, this is assigned from the IoExecutor task started in readBitmap.
     */
    private Bitmap mFilterBmp;

    private float mFilterLevel;

    /**
     * Set only by readBitmap, so it stays null for a model built with the no-arg constructor that
     * was never unparceled.
     */
    private String bitmapCachedPath = null;

    private String tablePath;

    private String filterId;

    private String resourcePath;


    public FilterModel() {

    }

    protected FilterModel(Parcel in) {
        super(in);
        readBitmap(in);
        mFilterLevel = in.readFloat();
        try {
            tablePath = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saving the position lets a failed filterId read rewind, so the parcel is left where the
        // id would have started.
        int position = in.dataPosition();
        try {
            filterId = in.readString();
        } catch (Exception e) {
            in.setDataPosition(position);
            e.printStackTrace();
        }


    }

    public Bitmap getFilterBmp() {
        return mFilterBmp;
    }

    public void setFilterBmp(Bitmap mFilterBmp) {
        this.mFilterBmp = mFilterBmp;
    }

    public float getFilterIntensity() {
        return mFilterLevel;
    }

    public void setFilterIntensity(float mFilterLevel) {
        this.mFilterLevel = mFilterLevel;
    }


    public String getTablePath() {
        return tablePath;
    }

    public void setTablePath(String tablePath) {
        this.tablePath = tablePath;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    /**
     * 删除缓存图片
     */
    public boolean deleteCacheBitmap() {
        if (!TextUtils.isEmpty(bitmapCachedPath)) {
            File pictureFile = new File(bitmapCachedPath);
            if (pictureFile.exists() && pictureFile.isFile()) {
                return pictureFile.delete();
            }
        }
        return false;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public static final Parcelable.Creator<FilterModel> CREATOR = new Parcelable.Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel source) {
            return new FilterModel(source);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        String bitmapPath = null;
        // Without a cached path, a new name is made from the current time. For example, draft
        // directory "/d" at 12345 ms gives "/d/12345filter.png". This field is not updated, so
        // each such write picks a new file name.
        if (TextUtils.isEmpty(bitmapCachedPath)) {
            String path = CacheFileManager.getDraftPath();
            if (!TextUtils.isEmpty(path)) {
                bitmapPath = path + File.separator + System.currentTimeMillis() + "filter.png";
            }
        } else {
            bitmapPath = bitmapCachedPath;
        }
        // The save runs on the calling thread before the path is written. The path is written even
        // when saveBitmap returns early.
        saveBitmap(bitmapPath, mFilterBmp);
        dest.writeString(bitmapPath);
        dest.writeFloat(mFilterLevel);
        try {
            dest.writeString(tablePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dest.writeString(filterId);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        readBitmap(source);
        mFilterLevel = source.readFloat();
        try {
            tablePath = source.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int position = source.dataPosition();
        try {
            filterId = source.readString();
        } catch (Exception e) {
            source.setDataPosition(position);
            e.printStackTrace();
        }
    }

    /**
     * The decode is asynchronous, so mFilterBmp is unchanged right after this returns and stays
     * unchanged if the file is missing.
     */
    private void readBitmap(Parcel source) {
        bitmapCachedPath = source.readString();
        final String path = bitmapCachedPath;

        IoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null path makes the File constructor throw. The catch below absorbs that.
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        mFilterBmp = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing for a null path or a null or recycled bitmap. PNG is lossless, so the quality
     * value of 100 has no effect.
     */
    private void saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    // ignored on close
                }
            }
        }
    }
}
