package com.fenvolin.lib.im.extension.base;

import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Map;

/**
 * 短视频消息：detail 里是视频 id、时长、封面地址；发送前的本地视频文件与封面放在 extra 里
 */
public class ShortVideoMsgContent extends AbsMsgContent {

    private static final String KEY_ID = "videoId";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_COVER = "coverUrl";
    private static final String KEY_LOCAL_VIDEO = "localVideoPath";
    private static final String KEY_LOCAL_COVER = "localCoverPath";

    public ShortVideoMsgContent() {
        super();
    }

    public ShortVideoMsgContent(String content) {
        super(content);
    }

    public ShortVideoMsgContent(String content, Map<String, Object> detail) {
        super(content, detail);
    }

    public ShortVideoMsgContent(String content, Map<String, Object> detail, Map<String, Object> extra) {
        super(content, detail, extra);
    }

    /** 刚选好、还没上传的视频：时长（秒）、本地视频与封面 */
    public void setLocalVideo(String duration, String videoPath, String coverPath) {
        addAttributeToDetail(KEY_DURATION, duration);
        addAttributeToExtra(KEY_LOCAL_VIDEO, videoPath);
        addAttributeToExtra(KEY_LOCAL_COVER, coverPath);
    }

    /** 上传完成后的视频：id、时长、封面；本地视频仍留着供本机播放 */
    public void setDetail(String videoId, String duration, String coverUrl, String localVideoPath) {
        addAttributeToDetail(KEY_ID, videoId);
        addAttributeToDetail(KEY_DURATION, duration);
        addAttributeToDetail(KEY_COVER, coverUrl);
        addAttributeToExtra(KEY_LOCAL_VIDEO, localVideoPath);
    }

    public String getVideoId() {
        return getStrAttributeFromDetail(KEY_ID);
    }

    public String getVideoDuration() {
        return getStrAttributeFromDetail(KEY_DURATION);
    }

    public String getVideoCoverurl() {
        return getStrAttributeFromDetail(KEY_COVER);
    }

    /** 本机的视频文件，收到的消息没有 */
    public String getVideoBodyUrl() {
        return getStrAttributeFromExtra(KEY_LOCAL_VIDEO);
    }

    /** 本机的封面文件，收到的消息没有 */
    public String getVideoBodyCoverurl() {
        return getStrAttributeFromExtra(KEY_LOCAL_COVER);
    }

    @Override
    public String getSummary() {
        return "[视频]";
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_VIDEO.getValue();
    }

    @Override
    public int getShowType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_VIDEO.getValue();
    }
}
