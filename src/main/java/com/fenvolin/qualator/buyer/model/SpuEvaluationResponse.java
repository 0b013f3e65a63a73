/*
 * Nested Serializable tree: response, then safeEvaluation, then the evaTypes list, then each
 * type's properties list. Each level starts as a new instance or an empty ArrayList, so nothing is
 * null unless it is later assigned null. Scores and counts are held as strings.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpuEvaluationResponse implements Serializable {

    public EvaluatingSPUInfo safeEvaluation = new EvaluatingSPUInfo();


    /**
     * Serializable like its parents, since Java serialization needs every object reachable from
     * the response to be serializable.
     */
    public static final class EvaluatingSPUInfo implements Serializable {
        public String evaDetailUrl;
        public String adviserName;
        public String adviserLogo;
        public String refThreeCategoryId;
        public String evaName;
        public String spuId;
        public String evaMaxScore;
        public String evaMinScore;
        public String refCategoryType;
        public String productArea;
        /**
         * Kept as its own string; nothing here keeps it in step with evaTypes.size().
         */
        public String evaTypesCount;
        public String aveScore;
        public List<EvaluateType> evaTypes = new ArrayList<>();
        public String ranking;


        public static final class EvaluateType implements Serializable {
            public String evaDescription;
            public String evaName;
            public String evaScore;
            public String advantage;
            public List<EvaPropertiesResult> properties = new ArrayList<>();

            public static final class EvaPropertiesResult implements Serializable {
                public String evaDescription;
                public String evaName;
                public String evaScore;

            }
        }
    }
}
