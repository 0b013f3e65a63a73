/*
 * Serializable popup record holding a time window and a relation id. It also holds nested render
 * data with a target view, a show type and a popup link, plus two string constants for display
 * modes.
 */
package com.fenvolin.qualator.buyer.sybeza.data;

import java.io.Serializable;

public class HomeDailogData implements Serializable {

    public static String ALL_TIME = "allTime";

    public static String ONLY_ONE = "onlyOne";

    public long startTime;

    public long endTime;

    public long relationId;

    /**
     * Created eagerly so toString can format the nested data without a null check, as long as
     * nothing assigns null.
     */
    public HomeDailogData.RenderDataJson renderDataJson = new RenderDataJson();


    public static class RenderDataJson implements Serializable {
        public String targetView;

        public String showType;

        public String popupLink;

        @Override
        public String toString() {
            return "RenderDataJson{" +
                    "targetView='" + targetView + '\'' +
                    ", showType='" + showType + '\'' +
                    ", popupLink='" + popupLink + '\'' +
                    '}';
        }
    }


    @Override
    public String toString() {
        return "HomeDailogData{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", relationId=" + relationId +
                ", renderDataJson=" + renderDataJson.toString() +
                '}';
    }
}
