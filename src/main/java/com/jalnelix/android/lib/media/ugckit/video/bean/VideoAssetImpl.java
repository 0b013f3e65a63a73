/*
 * Holds one picked or recorded video as a BaseAsset: its file paths, size, cover times, material
 * ids and source asset list, plus an EditContext whose VideoAssetInfo carries edit settings.
 * Several setters mirror their value into the inherited mEditContext's VideoAssetInfo when both
 * exist. The object is passed around as a Parcelable: fixed fields are written in order, followed
 * by one JSON string carrying assets, randomBgm and isLocalCover. savedStoryModel copies the
 * current MediaStoryBoard effects and editor rotation into the VideoAssetInfo, and createVideoInfo
 * reads the duration and a first-frame thumbnail from the file.
 */
package com.jalnelix.android.lib.media.ugckit.video.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.base.AssetInfo;
import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.VideoAssetInfo;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.EditContext;
import com.jalnelix.android.lib.media.base.operation.Operation;
import com.jalnelix.android.lib.media.base.operation.DeleteOperation;
import com.jalnelix.android.lib.media.base.operation.EditOperation;
import com.jalnelix.android.lib.media.base.operation.PreviewOperation;
import com.jalnelix.android.lib.media.base.operation.SelectCoverOperation;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import com.jalnelix.android.lib.media.ugckit.utils.ThumbnailPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melrelor.editor.VideoEditor2;

public class VideoAssetImpl extends BaseAsset {


    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<VideoAssetImpl> CREATOR = new Parcelable.Creator<VideoAssetImpl>() {
        @Override
        public VideoAssetImpl createFromParcel(Parcel in) {
            return new VideoAssetImpl(in);
        }

        @Override
        public VideoAssetImpl[] newArray(int size) {
            return new VideoAssetImpl[size];
        }
    };


    /**
     * Source codes accepted by setFrom through the From annotation; since the annotation is
     * source-retained, other values are only flagged by lint.
     */
    public static final int FROM_CAPTURE = 0;
    public static final int FROM_RECORD = 1;
    public static final int FROM_VIDEO_TEMPLATE = 3;

    private static final String TAG = "VideoAssetImpl";

