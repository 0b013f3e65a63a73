/*
 * Models the goods-detail response as a tree of Serializable beans. The root, GoodsDetailResponse,
 * branches into item data (ItemInfo), shop data (ShopInfo) and the viewing user's state
 * (CurrentUserInfo). Nearly every nested class only holds values behind paired accessors or public
 * fields. The one piece of logic is ItemExtendInfo.parseDescriptionList, which turns the raw
 * itemContent JSON array into typed description beans through FastJsonConverUtil. Many object and
 * list fields start as empty instances, so a new tree can be walked without null checks until a
 * setter stores null; others, such as UserGroup.members or ItemPreferences.items, start null. The
 * only ordering rule is that itemContent must be filled before parseDescriptionList is called.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.BaseDescriptionBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionCouponBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGoodsBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGroupBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionImgBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionNotesBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionTxtBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionVideoBean;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Root bean of the goods-detail response. Its three composite fields start as fresh empty objects,
 * so getItemInfo().getBaseItemInfo() and similar chains work on a new instance. That guarantee
 * lasts only until setItemInfo, setShopInfo or setCurrentUserInfo is called with null, because no
 * setter here checks its argument.
 */
public class GoodsDetailResponse implements Serializable {

    /**
     * Created eagerly so that callers reaching into item data never meet null on a new response.
     * An empty ItemInfo carries its own empty sub-beans, so every level below it is also non-null
     * by default.
     */
    private ItemInfo itemInfo = new ItemInfo();


    /**
     * Stored and returned unchanged. Nothing in this class reads, validates or builds a URL from
     * it, so it stays null when it is never set.
     */
    private String    degradeItemDetailH5Url;
    /**
     * Primitive long, so a response that never sets it reads back as 0 rather than null. Callers
     * cannot tell a missing value from an explicit zero.
     */
    private long      systemTime;

    /**
     * Eagerly built like itemInfo. An empty ShopInfo in turn builds ShopBaseInfo,
     * ShopQualifications and ShopExtendInfo, so shop lookups on a new response do not throw.
     */
    private ShopInfo  shopInfo        = new ShopInfo();

    /**
     * Starts as an empty CurrentUserInfo whose int flags are 0 and whose userId is null. Code that
     * checks the favourite flags therefore reads 0 until real values are stored.
     */
    private CurrentUserInfo currentUserInfo = new CurrentUserInfo();

    public String getDegradeItemDetailH5Url() {
        return degradeItemDetailH5Url;
    }

