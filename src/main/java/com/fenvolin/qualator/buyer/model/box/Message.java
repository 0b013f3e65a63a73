package com.fenvolin.qualator.buyer.model.box;

/**
 * Plain holder. Every int and long field is 0 and every reference is null until it is filled.
 */
public class Message {
    // 消息类型
    public int type;

    // 跳转地址
    public String referenceUrl;

    public String content;

    // 消息title
    public String title;

    // 消息主体图片
    public String image;

    // 消息model内容
    public String subContent;

    // 消息model顶部的图标
    public String entityImg;

    // 消息model顶部的标题
    public String entityTitle;

    // 发件人，订单商家消息会显示
    public MessageUser senderInfo;

    // 收件人, 订单商家消息会显示
    public MessageUser receiverInfo;

    //消息接收时间
    public long receiveTime;

    // 物流快递名称，快递消息会显示
    public String express;

    public int titleType;

    public int status;

    public int msgStyleType;

}
