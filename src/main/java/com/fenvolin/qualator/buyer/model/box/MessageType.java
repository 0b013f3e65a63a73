package com.fenvolin.qualator.buyer.model.box;

/**
 * Numbering is independent of MessageInfo.MessageType: 7 here is PUSH_WDBUYER but
 * COMMUNITY_MESSAGE there. Codes 1 to 15 are all taken, so a new code needs a value outside that
 * range.
 */
public class MessageType {
	
	// 快递物流
	public static final int EXPRESS = 2;
	
	// 买家订单
	public static final int BUY = 1;
	
	// 卖家订单
	public static final int NOTICE_ORDER = 3;
	
	// 签到
	public static final int NOTICE_SIGNIN_WDBUYER = 4;
	
	// 优惠券
	public static final int NOTICE_COUPON = 5;
	
    // 商家社群
    public static final int NOTICE_COMMUNITY = 6;
    
    // 浮层push
    public static final int PUSH_WDBUYER = 7;
    
    
    //微店生活圈相关消息类型
    
    //IM新消息
    public static final int IDEALIFE_IN_MESSAGE = 8;
    //资讯评论新消息
    public static final int IDEALIFE_INFOR_COMMENT = 9;
    //评测评论新消息
    public static final int IDEALIFE_EVALUATE_COMMENT = 10;
    //活动评论新消息
    public static final int IDEALIFE_ACTIVITY_COMMENT = 11;
    //社群评论新消息
    public static final int COMMUNITY_COMMENT = 12;
    //社群点赞新消息
    public static final int COMMUNITY_FAVOUR = 13;
    //动态评论新消息
    public static final int FEED_COMMENT = 14;

    //动态点赞新消息
    public static final int FEED_FAVOUR = 15;
    
}
