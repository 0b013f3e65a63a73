/*
 * Carries the state of one video being edited and moves it across a Parcel: path, size, rotation,
 * cover and edit times, source, edit state, filter choice, bubbles, pasters, effect models and a
 * template id. writeToParcel writes a fixed sequence of fields, then the app version code taken
 * through SdkContext, and then the template id only when that code reaches VERSION_6_5_4. The
 * parcel constructor reads the same sequence in the same order. It uses the version code to decide
 * whether a template id follows, and rewinds the parcel when either trailing value is missing or
 * unreadable.
 */
package com.jalnelix.android.lib.media.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.ArrayList;

public class VideoAssetInfo implements Parcelable {

    private String mVideoPath; // 视频路径
    private int mWidth;
    private int mHeight;
    private long mCoverTime;
    private long mGifCoverStartTime = 0;
    /**
     * The duration is kept exactly as the String given to setVideoDuration; nothing here parses
     * it.
     */
    private String mDuration;
    private int mFrom;
    private int mEditState;
    private int mRotation = 0;
    private long startEditTime;
    private long endEditTime;
    private int filterSelectPosition = -1;
    private int filterSelectLevel = -1;
    /**
     * These lists start empty, but the setters accept any list, including null. writeList marks a
     * null list, and the reading side rebuilds it as an empty list.
     */
    private ArrayList<IBubbleInfo> bubbleViewInfoList = new ArrayList<>();
    /**
     * Starts null. Only the parcel constructor replaces a null here with an empty Pasters.
     */
    private IPasters pasterViewInfoList;
    private ArrayList<BaseModel> effectModels = new ArrayList<>();

    public VideoAssetInfo(){
    }

    public static final int FROM_CAPTURE = 0;
    public static final int FROM_RECORD = 1;
    public static final int FROM_VIDEO_TEMPLATE = 3;

    public IPasters getPasterViewInfoList() {
        return pasterViewInfoList;
    }

    public void setPasterViewInfoList(IPasters pasterViewInfoList) {
        this.pasterViewInfoList = pasterViewInfoList;
    }

    public ArrayList<BaseModel> getEffectModels() {
        return effectModels;
    }

    public void setEffectModels(ArrayList<BaseModel> effectModels) {
        this.effectModels = effectModels;
    }

    /**
     * Declares no elements, so tagging setVideoFrom's parameter with it does not restrict the int.
     * The FROM_ constants above are the named values for mFrom.
     */
    public @interface From{}

    public static final int STATE_NEW_EDIT = 0;
    public static final int STATE_EDITED = 1;

    /**
     * A bare marker like From. STATE_NEW_EDIT and STATE_EDITED are the named values for
     * mEditState.
     */
    public @interface EditSTATE{}

    public void setVideoWidth(int width){
        this.mWidth = width;
    }