    public void setDegradeItemDetailH5Url(String degradeItemDetailH5Url) {
        this.degradeItemDetailH5Url = degradeItemDetailH5Url;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public ItemInfo getItemInfo() {
        return this.itemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public ShopInfo getShopInfo() {
        return this.shopInfo;
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    public void setCurrentUserInfo (CurrentUserInfo currentUserInfo) {
        this.currentUserInfo = currentUserInfo;
    }

    public CurrentUserInfo getCurrentUserInfo () {
        return currentUserInfo;
    }

    public static class AppendComment implements Serializable {
        private String              itemComment;
        /**
         * Not initialised, unlike most lists in this file. It stays null until set, so callers
         * must null-check before iterating.
         */
        private List<String>        itemCommentImgs;
        /**
         * commentCreateTime, sellerReplyDate and appendIntervalDay are primitive longs, so absent
         * values read as 0. A caller that formats them as dates needs to treat 0 as missing.
         */
        private long                commentCreateTime;

        private long                sellerReplyDate;
        private String              commentReply;
        private long                appendIntervalDay;

        public String getItemComment() {
            return itemComment;
        }

        public void setItemComment(String itemComment) {
            this.itemComment = itemComment;
        }

        public List<String> getItemCommentImgs() {
            return itemCommentImgs;
        }

        public void setItemCommentImgs(List<String> itemCommentImgs) {
            this.itemCommentImgs = itemCommentImgs;
        }

        public long getSellerReplyDate() {
            return sellerReplyDate;
        }

        public void setSellerReplyDate(long sellerReplyDate) {
            this.sellerReplyDate = sellerReplyDate;
        }

        public long getCommentCreateTime() {
            return commentCreateTime;
        }

        public void setCommentCreateTime(long commentCreateTime) {
            this.commentCreateTime = commentCreateTime;
        }

        public long getAppendIntervalDay() {
            return appendIntervalDay;
        }

        public void setAppendIntervalDay(long appendIntervalDay) {
            this.appendIntervalDay = appendIntervalDay;
        }

        public String getCommentReply() {
            return commentReply;
        }

        public void setCommentReply(String commentReply) {
            this.commentReply = commentReply;
        }
    }

    /**
     * State of the logged-in viewer with respect to this goods item and its shop. The two
     * favourite flags are ints rather than booleans, so callers compare against 1 as the field
     * comments state. Every value is the type default until set.
     */
    public static class CurrentUserInfo implements Serializable {
        private String userId; //当前登陆用户id

        private int isItemFavorite;//当前登录用户是否收藏了该商品(1是 0否)

        private int isShopFavorite;//当前登录用户是否关注了该商品所在店铺(1是 0否)

        /**
         * Public field with no accessors, unlike the other three fields of this class, so it is
         * read and written directly. Its default is 0.
         */
        public int gender;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return this.userId;
        }

        public void setIsItemFavorite(int isItemFavorite) {
            this.isItemFavorite = isItemFavorite;
        }

        public int getIsItemFavorite() {
            return this.isItemFavorite;
        }

        public void setIsShopFavorite(int isShopFavorite) {
            this.isShopFavorite = isShopFavorite;
        }

        public int getIsShopFavorite() {
            return this.isShopFavorite;
        }
    }

    /**
     * Groups the shop's base profile, qualifications and extended data. All three start as fresh
     * empty objects, so getShopInfo().getShopQualifications().bigIcons is reachable on a new
     * response without null checks.
     */
    public static class ShopInfo implements Serializable {

        private ShopBaseInfo shopBaseInfo = new ShopBaseInfo();

        private ShopQualifications shopQualifications = new ShopQualifications();

        private ShopExtendInfo shopExtendInfo = new ShopExtendInfo();

        public void setShopBaseInfo(ShopBaseInfo shopBaseInfo) {
            this.shopBaseInfo = shopBaseInfo;
        }

        public ShopBaseInfo getShopBaseInfo() {
            return this.shopBaseInfo;
        }

        public void setShopQualifications(ShopQualifications shopQualifications) {
            this.shopQualifications = shopQualifications;
        }

        public ShopQualifications getShopQualifications() {
            return this.shopQualifications;
        }

        public void setShopExtendInfo(ShopExtendInfo shopExtendInfo) {
            this.shopExtendInfo = shopExtendInfo;
        }

        public ShopExtendInfo getShopExtendInfo() {
            return this.shopExtendInfo;
        }
    }

    /**
     * Extended shop data. The four lists and filter start empty and non-null, while shopShareUrl,
     * leagueShopInfo and userGroup start null. Code reading the latter group must null-check them
     * even on a response built from defaults.
     */
    public static class ShopExtendInfo implements Serializable {
        private String              shopShareUrl;
        private LeagueShopInfo leagueShopInfo;
        private List<Coupons> coupons = new ArrayList<>();
        private List<SellerTags> sellerTags = new ArrayList<>();
        private List<ShopTags> shopTags = new ArrayList<>();
        /**
         * Stored as a separate count. Nothing here derives it from, or checks it against, any
         * list, so it may differ from the number of entries callers hold.
         */
        private long totalItemCount;
        /**
         * Starts null, unlike the lists above. A UserGroup with its GroupInfo and members exists
         * only when assigned.
         */
        private UserGroup userGroup;
        /**
         * Public and eagerly created, with no accessor pair, so callers reach categories as
         * getShopExtendInfo().filter.categories.
         */
        public Filter filter = new Filter();

        public UserGroup getUserGroup() {
            return userGroup;
        }

        public void setUserGroup(UserGroup userGroup) {
            this.userGroup = userGroup;
        }

        public void setShopShareUrl(String shopShareUrl) {
            this.shopShareUrl = shopShareUrl;
        }

        public String getShopShareUrl() {
            return this.shopShareUrl;
        }

        public void setLeagueShopInfo(LeagueShopInfo leagueShopInfo) {
            this.leagueShopInfo = leagueShopInfo;
        }

        public LeagueShopInfo getLeagueShopInfo() {
            return this.leagueShopInfo;
        }

        public void setCoupons(List<Coupons> coupons) {
            this.coupons = coupons;
        }

        public List<Coupons> getCoupons() {
            return this.coupons;
        }

        public void setSellerTags(List<SellerTags> sellerTags) {
            this.sellerTags = sellerTags;
        }

        public List<SellerTags> getSellerTags() {
            return this.sellerTags;
        }

        public void setShopTags(List<ShopTags> shopTags) {
            this.shopTags = shopTags;
        }

        public List<ShopTags> getShopTags() {
            return this.shopTags;
        }

        public void setTotalItemCount(long totalItemCount) {
            this.totalItemCount = totalItemCount;
        }

        public long getTotalItemCount() {
            return this.totalItemCount;
        }

        /**
         * Holder for a category filter tree. The constructor fills categories with an empty list,
         * so a new Filter never has a null root list unless a caller assigns one to the public
         * field.
         */
        public static final class Filter implements Serializable {
            public List<Category> categories;

            public Filter() {
                categories = new ArrayList<>();
            }

            /**
             * Builds a debug string that nests every Category's own toString. Output grows with
             * the whole tree, not just the top level.
             */
            @Override
            public String toString() {
                return "Filter{" +
                        "categories=" + categories +
                        '}';
            }

            /**
             * One node of a recursive category tree. childCates starts empty, so leaves have an
             * empty list rather than null. For example, a root with two children, each holding one
             * grandchild, prints four Category blocks, with the inner ones nested inside their
             * parent's childCates text.
             */
            public static final class Category implements Serializable {
                public List<Category> childCates = new ArrayList<>();
                public String id;
                public String name;


                /**
                 * Each child is printed by List.toString calling this method again, so the
                 * recursion depth equals the depth of the tree. id and name print as quoted text,
                 * or as 'null' when unset.
                 */
                @Override
                public String toString() {
                    return "Category{" +
                            "childCates=" + childCates +
                            ", id='" + id + '\'' +
                            ", name='" + name + '\'' +
                            '}';
                }
            }
        }
    }

    /**
     * Minimal member entry listed by UserGroup.members. It holds only an id and a logo string,
     * both null until set.
     */
    public static class Member implements Serializable {
        private String memberId;

        private String memberLogo;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getMemberLogo() {
            return memberLogo;
        }

        public void setMemberLogo(String memberLogo) {
            this.memberLogo = memberLogo;
        }
    }

    /**
     * Descriptive data for a user group. id is a primitive long, so an unset group reads as id 0.
     * The two counts are ints and default to 0, and nothing here keeps them in line with
     * UserGroup.members.size().
     */
    public static class GroupInfo implements Serializable {
        private String background;
        private String description;
        private int groupMemberCount;
        private int groupStateCount;

        private long id;

        private String logo;

        private String name;


        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getGroupMemberCount() {
            return groupMemberCount;
        }

        public void setGroupMemberCount(int groupMemberCount) {
            this.groupMemberCount = groupMemberCount;
        }

        public int getGroupStateCount() {
            return groupStateCount;
        }

        public void setGroupStateCount(int groupStateCount) {
            this.groupStateCount = groupStateCount;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Ties a GroupInfo to its member list and a memberStatus code. Both groupInfo and members
     * start null, so a caller must check each before use.
     */
    public static class UserGroup implements Serializable {
        private GroupInfo groupInfo;

        /**
         * Plain int code with no interpretation in this class. It defaults to 0 when never set.
         */
        private int memberStatus;

        private List<Member> members;

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }

        public void setGroupInfo(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }

        public List<Member> getMembers() {
            return members;
        }

        public void setMembers(List<Member> members) {
            this.members = members;
        }

        public int getMemberStatus() {
            return memberStatus;
        }

        public void setMemberStatus(int memberStatus) {
            this.memberStatus = memberStatus;
        }
    }

    /**
     * Shop-level tag with the same three string fields as SellerTags plus a logo. All fields are
     * strings, including tagId and type, so comparisons against numbers need conversion by the
     * caller.
     */
    public static class ShopTags implements Serializable {
        private String tagId;
        private String tagName;
        private String type;
        private String logo;

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getTagId() {
            return this.tagId;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return this.tagName;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLogo() {
            return this.logo;
        }
    }

    /**
     * Seller tag with tagId, tagName and type, all strings and null until set. It has the same
     * shape as ShopTags minus the logo.
     */
    public static class SellerTags implements Serializable {
        private String tagId;
        private String tagName;
        private String type;

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getTagId() {
            return this.tagId;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return this.tagName;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    /**
     * One shop coupon. Every numeric field is a primitive long and reads 0 when absent, while type
     * and both shop ids are strings. Nothing here checks that startTime is before endTime or
     * relates full and reduce to each other.
     */
    public static class Coupons implements Serializable {
        private long id;
        private long reduce;
        private long full;
        private long status;
        private long buyerLimit;
        private long startTime;
        private long endTime;
        private String type;
        private String shopId;
        private String fxShopId;

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return this.id;
        }

        public void setReduce(long reduce) {
            this.reduce = reduce;
        }

        public long getReduce() {
            return this.reduce;
        }

        public void setFull(long full) {
            this.full = full;
        }

        public long getFull() {
            return this.full;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

        public void setStatus(long status) {
            this.status = status;
        }

        public long getStatus() {
            return this.status;
        }

        public void setBuyerLimit(long buyerLimit) {
            this.buyerLimit = buyerLimit;
        }

        public long getBuyerLimit() {
            return this.buyerLimit;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getEndTime() {
            return this.endTime;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopId() {
            return this.shopId;
        }

        public void setFxShopId(String fxShopId) {
            this.fxShopId = fxShopId;
        }

        public String getFxShopId() {
            return this.fxShopId;
        }
    }

    /**
     * League-shop details hung off ShopExtendInfo, whose field for it starts null. isLeagueShop is
     * a long flag, so callers test its value rather than a boolean.
     */
    public static class LeagueShopInfo implements Serializable {
        private long isLeagueShop;
        private String lgAdviserName;
        private String lgAdviserLogo;

        public void setIsLeagueShop(long isLeagueShop) {
            this.isLeagueShop = isLeagueShop;
        }

        public long getIsLeagueShop() {
            return this.isLeagueShop;
        }

        public void setLgAdviserName(String lgAdviserName) {
            this.lgAdviserName = lgAdviserName;
        }

        public String getLgAdviserName() {
            return this.lgAdviserName;
        }

        public void setLgAdviserLogo(String lgAdviserLogo) {
            this.lgAdviserLogo = lgAdviserLogo;
        }

        public String getLgAdviserLogo() {
            return this.lgAdviserLogo;
        }
    }

    /**
     * Shared sub-entry type listed by both ServiceCerts and BigIcon through their specialServices
     * lists. It holds desc, icon and title as plain strings.
     */
    public static class SpecialService implements Serializable {
        private String desc;
        private String icon;
        private String title;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }


    /**
     * Public-field holder referenced by both ServiceCerts and BigIcon. QualifiCerts instead uses
     * the narrower QualificertsExtend, which holds only shopTalent.
     */
    public static class Extend implements Serializable {
        public String shopTalent;
        public String applyMethod;
        public String rgb;
        public String shopIcon;
        public String globalIcon;
    }
    /**
     * Service certificate entry with public fields only. Unlike QualifiCerts, IdentifyCerts,
     * SmallIcon and BigIcon, its order is an int rather than a String, so code ordering mixed
     * certificate types must convert one side. specialServices starts empty, while extend starts
     * null.
     */
    public static class ServiceCerts implements Serializable {
        public String name;
        public String typeName;
        public String jumpUrl;
        public String title;
        public String desc;
        public String icon;
        public int type;
        public int serviceType;
        public Extend extend;
        public String extension;
        /**
         * Int here, while the sibling certificate types declare order as String. A value such as 2
         * is numeric here but would be the text "2" on a QualifiCerts.
         */
        public int order;
        public int showType;

        public List<SpecialService> specialServices = new ArrayList<>();

    }

    /**
     * Single-field extension used only by QualifiCerts.extend. It starts null on each
     * QualifiCerts.
     */
    public static class QualificertsExtend implements Serializable {
        public String shopTalent;
    }

    /**
     * Qualification certificate with public fields. order is a String, while type, serviceType and
     * showType are ints defaulting to 0. extend is null until assigned.
     */
    public static class QualifiCerts implements Serializable {
        public String name;
        public String typeName;
        public String jumpUrl;
        public String title;
        public String desc;
        public String icon;
        public int type;
        public String order;
        public QualificertsExtend extend;
        public String extension;
        public int serviceType;
        public int showType;

    }
    /**
     * Identity certificate with public fields. It has no serviceType, showType or extend, unlike
     * the other certificate types, and order is a String.
     */
    public static class IdentifyCerts implements Serializable {
        public String name;
        public String typeName;
        public String jumpUrl;
        public String title;
        public String desc;
        public String icon;
        public int type;
        public String order;
        public String extension;

    }
    /**
     * Small icon entry with public fields. It matches BigIcon except that it has no extend or
     * specialServices, and order is a String.
     */
    public static class SmallIcon implements Serializable {
        public String name;
        public String typeName;
        public String jumpUrl;
        public String title;
        public String desc;
        public String icon;
        public int type;
        public int serviceType;
        public String extension;
        public String order;
        public int showType;
    }
    /**
     * Large icon entry. specialServices starts as an empty list, so it can be iterated without a
     * null check; extend starts null.
     */
    public static class BigIcon implements Serializable {
        public String name;
        public String typeName;
        public String jumpUrl;
        public String title;
        public String desc;
        public String icon;
        public int type;
        public Extend extend;
        public String extension;
        public String order;
        public int showType;
        public List<SpecialService> specialServices = new ArrayList<>();
    }

    /**
     * Shop qualification data mixing private long flags behind accessors with public list fields.
     * identifyCerts and serviceCerts have no accessors and are reached only as public fields.
     * Every list here starts empty, and shopFoodAptitude starts as an empty object.
     */
    public static class ShopQualifications implements Serializable {
        /**
         * Each flag from bondSeller to brandLicensingFlag, and the auth and credible flags below,
         * is a long defaulting to 0. Callers compare values rather than read booleans.
         */
        private long bondSeller;
        private long guaranteeFlag;
        private long refundFlag7d;
        private long cashDeliveryFlag;
        private long brandOfficialFlag;
        private long brandLicensingFlag;
        public List<IdentifyCerts> identifyCerts = new ArrayList<>();
        public List<QualifiCerts> qualifiCerts = new ArrayList<>();
        /**
         * serviceCerts, bigIcons and smallIcons are declared as ArrayList rather than List.
         * Assigning another List implementation to them needs a conversion.
         */
        public ArrayList<ServiceCerts> serviceCerts = new ArrayList<>();
        public ArrayList<BigIcon> bigIcons = new ArrayList<>();
        public ArrayList<SmallIcon> smallIcons = new ArrayList<>();
        private long authEnterpriseFlag;
        private long authRealname;
        private long authRealshop;
        private long credibleFlag;
        /**
         * mcShopMark is a long flag paired with the free-text mcShopDesc. Nothing here links the
         * two, so the description may be set while the mark is 0.
         */
        private long mcShopMark;
        private String mcShopDesc;
        /**
         * Created eagerly, so getShopFoodAptitude().getShopFoodAptitudeImgs().getFood() reaches a
         * non-null Food on a new instance.
         */
        private ShopFoodAptitude shopFoodAptitude = new ShopFoodAptitude();

        public ArrayList<BigIcon> getBigIcons() {
            return bigIcons;
        }

        public void setBigIcons(ArrayList<BigIcon> bigIcons) {
            this.bigIcons = bigIcons;
        }

        public ArrayList<SmallIcon> getSmallIcons() {
            return smallIcons;
        }

        public void setSmallIcons(ArrayList<SmallIcon> smallIcons) {
            this.smallIcons = smallIcons;
        }

        public List<QualifiCerts> getQualifiCerts() {
            return qualifiCerts;
        }

        public void setQualifiCerts(List<QualifiCerts> qualifiCerts) {
            this.qualifiCerts = qualifiCerts;
        }

        public void setBondSeller(long bondSeller) {
            this.bondSeller = bondSeller;
        }

        public long getBondSeller() {
            return this.bondSeller;
        }

        public void setGuaranteeFlag(long guaranteeFlag) {
            this.guaranteeFlag = guaranteeFlag;
        }

        public long getGuaranteeFlag() {
            return this.guaranteeFlag;
        }

        public void setRefundFlag7d(long refundFlag7d) {
            this.refundFlag7d = refundFlag7d;
        }

        public long getRefundFlag7d() {
            return this.refundFlag7d;
        }

        public void setCashDeliveryFlag(long cashDeliveryFlag) {
            this.cashDeliveryFlag = cashDeliveryFlag;
        }

        public long getCashDeliveryFlag() {
            return this.cashDeliveryFlag;
        }

        public void setBrandOfficialFlag(long brandOfficialFlag) {
            this.brandOfficialFlag = brandOfficialFlag;
        }

        public long getBrandOfficialFlag() {
            return this.brandOfficialFlag;
        }

        public void setBrandLicensingFlag(long brandLicensingFlag) {
            this.brandLicensingFlag = brandLicensingFlag;
        }

        public long getBrandLicensingFlag() {
            return this.brandLicensingFlag;
        }

        public void setAuthEnterpriseFlag(long authEnterpriseFlag) {
            this.authEnterpriseFlag = authEnterpriseFlag;
        }

        public long getAuthEnterpriseFlag() {
            return this.authEnterpriseFlag;
        }

        public void setAuthRealname(long authRealname) {
            this.authRealname = authRealname;
        }

        public long getAuthRealname() {
            return this.authRealname;
        }

        public void setAuthRealshop(long authRealshop) {
            this.authRealshop = authRealshop;
        }

        public long getAuthRealshop() {
            return this.authRealshop;
        }

        public void setCredibleFlag(long credibleFlag) {
            this.credibleFlag = credibleFlag;
        }

        public long getCredibleFlag() {
            return this.credibleFlag;
        }

        public void setMcShopMark(long mcShopMark) {
            this.mcShopMark = mcShopMark;
        }

        public long getMcShopMark() {
            return this.mcShopMark;
        }

        public void setMcShopDesc(String mcShopDesc) {
            this.mcShopDesc = mcShopDesc;
        }

        public String getMcShopDesc() {
            return this.mcShopDesc;
        }

        public void setShopFoodAptitude(ShopFoodAptitude shopFoodAptitude) {
            this.shopFoodAptitude = shopFoodAptitude;
        }

        public ShopFoodAptitude getShopFoodAptitude() {
            return this.shopFoodAptitude;
        }

        /**
         * Declared after the accessors but initialised to an empty list like the other lists in
         * this class. It is public, so it can be read directly as well as through getString.
         */
        public List<String> talentTags = new ArrayList<>();

        /**
         * Despite its name, this stores the whole talentTags list; getString below returns that
         * same list.
         */
        public void setString(List<String> talentTags) {
            this.talentTags = talentTags;
        }

        public List<String> getString() {
            return this.talentTags;
        }
    }

    /**
     * Food-related aptitude for the shop. isFarm and isPackage are long flags defaulting to 0, and
     * the image holder starts as an empty object.
     */
    public static class ShopFoodAptitude implements Serializable {
        private long isFarm;
        private long isPackage;
        private ShopFoodAptitudeImgs shopFoodAptitudeImgs = new ShopFoodAptitudeImgs();

        public void setIsFarm(long isFarm) {
            this.isFarm = isFarm;
        }

        public long getIsFarm() {
            return this.isFarm;
        }

        public void setIsPackage(long isPackage) {
            this.isPackage = isPackage;
        }

        public long getIsPackage() {
            return this.isPackage;
        }

        public void setShopFoodAptitudeImgs(ShopFoodAptitudeImgs shopFoodAptitudeImgs) {
            this.shopFoodAptitudeImgs = shopFoodAptitudeImgs;
        }

        public ShopFoodAptitudeImgs getShopFoodAptitudeImgs() {
            return this.shopFoodAptitudeImgs;
        }
    }

    /**
     * Holds three image records, one each for individual, business and food. All three start as
     * fresh empty objects, so getters return non-null on a new instance.
     */
    public static class ShopFoodAptitudeImgs implements Serializable {
        private Individual individual = new Individual();
        private Business business = new Business();
        private Food food = new Food();

        public void setIndividual(Individual individual) {
            this.individual = individual;
        }

        public Individual getIndividual() {
            return this.individual;
        }

        public void setBusiness(Business business) {
            this.business = business;
        }

        public Business getBusiness() {
            return this.business;
        }

        public void setFood(Food food) {
            this.food = food;
        }

        public Food getFood() {
            return this.food;
        }
    }

    /**
     * Same two-field shape as Business and Individual: an image string and a long validity.
     * validity reads 0 when unset, and nothing here interprets it as a date or duration.
     */
    public static class Food implements Serializable {
        private String img;
        private long validity;

        public void setImg(String img) {
            this.img = img;
        }

        public String getImg() {
            return this.img;
        }

        public void setValidity(long validity) {
            this.validity = validity;
        }

        public long getValidity() {
            return this.validity;
        }
    }

    /**
     * Identical in shape to Food and Individual. It is kept as a separate type only so
     * ShopFoodAptitudeImgs can hold each record under its own field.
     */
    public static class Business implements Serializable {
        private String img;
        private long validity;

        public void setImg(String img) {
            this.img = img;
        }

        public String getImg() {
            return this.img;
        }

        public void setValidity(long validity) {
            this.validity = validity;
        }

        public long getValidity() {
            return this.validity;
        }
    }

    /**
     * Third record of the same shape as Food and Business. It defaults to a null img and a
     * validity of 0.
     */
    public static class Individual implements Serializable {
        private String img;
        private long validity;

        public void setImg(String img) {
            this.img = img;
        }

        public String getImg() {
            return this.img;
        }

        public void setValidity(long validity) {
            this.validity = validity;
        }

        public long getValidity() {
            return this.validity;
        }
    }

    /**
     * Base shop profile. Most values are strings and are returned unchanged. The numeric fields
     * are primitives, so an absent shopGrade, favoriteCount, hasCoupon or isFreePostage reads as
     * 0, and absent coordinates read as 0.0.
     */
    public static class ShopBaseInfo implements Serializable {
        private String shopId;
        /**
         * Kept as a String rather than a number, so callers that need arithmetic must parse it
         * themselves.
         */
        private String expressFee;
        private String shopLogo;
        private String shopName;
        private String shopNote;
        private int shopGrade;
        private String sellerLogo;
        private int favoriteCount;
        private String shopBgImgUrl;
        /**
         * Exposed through isFx and setFx, so the bean property name is fx. This differs from
         * BaseItemInfo.isFx, whose accessors are getIsFx and setIsFx.
         */
        private boolean fx;
        private int sortType;
        private String spoor;
        private String freePostageDesc;
        private String deliverDesc;
        private String cpsIcon;
        /**
         * hasCoupon and isFreePostage are int flags, not booleans. remoteFreePostage below follows
         * the same pattern.
         */
        private int hasCoupon;
        private int isFreePostage;

        /**
         * Primitive doubles, so a shop without coordinates reads as 0.0 and 0.0. Callers cannot
         * tell that from a real point at those values without another signal.
         */
        private double shopLat;
        private double shopLng;

        private String city;
        private String placeName;
        private String nation;
        /**
         * Held as text, so any percent sign or formatting is kept as it was received and is not
         * computed here.
         */
        private String repurRatePercent;
        private String nationFlag;
        /**
         * 更新宝贝次数
         */
        private int updateCount;

        /**
         * 国内店铺的远程字段
         */
        private String remoteField;

        /**
         * Int flag sitting alongside remoteField. Nothing in this class enforces a link between
         * the two.
         */
        private int remoteFreePostage;

        /**
         * Stored as an opaque string with plain accessors and no checks.
         */
        private String wechatId;
        /**
         * 活跃的时间戳
         */
        private long lastActiveTime;
        /**
         * 距离活跃过去的时间
         */
        private String lastActiveTitle;

        private String deliveryTime; //送货时间


        public String getRepurRatePercent() {
            return repurRatePercent;
        }

        public void setRepurRatePercent(String repurRatePercent) {
            this.repurRatePercent = repurRatePercent;
        }

        public String getNation() {
            return nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCpsIcon() {
            return cpsIcon;
        }

        public void setCpsIcon(String cpsIcon) {
            this.cpsIcon = cpsIcon;
        }

        public String getDeliverDesc() {
            return deliverDesc;
        }

        public void setDeliverDesc(String deliverDesc) {
            this.deliverDesc = deliverDesc;
        }

        public String getSellerLogo() {
            return sellerLogo;
        }

        public void setSellerLogo(String sellerLogo) {
            this.sellerLogo = sellerLogo;
        }

        public String getExpressFee() {
            return expressFee;
        }

        public void setExpressFee(String expressFee) {
            this.expressFee = expressFee;
        }

        public int getFavoriteCount() {
            return favoriteCount;
        }

        public void setFavoriteCount(int favoriteCount) {
            this.favoriteCount = favoriteCount;
        }

        public String getFreePostageDesc() {
            return freePostageDesc;
        }

        public void setFreePostageDesc(String freePostageDesc) {
            this.freePostageDesc = freePostageDesc;
        }

        public boolean isFx() {
            return fx;
        }

        public void setFx(boolean fx) {
            this.fx = fx;
        }

        public int getHasCoupon() {
            return hasCoupon;
        }

        public void setHasCoupon(int hasCoupon) {
            this.hasCoupon = hasCoupon;
        }

        public int getIsFreePostage() {
            return isFreePostage;
        }

        public void setIsFreePostage(int isFreePostage) {
            this.isFreePostage = isFreePostage;
        }

        public String getPlaceName() {
            return placeName;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        public String getRemoteField() {
            return remoteField;
        }

        public void setRemoteField(String remoteField) {
            this.remoteField = remoteField;
        }

        public int getRemoteFreePostage() {
            return remoteFreePostage;
        }

        public void setRemoteFreePostage(int remoteFreePostage) {
            this.remoteFreePostage = remoteFreePostage;
        }

        public String getShopBgImgUrl() {
            return shopBgImgUrl;
        }

        public void setShopBgImgUrl(String shopBgImgUrl) {
            this.shopBgImgUrl = shopBgImgUrl;
        }

        public int getShopGrade() {
            return shopGrade;
        }

        public void setShopGrade(int shopGrade) {
            this.shopGrade = shopGrade;
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public void setShopLogo(String shopLogo) {
            this.shopLogo = shopLogo;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getShopNote() {
            return shopNote;
        }

        public void setShopNote(String shopNote) {
            this.shopNote = shopNote;
        }

        public int getSortType() {
            return sortType;
        }

        public void setSortType(int sortType) {
            this.sortType = sortType;
        }

        public String getSpoor() {
            return spoor;
        }

        public void setSpoor(String spoor) {
            this.spoor = spoor;
        }

        public double getShopLat() {
            return shopLat;
        }

        public void setShopLat(double shopLat) {
            this.shopLat = shopLat;
        }

        public double getShopLng() {
            return shopLng;
        }

        public void setShopLng(double shopLng) {
            this.shopLng = shopLng;
        }

        public String getNationFlag() {
            return nationFlag;
        }

        public void setNationFlag(String nationFlag) {
            this.nationFlag = nationFlag;
        }

        public int getUpdateCount() {
            return updateCount;
        }

        public void setUpdateCount(int updateCount) {
            this.updateCount = updateCount;
        }

        public String getWechatId() {
            return wechatId;
        }

        public void setWechatId(String wechatId) {
            this.wechatId = wechatId;
        }

        public long getLastActiveTime() {
            return lastActiveTime;
        }

        public void setLastActiveTime(long lastActiveTime) {
            this.lastActiveTime = lastActiveTime;
        }

        public String getLastActiveTitle() {
            return lastActiveTitle;
        }

        public void setLastActiveTitle(String lastActiveTitle) {
            this.lastActiveTitle = lastActiveTitle;
        }

        public String getDeliveryTime() {
            return deliveryTime;
        }

        public void setDeliveryTime(String deliveryTime) {
            this.deliveryTime = deliveryTime;
        }
    }

    /**
     * Item-side root with four parts: base item info, extended info, marketing tools and assistant
     * info. Each starts as a fresh empty object, so chains such as
     * getItemExtendInfo().parseDescriptionList(...) can be called on a new response.
     */
    public static class ItemInfo implements Serializable {

        private BaseItemInfo           baseItemInfo        = new BaseItemInfo();

        private ItemExtendInfo         itemExtendInfo      = new ItemExtendInfo();

        private MarketingTools         marketingTools      = new MarketingTools();

        private ItemAssistantInfo      itemAssistantInfo   = new ItemAssistantInfo();

        public void setBaseItemInfo(BaseItemInfo baseItemInfo) {
            this.baseItemInfo = baseItemInfo;
        }

        public BaseItemInfo getBaseItemInfo() {
            return this.baseItemInfo;
        }

        public void setItemExtendInfo(ItemExtendInfo itemExtendInfo) {
            this.itemExtendInfo = itemExtendInfo;
        }

        public ItemExtendInfo getItemExtendInfo() {
            return this.itemExtendInfo;
        }

        public void setMarketingTools(MarketingTools marketingTools) {
            this.marketingTools = marketingTools;
        }

        public MarketingTools getMarketingTools() {
            return this.marketingTools;
        }

        public void setItemAssistantInfo(ItemAssistantInfo itemAssistantInfo) {
            this.itemAssistantInfo = itemAssistantInfo;
        }

        public ItemAssistantInfo getItemAssistantInfo() {
            return this.itemAssistantInfo;
        }
    }

    /**
     * Bundles comment summary, evaluation and counselor data for the item. All three start
     * non-null, so getItemDetailComment().getItemComments() returns an empty list by default
     * rather than throwing.
     */
    public static class ItemAssistantInfo implements Serializable {

        private ItemDetailComment      itemDetailComment   = new ItemDetailComment();

        private ItemEvaluation         itemEvaluation      = new ItemEvaluation();

        private ItemCounselorInfo      itemCounselorInfo   = new ItemCounselorInfo();

        public void setItemDetailComment(ItemDetailComment itemDetailComment) {
            this.itemDetailComment = itemDetailComment;
        }

        public ItemDetailComment getItemDetailComment() {
            return this.itemDetailComment;
        }

        public void setItemEvaluation(ItemEvaluation itemEvaluation) {
            this.itemEvaluation = itemEvaluation;
        }

        public ItemEvaluation getItemEvaluation() {
            return this.itemEvaluation;
        }

        public void setItemCounselorInfo(ItemCounselorInfo itemCounselorInfo) {
            this.itemCounselorInfo = itemCounselorInfo;
        }

        public ItemCounselorInfo getItemCounselorInfo() {
            return this.itemCounselorInfo;
        }
    }

    /**
     * Counselor entry for the item. counselorLevel is a long defaulting to 0, and every other
     * field is a string that stays null until set.
     */
    public static class ItemCounselorInfo implements Serializable {
        private String counselorName;
        private String counselorImg;
        private String counselorDesc;
        /**
         * The field and its accessors all use the spelling counselorCommnet, so any code or JSON
         * binding through the bean property must use that exact spelling.
         */
        private String counselorCommnet;
        private String counselorUserId;
        private long   counselorLevel;
        private String counselorCommentH5Url;

        public void setCounselorName(String counselorName) {
            this.counselorName = counselorName;
        }

        public String getCounselorName() {
            return this.counselorName;
        }

        public void setCounselorImg(String counselorImg) {
            this.counselorImg = counselorImg;
        }

        public String getCounselorImg() {
            return this.counselorImg;
        }

        public void setCounselorDesc(String counselorDesc) {
            this.counselorDesc = counselorDesc;
        }

        public String getCounselorDesc() {
            return this.counselorDesc;
        }

        public void setCounselorCommnet(String counselorCommnet) {
            this.counselorCommnet = counselorCommnet;
        }

        public String getCounselorCommnet() {
            return this.counselorCommnet;
        }

        public void setCounselorUserId(String counselorUserId) {
            this.counselorUserId = counselorUserId;
        }

        public String getCounselorUserId() {
            return this.counselorUserId;
        }

        public void setCounselorLevel(long counselorLevel) {
            this.counselorLevel = counselorLevel;
        }

        public long getCounselorLevel() {
            return this.counselorLevel;
        }

        public void setCounselorCommentH5Url(String counselorCommentH5Url) {
            this.counselorCommentH5Url = counselorCommentH5Url;
        }

        public String getCounselorCommentH5Url() {
            return this.counselorCommentH5Url;
        }
    }

    /**
     * Evaluation summary for the item. Scores are ints and reference ids are longs, all 0 until
     * set. evaTypesCount is stored separately and is not kept in step with evaTypes.size() by any
     * code here.
     */
    public static class ItemEvaluation implements Serializable {
        private String evaName;
        private long spuId;
        private String productArea;
        private long refThreeCategoryId;
        private String refCategoryType;
        /**
         * evaMaxScore, evaMinScore and aveScore are independent ints. Nothing checks that min is
         * at most ave and ave at most max.
         */
        private int evaMaxScore;
        private int evaMinScore;
        private int aveScore;
        private long evaTypesCount;
        private long ranking;
        private String evaDetailUrl;
        private String generalDesc;
        /**
         * Starts empty, so iteration is safe on a new instance. Each EvaTypes in turn starts with
         * an empty properties list.
         */
        private List<EvaTypes> evaTypes = new ArrayList<EvaTypes>();
        private String safeSellerDesc;

        public String getSafeSellerDesc() {
            return safeSellerDesc;
        }

        public void setSafeSellerDesc(String safeSellerDesc) {
            this.safeSellerDesc = safeSellerDesc;
        }

        public void setEvaMaxScore(int evaMaxScore) {
            this.evaMaxScore = evaMaxScore;
        }

        public int getEvaMaxScore() {
            return this.evaMaxScore;
        }

        public void setEvaMinScore(int evaMinScore) {
            this.evaMinScore = evaMinScore;
        }

        public int getEvaMinScore() {
            return this.evaMinScore;
        }

        public void setAveScore(int aveScore) {
            this.aveScore = aveScore;
        }

        public int getAveScore() {
            return this.aveScore;
        }

        public void setEvaTypesCount(long evaTypesCount) {
            this.evaTypesCount = evaTypesCount;
        }

        public long getEvaTypesCount() {
            return this.evaTypesCount;
        }

        public void setRanking(long ranking) {
            this.ranking = ranking;
        }

        public long getRanking() {
            return this.ranking;
        }

        public void setEvaDetailUrl(String evaDetailUrl) {
            this.evaDetailUrl = evaDetailUrl;
        }

        public String getEvaDetailUrl() {
            return this.evaDetailUrl;
        }

        public void setEvaTypes(List<EvaTypes> evaTypes) {
            this.evaTypes = evaTypes;
        }

        public List<EvaTypes> getEvaTypes() {
            return this.evaTypes;
        }

        public void setSpuId(long spuId) {
            this.spuId = spuId;
        }

        public long getSpuId() {
            return this.spuId;
        }

        public void setEvaName(String evaName) {
            this.evaName = evaName;
        }

        public String getEvaName() {
            return this.evaName;
        }

        public void setProductArea(String productArea) {
            this.productArea = productArea;
        }

        public String getProductArea() {
            return this.productArea;
        }

        public void setRefThreeCategoryId(long refThreeCategoryId) {
            this.refThreeCategoryId = refThreeCategoryId;
        }

        public long getRefThreeCategoryId() {
            return this.refThreeCategoryId;
        }

        public void setRefCategoryType(String refCategoryType) {
            this.refCategoryType = refCategoryType;
        }

        public String getRefCategoryType() {
            return this.refCategoryType;
        }

        public void setGeneralDesc(String generalDesc) {
            this.generalDesc = generalDesc;
        }

        public String getGeneralDesc() {
            return this.generalDesc;
        }
    }

    /**
     * One evaluation dimension. evaScore is an int here, while the nested Properties entries hold
     * theirs as a long, so mixing the two needs a widening conversion.
     */
    public static class EvaTypes implements Serializable {
        private String evaName;
        private int evaScore;
        private String advantage;
        private String evaDescription;
        /**
         * Starts empty, so callers can loop over getProperties() without a null check until a
         * setter stores null.
         */
        private List<Properties> properties = new ArrayList<Properties>();

        public void setEvaName(String evaName) {
            this.evaName = evaName;
        }

        public String getEvaName() {
            return this.evaName;
        }

        public void setEvaScore(int evaScore) {
            this.evaScore = evaScore;
        }

        public int getEvaScore() {
            return this.evaScore;
        }

        public void setAdvantage(String advantage) {
            this.advantage = advantage;
        }

        public String getAdvantage() {
            return this.advantage;
        }

        public void setEvaDescription(String evaDescription) {
            this.evaDescription = evaDescription;
        }

        public String getEvaDescription() {
            return this.evaDescription;
        }

        public void setProperties(List<Properties> properties) {
            this.properties = properties;
        }

        public List<Properties> getProperties() {
            return this.properties;
        }
    }

    /**
     * Nested evaluation property, not java.util.Properties. In this file the simple name resolves
     * to this class because java.util.Properties is not imported. A file importing both must
     * qualify one of them.
     */
    public static class Properties implements Serializable {
        private String evaName;
        private long evaScore;
        private String evaDescription;

        public void setEvaName(String evaName) {
            this.evaName = evaName;
        }

        public String getEvaName() {
            return this.evaName;
        }

        public void setEvaScore(long evaScore) {
            this.evaScore = evaScore;
        }

        public long getEvaScore() {
            return this.evaScore;
        }

        public void setEvaDescription(String evaDescription) {
            this.evaDescription = evaDescription;
        }

        public String getEvaDescription() {
            return this.evaDescription;
        }
    }

    /**
     * Author of a BuyerExperienceInfo. It has three strings: head image URL, nickname and user id,
     * all null until set.
     */
    public static class Creator implements Serializable {
        private String headUrl;

        private String nickName;

        private String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }
    }

    /**
     * Buyer experience post. Unlike the other timestamps in this file, createTime is a String, not
     * a long, so it is kept as received.
     */
    public static class BuyerExperienceInfo implements Serializable {
        private long id; //体验ID

        private String title; //体验标题

        private String description; //体验内容

        private String createTime; //创建时间

        /**
         * Starts null, not empty, so callers must check it before iterating.
         */
        private List<String> pics; //体验的图片集

        private Creator creator;

        private String levelIcon;

        public String getLevelIcon() {
            return levelIcon;
        }

        public void setLevelIcon(String levelIcon) {
            this.levelIcon = levelIcon;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public List<String> getPics() {
            return pics;
        }

        public void setPics(List<String> pics) {
            this.pics = pics;
        }

        public Creator getCreator() {
            return creator;
        }

        public void setCreator(Creator creator) {
            this.creator = creator;
        }
    }

    /**
     * Comment summary for the item. The two lists and the stats object start non-null, while
     * buyerExperienceInfo and appendComment start null. count and commentCount are separate longs
     * and are not derived from itemComments.size() here.
     */
    public static class ItemDetailComment implements Serializable {
        /**
         * A String, so a rate arrives already formatted and is not computed from ItemCommentStats
         * in this class.
         */
        private String favorRate;
        private double score;
        private long count;
        private long commentCount;
        private boolean showComment;
        private List<ItemComments> itemComments = new ArrayList<ItemComments>();
        private ItemCommentStats itemCommentStats = new ItemCommentStats();
        private List<ItemCommentTagList> itemCommentTagList = new ArrayList<ItemCommentTagList>();
        private BuyerExperienceInfo buyerExperienceInfo; //买家体验
        private AppendComment appendComment;

        public BuyerExperienceInfo getBuyerExperienceInfo() {
            return buyerExperienceInfo;
        }

        public void setBuyerExperienceInfo(BuyerExperienceInfo buyerExperienceInfo) {
            this.buyerExperienceInfo = buyerExperienceInfo;
        }

        public String getFavorRate() {
            return favorRate;
        }

        public void setFavorRate(String favorRate) {
            this.favorRate = favorRate;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public double getScore() {
            return this.score;
        }

        public void setCount(long count) {
            this.count = count;
        }

        public long getCount() {
            return this.count;
        }

        public void setCommentCount(long commentCount) {
            this.commentCount = commentCount;
        }

        public long getCommentCount() {
            return this.commentCount;
        }

        public void setShowComment(boolean showComment) {
            this.showComment = showComment;
        }

        /**
         * Same field as isShowComment below. Both getters return showComment, so callers may use
         * either.
         */
        public boolean getShowComment() {
            return this.showComment;
        }

        public void setItemComments(List<ItemComments> itemComments) {
            this.itemComments = itemComments;
        }

        public List<ItemComments> getItemComments() {
            return this.itemComments;
        }

        public void setItemCommentStats(ItemCommentStats itemCommentStats) {
            this.itemCommentStats = itemCommentStats;
        }

        public ItemCommentStats getItemCommentStats() {
            return this.itemCommentStats;
        }

        public void setItemCommentTagList(List<ItemCommentTagList> itemCommentTagList) {
            this.itemCommentTagList = itemCommentTagList;
        }

        public List<ItemCommentTagList> getItemCommentTagList() {
            return this.itemCommentTagList;
        }

        /**
         * Second getter for showComment with the is-prefix form. It returns exactly what
         * getShowComment returns.
         */
        public boolean isShowComment() {
            return showComment;
        }

        public AppendComment getAppendComment() {
            return appendComment;
        }

        public void setAppendComment(AppendComment appendComment) {
            this.appendComment = appendComment;
        }

    }

    /**
     * Comment tag with a long count. ItemTags holds the same-named tagNum as a String, so values
     * from the two types need conversion before comparing.
     */
    public static class ItemCommentTagList implements Serializable {
        private String tagId;
        private String tagName;
        private long tagNum;

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getTagId() {
            return this.tagId;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return this.tagName;
        }

        public void setTagNum(long tagNum) {
            this.tagNum = tagNum;
        }

        public long getTagNum() {
            return this.tagNum;
        }
    }
    /**
     * Public-field pair of level icon and level text attached to an ItemComments entry through
     * member.
     */
    public static class MemberLevel implements Serializable {
        public String levelIcon;
        public String level;
    }

    /**
     * A single buyer comment. Its image list is the public field imageList, bound to the JSON key
     * itemCommentImgs through the annotated accessors. itemTags starts empty, while imageList and
     * member start null.
     */
    public static class ItemComments implements Serializable {
        public List<String> imageList;
        private long commentCreateTime;
        private String buyerName;
        private String commentReply;
        /**
         * sellerReplyTime is a String while sellerReplyDate below is a long. Both exist side by
         * side and nothing here keeps them consistent.
         */
        private String sellerReplyTime;
        private String itemTypeVersion;
        private long sellerReplyDate;
        private String buyerPhone;
        private String buyerId;
        private String buyerLogo;
        private double score;
        private String itemComment;
        private MemberLevel member;
        public MemberLevel getMember() {
            return member;
        }

        public void setMember(MemberLevel member) {
            this.member = member;
        }
        public void setScore(double score) {
            this.score = score;
        }

        public double getScore() {
            return this.score;
        }
        public String getItemComment() {
            return itemComment;
        }

        public void setItemComment(String itemComment) {
            this.itemComment = itemComment;
        }
        /**
         * Declared among the methods but initialised like the other lists, so getItemTags returns
         * an empty list on a new instance.
         */
        private List<ItemTags> itemTags = new ArrayList<ItemTags>();

        public void setCommentCreateTime(long commentCreateTime) {
            this.commentCreateTime = commentCreateTime;
        }

        /**
         * Names the serialized property itemCommentImgs instead of imageList when fastjson
         * serializes through this getter.
         */
        @JSONField(name = "itemCommentImgs")
        public List<String> getImageList() {
            return imageList;
        }

        /**
         * Lets fastjson fill imageList from an itemCommentImgs key. Without this annotation the
         * key would not match the property name derived from setImageList.
         */
        @JSONField(name = "itemCommentImgs")
        public void setImageList(List<String> imageList) {
            this.imageList = imageList;
        }

        public long getCommentCreateTime() {
            return this.commentCreateTime;
        }

        public void setBuyerName(String buyerName) {
            this.buyerName = buyerName;
        }

        public String getBuyerName() {
            return this.buyerName;
        }

        public void setCommentReply(String commentReply) {
            this.commentReply = commentReply;
        }

        public String getCommentReply() {
            return this.commentReply;
        }

        public void setSellerReplyTime(String sellerReplyTime) {
            this.sellerReplyTime = sellerReplyTime;
        }

        public String getSellerReplyTime() {
            return this.sellerReplyTime;
        }

        public void setSellerReplyDate(long sellerReplyDate) {
            this.sellerReplyDate = sellerReplyDate;
        }

        public long getSellerReplyDate() {
            return this.sellerReplyDate;
        }

        public void setBuyerPhone(String buyerPhone) {
            this.buyerPhone = buyerPhone;
        }

        public String getBuyerPhone() {
            return this.buyerPhone;
        }

        public void setBuyerId(String buyerId) {
            this.buyerId = buyerId;
        }

        public String getBuyerId() {
            return this.buyerId;
        }

        public void setBuyerLogo(String buyerLogo) {
            this.buyerLogo = buyerLogo;
        }

        public String getBuyerLogo() {
            return this.buyerLogo;
        }

        public void setItemTypeVersion(String itemTypeVersion) {
            this.itemTypeVersion = itemTypeVersion;
        }

        public String getItemTypeVersion() {
            return this.itemTypeVersion;
        }

        public void setItemTags(List<ItemTags> itemTags) {
            this.itemTags = itemTags;
        }

        public List<ItemTags> getItemTags() {
            return this.itemTags;
        }
    }

    /**
     * Per-comment tag. tagNum is a String here, unlike the long tagNum of ItemCommentTagList, so
     * any arithmetic on it needs parsing first.
     */
    public static class ItemTags implements Serializable {
        private String tagId;
        private String tagName;
        private String tagNum;

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getTagId() {
            return this.tagId;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return this.tagName;
        }

        public void setTagNum(String tagNum) {
            this.tagNum = tagNum;
        }

        public String getTagNum() {
            return this.tagNum;
        }
    }

    /**
     * Good, medium and bad counts plus a separate total, all longs defaulting to 0. total is not
     * computed from the other three; with good 8, medium 1 and bad 1, total still reads whatever
     * value was set, not 10.
     */
    public static class ItemCommentStats implements Serializable {
        private long good;
        private long medium;
        private long bad;
        private long total;

        public void setGood(long good) {
            this.good = good;
        }

        public long getGood() {
            return this.good;
        }

        public void setMedium(long medium) {
            this.medium = medium;
        }

        public long getMedium() {
            return this.medium;
        }

        public void setBad(long bad) {
            this.bad = bad;
        }

        public long getBad() {
            return this.bad;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public long getTotal() {
            return this.total;
        }
    }

    /**
     * Holds the item's promotions and delivery services. Both lists start empty, so callers can
     * iterate them without null checks on a new instance.
     */
    public static class MarketingTools implements Serializable {
        private List<ItemPreferences> itemPreferences = new ArrayList<ItemPreferences>();
        private List<DeliveryService> deliveryServices = new ArrayList<DeliveryService>();

        public void setItemPreferences(List<ItemPreferences> itemPreferences) {
            this.itemPreferences = itemPreferences;
        }

        public List<ItemPreferences> getItemPreferences() {
            return this.itemPreferences;
        }

        public List<DeliveryService> getDeliveryServices() {
            return deliveryServices;
        }

        public void setDeliveryServices(List<DeliveryService> deliveryServices) {
            this.deliveryServices = deliveryServices;
        }
    }

    /**
     * Item inside a Combo. The lower-case class name is used as it stands by Combo.items. The isFx
     * field is exposed through isFx and setFx, so its bean property name is fx.
     */
    public static class comboItem implements Serializable {
        private String itemId;
        private String itemMainPic;
        private int itemType;
        private boolean mcSafeSpu;
        public boolean isFx() {
            return isFx;
        }

        public void setFx(boolean fx) {
            isFx = fx;
        }

        /**
         * Field named isFx, but the accessors above drop the prefix. A binder that matches by
         * property name uses fx for it.
         */
        private boolean isFx;
        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public boolean isMcSafeSpu() {
            return mcSafeSpu;
        }

        public void setMcSafeSpu(boolean mcSafeSpu) {
            this.mcSafeSpu = mcSafeSpu;
        }

        public String getSpoor() {
            return spoor;
        }

        public void setSpoor(String spoor) {
            this.spoor = spoor;
        }

        public boolean isTaobaoShopIcon() {
            return taobaoShopIcon;
        }

        public void setTaobaoShopIcon(boolean taobaoShopIcon) {
            this.taobaoShopIcon = taobaoShopIcon;
        }

        public boolean isTmallShopIcon() {
            return tmallShopIcon;
        }

        public void setTmallShopIcon(boolean tmallShopIcon) {
            this.tmallShopIcon = tmallShopIcon;
        }

        /**
         * spoor, taobaoShopIcon and tmallShopIcon are declared after their accessors. The booleans
         * default to false.
         */
        private String spoor;
        private boolean taobaoShopIcon;
        private boolean tmallShopIcon;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemMainPic() {
            return itemMainPic;
        }

        public void setItemMainPic(String itemMainPic) {
            this.itemMainPic = itemMainPic;
        }
    }

    /**
     * Gift item listed under ItemPreferences.items. presentItemNum is a String, so a quantity is
     * kept as text rather than as a number.
     */
    public static class presentItem implements Serializable {
        private String itemId;
        private String itemMainPic;
        private String presentItemNum;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemMainPic() {
            return itemMainPic;
        }

        public void setItemMainPic(String itemMainPic) {
            this.itemMainPic = itemMainPic;
        }

        public String getPresentItemNum() {
            return presentItemNum;
        }

        public void setPresentItemNum(String presentItemNum) {
            this.presentItemNum = presentItemNum;
        }
    }

    /**
     * A bundle of combo items with a low/high price range and a saving amount. items starts empty,
     * while the prices are longs defaulting to 0 and are not derived from the items here.
     */
    public static class Combo implements Serializable {

        private ArrayList<comboItem> items = new ArrayList<>();
        private long comboLowPrice;
        private long comboHighPrice;
        /**
         * saveAmt is a stored long and saveAmtTitle its display text. Neither is computed from
         * comboLowPrice or comboHighPrice in this class.
         */
        private long saveAmt;
        private String saveAmtTitle;

        public ArrayList<comboItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<comboItem> items) {
            this.items = items;
        }

        public long getSaveAmt() {
            return saveAmt;
        }

        public void setSaveAmt(long saveAmt) {
            this.saveAmt = saveAmt;
        }

        public String getSaveAmtTitle() {
            return saveAmtTitle;
        }

        public void setSaveAmtTitle(String saveAmtTitle) {
            this.saveAmtTitle = saveAmtTitle;
        }

        public long getComboLowPrice() {
            return comboLowPrice;
        }

        public void setComboLowPrice(long comboLowPrice) {
            this.comboLowPrice = comboLowPrice;
        }

        public long getComboHighPrice() {
            return comboHighPrice;
        }

        public void setComboHighPrice(long comboHighPrice) {
            this.comboHighPrice = comboHighPrice;
        }
    }

    /**
     * A full/reduce pair, both longs defaulting to 0. Nothing here checks that reduce is below
     * full.
     */
    public static class MjPromotion implements Serializable{
        private long full;
        private long reduce;

        public long getFull() {
            return full;
        }

        public void setFull(long full) {
            this.full = full;
        }

        public long getReduce() {
            return reduce;
        }

        public void setReduce(long reduce) {
            this.reduce = reduce;
        }
    }

    /**
     * One promotion entry for the item. It carries fields for several promotion kinds at once,
     * such as tiered full/reduce, combos, group buys, seckill and bargain. Nothing in this class
     * ties a field to the type value, so callers pick which fields apply.
     */
    public static class ItemPreferences implements Serializable {
        private int type;
        private String desc;
        private long itemPromotionPrice;
        private long itemPromotionLowPrice;
        private long itemPromotionHighPrice;
        /**
         * startTime and endTime sit beside startTimeLeft and endTimeLeft. All four are independent
         * longs, and none is computed from another here.
         */
        private long startTime;
        private long startTimeLeft;
        private long endTime;
        private long isNoLimit;
        private String name;
        /**
         * Starts empty, so the tier list can be walked on a new instance. It is typed ArrayList,
         * so the setter accepts only that class.
         */
        private ArrayList<MjPromotion> mjPromotionList = new ArrayList<>();
        private long discount;
        private boolean orderChannel;
        private long endTimeLeft;
        /**
         * limitCount and isNoLimit are separate longs. Nothing here makes one override the other,
         * so callers decide how to combine them.
         */
        private long limitCount;//限购
        private String presentH5Url;
        /**
         * Unlike mjPromotionList and combos, this list is not initialised and stays null until
         * set.
         */
        private List<presentItem> items;
        private String freePostageWhitoutArea;
        private long freePostageNum;
        private long freePostageMoney;
        private String showTitle;
        private String areas;
        /**
         * Not initialised, so getServices returns null unless a list was stored.
         */
        private ArrayList<String> services;
        private String introduction;
        /**
         * taxLowFee and taxHighFee are Strings, while the other amounts in this class are longs,
         * so the two kinds cannot be compared without parsing.
         */
        private String taxLowFee;
        private String taxHighFee;
        private String title;
        private String freePostageDesc;
        private String grouponItemH5Url;
        private long grouponPrice;
        /**
         * Starts empty. comboCount below is a separate stored long and is not kept equal to
         * combos.size() by this class.
         */
        private ArrayList<Combo> combos = new ArrayList<>();
        private long comboCount;//组合商品数量
        private String comboH5Url;
        private long itemSecKillPrice;
        private String secKillH5Url;
        private long grouponNum;
        private long bargainPrice;
        private String bargainH5Url;
        private String promotionDes;

        public String getPromotionDes() {
            return promotionDes;
        }

        public void setPromotionDes(String promotionDes) {
            this.promotionDes = promotionDes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTaxLowFee() {
            return taxLowFee;
        }

        public void setTaxLowFee(String taxLowFee) {
            this.taxLowFee = taxLowFee;
        }

        public String getTaxHighFee() {
            return taxHighFee;
        }

        public void setTaxHighFee(String taxHighFee) {
            this.taxHighFee = taxHighFee;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public ArrayList<String> getServices() {
            return services;
        }

        public void setServices(ArrayList<String> services) {
            this.services = services;
        }

        public String getAreas() {
            return areas;
        }

        public void setAreas(String areas) {
            this.areas = areas;
        }

        public String getPresentH5Url() {
            return presentH5Url;
        }

        public void setPresentH5Url(String presentH5Url) {
            this.presentH5Url = presentH5Url;
        }

        public String getShowTitle() {
            return showTitle;
        }

        public void setShowTitle(String showTitle) {
            this.showTitle = showTitle;
        }

        public List<presentItem> getItems() {
            return items;
        }

        public void setItems(List<presentItem> items) {
            this.items = items;
        }

        public long getFreePostageMoney() {
            return freePostageMoney;
        }

        public void setFreePostageMoney(long freePostageMoney) {
            this.freePostageMoney = freePostageMoney;
        }

        public long getFreePostageNum() {
            return freePostageNum;
        }

        public void setFreePostageNum(long freePostageNum) {
            this.freePostageNum = freePostageNum;
        }

        public String getComboH5Url() {
            return comboH5Url;
        }

        public void setComboH5Url(String comboH5Url) {
            this.comboH5Url = comboH5Url;
        }

        public long getItemSecKillPrice() {
            return itemSecKillPrice;
        }

        public void setItemSecKillPrice(long itemSecKillPrice) {
            this.itemSecKillPrice = itemSecKillPrice;
        }

        public String getSecKillH5Url() {
            return secKillH5Url;
        }

        public void setSecKillH5Url(String secKillH5Url) {
            this.secKillH5Url = secKillH5Url;
        }

        public String getBargainH5Url() {
            return bargainH5Url;
        }

        public void setBargainH5Url(String bargainH5Url) {
            this.bargainH5Url = bargainH5Url;
        }

        public long getBargainPrice() {
            return bargainPrice;
        }

        public void setBargainPrice(long bargainPrice) {
            this.bargainPrice = bargainPrice;
        }

        /**
         * Same field as getOrderChannel further down. Both getters return orderChannel.
         */
        public boolean isOrderChannel() {
            return orderChannel;
        }

        public ArrayList<MjPromotion> getMjPromotionList() {
            return mjPromotionList;
        }

        public void setMjPromotionList(ArrayList<MjPromotion> mjPromotionList) {
            this.mjPromotionList = mjPromotionList;
        }

        public long getGrouponPrice() {
            return grouponPrice;
        }

        public void setGrouponPrice(long grouponPrice) {
            this.grouponPrice = grouponPrice;
        }

        public String getGrouponItemH5Url() {
            return grouponItemH5Url;
        }

        public void setGrouponItemH5Url(String grouponItemH5Url) {
            this.grouponItemH5Url = grouponItemH5Url;
        }

        public long getGrouponNum() {
            return grouponNum;
        }

        public void setGrouponNum(long grouponNum) {
            this.grouponNum = grouponNum;
        }

        public ArrayList<Combo> getCombos() {
            return combos;
        }

        public void setCombos(ArrayList<Combo> combos) {
            this.combos = combos;
        }

        public long getComboCount() {
            return comboCount;
        }

        public void setComboCount(long comboCount) {
            this.comboCount = comboCount;
        }

        public String getFreePostageDesc() {
            return freePostageDesc;
        }

        public void setFreePostageDesc(String freePostageDesc) {
            this.freePostageDesc = freePostageDesc;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTimeLeft(long startTimeLeft) {
            this.startTimeLeft = startTimeLeft;
        }

        public long getStartTimeLeft() {
            return startTimeLeft;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTimeLeft(long endTimeLeft) {
            this.endTimeLeft = endTimeLeft;
        }

        public long getEndTimeLeft() {
            return endTimeLeft;
        }

        public void setLimitCount(long limitCount) {
            this.limitCount = limitCount;
        }

        public long getLimitCount() {
            return limitCount;
        }

        public void setDiscount(long discount) {
            this.discount = discount;
        }

        public long getDiscount() {
            return discount;
        }

        public void setOrderChannel(boolean orderChannel) {
            this.orderChannel = orderChannel;
        }

        /**
         * Duplicate getter for orderChannel in get-prefix form. It returns the same value as
         * isOrderChannel.
         */
        public boolean getOrderChannel() {
            return orderChannel;
        }

        public void setIsNoLimit(long isNoLimit) {
            this.isNoLimit = isNoLimit;
        }

        public long getIsNoLimit() {
            return isNoLimit;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        public void setItemPromotionPrice(long itemPromotionPrice) {
            this.itemPromotionPrice = itemPromotionPrice;
        }

        public long getItemPromotionPrice() {
            return itemPromotionPrice;
        }

        public void setItemPromotionLowPrice(long itemPromotionLowPrice) {
            this.itemPromotionLowPrice = itemPromotionLowPrice;
        }

        public long getItemPromotionLowPrice() {
            return itemPromotionLowPrice;
        }

        public void setItemPromotionHighPrice(long itemPromotionHighPrice) {
            this.itemPromotionHighPrice = itemPromotionHighPrice;
        }

        public long getItemPromotionHighPrice() {
            return itemPromotionHighPrice;
        }

        public String getFreePostageWhitoutArea() {
            return freePostageWhitoutArea;
        }

        public void setFreePostageWhitoutArea(String freePostageWhitoutArea) {
            this.freePostageWhitoutArea = freePostageWhitoutArea;
        }
    }

    /**
     * Shop address entry with three strings: address, street and business hours, all null until
     * set.
     */
    public static class ShopAddress implements Serializable {
        private String address;
        private String businessTime;
        private String street;

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getBusinessTime() {
            return businessTime;
        }

        public void setBusinessTime(String businessTime) {
            this.businessTime = businessTime;
        }
    }

    /**
     * Delivery option with name, order, type, description and areas. addressList and services
     * start null, unlike the lists in MarketingTools, so callers must check both before iterating.
     */
    public static class DeliveryService implements Serializable {
        private String name;
        /**
         * Int order and type default to 0. Nothing here sorts deliveryServices by order; callers
         * do any ordering.
         */
        private int order;
        private int type;
        private String desc;
        private String areas;
        private ArrayList<ShopAddress> addressList;
        private ArrayList<String> services;

        public String getAreas() {
            return areas;
        }

        public void setAreas(String areas) {
            this.areas = areas;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public ArrayList<String> getServices() {
            return services;
        }

        public void setServices(ArrayList<String> services) {
            this.services = services;
        }

        public ArrayList<ShopAddress> getAddressList() {
            return addressList;
        }

        public void setAddressList(ArrayList<ShopAddress> addressList) {
            this.addressList = addressList;
        }
    }

    /**
     * Share material bundle with shop, user and content strings. Every field is a string with
     * plain accessors and stays null until set.
     */
    public static class Material implements Serializable {
        private String shopId;
        private String shopName;
        private String shopLogo;
        private String jalnelixLogo;
        private String userId;
        private String userNickName;
        private String userHeadUrl;
        private String content;
        private String poster;
        private String qrcodeTxt;
        private String connectorLogo; //链接logo

        public String getConnectorLogo() {
            return connectorLogo;
        }

        public void setConnectorLogo(String connectorLogo) {
            this.connectorLogo = connectorLogo;
        }

        public String getQrcodeTxt() {
            return qrcodeTxt;
        }

        public void setQrcodeTxt(String qrcodeTxt) {
            this.qrcodeTxt = qrcodeTxt;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPoster() {
            return poster;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public void setShopLogo(String shopLogo) {
            this.shopLogo = shopLogo;
        }

        public String getJalnelixLogo() {
            return jalnelixLogo;
        }

        public void setJalnelixLogo(String jalnelixLogo) {
            this.jalnelixLogo = jalnelixLogo;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public String getUserHeadUrl() {
            return userHeadUrl;
        }

        public void setUserHeadUrl(String userHeadUrl) {
            this.userHeadUrl = userHeadUrl;
        }
    }

    /**
     * Wraps a Material together with two icon strings. material starts null, as does
     * ItemExtendInfo.holidayMaterial, so reaching the shop name takes two null checks.
     */
    public static class HolidayMaterial implements Serializable {
        private String capLogo;

        private String holidayIcon;

        private Material material;

        public String getCapLogo() {
            return capLogo;
        }

        public void setCapLogo(String capLogo) {
            this.capLogo = capLogo;
        }

        public String getHolidayIcon() {
            return holidayIcon;
        }

        public void setHolidayIcon(String holidayIcon) {
            this.holidayIcon = holidayIcon;
        }

        public Material getMaterial() {
            return material;
        }

        public void setMaterial(Material material) {
            this.material = material;
        }
    }

    /**
     * Activity tag on the item. tagId is a long here, whereas ShopTags, SellerTags and ItemTags
     * keep their tag ids as strings.
     */
    public static class ItemActivityTag implements Serializable {
        private long   tagId;
        private String tagName;
        private String smallIcon;
        private String bigIcon;
        private String forwardUrl;

        public long getTagId() {
            return tagId;
        }

        public void setTagId(long tagId) {
            this.tagId = tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getSmallIcon() {
            return smallIcon;
        }

        public void setSmallIcon(String smallIcon) {
            this.smallIcon = smallIcon;
        }

        public String getBigIcon() {
            return bigIcon;
        }

        public void setBigIcon(String bigIcon) {
            this.bigIcon = bigIcon;
        }

        public String getForwardUrl() {
            return forwardUrl;
        }

        public void setForwardUrl(String forwardUrl) {
            this.forwardUrl = forwardUrl;
        }
    }

    /**
     * Extended item data. It holds the raw itemContent array that parseDescriptionList turns into
     * description beans, along with categories, share URL, favourite count and the optional
     * holiday and activity objects, which start null.
     */
    public static class ItemExtendInfo implements Serializable {

        private String                     appOnly;
        /**
         * Public raw JSON array with no accessors. parseDescriptionList reads it directly, and
         * each element is expected to be a JSON object carrying a contentType.
         */
        public JSONArray                   itemContent;
        private List<ItemCategories>       itemCategories      = new ArrayList<ItemCategories>();
        private String                     itemShareUrl;
        /**
         * A long here, while ShopBaseInfo.favoriteCount is an int. The two counts are held
         * independently.
         */
        private long                       favoriteCount;
        private HolidayMaterial            holidayMaterial;
        private ItemActivityTag            itemActivityTag;

        public ItemActivityTag getItemActivityTag() {
            return itemActivityTag;
        }

        public void setItemActivityTag(ItemActivityTag itemActivityTag) {
            this.itemActivityTag = itemActivityTag;
        }

        public HolidayMaterial getHolidayMaterial() {
            return holidayMaterial;
        }

        public void setHolidayMaterial(HolidayMaterial holidayMaterial) {
            this.holidayMaterial = holidayMaterial;
        }

        public String getAppOnly() {
            return appOnly;
        }

        public void setAppOnly(String appOnly) {
            this.appOnly = appOnly;
        }

        public void setItemCategories(List<ItemCategories> itemCategories) {
            this.itemCategories = itemCategories;
        }

        public List<ItemCategories> getItemCategories() {
            return this.itemCategories;
        }

        public void setItemShareUrl(String itemShareUrl) {
            this.itemShareUrl = itemShareUrl;
        }

        public String getItemShareUrl() {
            return this.itemShareUrl;
        }

        public void setFavoriteCount(long favoriteCount) {
            this.favoriteCount = favoriteCount;
        }

        public long getFavoriteCount() {
            return this.favoriteCount;
        }

        /**
         * Builds the list the description view consumes. It returns null when itemContent is null
         * or empty; otherwise the list begins with a BaseDescriptionBean(0) head entry followed by
         * one typed bean per accepted entry. For example, entries of type 1 with empty text, type
         * 2, and type 7, with isExcludeCouponBean true, yield a two-element list: the head and the
         * image bean.
         */
        public List<BaseDescriptionBean> parseDescriptionList(boolean isExcludeCouponBean) {
            // Both cases return null, not an empty list, so callers must null-check. Once past
            // this check, the result holds at least the head bean even if every entry is skipped.
            if (itemContent == null || itemContent.size() == 0) {
                return null;
            }
            List<BaseDescriptionBean> beans = new ArrayList<BaseDescriptionBean>();
            // Added before any content, so index 0 is this head bean and content starts at index
            // 1. It is added even when no entry later qualifies.
            beans.add(new BaseDescriptionBean(0));
            // Reused across iterations. Each pass overwrites it with the current entry's JSON text
            // before any parsing.
            String jsonStr = null;
            for (int i=0; i<itemContent.size(); i++) {
                JSONObject json = itemContent.getJSONObject(i);
                // Null elements are skipped without adding anything, so they leave no gap in the
                // output and do not shift later entries.
                if (json == null) {
                    continue;
                }
                // Each entry goes back to a string because FastJsonConverUtil.JsonToObject takes
                // text. The same string is then parsed twice: first to read contentType, then into
                // the bean class for that type.
                jsonStr = json.toJSONString();

                // the content type decides which bean the entry is parsed into
                int type = FastJsonConverUtil.JsonToObject(jsonStr, BaseDescriptionBean.class).contentType;
                // Each case parses the same JSON into its own subclass. Types 1 and 7 may drop the
                // entry, and any other value falls to default and is dropped.
                switch(type) {
                    case 1:
                        DescriptionTxtBean descriptionTxt = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionTxtBean.class);
                        // Text entries with null or empty text are dropped, since
                        // TextUtils.isEmpty treats both as empty. Whitespace-only text still
                        // passes and is added.
                        if (!TextUtils.isEmpty(descriptionTxt.text)) {
                            beans.add(descriptionTxt);
                        }
                        break;
                    case 2:
                        DescriptionImgBean descriptionImg = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionImgBean.class);
                        beans.add(descriptionImg);
                        break;
                    case 3:
                        DescriptionGoodsBean descriptionGoods = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionGoodsBean.class);
                        beans.add(descriptionGoods);
                        break;
                    case 4:
                        DescriptionVideoBean descriptionVideo = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionVideoBean.class);
                        beans.add(descriptionVideo);
                        break;
                    case 5:
                        // Type 5 has no dedicated subclass, so the entry is kept as a plain
                        // BaseDescriptionBean carrying whatever its base fields hold.
                        BaseDescriptionBean description4SShopBean = FastJsonConverUtil.JsonToObject(jsonStr, BaseDescriptionBean.class);
                        beans.add(description4SShopBean);
                        break;
                    case 6:
                        DescriptionNotesBean descriptionNotesBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionNotesBean.class);
                        beans.add(descriptionNotesBean);
                        break;
                    case 7:
                        // When the flag is false the coupon bean is parsed and added; when true
                        // the entry is skipped without being parsed a second time.
                        if (!isExcludeCouponBean) {//如果排除优惠券类型，则过滤掉
                            DescriptionCouponBean descriptionCoupon = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionCouponBean.class);
                            beans.add(descriptionCoupon);
                        }
                        break;
                    case 8:
                        DescriptionGroupBean descriptionGroupBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionGroupBean.class);
                        beans.add(descriptionGroupBean);
                        break;
                    // Unknown content types add nothing, so a new type from the data source is
                    // silently ignored until a case is added here.
                    default:
                        break;
                }
            }

            return beans;
        }
    }

    /**
     * Typed form of one content entry with text, contentType and contentTypeDesc.
     * parseDescriptionList does not use it; it reads contentType through BaseDescriptionBean
     * instead.
     */
    public static class ItemContent implements Serializable {
        private String text;
        private int    contentType;
        private String contentTypeDesc;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public int getContentType() {
            return this.contentType;
        }

        public void setContentTypeDesc(String contentTypeDesc) {
            this.contentTypeDesc = contentTypeDesc;
        }

        public String getContentTypeDesc() {
            return this.contentTypeDesc;
        }
    }

    /**
     * Item category with a long id and a name. The id reads 0 and the name null when unset.
     */
    public static class ItemCategories implements Serializable {
        private long   id;
        private String name;

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return this.id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Core item data: identifiers, price ranges, pictures, stock, purchase flags and SKUs. Prices,
     * stock and flags are primitives defaulting to 0 or false. itemMainPics and itemSkuList start
     * empty, and every string starts null.
     */
    public static class BaseItemInfo implements Serializable {

        /**
         * freeDelivery is a long flag, not a boolean. It is stored independently of
         * ShopBaseInfo.isFreePostage, and nothing here reconciles the two.
         */
        private long                   freeDelivery;

        private String                 itemId;
        private String                 originalItemId;
        private String                 shopId;
        private String                 gShopId;
        private String                 itemName;
        /**
         * itemLowPrice/itemHighPrice and the original low/high pair are stored as given. Nothing
         * checks that low does not exceed high, and nothing computes itemDiscount from them.
         */
        private long                   itemLowPrice;
        private long                   itemHighPrice;
        private long                   itemOriginalLowPrice;
        private long                   itemOriginalHighPrice;
        private long                   itemDiscount;
        private long                   isNoLimit;
        /**
         * The point-price range is held both as longs here and as the pointPriceRange string
         * below. Each is set independently, so they can disagree.
         */
        private long                   itemPointLowPrice;
        private long                   itemPointHighPrice;
        private int                    isPointPrice; // 是否是积分商品
        private String                 pointPriceRange;

        /**
         * Starts empty and sits beside the single itemMainPic string. Nothing here keeps that
         * string equal to the first list entry.
         */
        private List<String>           itemMainPics        = new ArrayList<String>();

        private String                 itemMainPic;
        /**
         * itemStock and itemSoldout are separate longs. Neither is derived from the per-SKU stock
         * and sold values in itemSkuList.
         */
        private long                   itemStock;
        private long                   itemSoldout;
        private String                 spoor;
        /**
         * Exposed through getIsFx and setIsFx, so the bean property name keeps the is-prefix,
         * unlike ShopBaseInfo and comboItem, whose fx property drops it.
         */
        private boolean                isFx;
        /**
         * showCart and allowBuy default to false, so a bean that was never filled reports both as
         * off.
         */
        private boolean                showCart;
        private boolean                allowBuy;
        private String                 cartOrBuyTitle;
        private String                 deliveryDes;
        private long                   discountOrNot;
        private long                   isScore;
        private String                 itemDesc;
        private int itemStatus;
        private String remoteArea;
        /**
         * timingSold is a boolean paired with the long timingSoldDuration. Nothing here zeroes the
         * duration when the flag is false.
         */
        private boolean timingSold;
        private long timingSoldDuration;
        private String adData;
        /**
         * Starts empty, so callers can iterate SKUs on a new instance. Entries are ItemSkuList
         * objects, one per SKU despite the class name.
         */
        private List<ItemSkuList> itemSkuList = new ArrayList<ItemSkuList>();

        /**
         * highPoint and lowPoint are strings, while itemPointLowPrice and itemPointHighPrice are
         * longs. The two representations are stored separately and not converted here.
         */
        private String highPoint;
        private String pointDeductTitle;
        private String lowPoint;


        public String getPointPriceRange() {
            return pointPriceRange;
        }

        public void setPointPriceRange(String pointPriceRange) {
            this.pointPriceRange = pointPriceRange;
        }

        public void setFreeDelivery(long freeDelivery) {
            this.freeDelivery = freeDelivery;
        }

        public long getFreeDelivery() {
            return this.freeDelivery;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemId() {
            return this.itemId;
        }

        public void setOriginalItemId(String originalItemId) {
            this.originalItemId = originalItemId;
        }

        public String getOriginalItemId() {
            return this.originalItemId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopId() {
            return this.shopId;
        }

        public void setGShopId(String gShopId) {
            this.gShopId = gShopId;
        }

        public String getGShopId() {
            return this.gShopId;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemName() {
            return this.itemName;
        }

        public void setItemLowPrice(long itemLowPrice) {
            this.itemLowPrice = itemLowPrice;
        }

        public long getItemLowPrice() {
            return this.itemLowPrice;
        }

        public void setItemHighPrice(long itemHighPrice) {
            this.itemHighPrice = itemHighPrice;
        }

        public long getItemHighPrice() {
            return this.itemHighPrice;
        }

        public void setItemOriginalLowPrice(long itemOriginalLowPrice) {
            this.itemOriginalLowPrice = itemOriginalLowPrice;
        }

        public long getItemOriginalLowPrice() {
            return this.itemOriginalLowPrice;
        }

        public void setItemOriginalHighPrice(long itemOriginalHighPrice) {
            this.itemOriginalHighPrice = itemOriginalHighPrice;
        }

        public long getItemOriginalHighPrice() {
            return this.itemOriginalHighPrice;
        }

        public void setItemDiscount(long itemDiscount) {
            this.itemDiscount = itemDiscount;
        }

        public long getItemDiscount() {
            return this.itemDiscount;
        }

        public void setIsNoLimit(long isNoLimit) {
            this.isNoLimit = isNoLimit;
        }

        public long getIsNoLimit() {
            return this.isNoLimit;
        }

        public void setItemMainPic(String itemMainPic) {
            this.itemMainPic = itemMainPic;
        }

        public String getItemMainPic() {
            return this.itemMainPic;
        }

        public void setItemMainPics(List<String> itemMainPics) {
            this.itemMainPics = itemMainPics;
        }

        public List<String> getItemMainPics() {
            return this.itemMainPics;
        }

        public void setItemStock(long itemStock) {
            this.itemStock = itemStock;
        }

        public long getItemStock() {
            return this.itemStock;
        }

        public void setItemSoldout(long itemSoldout) {
            this.itemSoldout = itemSoldout;
        }

        public long getItemSoldout() {
            return this.itemSoldout;
        }

        public void setSpoor(String spoor) {
            this.spoor = spoor;
        }

        public String getSpoor() {
            return this.spoor;
        }

        public void setIsFx(boolean isFx) {
            this.isFx = isFx;
        }

        public boolean getIsFx() {
            return this.isFx;
        }

        public void setShowCart(boolean showCart) {
            this.showCart = showCart;
        }

        public boolean getShowCart() {
            return this.showCart;
        }

        public void setAllowBuy(boolean allowBuy) {
            this.allowBuy = allowBuy;
        }

        public boolean getAllowBuy() {
            return this.allowBuy;
        }

        public void setDeliveryDes(String deliveryDes) {
            this.deliveryDes = deliveryDes;
        }

        public String getDeliveryDes() {
            return this.deliveryDes;
        }

        public void setDiscountOrNot(long discountOrNot) {
            this.discountOrNot = discountOrNot;
        }

        public long getDiscountOrNot() {
            return this.discountOrNot;
        }

        public void setIsScore(long isScore) {
            this.isScore = isScore;
        }

        public long getIsScore() {
            return this.isScore;
        }

        public void setItemDesc(String itemDesc) {
            this.itemDesc = itemDesc;
        }

        public String getItemDesc() {
            return this.itemDesc;
        }

        public void setItemStatus(int itemStatus) {
            this.itemStatus = itemStatus;
        }

        public int getItemStatus() {
            return this.itemStatus;
        }

        public void setRemoteArea(String remoteArea) {
            this.remoteArea = remoteArea;
        }

        public String getRemoteArea() {
            return this.remoteArea;
        }

        public void setTimingSold(boolean timingSold) {
            this.timingSold = timingSold;
        }

        public boolean getTimingSold() {
            return this.timingSold;
        }

        public void setTimingSoldDuration(long timingSoldDuration) {
            this.timingSoldDuration = timingSoldDuration;
        }

        public long getTimingSoldDuration() {
            return this.timingSoldDuration;
        }

        public void setCartOrBuyTitle(String cartOrBuyTitle) {
            this.cartOrBuyTitle = cartOrBuyTitle;
        }

        public String getCartOrBuyTitle() {
            return this.cartOrBuyTitle;
        }

        public void setAdData(String adData) {
            this.adData = adData;
        }

        public String getAdData() {
            return this.adData;
        }

        public void setItemSkuList(List<ItemSkuList> itemSkuList){
            this.itemSkuList = itemSkuList;
        }

        public List<ItemSkuList> getItemSkuList(){
            return this.itemSkuList;
        }

        public long getItemPointLowPrice() {
            return itemPointLowPrice;
        }

        public void setItemPointLowPrice(long itemPointLowPrice) {
            this.itemPointLowPrice = itemPointLowPrice;
        }

        public long getItemPointHighPrice() {
            return itemPointHighPrice;
        }

        public void setItemPointHighPrice(long itemPointHighPrice) {
            this.itemPointHighPrice = itemPointHighPrice;
        }

        public String getLowPoint() {
            return this.lowPoint;
        }

        public void setLowPoint(String lowPoint) {
            this.lowPoint = lowPoint;
        }

        public String getHighPoint() {
            return this.highPoint;
        }

        public void setHighPoint(String highPoint) {
            this.highPoint = highPoint;
        }

        public int getIsPointPrice() {
            return isPointPrice;
        }

        public void setIsPointPrice(int isPointPrice) {
            this.isPointPrice = isPointPrice;
        }

        public String getPointDeductTitle() {
            return pointDeductTitle;
        }

        public void setPointDeductTitle(String pointDeductTitle) {
            this.pointDeductTitle = pointDeductTitle;
        }
    }

    /**
     * One SKU of the item. stock, price, id and sold are longs defaulting to 0, while title, img
     * and attrIds are strings that stay null until set.
     */
    public static class ItemSkuList implements Serializable{
        private String title;
        private long stock; //sku库存
        private long price; //sku价格
        private long id; //skuId
        private long sold; //sku已卖出的数量
        private String img;
        /**
         * Kept as one opaque string. Nothing in this class splits or parses it into individual
         * attribute ids.
         */
        private String attrIds;
        public void setTitle(String title){
            this.title = title;
        }
        public String getTitle(){
            return this.title;
        }

        public void setStock(long stock){
            this.stock = stock;
        }
        public long getStock(){
            return this.stock;
        }
        public void setPrice(long price){
            this.price = price;
        }
        public long getPrice(){
            return this.price;
        }
        public void setId(long id){
            this.id = id;
        }
        public long getId(){
            return this.id;
        }
        public void setSold(long sold){
            this.sold = sold;
        }
        public long getSold(){
            return this.sold;
        }
        public void setImg(String img){
            this.img = img;
        }
        public String getImg(){
            return this.img;
        }
        public void setAttrIds(String attrIds) { this.attrIds = attrIds; }
        public String getAttrIds() { return  this.attrIds; }
    }

}
