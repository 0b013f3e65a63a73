/*
 * Builds a serializable request that pairs a list of space codes with a string map nested under
 * ExhibitBehaviorParam, filled in by the static create factory.
 */
package com.jalnelix.android.wdb.business.common.transformers.thor.data;

import java.io.Serializable;
import java.util.Map;

public class TransformerBehaviorInZhugeRequest implements Serializable {
    public static class ExhibitBehaviorParam implements Serializable{
        public Map<String, String> behaviorExtend;
    }

    public ExhibitBehaviorParam ExhibitBehaviorParam;
    public String[] spaceCodeList;

    /**
     * The varargs array and the map are kept as references, so later changes by the caller show
     * through; calling with no space codes yields an empty array, not null.
     */
    public static TransformerBehaviorInZhugeRequest create(Map<String, String> extraParamMap, String... spaceCode) {
        TransformerBehaviorInZhugeRequest request = new TransformerBehaviorInZhugeRequest();
        request.spaceCodeList = spaceCode;
        request.ExhibitBehaviorParam = new ExhibitBehaviorParam();
        request.ExhibitBehaviorParam.behaviorExtend = extraParamMap;
        return request;
    }
}
