package com.fenvolin.qualator.buyer.model.manicure;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A manicure or beauty service: its name, pictures and texts, prices before and after
 * discounts and coupons, the minutes it takes, sales and its additions.
 */
public class BeautyServiceItem implements Serializable {
    private String id;
    private String code;
    private String productCode;
    private String name;
    private String title;
    private String description;
    private String imageUrl;
    private String coverUrl;
    private String tagText;
    private double price;
    private double discountPrice;
    private double discountedPrice;
    private double couponPrice;
    private String couponNotes;
    private String discountNote;
    private String preferentialMessage;
    private int duration;
    private int salesCount;
    private ArrayList<ManicureAddition> additions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getCouponNotes() {
        return couponNotes;
    }

    public void setCouponNotes(String couponNotes) {
        this.couponNotes = couponNotes;
    }

    public String getDiscountNote() {
        return discountNote;
    }

    public void setDiscountNote(String discountNote) {
        this.discountNote = discountNote;
    }

    public String getPreferentialMessage() {
        return preferentialMessage;
    }

    public void setPreferentialMessage(String preferentialMessage) {
        this.preferentialMessage = preferentialMessage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(int salesCount) {
        this.salesCount = salesCount;
    }

    public ArrayList<ManicureAddition> getAdditions() {
        return additions;
    }

    public void setAdditions(ArrayList<ManicureAddition> additions) {
        this.additions = additions;
    }
}
