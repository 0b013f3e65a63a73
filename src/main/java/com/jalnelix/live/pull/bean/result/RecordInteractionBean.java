/*
 * One recorded interaction message placed at the top level of the response rather than under a
 * data field.
 */
package com.jalnelix.live.pull.bean.result;

/**
 * <pre>
 * @desc : 录制的互动消息
 * </pre>
 */

public class RecordInteractionBean extends BaseLiveBean {

    /**
     * Text fields default to empty strings so concatenation and display never see null unless a
     * parser assigns it.
     */
    public String content = "";
    public String userId = "";
    public String userName = "";
    public String userPic = "";
    public int type;
    /**
     * Long, matching ReqRecordInteractionBean.relativeTime, so the value of a received record can
     * be fed into the next request.
     */
    public long relativeTime;

    @Override
    public String toString() {
        return "RecordInteractionBean{" +
                "content='" + content + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userPic='" + userPic + '\'' +
                ", type=" + type +
                ", relativeTime=" + relativeTime +
                '}';
    }
}
