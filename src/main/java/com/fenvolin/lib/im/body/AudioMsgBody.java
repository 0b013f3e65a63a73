/*
 * A voice message body. The remote URL and duration go in the detail attributes; the local file
 * path and the "readed" flag go in the extra attributes. The auto-play flag is kept only on the
 * object. For playback, a local file that still exists comes before the remote URL.
 */
package com.fenvolin.lib.im.body;

import com.fenvolin.lib.im.extension.AbsMsgContent;

import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.io.File;
import java.util.Map;

/**
 * 语音消息
 */
public class AudioMsgBody extends AbsMsgContent {

    private static final String AUDIO_DURATION_FIELD = "duration";
    private static final String AUDIO_URL_FIELD = "url";
    public static final String KEY_READED = "readed";
    public File audioFile;
    //是否自动播放
    private boolean isAutoPlay = false;

    public AudioMsgBody() {
    }

    public AudioMsgBody(Map<String,Object> userData,String msgBody,Map<String, Object> detailAttributes,
                        Map<String, Object> extraAttributes) {
        super(userData,msgBody,detailAttributes,extraAttributes);
    }

    public AudioMsgBody(Map<String,Object> userData,String msgBody) {
        this(userData,msgBody,null,null);
    }

    public void setLocalAudioPath(String url){
        // Stored under the extra key "localPath", which getLocalAudioPath reads back.
        addAttributeToExtra("localPath",url);
    }

    public void setRemoteAudioPath(String url){
        addAttributeToDetail(AUDIO_URL_FIELD,url);
    }

    public String getLocalAudioPath(){
        return getStrAttributeFromExtra("localPath");
    }

    public String getRemoteAudioPath(){
        String url = getStrAttributeFromDetail(AUDIO_URL_FIELD);
        // A missing URL gives an empty string rather than null.
        return url == null?"":url;
    }

    public Uri getAudioPlayPath(){
        //发送语音消息有本地文件
        String localPath = getLocalAudioPath();
        if(!TextUtils.isEmpty(localPath)){
            File audioFile = new File(localPath);
            if(audioFile.exists()){
                return Uri.parse("file://" + localPath);
            }
        }
        //收的消息云端都是远程文件
        return Uri.parse(getRemoteAudioPath());
    }

    //获取语音时长
    public int getAudioTimeLength(){
        // Returns 0 when no duration was stored.
        return getIntAttributeFromDetail(AUDIO_DURATION_FIELD, 0);
    }

    public void setAudioNoSupportTip(String contentTip){
        // Replaces the body text directly and leaves the attributes unchanged.
        mMsgBody = contentTip;
    }

    public boolean isReaded(){
        return getBooleanAttributeFromExtra(KEY_READED,false);
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    /**
     * Kept only in this field, so it is not written into the extra-attribute JSON.
     */
    public void setAutoPlay(boolean b){
        isAutoPlay = b;
    }

    public void setReaded(boolean b){
        addAttributeToExtra(KEY_READED,b);
    }

    /**
     * 语音时长
     */
    public void setAudioTimeLength(int length) {
        addAttributeToDetail(AUDIO_DURATION_FIELD, length);
    }

    @Override
    public String getSummary() {
        // Always this fixed text, whatever the body holds.
        return "[语音]";
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_AUDIO.getValue();
    }

    @Override
    public int getShowType() {
        return 3;
    }

}
