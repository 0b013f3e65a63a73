/*
 * Evaluation data in three parts: a safety evaluation with scores and nested types and properties,
 * a ranking list of items, and a report with a title and detail. Scores are kept as strings.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class EvaluationResponse {
    public SafeEvaluation safeEvaluation;
    public List<EvaluationRankInfo> evaluationRankInfo;
    public EvaluationReport evaluationReport;

    public static class SafeEvaluation {
        public String evaMinScore;
        public int ranking;
        public String evaDetailUrl;
        public List<Type> evaTypes;
        /**
         * evaTypesCount is stored apart from evaTypes, and nothing here keeps it equal to that
         * list's size.
         */
        public int evaTypesCount;
        public String evaMaxScore;
        public String evaName;
        public String refCategoryType;
        public String aveScore;
        public String refThreeCategoryId;

        /**
         * Types nest properties one level deeper, and both levels carry a name, a score and a
         * description as strings.
         */
        public static class Type {
            public String evaName;
            public List<Property> properties;
            public String evaScore;
            public String evaDescription;
            public String advantage;

            public static class Property {
                public String evaName;
                public String evaScore;
                public String evaDescription;
            }
        }
    }

    public static class EvaluationRankInfo {
        public String evaluationScore;
        public String evaluationRank;
        public String evaluationImg;
        public String spuId;
        public String itemId;
        public String evaluationName;
        public boolean currentSpu;
    }

    public static class EvaluationReport {
        public String reportTitle;
        public String reportDetail;

    }
}
