package com.fenvolin.lib.im.wire.msg;

/**
 * 消息的媒体类型，收发报文里的 msg_media_type
 */
public enum EConstMsgMediaTypes {
    MSG_MEDIA_TYPE_TEXT(1),
    MSG_MEDIA_TYPE_IMG(2),
    MSG_MEDIA_TYPE_AUDIO(3),
    MSG_MEDIA_TYPE_BIGFACE(7),
    MSG_MEDIA_TYPE_CARD(8),
    MSG_MEDIA_TYPE_COUPON(9),
    MSG_MEDIA_TYPE_VIDEO(12),
    MSG_MEDIA_TYPE_FILE(13);

    private final int value;

    EConstMsgMediaTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 不认识的值为 null
     */
    public static EConstMsgMediaTypes fromValue(int value) {
        for (EConstMsgMediaTypes t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }
}
