/*
 * Describes a sticker image and where it is placed. Its source is a bitmap, a resource id or a
 * list of files, and it also carries translation, scale, rotation, a GIF frame speed, a mix flag
 * and a Rect box. It is passed through Android Parcels: writeToParcel writes the fields in a fixed
 * order and, in place of the pixels, saves the bitmap as a PNG under cacheDir and writes that
 * path. The Parcel constructor and readFromParcel read the fields back in the same order and
 * reload the bitmap from the path. A Rect holds either absolute coordinates or coordinates
 * relative to an outer size, rescaled on read against a width the caller passes in.
 */
package com.jalnelix.android.lib.media.mediakit.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import melrelor.image.IoExecutor;

public class GpuSticker implements Parcelable {

    /**
     * Marks translation as unset; it equals Integer.MAX_VALUE, which becomes 2147483648f when
     * stored in a float, and isInitTranslate compares against the same promoted value, so the
     * check still matches.
     */
    public static final int NO_TRANSLATE = 0x7fffffff;

    private boolean mix = false;

    // 文件路径
    private List<File> pathList;
    // 资源id
    private int resId;
    // 贴图
    private Bitmap bitmap;
    private String bitmapCachePath = null;
    /**
     * cacheDir is not written to the parcel, so a received sticker has none until setCacheDir is
     * called.
     */
    private String cacheDir = null;
    // 是否是Gif图
    private Boolean isGif;

    private float translateX = NO_TRANSLATE;
    private float translateY = NO_TRANSLATE;
    private float scale = 1f;
    private float rotate = 0f;

    /**
     * Read and written under this object's monitor through the synchronized getter and setter.
     */
    private int frameGifSpeed = 600;

    // 贴图框
    private volatile Rect rect = new Rect();

    public GpuSticker() {
    }

    public GpuSticker(int resId) {
        this.resId = resId;
    }

    public GpuSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The field order must match writeToParcel exactly; one mismatch shifts every later read.
     */
    protected GpuSticker(Parcel in) {
        resId = in.readInt();
        pathList = new ArrayList<>();
        in.readList(pathList, File.class.getClassLoader());
        translateX = in.readFloat();
        translateY = in.readFloat();
        scale = in.readFloat();
        rotate = in.readFloat();
        isGif = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Reads the cached PNG path, not pixels; the bitmap is decoded in a task given to
        // IoExecutor, so it may still be null right after construction.
        readBitmap(in);
        frameGifSpeed = in.readInt();
        rect = in.readParcelable(Rect.class.getClassLoader());
        mix = in.readByte() != 0;
    }

    public GpuSticker(File path) {
        List<File> pathList = new ArrayList<>();
        pathList.add(path);
        this.pathList = pathList;
    }

    public GpuSticker(String path) {
        List<File> pathList = new ArrayList<>();
        pathList.add(new File(path));
        this.pathList = pathList;
    }

    public GpuSticker(List<File> pathList) {
        this.pathList = pathList;
    }

