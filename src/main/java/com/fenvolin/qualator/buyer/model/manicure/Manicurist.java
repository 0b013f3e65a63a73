package com.fenvolin.qualator.buyer.model.manicure;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A manicurist: who they are, their photos and tags, how far away they are, how often they
 * served and how buyers rated them.
 */
public class Manicurist implements Serializable {
    private String id;
    private String code;
    private String name;
    private String extraInfo;
    private double distance;
    private double rating;
    private int serviceCount;
    private int serviceTimes;
    private float serviceScore;
    private float techniqueScore;
    private float accuracyScore;
    private ArrayList<String> imageUrls;
    private ArrayList<String> photos;
    private ArrayList<String> tags;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getServiceCount() {
        return serviceCount;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    public int getServiceTimes() {
        return serviceTimes;
    }

    public void setServiceTimes(int serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public float getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(float serviceScore) {
        this.serviceScore = serviceScore;
    }

    public float getTechniqueScore() {
        return techniqueScore;
    }

    public void setTechniqueScore(float techniqueScore) {
        this.techniqueScore = techniqueScore;
    }

    public float getAccuracyScore() {
        return accuracyScore;
    }

    public void setAccuracyScore(float accuracyScore) {
        this.accuracyScore = accuracyScore;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
