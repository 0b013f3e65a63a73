/*
 * Wraps a GpuSticker and its TCPasterViewInfo with a display time range. StickerBuilder creates
 * one StickerModel up front. A from* call picks the sticker source, and later setters configure
 * that sticker. build copies the start, end and sticker into the model. When parceled, the base
 * fields are followed by the sticker and view info as nested parcelables, read back with their own
 * class loaders. deleteCacheBitmap removes the file at the sticker's bitmap cache path.
 */
package com.jalnelix.android.lib.media.ugckit.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;

import java.io.File;
import java.util.List;

public class StickerModel extends BaseModel {
    private static final long serialVersionUID = -5733382671045631468L;

    /**
     * Stays null until setSticker or unparceling fills it.
     */
    private GpuSticker mSticker;

    private TCPasterViewInfo viewInfo;

    public TCPasterViewInfo getViewInfo() {
        return viewInfo;
    }

    public StickerModel() {

    }

    public void setSticker(GpuSticker sticker) {
        this.mSticker = sticker;
    }

    public GpuSticker getSticker() {
        // Callers get an exception here instead of a null sticker, including for a model built
        // before any from* call.
        if (null == mSticker) {
            throw new AndroidRuntimeException("mSticker must not be null.");
        }
        return mSticker;
    }


    /**
     * Returns false when there is no sticker, no cache path, or the path is not an existing file.
     */
    public boolean deleteCacheBitmap() {
        if (mSticker != null && !TextUtils.isEmpty(mSticker.getBitmapCachePath())) {
            File pictureFile = new File(mSticker.getBitmapCachePath());
            if (pictureFile.exists() && pictureFile.isFile()) {
                return pictureFile.delete();
            }
        }
        return false;
    }

    @Override
    public long getStart() {
        return startTime;
    }

    @Override
    public long getEnd() {
        return endTime;
    }

    @Override
    public void setStart(long start) {
        this.startTime = start;
    }

    @Override
    public void setEnd(long end) {
        this.endTime = end;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The sticker must be written before viewInfo, matching the read order in both the
        // constructor and readFromParcel.
        dest.writeParcelable(mSticker, flags);
        dest.writeParcelable(viewInfo, flags);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        mSticker = source.readParcelable(GpuSticker.class.getClassLoader());
        viewInfo = source.readParcelable(TCPasterViewInfo.class.getClassLoader());
    }

    protected StickerModel(Parcel in) {
        super(in);
        mSticker = in.readParcelable(GpuSticker.class.getClassLoader());
        viewInfo = in.readParcelable(TCPasterViewInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<StickerModel> CREATOR = new Parcelable.Creator<StickerModel>() {
        @Override
        public StickerModel createFromParcel(Parcel source) {
            return new StickerModel(source);
        }

        @Override
        public StickerModel[] newArray(int size) {
            return new StickerModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static class StickerBuilder {
        /**
         * Default start and end are 0, since these long fields are never initialised.
         */
        GpuSticker sticker;
        long start;
        long end;
        /**
         * Created once per builder, so repeated build calls return this same instance.
         */
        StickerModel model = new StickerModel();

        public StickerBuilder fromPath(String filePath) {
            // Each from* call makes a new GpuSticker, so the last one wins. Any rect, rotation or
            // other setting applied before it is lost.
            this.sticker = new GpuSticker(filePath);
            return this;
        }

        public StickerBuilder fromFile(File file) {
            this.sticker = new GpuSticker(file);
            return this;
        }

        public StickerBuilder fromFiles(List<File> fileList) {
            this.sticker = new GpuSticker(fileList);
            return this;
        }

        public StickerBuilder fromBitmap(Bitmap bitmap) {
            this.sticker = new GpuSticker(bitmap);
            return this;
        }

        public StickerBuilder setRect(float orientationX, float orientationY) {

            // Needs a from* call first. Otherwise the call is only logged and has no effect.
            if (sticker != null) {
                GpuSticker.Rect rect = new GpuSticker.Rect(orientationX, orientationY);
                sticker.setRect(rect);
            } else {
                Log.e("StickerModel", "先调用filePath() / file() / bitmap() / fileList()!!!!!!");
            }
            return this;
        }

        public StickerBuilder setRectWithSize(float width, float orientationX, float orientationY) {
            if (sticker != null) {
                GpuSticker.Rect rect = new GpuSticker.Rect(width, orientationX, orientationY);
                sticker.setRect(rect);
            } else {
                Log.e("StickerModel", "先调用filePath() / file() / bitmap() / fileList()!!!!!!");
            }
            return this;
        }

        public StickerBuilder setMix(boolean moveWithVideoPlay) {
            if (sticker != null) {
                sticker.setMix(moveWithVideoPlay);
            } else {
                Log.e("StickerModel", "先调用filePath() / file() / bitmap() / fileList()!!!!!!");
            }
            return this;
        }

        //水印/贴纸旋转角度
        public StickerBuilder setRotate(float rotate) {
            if (sticker != null) {
                sticker.setRotate(rotate);
            } else {
                Log.e("StickerModel", "先调用filePath() / file() / bitmap() / fileList()!!!!!!");
            }
            return this;
        }

        /**
         * 设置gif播放速度
         */
        public StickerBuilder setFrameGifSpeed(int gifSpeed) {
            if (sticker != null) {
                // Zero or negative speeds are ignored, and the sticker keeps its previous speed.
                if (gifSpeed > 0) {
                    sticker.setFrameGifSpeed(gifSpeed);
                }
            } else {
                Log.e("StickerModel", "先调用filePath() / file() / bitmap() / fileList()!!!!!!!");
            }
            return this;
        }

        //开始显示的时间
        public StickerBuilder setStart2(long start) {
            this.start = start;
            return this;
        }

        //开始消失的时间
        public StickerBuilder setEnd2(long end) {
            this.end = end;
            return this;
        }

        public StickerBuilder setViewInfo(TCPasterViewInfo viewInfo) {
            if (model != null) {
                model.viewInfo = viewInfo;
            }
            return this;
        }

        public StickerModel build() {
            model.setStart(start);
            model.setEnd(end);

            // A null sticker is still stored, so a later getSticker on this model throws.
            if (sticker == null) {
                Log.e("StickerModel", "sticker is null!!!!!!!!");
            }
            model.setSticker(sticker);
            return model;
        }
    }
}