    public int getVideoWidth(){
        return this.mWidth;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    public void setVideoHeight(int height){
        this.mHeight = height;
    }

    public int getVideoHeight(){
        return this.mHeight;
    }

    public void setCoverTime(long time){
        this.mCoverTime = time;
    }

    public long getCoverTime(){
        return this.mCoverTime;
    }

    public void setGifCoverStartTime(long time) {
        this.mGifCoverStartTime = time;
    }

    public long getGifCoverStartTime() {
        return this.mGifCoverStartTime;
    }

    public void setVideoDuration(String time){
        this.mDuration = time;
    }

    public String getDuration(){
        return this.mDuration;
    }

    public void setVideoFrom(@From int from){
        this.mFrom = from;
    }

    public int getFrom(){
        return this.mFrom;
    }

    public void setVideoPath(String path){
        this.mVideoPath = path;
    }

    public String getVideoPath(){
        return this.mVideoPath;
    }

    public void setEditState(@EditSTATE int state){
        this.mEditState = state;
    }

    public int getEditState(){
        return this.mEditState;
    }

    public long getStartEditTime() {
        return startEditTime;
    }

    public void setStartEditTime(long startEditTime) {
        this.startEditTime = startEditTime;
    }

    public long getEndEditTime() {
        return endEditTime;
    }

    public void setEndEditTime(long endEditTime) {
        this.endEditTime = endEditTime;
    }

    public ArrayList<IBubbleInfo> getBubbleViewInfoList() {
        return bubbleViewInfoList;
    }

    public void setBubbleViewInfoList(ArrayList<IBubbleInfo> bubbleViewInfoList) {
        this.bubbleViewInfoList = bubbleViewInfoList;
    }

    public int getFilterSelectPosition() {
        return filterSelectPosition;
    }

    public void setFilterSelectPosition(int filterSelectPosition) {
        this.filterSelectPosition = filterSelectPosition;
    }

    public int getFilterSelectLevel() {
        return filterSelectLevel;
    }

    public void setFilterSelectLevel(int filterSelectLevel) {
        this.filterSelectLevel = filterSelectLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 从此版本起, parcel 末尾带有 mVideoTemplateId
    private static final int VERSION_6_5_4 = 6050301;
    /**
     * This is the one field whose presence in the parcel depends on the writer's version code. It
     * stays 0 when the parcel lacks it.
     */
    private long mVideoTemplateId;
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format and must match the parcel constructor exactly. Bubbles and
        // effect models use writeList, and pasters use writeParcelable.
        dest.writeString(mVideoPath);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeLong(mCoverTime);
        dest.writeLong(mGifCoverStartTime);
        dest.writeString(mDuration);
        dest.writeInt(mFrom);
        dest.writeInt(mEditState);
        dest.writeLong(startEditTime);
        dest.writeLong(endEditTime);
        dest.writeInt(filterSelectPosition);
        dest.writeInt(filterSelectLevel);
        dest.writeList(bubbleViewInfoList);
        dest.writeParcelable(pasterViewInfoList, flags);
        dest.writeList(effectModels);
        dest.writeInt(mRotation);
        // 写入 app 版本号, 读取时据此判断后续字段
        int vc = 0;
        // SdkContext.init must have run first. A null context makes the next call throw
        // NullPointerException, which the catch below does not handle.
        Context context = SdkContext.getContext();
        try {
            // the proxy call does not declare this checked exception
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            PackageInfo info = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
            vc = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // This fallback is used when the package lookup fails. It is below VERSION_6_5_4, so
            // the template id is not written after it.
            vc = 6050300;
        }
        // Example: a version code of 6050301 writes the tagged int and then the template id, while
        // 6050300 writes only the int.
        dest.writeValue(vc);
        // Written and read back only when the version code is at least VERSION_6_5_4.
        if (vc >= VERSION_6_5_4) {
            dest.writeValue(mVideoTemplateId);
        }
    }

    /**
     * Reads the fields in write order. Any mismatch in order or type shifts every later read.
     */
    protected VideoAssetInfo(Parcel in) {
        mVideoPath = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mCoverTime = in.readLong();
        mGifCoverStartTime = in.readLong();
        mDuration = in.readString();
        mFrom = in.readInt();
        mEditState = in.readInt();
        startEditTime = in.readLong();
        endEditTime = in.readLong();
        filterSelectPosition = in.readInt();
        filterSelectLevel = in.readInt();
        bubbleViewInfoList = new ArrayList<IBubbleInfo>();
        // readList fills the fresh list and resolves element classes with IBubbleInfo's loader. A
        // list written as null comes back empty.
        in.readList(bubbleViewInfoList, IBubbleInfo.class.getClassLoader());
        pasterViewInfoList = in.readParcelable(IPasters.class.getClassLoader());
        effectModels = new ArrayList<BaseModel>();
        in.readList(effectModels, BaseModel.class.getClassLoader());
        mRotation = in.readInt();
        // Saved so the reader can step back if no version value follows mRotation.
        int dataPosition = in.dataPosition();
        int versionCode = 0;
        try {
            // A missing value throws on null unboxing, and a non-Integer value throws
            // ClassCastException. The catch rewinds and versionCode stays 0.
            versionCode = (Integer) in.readValue(Integer.class.getClassLoader());
        } catch (Exception e) {
            // 异常,说明无此属性
            in.setDataPosition(dataPosition);
        }
        // A version code of 0, whether read from the parcel or left at the default, also puts the
        // position back before the value.
        if (versionCode == 0) {
            in.setDataPosition(dataPosition);
        }
        int position = in.dataPosition();
        try {
            if (versionCode != 0) {
                // With 6050301 or higher the template id is read. Below that, nothing more is read
                // and mVideoTemplateId keeps its default of 0.
                if (versionCode >= VERSION_6_5_4) {
                    // The cast unboxes through Long, so an Integer or a null here throws, and the
                    // catch rewinds with mVideoTemplateId left at 0.
                    mVideoTemplateId = (long) in.readValue(Long.class.getClassLoader());
                }
                // versionCode = 0, 属于异常情况
            } else {
                // Sends a zero version code into the same rewind path as a failed read.
                throw new Exception("版本异常");
            }
        } catch (Exception e) {
            // 异常,说明无此属性
            in.setDataPosition(position);
        }
        // Makes getPasterViewInfoList non-null after unparcelling by replacing a null with an
        // empty Pasters.
        if (pasterViewInfoList == null){
            ArrayList<IPasterContext> pasters = new ArrayList<IPasterContext>();
            Pasters pastersParcel = new Pasters();
            pastersParcel.setPasters(pasters);
            pasterViewInfoList = pastersParcel;
        }
    }

    /**
     * Framework entry point for unparcelling. It delegates to the protected constructor.
     */
    public static final Creator<VideoAssetInfo> CREATOR = new Creator<VideoAssetInfo>() {
        @Override
        public VideoAssetInfo createFromParcel(Parcel in) {
            return new VideoAssetInfo(in);
        }

        @Override
        public VideoAssetInfo[] newArray(int size) {
            return new VideoAssetInfo[size];
        }
    };

    public long getVideoTemplateId() {
        return mVideoTemplateId;
    }

    public void setVideoTemplateId(long videoTemplateId) {
        mVideoTemplateId = videoTemplateId;
    }

    /**
     * mRotation and mVideoTemplateId are not included in this text.
     */
    @Override
    public String toString() {
        return "VideoAssetInfo{" +
                "mVideoPath='" + mVideoPath + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mCoverTime=" + mCoverTime +
                ", mGifCoverStartTime=" + mGifCoverStartTime +
                ", mDuration='" + mDuration + '\'' +
                ", mFrom=" + mFrom +
                ", mEditState=" + mEditState +
                ", startEditTime=" + startEditTime +
                ", endEditTime=" + endEditTime +
                ", filterSelectPosition=" + filterSelectPosition +
                ", filterSelectLevel=" + filterSelectLevel +
                ", bubbleViewInfoList=" + bubbleViewInfoList +
                ", pasterViewInfoList=" + pasterViewInfoList +
                ", effectModels=" + effectModels +
                '}';
    }
}
