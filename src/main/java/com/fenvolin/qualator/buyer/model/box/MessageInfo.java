package com.fenvolin.qualator.buyer.model.box;

import com.facebook.common.util.HashCodeUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Message-list entry. Which entries count as the same is decided by equals below.
 */
public class MessageInfo implements Serializable {
    @Override
    public String toString() {
        // Lists every field except employeesLogo and temporaryCount.
        return "MessageInfo{" +
                "areaId='" + areaId + '\'' +
                ", newsType=" + newsType +
                ", imContactInfos=" + imContactInfos +
                ", isTop=" + isTop +
                ", updateTopTime=" + updateTopTime +
                ", imId='" + imId + '\'' +
                ", shopId='" + shopId + '\'' +
                ", shopNickName='" + shopNickName + '\'' +
                ", shopName='" + shopName + '\'' +
                ", shopHeadUrl='" + shopHeadUrl + '\'' +
                ", unReadNum=" + unReadNum +
                ", isBlock=" + isBlock +
                ", imMsgInfo=" + imMsgInfo +
                ", buyNum=" + buyNum +
                ", lastTime=" + lastTime +
                ", isAdmin=" + isAdmin +
                '}';
    }

    /**
     * Codes are not contiguous. 2, 3 and 5 have no constant, yet equals treats 5 like IM_NO_TRAN.
     */
    public enum MessageType {
        IM_NO_TRAN(0), // im临时消息
        IM_WITH_TRAN(1),
        GROUP_DETAIL(4), // 群升级详情
        GROUP_MANAGER(6), // 群被踢被删
        COMMUNITY_MESSAGE(7), // 社群相关消息
        COMMEND_MESSAGE(8), // 管家消息
        ;

        public final int type;
        MessageType(int newsType) {
            type = newsType;
        }

        public int getType() {
            return type;
        }
    }

    public String areaId;

    public int newsType ;

    /**
     * Starts empty rather than null.
     */
    public ArrayList<MessageInfo> imContactInfos = new ArrayList<>();

    public boolean isTop;

    public long updateTopTime;

    public String imId;

    public String shopId;//管家群id

    public String shopNickName;

    public String shopName;

    public String shopHeadUrl;

    public String employeesLogo;

    public int unReadNum = 0;

    public int isBlock;//是否要屏蔽，不显示没有读的数量，badge 1 是屏蔽
    public IMMsgInfo imMsgInfo;

    public int temporaryCount = 0;

    public int buyNum;//客服角标

    public long lastTime;//最后一条消息时间

    public boolean isAdmin;//是否群主标识


    @Override
    public boolean equals(Object obj) {

        if (obj != null && obj instanceof MessageInfo) {
            if (newsType == ((MessageInfo) obj).newsType) {
                // For these types, any two entries with the same newsType are equal whatever their
                // ids, so contains-style lookups see one entry per type.
                if(newsType == MessageInfo.MessageType.IM_NO_TRAN.getType()
                        || newsType == 5
                        || newsType == MessageInfo.MessageType.GROUP_MANAGER.getType()
                        || newsType == MessageInfo.MessageType.COMMUNITY_MESSAGE.getType()
                        || newsType == MessageInfo.MessageType.COMMEND_MESSAGE.getType()) {
                    return true;
                } else if(newsType == MessageInfo.MessageType.IM_WITH_TRAN.getType()) {
                    // IM_WITH_TRAN entries match by imId only.
                    return (((MessageInfo) obj).imId.equals(imId));
                } else if(newsType == MessageInfo.MessageType.GROUP_DETAIL.getType()) {
                    // GROUP_DETAIL entries match by shopId only.
                    return ((MessageInfo) obj).shopId.equals(shopId);
                }
            }
            // 类型不同或未知类型，视为不相等
            return false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        if (newsType == MessageInfo.MessageType.IM_WITH_TRAN.getType()) {
            return HashCodeUtil.hashCode(newsType, imId);
        } else if (newsType == MessageInfo.MessageType.GROUP_DETAIL.getType()) {
            return HashCodeUtil.hashCode(newsType, shopId);
        }
        return newsType;
    }
}
