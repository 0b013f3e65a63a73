/*
 * Holds user-page data as public fields plus nested value types, with no logic of its own.
 * FinancesInfo, VipEntrance and MemberInfo define value equality, with a hashCode over the same
 * fields through HashCodeUtil2. ThemeInfo, GrowthLevelInfo, UserGrowthLevel, VTagInfo, Vibe and
 * order keep identity equality. orderNum and memberInfo start as non-null instances, while the
 * other object fields start null.
 */
package com.jalnelix.android.wdb.my.thor.model.my;

import android.text.TextUtils;

import com.jalnelix.android.spine.model.SpineAvatarInfo;
import com.jalnelix.android.wdb.business.tool.collection.NonNullList;
import com.jalnelix.android.wdb.my.util.HashCodeUtil2;

import java.io.Serializable;

public class MyInfoResponse {
    public VipEntrance vipEntrance;

    public String userID;

    public VTagInfo vTagInfo;

    public Vibe vibe;

    public ThemeInfo themeInfo;

    public long feedNum;

    public long vpointDiscount;

    public FinancesInfo insurance;

    //分期免息
    public FinancesInfo installment;

    public FinancesInfo cardBag;

    //借钱消费
    public FinancesInfo borrowMoney;

    public FinancesInfo footer;

    public FinancesInfo collectItemInfo;

    public FinancesInfo collectShopInfo;

    //我收藏的买手
    public long collectUserNum;

    //我的粉丝数
    public long fansNum;

    //是否显示回收中心
    public boolean recycleShowInMyPag;

    //我的点赞数
    public long likedNum = 0;

    //新粉丝数
    public long newFansNum;

    //新收藏
    public long newCollectUserNum;

    /**
     * Starts as an empty NonNullList, so readers can iterate it without a null check unless the
     * field is reassigned.
     */
    public NonNullList<order> orderNum = new NonNullList<>();

    /**
     * Starts as a MemberInfo with level 0, score 0 and a null URL until it is replaced.
     */
    public MemberInfo memberInfo = new MemberInfo();

    public long cartNum;

    public String weiPoint;

    public long experienceNum;

    public GrowthLevelInfo memberTag;

    public GrowthLevelInfo growthLevelInfo;

    public SpineAvatarInfo avatarInfo;

    public static class ThemeInfo{
        public int themeId = 0;
        public String themeName = null;
        public int themeType = 0;
        public String sampleImg = null;
        public String resUrl = null;
    }

    /**
     * equals and hashCode both skip title, so two entries that differ only in title compare equal
     * and hash alike.
     */
    public static final class FinancesInfo implements  Serializable{
        public String num;
        public String content;
        public String redirectUrl;
        public String title;
        public String desc;
        public String icon;
        public boolean isFinanceEntrance;

        public FinancesInfo(){

        }

        /**
         * Sets only content, redirectUrl and num; title, desc and icon stay null and
         * isFinanceEntrance stays false.
         */
        public FinancesInfo(String content, String url, String num){
            this.content = content;
            this.redirectUrl = url;
            this.num = num;
        }

        @Override public boolean equals(Object obj) {
            if(!(obj instanceof FinancesInfo)){
                return false;
            }
            FinancesInfo other = (FinancesInfo) obj;
            return TextUtils.equals(redirectUrl, other.redirectUrl) &&
                   TextUtils.equals(num, other.num) &&
                   TextUtils.equals(content, other.content) &&
                   TextUtils.equals(desc, other.desc) &&
                   TextUtils.equals(icon, other.icon) &&
                   isFinanceEntrance == other.isFinanceEntrance;
        }

        @Override public int hashCode() {
            return HashCodeUtil2.hash(redirectUrl, num, content, desc, icon, isFinanceEntrance);
        }
    }

    public static class VipEntrance implements Serializable{
        public String buttonText;
        public String title;
        public String actionUrl;

        /**
         * All three strings compare with TextUtils.equals, where two nulls count as equal.
         */
        @Override public boolean equals(Object obj) {
            if (!(obj instanceof VipEntrance)) {
                return false;
            }
            VipEntrance other = (VipEntrance) obj;
            return TextUtils.equals(title, other.title) && TextUtils.equals(buttonText, other.buttonText) && TextUtils.equals(actionUrl, other.actionUrl);
        }

        @Override public int hashCode() {
            return HashCodeUtil2.hash(title, buttonText, actionUrl);
        }
    }

    public final static class MemberInfo implements Serializable{
        public int level;
        public float score;
        public String memberInfoH5Url;

        @Override public boolean equals(Object o) {
            if (!(o instanceof MemberInfo)) {
                return false;
            }
            MemberInfo other = (MemberInfo) o;
            // score is a float compared with ==, so it must match exactly: 1.5f equals 1.5f, but
            // 1.5f and 1.50001f do not.
            return this.level == other.level && this.score == other.score && TextUtils.equals(memberInfoH5Url, other.memberInfoH5Url);
        }

        @Override public int hashCode() {
            return HashCodeUtil2.hash(level, score, memberInfoH5Url);
        }
    }

    /**
     * Serves as the type of both memberTag and growthLevelInfo. It has no equals, so two instances
     * with equal fields still differ.
     */
    public static class GrowthLevelInfo implements Serializable {
        public int level;
        public String levelIcon;
        public String icon;
        public String redirectUrl;
        public String text;
    }

    public static class UserGrowthLevel implements Serializable {
        public String levelTag;
        public String jumpUrl;
    }

    public static class VTagInfo implements Serializable {
        public int type;
        public String icon;
        public String name;
    }

    public static class Vibe implements Serializable {
        public int type;
        public String img;
    }

    /**
     * Pairs a type string with a count; orderNum holds a list of these.
     */
    public static class order implements Serializable {
        public String type;
        public int num;

        /**
         * For num 3 and type "a", this yields order{num=3, type='a'}.
         */
        @Override public String toString() {
            return "order{" +
                    "num=" + num +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
