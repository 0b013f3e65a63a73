package com.fenvolin.lib.im.extension.base;

import com.fenvolin.lib.im.body.AudioMsgBody;

import java.util.Map;

/**
 * 语音消息：AudioMsgBody 的内容（时长、远程与本地文件、已读），按消息类型注册时用的构造方式
 */
public class AudioMsgContent extends AudioMsgBody {

    public AudioMsgContent() {
        super();
    }

    public AudioMsgContent(String content) {
        super(null, content);
    }

    public AudioMsgContent(String content, Map<String, Object> detail) {
        super(null, content, detail, null);
    }

    public AudioMsgContent(String content, Map<String, Object> detail, Map<String, Object> extra) {
        super(null, content, detail, extra);
    }
}