    /**
     * Paths whose files do not exist are dropped, so the list can be shorter than the array or
     * empty.
     */
    public GpuSticker(String[] pathStrings) {
        List<File> pathList = new ArrayList<>();
        for (String path : pathStrings) {
            File file = new File(path);
            if (file.exists()) {
                pathList.add(file);
            }
        }
        this.pathList = pathList;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public String getBitmapCachePath() {
        return bitmapCachePath;
    }

    public GpuSticker setRect(Rect rect) {
        // A null box is ignored and the current rect is kept.
        if (rect == null) {
            return this;
        }
        this.rect = rect;
        return this;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Rect getRect() {
        return rect;
    }

    public boolean isInitTranslate() {
        // True only when both coordinates have been moved off NO_TRANSLATE.
        return translateX != NO_TRANSLATE && translateY != NO_TRANSLATE;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public int getResId() {
        return resId;
    }

    public List<File> getFileList() {
        return pathList;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isGif(Context context) {
        // The result is computed once and cached; a value read from a parcel is reused without
        // checking again.
        if (isGif == null) {
            String fileName = null;
            try {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // A bitmap source gets the name "bitmap", which never ends in gif, so bitmaps
                    // count as not animated.
                    fileName = "bitmap";
                } else if (pathList != null && pathList.size() > 0) {
                    fileName = pathList.get(0).getName();
                } else if (resId > 0) {
                    // For a file resource the resolved string is its path, such as
                    // res/drawable/a.gif; this is the only branch that uses context.
                    TypedValue value = new TypedValue();
                    context.getResources().getValue(resId, value, true);
                    fileName = value.string.toString();
                }
            } catch (Exception e) {
            }
            // Any exception leaves fileName null, which gives false; the match ignores case, so
            // "Anim.GIF" is true, and it checks only the last three letters, not a dot.
            isGif = !TextUtils.isEmpty(fileName) && fileName.toLowerCase().endsWith("gif");
        }
        return isGif;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScale() {
        return scale;
    }

    public synchronized int getFrameGifSpeed() {
        return frameGifSpeed;
    }

    public synchronized void setFrameGifSpeed(int frameGifSpeed) {
        this.frameGifSpeed = frameGifSpeed;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public GpuSticker setRotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    /**
     * Writes straight into the current rect, which may be the same object the caller passed to
     * setRect.
     */
    public void setX(float x) {
        rect.x = x;
    }

    public void setY(float y) {
        rect.y = y;
    }

    public void setWidth(float width) {
        rect.width = width;
    }

    public float getWidth(float fatherWidth) {
        return rect.getWidth(fatherWidth);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GpuSticker that = (GpuSticker) o;
        // Equality looks only at the image source (resId, pathList and bitmap) and ignores
        // placement, scale and flags; hashCode uses the same three fields.
        return resId == that.resId &&
                Objects.equals(pathList, that.pathList) &&
                Objects.equals(bitmap, that.bitmap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pathList, bitmap, resId);
    }

    public GpuSticker setMix(boolean mix) {
        this.mix = mix;
        return this;
    }

    public boolean isMix() {
        return mix;
    }

    private void saveBitmap(String path, Bitmap bitmap) {
        // Does nothing when there is no target path or no usable bitmap, so parceling without
        // cacheDir and with no earlier path writes no file.
        if (path == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            // PNG is lossless, and the quality value 100 is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resId);
        dest.writeList(pathList);
        dest.writeFloat(translateX);
        dest.writeFloat(translateY);
        dest.writeFloat(scale);
        dest.writeFloat(rotate);
        dest.writeValue(isGif);
        // Each write with cacheDir set makes a new file name stamped with milliseconds, as in
        // <cacheDir>/<millis>_GpuSticker.png; without cacheDir the previous bitmapCachePath,
        // possibly null, is used again.
        if (!TextUtils.isEmpty(cacheDir)) {
            bitmapCachePath = cacheDir + File.separator + System.currentTimeMillis() + "_GpuSticker.png";
        }
        saveBitmap(bitmapCachePath, bitmap);
        // Only the path goes into the parcel, never the pixels.
        dest.writeString(bitmapCachePath);
        dest.writeInt(frameGifSpeed);
        dest.writeParcelable(rect, flags);
        dest.writeByte((byte) (mix ? 1 : 0));
    }

    /**
     * Performs the same reads as the Parcel constructor, to refill an existing instance.
     */
    public void readFromParcel(Parcel in) {
        resId = in.readInt();
        pathList = new ArrayList<>();
        in.readList(pathList, File.class.getClassLoader());
        translateX = in.readFloat();
        translateY = in.readFloat();
        scale = in.readFloat();
        rotate = in.readFloat();
        isGif = (Boolean) in.readValue(Boolean.class.getClassLoader());
        readBitmap(in);
        frameGifSpeed = in.readInt();
        rect = in.readParcelable(Rect.class.getClassLoader());
        mix = in.readByte() != 0;
    }

    private void readBitmap(Parcel in) {
        try {
            // The path is also kept in bitmapCachePath, so a later writeToParcel without cacheDir
            // reuses the same file.
            final String path = bitmapCachePath = in.readString();
            IoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        // The decode runs inside the task, so bitmap is assigned only when
                        // IoExecutor runs it.
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GpuSticker> CREATOR = new Creator<GpuSticker>() {
        @Override
        public GpuSticker createFromParcel(Parcel source) {
            return new GpuSticker(source);
        }

        @Override
        public GpuSticker[] newArray(int size) {
            return new GpuSticker[size];
        }
    };

    /**
     * 贴图 窗口 有 相对位置和绝对位置
     */
    public static class Rect implements Parcelable {
        /**
         * Defaults to absolute; among the constructors, only the five-argument one makes a
         * relative box, and a parcel can restore either kind.
         */
        private boolean absolutePosition = true;
        private float x;
        private float y;
        private float width;
        private float outWidth;
        private float outHeight;

        public Rect() {

        }

        public Rect(float x, float y) {
            this.x = x;
            this.y = y;
            absolutePosition = true;
        }

        public Rect(float x, float y, float width) {
            this.x = x;
            this.y = y;
            this.width = width;
            absolutePosition = true;
        }

        /**
         * Relative box: x, y and width are measured against an outer size of outWidth by outHeight
         * and rescaled by the getters.
         */
        public Rect(float x, float y, float width, float outWidth, float outHeight) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.outWidth = outWidth;
            this.outHeight = outHeight;
            absolutePosition = false;
        }

        protected Rect(Parcel in) {
            x = in.readFloat();
            y = in.readFloat();
            width = in.readFloat();
            outWidth = in.readFloat();
            outHeight = in.readFloat();
            absolutePosition = in.readByte() != 0;
        }

        public synchronized float getX(float fatherWidth) {
            if (absolutePosition) {
                return x;
            }
            // Scales by the parent width over outWidth, so x=100, outWidth=1000 and
            // fatherWidth=500 give 50; an outWidth of 0 gives Infinity or NaN.
            return x * fatherWidth / outWidth;
        }

        public synchronized float getY(float fatherWidth) {
            if (absolutePosition) {
                return y;
            }
            // Divides by outHeight but multiplies by the given width, so y=200, outHeight=800 and
            // fatherWidth=400 give 100.
            return y * fatherWidth / outHeight;
        }


        public synchronized float getWidth(float fatherWidth) {
            if (absolutePosition) {
                return width;
            }
            return width * fatherWidth / outWidth;
        }

        public float getOutWidth() {
            return outWidth;
        }

        public float getOutHeight() {
            return outHeight;
        }

        public Rect copy() {
            // The copy is always absolute and drops outWidth and outHeight, so its getters return
            // the raw x, y and width even when this box is relative.
            return new Rect(x, y, width);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor and readFromParcel.
            dest.writeFloat(x);
            dest.writeFloat(y);
            dest.writeFloat(width);
            dest.writeFloat(outWidth);
            dest.writeFloat(outHeight);
            dest.writeByte((byte) (absolutePosition ? 1 : 0));
        }

        public void readFromParcel(Parcel in) {
            x = in.readFloat();
            y = in.readFloat();
            width = in.readFloat();
            outWidth = in.readFloat();
            outHeight = in.readFloat();
            absolutePosition = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Rect> CREATOR = new Creator<Rect>() {
            @Override
            public Rect createFromParcel(Parcel source) {
                return new Rect(source);
            }

            @Override
            public Rect[] newArray(int size) {
                return new Rect[size];
            }
        };
    }
}
