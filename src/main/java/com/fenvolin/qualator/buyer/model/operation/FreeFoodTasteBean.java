package com.fenvolin.qualator.buyer.model.operation;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * @className FreeFoodTasteBean
 * @description 0元试吃参见的列表信息
 */
public class FreeFoodTasteBean {
	public String htmlUrl; //分享出去的地址
	public String pic; // 中图
	public String sharePic; // 分享用图
	public String themeId; // 主题ID
	public String userName; // 用户昵称
	public String name; // 主题名称
	public String description; // 主题描述
	public String phoneNumber; // 店主手机号
	/**
	 * Starts as an empty list, unlike the list fields of the sibling beans, which start null.
	 */
	public List<FreeFoodTasteItemBean> items = new ArrayList<>(); // 试吃商品列表

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
