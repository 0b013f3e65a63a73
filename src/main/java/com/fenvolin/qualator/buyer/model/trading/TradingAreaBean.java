package com.fenvolin.qualator.buyer.model.trading;

import com.fenvolin.qualator.buyer.model.ItemCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Trading area data; category starts as an empty list, so it is not null unless replaced with null
 * on assignment.
 */
public class TradingAreaBean {

    public String name;
    public int shopCount;
    /**
     * Here ratio is a double, while TradingAreaBannerBean.ratio is a float; both read 0 when
     * unset.
     */
    public double ratio;
    public String backgroundPic;
    /*
    *
    * "category": [
            {
                "categoryId": "8",
                "name": "美食",
                "imgUrl": ""
            },
            {
                "categoryId": "9",
                "name": "丽人",
                "imgUrl": ""
            },
            {
                "categoryId": "10",
                "name": "生鲜",
                "imgUrl": ""
            },
            {
                "categoryId": "1",
                "name": "服饰",
                "imgUrl": ""
            },
            {
                "categoryId": "2",
                "name": "美妆",
                "imgUrl": ""
            },
            {
                "categoryId": "3",
                "name": "鞋包",
                "imgUrl": ""
            },
            {
                "categoryId": "4",
                "name": "母婴",
                "imgUrl": ""
            },
            {
                "categoryId": "5",
                "name": "居家",
                "imgUrl": ""
            },
            {
                "categoryId": "6",
                "name": "数码",
                "imgUrl": ""
            },
            {
                "categoryId": "7",
                "name": "维酒",
                "imgUrl": ""
            }
        ]
    * */
    public List<ItemCategory> category = new ArrayList<ItemCategory>();
    public String url;
    public String address;

}
