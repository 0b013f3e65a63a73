/*
 * Holds the values returned for a user: robot ids, the switching group, a blacklist flag, a
 * working time window and a VIP flag. The constructor presets groupId and robotId, so those values
 * hold whenever nothing else assigns them.
 */
package com.fenvolin.qualator.buyer.qiyu;

import java.io.Serializable;

public class JudgeUserResponseDto implements Serializable {
    public long buyerVipRobotId;//客户vip客户机器人ID
    public long buyerRobotId;//客户非vip客户机器人ID
    public long sellerVipRobotId;//商家vip客户机器人ID
    public long sellerRobotId;//商家非vip客户机器人ID
    public long robotId;//默认机器人ID
    public long groupId; //机器客服和人工客服切换的技能组
    public boolean badUser;//黑名单用户
    public int startTime;//动态机器人开始时间
    public int stopTime;//动态机器人结束时间
    public int vipUser;

    public JudgeUserResponseDto() {
        groupId = 398419198;
        robotId = 3413041;
    }
}
