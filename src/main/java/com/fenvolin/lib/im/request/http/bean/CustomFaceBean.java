package com.fenvolin.lib.im.request.http.bean;

/**
 * 用户收藏的一个自定义表情：所属用户、表情 id、类型（2 动图）、地址、分组、状态与更新时间；
 * isSelect 只是管理页上的勾选状态。按更新时间从新到旧排，移到前面的表情拿到更新的时间
 */
public class CustomFaceBean implements Comparable<CustomFaceBean> {
    public long uid;
    public long faceId;
    public int faceFlag;
    public int faceType;
    public String faceUrl;
    public int groupType;
    public long gmtUpdate;
    public transient boolean isSelect;

    @Override
    public int compareTo(CustomFaceBean other) {
        return Long.compare(other.gmtUpdate, gmtUpdate);
    }
}
