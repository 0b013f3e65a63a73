/*
 * Plain text message body. Each constructor passes its arguments straight to AbsMsgBody, and the
 * class adds only the text media type and show type 1.
 */
package com.fenvolin.lib.im.body;

import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Map;

/**
 * 文本消息体
 *
 */
public class TextMsgBody extends AbsMsgBody {

    public TextMsgBody() {
        super();
    }

    public TextMsgBody(Map<String, Object> data, String body) {
        super(data, body);
    }

    

    public TextMsgBody(Map<String, Object> data, String body,Map<String, Object> detail) {
		super(data, body, detail);
	}

    

	public TextMsgBody(Map<String, Object> data, String body,
			Map<String, Object> detail, Map<String, Object> extra) {
		super(data, body, detail, extra);
	}



	/**
	 * Subclasses such as UnSupportMsgBody and JoinGroupMsgBody inherit these values unless they
	 * override them.
	 */
	@Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_TEXT.getValue();
    }

    @Override
    public int getShowType() {
        return 1;
    }

}
