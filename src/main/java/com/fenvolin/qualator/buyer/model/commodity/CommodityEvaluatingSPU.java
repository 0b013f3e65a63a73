/*
 * Serializable evaluation record for a product: ids, max, min and average scores kept as strings,
 * a ranking, a dimension count, a detail page url, the dimension list, and the adviser's name and
 * logo. All fields are private and are reached only through plain getter and setter pairs with no
 * validation. Nothing here keeps evaTypesCount in step with the size of evaTypes, and fields never
 * set stay null or 0.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品评测
 */
public class CommodityEvaluatingSPU implements Serializable{

    /**
     * 产品ID
     */
    private String spuId;

    /**
     * 评测ID
     */
    private String evaId;

    /**
     * 评测最大值
     */
    private String evaMaxScore;

    /**
     * 评测最小值
     */
    private String evaMinScore;

    /**
     * 排名
     */
    private int ranking;

    /**
     * 评测维度数量
     */
    private int evaTypesCount;

    /**
     * 评测页面url
     */
    private String evaDetailUrl;

    /**
     * Per-dimension entries; null until set, since there is no initializer.
     */
    private List<CommodityEvaType> evaTypes;

    /**
     * 评测大师图像
     */
    private String adviserLogo;

    /**
     * 评测大师名字
     */
    private String adviserName;

    /**
     * 平均分
     */
    private String aveScore;

    public String getSpuId() {
        return spuId;
    }



    public void setSpuId(String spuId) {
        this.spuId = spuId;
    }

    /**
     * Scores are stored as text, so no numeric parsing or range check happens in this class.
     */
    public void setEvaMaxScore(String evaMaxScore) {
        this.evaMaxScore = evaMaxScore;
    }

    public String getEvaMaxScore() {
        return evaMaxScore;
    }

    public void setEvaMinScore(String evaMinScore) {
        this.evaMinScore = evaMinScore;
    }

    public String getEvaMinScore() {
        return evaMinScore;
    }

    /**
     * Ranking is a plain int, so 0 is indistinguishable from "not set".
     */
    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getRanking() {
        return ranking;
    }

    /**
     * Stored separately from evaTypes; it is not derived from that list's size.
     */
    public void setEvaTypesCount(int evaTypesCount) {
        this.evaTypesCount = evaTypesCount;
    }

    public int getEvaTypesCount() {
        return evaTypesCount;
    }

    public void setEvaId(String evaId) {
        this.evaId = evaId;
    }

    public String getEvaId() {
        return evaId;
    }

    public void setEvaDetailUrl(String evaDetailUrl) {
        this.evaDetailUrl = evaDetailUrl;
    }

    public String getEvaDetailUrl() {
        return evaDetailUrl;
    }

    public void setEvaTypes(List<CommodityEvaType> evaTypes) {
        this.evaTypes = evaTypes;
    }

    /**
     * Returns the stored list, not a copy, so a caller's changes show up in this bean.
     */
    public List<CommodityEvaType> getEvaTypes() {
        return evaTypes;
    }

    public String getAdviserName() {
        return adviserName;
    }

    public void setAdviserName(String adviserName) {
        this.adviserName = adviserName;
    }

    public String getAdviserLogo() {
        return adviserLogo;
    }

    public void setAdviserLogo(String adviserLogo) {
        this.adviserLogo = adviserLogo;
    }

    public String getAveScore() {
        return aveScore;
    }

    /**
     * The average score is text like the min and max scores and is not computed from the
     * dimensions.
     */
    public void setAveScore(String aveScore) {
        this.aveScore = aveScore;
    }
}
