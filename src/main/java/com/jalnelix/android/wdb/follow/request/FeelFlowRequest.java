package com.jalnelix.android.wdb.follow.request;

import com.fenvolin.qualator.buyer.request.*;

import java.util.ArrayList;
import java.util.List;

public class FeelFlowRequest extends BaseVapRequest {
    public int page;
    public int limit;
    public List<Integer> types;
    public String groupId;
    public boolean insertAd = true;

    public static enum FilterType {
        ALL, SXCX, NOTEIMG, ACTIVITY,
        MORE, VIDEO;
    }

    /**
     * ALL and MORE fall to the default branch and give an empty list. Each call returns a new list
     * that the caller may change.
     */
    public static List<Integer> getFilterByType(final FilterType filterType) {
        final List<Integer> filterList = new ArrayList<Integer>();
        switch (filterType) {
            case SXCX:
                filterList.add(6);
                break;
            case NOTEIMG:
                filterList.add(0);
                filterList.add(10);
                break;
            case ACTIVITY:
                filterList.add(40);
                filterList.add(41);
                filterList.add(42);
                break;
            case VIDEO:
                filterList.add(47);
                break;
            default:
                break;
        }
        return filterList;
    }

    /**
     * Reverses getFilterByType. Order does not matter, but the size must match exactly, so [6, 6]
     * or [6, 10] give ALL. A null list also gives ALL, and MORE is never returned.
     */
    public static FilterType getFilterByList(final List<Integer> list) {
        FilterType type = FilterType.ALL;
        if (list != null) {
            if (list.isEmpty()) {
                type = FilterType.ALL;
            } else if (list.contains(6) && list.size() == 1) {
                type = FilterType.SXCX;
            } else if (list.contains(0) && list.contains(10) && list.size() == 2) {
                type = FilterType.NOTEIMG;
            } else if (list.contains(40) && list.contains(41) && list.contains(42) && list.size() == 3) {
                type = FilterType.ACTIVITY;
            } else if (list.contains(47) && list.size() == 1 || list.contains(61) && list.size() == 1) {
                type = FilterType.VIDEO;
            }
        }
        return type;
    }

    /**
     * 获取评论数据页码
     *
     * @return 评论数据页码
     */
    public int getPage() {
        return page;
    }

    /**
     * 设置评论数据页码
     *
     * @param page 评论数据页码
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * 获取主题数据条数
     *
     * @return 评论数据条数
     */
    public int getLimit() {
        return limit;
    }

    /**
     * 设置评论数据条数
     *
     * @param limit 评论数据条数
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * 获取当前内容类型
     *
     * @return 内容类型
     */
    public List<Integer> getTypes() {
        return types;
    }

    /**
     * 设置当前内容类型
     *
     * @param types 内容类型
     */
    public void setTypes(List<Integer> types) {
        this.types = types;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
