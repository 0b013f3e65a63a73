package com.jalnelix.android.wdb.melrelor.bean.model;

import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftEffectController.EffectRequest;
import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class BuyingMessage implements Serializable {
    public boolean urgent;
    public boolean viewerPriority;
    public String msgId;
    public int msgType;
    public String giftName;
    public Extra extra;
    public String avatarUrl;
    public String userId;
    public String selfUserId;
    public String userName;
    public String giftIconUrl;
    public int count;
    public EffectRequest request;
    public String sendUserId;
    public String avatar;
    public int type;
    public int giftCount;
    public String giftImage;
    public String fromUserId;
    public String fromUserName;
    public String groupId;
    public String originalGroupId;


    /**
     * What a gift message carries beyond its text: the gift itself.
     */
    public static class Extra implements Serializable {
        public com.jalnelix.android.wdb.melrelor.purple.PurpleVGift gift;
    }
}
