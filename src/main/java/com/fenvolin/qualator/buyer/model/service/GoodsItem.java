package com.fenvolin.qualator.buyer.model.service;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A housework service: what it is called and costs, its picture and page, the option groups the
 * order form offers, and the dates and hours it can be booked.
 */
public class GoodsItem implements Serializable {
    private long categoryId;
    private String name;
    private String keyword;
    private String imageUrl;
    private String url;
    private double price;
    private String priceUnit;
    private double priceInteger;
    private String priceFraction;
    private String unit;
    private int dividerColor;
    private String startDate;
    private String endDate;
    private int startHour;
    private int endHour;
    private ArrayList<OptionGroup> optionGroups;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public double getPriceInteger() {
        return priceInteger;
    }

    public void setPriceInteger(double priceInteger) {
        this.priceInteger = priceInteger;
    }

    public String getPriceFraction() {
        return priceFraction;
    }

    public void setPriceFraction(String priceFraction) {
        this.priceFraction = priceFraction;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public ArrayList<OptionGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups(ArrayList<OptionGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }
}
