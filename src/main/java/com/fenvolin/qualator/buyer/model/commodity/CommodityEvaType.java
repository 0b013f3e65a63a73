/*
 * A named evaluation with an int score and an advantage text, exposed both as public fields and
 * through getters and setters.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;

public class CommodityEvaType implements Serializable {

    public String evaName;
    public int evaScore;

    public String advantage;

    public void setEvaName(String evaName) {
        this.evaName = evaName;
    }

    public String getEvaName() {
        return evaName;
    }

    public void setEvaScore(int evaScore) {
        // No range is checked, so any int is stored.
        this.evaScore = evaScore;
    }

    public int getEvaScore() {
        return evaScore;
    }

    public String getAdvantage() {
        return advantage;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

}
