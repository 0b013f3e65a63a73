/*
 * One shop group entry as a mutable bean. Its id, name, element count, hide flag, new-shop count,
 * creator and shop items sit behind getters and setters, beside public remark, background and
 * card-view fields. The constructor fixes groupType to TYPE_SHOP_GROUP. shops starts as an empty
 * list, so getShops returns non-null until setShops is given null.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

import java.util.ArrayList;
import java.util.List;

public class ShopGroup extends BaseShopGroup {
    private String groupId;
    private String groupName;
    private int eleNum;
    /**
     * WeishopCollectShopBean.isHideGroup(int) treats only the value 1 as hidden.
     */
    private int hide;
    private int newShopNumber;
    private WeishopCollectShopBean.Creator creator;
    public String groupRemark;
    public String flShopGroupBackgroud;
    /** The card of a group strip: 0 a group, 1 "all groups", 2 "create a group". */
    public int cardViewType;

    private List<WeiSyveVanItemBean> shops = new ArrayList<WeiSyveVanItemBean>();

    public ShopGroup() {
        groupType = TYPE_SHOP_GROUP;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getEleNum() {
        return eleNum;
    }

    public void setEleNum(int eleNum) {
        this.eleNum = eleNum;
    }

    public List<WeiSyveVanItemBean> getShops() {
        return shops;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show here; null is
     * kept as is.
     */
    public void setShops(List<WeiSyveVanItemBean> shops) {
        this.shops = shops;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getNewShopNumber() {
        return newShopNumber;
    }

    public void setNewShopNumber(int newShopNumber) {
        this.newShopNumber = newShopNumber;
    }

    public WeishopCollectShopBean.Creator getCreator() {
        return creator;
    }

    public void setCreator(WeishopCollectShopBean.Creator creator) {
        this.creator = creator;
    }

    /**
     * Leaves out hide, newShopNumber, creator and the public fields; shops prints through the
     * list's own toString.
     */
    @Override
    public String toString() {
        return "ShopGroup{" +
                "eleNum=" + eleNum +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", shops=" + shops +
                '}';
    }
}
