package com.fenvolin.qualator.buyer.model.operation;

import java.io.Serializable;
import java.util.List;

/**
 * The king-meal album of a KingMealListResult, handed on whole: its name, picture, description,
 * the link and picture it is shared with, and one page of its shops' meals.
 */
public class KingMealThemeDetail implements Serializable {
    public String themeId;
    public String name;
    public String pic;
    public String description;
    public String htmlUrl;
    public String sharePic;
    public List<KingMealItem> items;
}
