package com.fenvolin.qualator.buyer.model.massage;

import java.io.Serializable;

/**
 * A massage service: its texts and picture, price and minutes, the mechanic who gives it and
 * the coupon that applies to it.
 */
public class MassageProduct implements Serializable {
    private long id;
    private String name;
    private String description;
    private String detail;
    private String effect;
    private String notice;
    private String suitable;
    private String imageUrl;
    private String mechanicId;
    private double price;
    private int duration;
    private CouponInfo2 coupon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getSuitable() {
        return suitable;
    }

    public void setSuitable(String suitable) {
        this.suitable = suitable;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMechanicId() {
        return mechanicId;
    }

    public void setMechanicId(String mechanicId) {
        this.mechanicId = mechanicId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public CouponInfo2 getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponInfo2 coupon) {
        this.coupon = coupon;
    }
}