    @IntDef({FROM_CAPTURE, FROM_RECORD, FROM_VIDEO_TEMPLATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface From {
    }

    /**
     * Edit states accepted by setEditState, which also mirrors the value into the video info.
     */
    public static final int STATE_NEW_EDIT = 0;
    public static final int STATE_EDITED = 1;

    @IntDef({STATE_NEW_EDIT, STATE_EDITED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditSTATE {
    }


    private String path;

    private String duration;

    private String outputPath;

    private String thumbnailImagePath;

    private long thumbnailImageTime;

    private int videoWidth;

    private int videoHeight;

    private int from = FROM_CAPTURE;

    private int editState = STATE_NEW_EDIT;

    /**
     * Returned by getEditContext and written to the parcel; the mirroring setters write to the
     * inherited mEditContext instead.
     */
    private EditContext editContext;

    private long mCoverTime;
    /**
     * gif渲染时使用
     */
    private long mGifCoverStartTime;

    // 素材
    private ArrayList<Long> materialIds = new ArrayList<>();

    // 输入视频资源
    private ArrayList<String> assets = new ArrayList<>();

    /**
     * Travels only inside the trailing JSON of the parcel, like assets and isLocalCover.
     */
    private long randomBgm = 1;

    // 封面图是否是本地截取图片
    private boolean isLocalCover = false;

    public VideoAssetImpl() {
        // Only this constructor sets captureFrom; the Parcel constructor leaves it as inherited.
        captureFrom = 1;
        // A fresh EditContext with an empty VideoAssetInfo makes getEditContext().getVideoInfo()
        // non-null for new instances, which createVideoInfo relies on.
        editContext = new EditContext();
        VideoAssetInfo videoAssetInfo = new VideoAssetInfo();
        editContext.setVideoInfo(videoAssetInfo);
        setEditContext(editContext);
    }

    protected VideoAssetImpl(Parcel in) {
        path = in.readString();
        duration = in.readString();
        outputPath = in.readString();
        thumbnailImagePath = in.readString();
        thumbnailImageTime = in.readLong();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        from = in.readInt();
        editState = in.readInt();
        // Read with EditContext's class loader so its parcelable contents can be resolved.
        editContext = in.readParcelable(EditContext.class.getClassLoader());
        mCoverTime = in.readLong();
        mGifCoverStartTime = in.readLong();
        // Raw cast back to the ArrayList that writeToParcel stored with writeSerializable.
        materialIds = (ArrayList) in.readSerializable();

        // Must come last because the JSON string is the final value written.
        readFromJSON(in);
    }

    public List<Long> getMaterialIds() {
        // Returns the live list, so callers can bypass the duplicate check in addMaterialId.
        return materialIds;
    }

    public void addMaterialId(Long materialId) {
        // Keeps ids unique with a linear contains check; equal Long values count as duplicates.
        if (!materialIds.contains(materialId)) {
            materialIds.add(materialId);
        }
    }

    public ArrayList<String> getAssets() {
        return assets;
    }

    public void setAssets(ArrayList<String> assets) {
        // Stores the caller's list itself; later changes to it show up here and in the next
        // parcel.
        this.assets = assets;
    }

    public long getRandomBgm() {
        return randomBgm;
    }

    public void setRandomBgm(long randomBgm) {
        this.randomBgm = randomBgm;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Kept as text; createVideoInfo sets it to the retriever's duration string in milliseconds.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setThumbnailImagePath(String thumbnailImagePath) {
        this.thumbnailImagePath = thumbnailImagePath;
    }

    public long getThumbnailImageTime() {
        return thumbnailImageTime;
    }

    public void setThumbnailImageTime(long thumbnailImageTime) {
        this.thumbnailImageTime = thumbnailImageTime;
    }

    @Nullable
    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    public boolean isLocalCover() {
        return isLocalCover;
    }

    public void setLocalCover(boolean localCover) {
        isLocalCover = localCover;
    }

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.VIDEO;
    }

    @Override
    public List<Operation> supportedOperations() {
        // Builds a new fixed-size list on each call, with the operations in this order.
        return Arrays.asList(
                new PreviewOperation("预览视频"),
                new EditOperation("编辑视频"),
                new SelectCoverOperation(),
                new DeleteOperation()
        );
    }

    @Nullable
    @Override
    public String getThumbnailImage() {
        // Same value as getThumbnailImagePath.
        return thumbnailImagePath;
    }

    public String getPath() {
        return path;
    }

    @Nullable
    @Override
    public String getRawPickPath() {
        // The raw pick path is the same as the video path.
        return path;
    }

    public void setPath(@NonNull String path) {
        this.path = path;
    }

    public void setFrom(@From int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    public int getEditState() {
        return editState;
    }

    public void setEditState(@EditSTATE int editState) {
        // Stored locally first; the video info is updated only when the inherited mEditContext and
        // its VideoAssetInfo both exist, otherwise only this field changes.
        this.editState = editState;

        if (mEditContext == null) {
            return;
        }

        if (mEditContext.getVideoInfo() == null) {
            return;
        }
        mEditContext.getVideoInfo().setEditState(editState);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    @Keep
    public void setVideoWidth(int videoWidth) {
        // Same mirroring rule as setEditState.
        this.videoWidth = videoWidth;
        if (mEditContext == null) {
            return;
        }

        if (mEditContext.getVideoInfo() == null) {
            return;
        }
        mEditContext.getVideoInfo().setVideoWidth(videoWidth);
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Keep
    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;

        if (mEditContext == null) {
            return;
        }

        if (mEditContext.getVideoInfo() == null) {
            return;
        }
        mEditContext.getVideoInfo().setVideoHeight(videoHeight);
    }

    public long getCoverTime() {
        return mCoverTime;
    }

    @Keep
    public void setCoverTime(long coverTime) {
        // Same mirroring rule; getCoverTime reads the local field, not the video info.
        mCoverTime = coverTime;

        if (mEditContext == null) {
            return;
        }

        if (mEditContext.getVideoInfo() == null) {
            return;
        }
        mEditContext.getVideoInfo().setCoverTime(mCoverTime);
    }


    public long getGifCoverStartTime() {
        return mGifCoverStartTime;
    }

    @Keep
    public void setGifCoverStartTime(long gifCoverStartTime) {
        mGifCoverStartTime = gifCoverStartTime;

        if (mEditContext == null) {
            return;
        }

        if (mEditContext.getVideoInfo() == null) {
            return;
        }
        mEditContext.getVideoInfo().setGifCoverStartTime(mGifCoverStartTime);
    }

    @Override
    public void setEditContext(@NonNull EditContext editContext) {
        // Replaces only this class's editContext field, which the mirroring setters do not touch.
        this.editContext = editContext;
    }

    @Nullable
    @Override
    public EditContext getEditContext() {
        return editContext;
    }

    @Override
    public AssetInfo getAssetInfo() {
        // Duration text goes in as is; ids are appended in insertion order.
        AssetInfo.Builder2 builder = new AssetInfo.Builder2();
        builder.setVideoDuration(duration);
        AssetInfo assetInfo = builder.build();
        for (int i = 0; i < materialIds.size(); i++) {
            assetInfo.addMaterialId(materialIds.get(i));
        }
        return assetInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeString(outputPath);
        dest.writeString(thumbnailImagePath);
        dest.writeLong(thumbnailImageTime);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(from);
        dest.writeInt(editState);
        // Field order here must match the Parcel constructor and readFromParcel exactly; a
        // mismatch shifts every later read.
        dest.writeParcelable(editContext, flags);
        dest.writeLong(mCoverTime);
        dest.writeLong(mGifCoverStartTime);
        dest.writeSerializable(materialIds);
        JSONObject jsonObject = new JSONObject();
        // The asset list is serialized to JSON text and stored as a string value inside the outer
        // object, so the reader has to turn that string back into an array.
        String jsonString = JSONObject.toJSONString(assets);
        jsonObject.put("assets", jsonString);
        jsonObject.put("randomBgm", randomBgm);
        jsonObject.put("isLocalCover", isLocalCover);

        Log.i("TAG", " current json string: " + jsonObject.toJSONString()
                + " list: " + assets.toString());
        // The JSON string is always the last value, which readFromJSON reads after the fixed
        // fields.
        dest.writeString(jsonObject.toJSONString());
    }

    /**
     * Must keep the same field order as writeToParcel and the Parcel constructor. Unlike the
     * constructor, this may run on an instance whose assets list already has entries, and
     * readFromJSON replaces them.
     */
    public void readFromParcel(Parcel dest) {
        path = dest.readString();
        duration = dest.readString();
        outputPath = dest.readString();
        thumbnailImagePath = dest.readString();
        thumbnailImageTime = dest.readLong();
        videoWidth = dest.readInt();
        videoHeight = dest.readInt();
        from = dest.readInt();
        editState = dest.readInt();
        editContext = dest.readParcelable(EditContext.class.getClassLoader());
        mCoverTime = dest.readLong();
        mGifCoverStartTime = dest.readLong();
        materialIds = (ArrayList) dest.readSerializable();
        readFromJSON(dest);
    }

    /**
     * Expects the trailing JSON string written by writeToParcel. A missing randomBgm reads as 0,
     * and a missing isLocalCover reads as false. Assets replace the current list with a fresh
     * one.
     */
    private void readFromJSON(Parcel in) {
        String jsonString = in.readString();
        JSONObject jsonObject = JSONObject.parseObject(jsonString);
        Log.i(TAG, " read from json: " + jsonString);
        randomBgm = jsonObject.getLongValue("randomBgm");

        if (jsonObject.containsKey("isLocalCover")) {
            isLocalCover = jsonObject.getBoolean("isLocalCover");
        } else {
            isLocalCover = false;
        }

        JSONArray jsonArray = jsonObject.getJSONArray("assets");
        assets = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            assets.add(jsonArray.getString(i));
        }
    }

    public void savedStoryModel() {
        // Returns with nothing saved when there is no edit context or video info.
        if (getEditContext() == null) {
            return;
        }

        VideoAssetInfo videoAssetInfo = getEditContext().getVideoInfo();
        if (videoAssetInfo == null) {
            return;
        }
        // Effect list order: board models, then stickers, then filter, then music; null or empty
        // sources are skipped.
        ArrayList<BaseModel> list = new ArrayList<>();

        List<BaseModel> boardList = MediaStoryBoard.getInstance().getModels();
        if (boardList != null && boardList.size() > 0) {
            list.addAll(boardList);
        }

        List<StickerModel> stickerList = MediaStoryBoard.getInstance().getStickers();
        if (stickerList != null && !stickerList.isEmpty()) {
            list.addAll(stickerList);
        }


        FilterModel filter = MediaStoryBoard.getInstance().getFilterModel();
        if (filter != null) {
            list.add(filter);
        }

        MusicModel music = MediaStoryBoard.getInstance().getMusicModel();
        if (music != null) {
            list.add(music);
        }
        // 替换路径
        String draftPath = CacheFileManager.getDraftPath();
        // Stickers are pointed at the draft directory so their cached files are resolved there;
        // with no draft path they keep their current directory.
        if (!TextUtils.isEmpty(draftPath)) {
            for (BaseModel model : list) {
                if (model instanceof StickerModel) {
                    GpuSticker sticker = ((StickerModel) model).getSticker();
                    if (sticker != null) {
                        sticker.setCacheDir(draftPath);
                    }
                }
            }
        }

        // Rotation is read from the editor singleton at save time, not from this asset.
        int rotationAngle = VideoEditor2.getInstance().getRotationAngle();
        videoAssetInfo.setRotation(rotationAngle);
        // Replaces any previously saved effect models with this snapshot.
        videoAssetInfo.setEffectModels(list);
    }

    @Override
    public String toString() {
        // Leaves out assets, material ids, randomBgm and isLocalCover.
        return "VideoAssetImpl{" +
                "path='" + path + '\'' +
                ", duration='" + duration + '\'' +
                ", outputPath='" + outputPath + '\'' +
                ", thumbnailImagePath='" + thumbnailImagePath + '\'' +
                ", thumbnailImageTime=" + thumbnailImageTime +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", from=" + from +
                ", editState=" + editState +
                ", editContext=" + editContext +
                ", mCoverTime=" + mCoverTime +
                ", mGifCoverStartTime=" + mGifCoverStartTime +
                '}';
    }

    @Override
    public void clearCache() {
        // Deletes only the output video's cache file; the thumbnail that getAssetRes lists is
        // left.
        CacheFileManager.deleteVideoCacheFile(getOutputPath());
    }

    @Override
    public List<String> getAssetRes() {
        List<String> pathList = new ArrayList<>();
        // Lists the output video and then the thumbnail, skipping either when empty, e.g. only the
        // output path before a thumbnail exists.
        if (!TextUtils.isEmpty(getOutputPath())) {
            pathList.add(getOutputPath());
        }
        if (!TextUtils.isEmpty(getThumbnailImagePath())) {
            pathList.add(getThumbnailImagePath());
        }
        return pathList;
    }


    public void createVideoInfo(Context context) throws IOException {
        Bitmap bitmap;
        // This local path is the thumbnail destination derived from the video path; the video
        // itself is read through this.path below.
        String path = ThumbnailPathUtils.buildThumbnailPath(getPath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            try {
                retriever.setDataSource(context, FileUtils2.getUriForPath(this.path));
                // Takes the sync frame closest to time 0, which is the first key frame.
                bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                setDuration(duration);
                editContext.getVideoInfo().setStartEditTime(0);
                // Sets the edit window to the whole clip, 0 to the duration in ms; a missing
                // duration makes Long.valueOf throw after setDuration has already stored it.
                editContext.getVideoInfo().setEndEditTime(Long.valueOf(duration));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                File file = new File(path);
                File tempFile = file.getParentFile();
                // Creates the thumbnail directory on first use.
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    // Written as JPEG at quality 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                }
                // The path is recorded only after the image is written, so a failed write, which
                // is swallowed, leaves the previous thumbnail path.
                setThumbnailImagePath(path);
            } catch (Exception ignored) {
            }
        } finally {
            // Releases the retriever on every path, including the early return.
            retriever.release();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
