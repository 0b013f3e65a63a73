package com.fenvolin.qualator.buyer.model.box;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MsgCommentsResponse {

  /**
   * Null until assigned, not an empty list.
   */
  public List<CommentInfo> messageList;
  public static class CommentInfo{
    public String referenceUrl;
    public String source;
    public String actionLogo;
    public String title;
    public String content;
    public long receiveTime;
    public String image;
    /**
     * Bound to the JSON key "type", so renaming the field does not change the wire name.
     */
    @JSONField(name = "type")
    public int msgType;
    public SenderInfo senderInfo;
    public int status;
    public MsgGroupInfo attributes;//这里推的key一个是groupName 一个是entityId
    public String replaceText;
    public String referenceId;
    public String abnormalContent;
    public String redirectUrl;
    public int aresMsgType;
  }

  public static class MsgGroupInfo{
    public String groupName;
    public String entityId;
  }

  public static class SenderInfo{
    public String userId;
    public String userNickName;
    public String userHeadUrl;
    public String shopkeeperLogo;
  }

}
