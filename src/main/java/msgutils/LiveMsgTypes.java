/*
 * Integer message type codes that are compared with WDMsg.getType(). In the priority map of
 * LiveMsgDistributeTool they appear as decimal strings, so type 208 is the key "208".
 */
package msgutils;

public class LiveMsgTypes {

	/**
	 * This is the only code the shown analyser checks, to count comments per second in debug
	 * builds.
	 */
	public static final int MTMSG_COMMENT = 1; // 评论消息
	public static final int MTMSG_PUSH_GOODS = 2; // 推送宝贝信息
	public static final int MTMSG_PUSH_COUPON = 3; // 推送优惠券信息
	public static final int MTMSG_BREAK_STREAM = 4; // 推流中断
	public static final int MTMSG_IN_ROOM = 5; // 用户来访
	public static final int MTMSG_LIVE_STATUS = 6; // 状态栏状态
	public static final int MTMSG_AUDIENCE_FOLLOW = 7; // 观众关注
	public static final int MTMSG_AUDIENCE_SHARE = 8; // 观众分享
	public static final int MTMSG_AUDIENCE_ADD = 9; // 观众加购物车
	public static final int MTMSG_AUDIENCE_BUY = 10; // 观众购买
	public static final int MTMSG_OUT_ROOM = 11;//用户退出
	public static final int MTMSG_GOODS_ON_SCREEN = 12;//商品上屏消息
	public static final int MTMSG_NOTICE = 13;//公告
	public static final int MTMSG_HELP_STATUS = 14;//互助在线人数
	public static final int MTMSG_FOCUS = 15; //主播关注消息
	public static final int MTMSG_NUM = 16; // 带有其他信息的消息
	public static final int MTMSG_ACTIVITY = 17; // 活动信息
	public static final int MTMSG_AWARD = 18;//抽奖信息
	public static final int MTMSG_AWARD_INFO = 19;//中奖信息
	public static final int MTMSG_RED_PACKET_NEW = 21;//红包派发中
	public static final int MTMSG_RED_PACKET_END = 22;//红包结束
	public static final int MTMSG_SUBTITLE_TRANSLATION = 208; // 直播字幕

	/**
	 * These codes follow the same string-key lookup, e.g. "100", so they can be bucketed like the
	 * low codes.
	 */
	public static final int MTMSG_COMMENT_TOP = 100;//置顶评论
	public static final int MTMSG_COMMENT_TOP_CANCEL = 101;//取消置顶评论
	public static final int MTMSG_TOP_ITEM_CHANGED = 202;//置顶商品变更
	public static final int MTMSG_COMMENT_WITHDRAW = 204;//删除评论消息
	public static final int MTMSG_PURPLE_V_GIFT = 205;//紫V连麦礼物
	public static final int MTMSG_PAID_GIFT = 207;// 付费礼物

}
