package com.fenvolin.qualator.buyer.model.box;

import java.io.Serializable;

public class IMMsgInfo implements Serializable{

    // 1. 文本
    // 2. 图片
    // 3. 语音
    // 4. 公众号图文消息
    // 5. 公众号封面消息
    // 6. 优惠券
    // 其他未知的默认按照文本类型来处理
    public int msgMediaType = 1;

    public long msgId;

    public int msgType = 1;

    //消息体，含义随msgMediaType而不同
    public String msgData;

    public long time;

    /**
     * Media types 2 to 6 give a fixed placeholder. Type 1 and any other value return msgData
     * unchanged, which may be null.
     */
    public String getSummary() {
        String msg = msgData;
        switch (msgMediaType) {
            case 2:
                msg = "[图片]";
                break;
            case 3:
                msg = "[语音]";
                break;
            case 4:
                msg = "[公众号图文]";
                break;
            case 5:
                msg = "[公众号封面]";
                break;
            case 6:
                msg = "[优惠券]";
                break;
        }
        return msg;
    }
}
