package com.fenvolin.qualator.buyer.model.citypage;

import java.io.Serializable;

/**
 * One entry of a city-page panel: a category, label, banner or service, with its picture, the
 * link it opens and, for categories, the shop count and the nearest shop's distance (metres) or
 * fastest reply (minutes).
 */
public class Atom implements Serializable {
    private String name;
    private String description;
    private String backgroundPic;
    private String url;
    private float ratio;
    private Integer shopCount = 0;
    private Integer distance = 0;
    private Integer respMins = 0;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    public String getUrl() {
        return url;
    }

    public float getRatio() {
        return ratio;
    }

    public Integer getShopCount() {
        return shopCount;
    }

    public Integer getDistance() {
        return distance;
    }

    public Integer getRespMins() {
        return respMins;
    }
}
