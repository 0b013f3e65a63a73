/*
 * Serializable request carrying an exhibit code, a list of space codes and a string map nested
 * under ExhibitBehaviorParam, all set by the static create factory.
 */
package com.jalnelix.android.wdb.business.common.transformers.thor.data;

import java.io.Serializable;
import java.util.Map;

public class TransformerBehaviorRequest implements Serializable {
    public static class ExhibitBehaviorParam implements Serializable{
        public Map<String, String> behaviorExtend;
    }

    public String exhibitCode;
    public ExhibitBehaviorParam ExhibitBehaviorParam;
    public String[] spaceCodeList;

    /**
     * The pageName argument becomes exhibitCode; the varargs array and the map are kept by
     * reference, and leaving out space codes gives an empty array rather than null.
     */
    public static TransformerBehaviorRequest create(String pageName, Map<String, String> extraParamMap, String... spaceCode) {
        TransformerBehaviorRequest request = new TransformerBehaviorRequest();
        request.exhibitCode = pageName;
        request.spaceCodeList = spaceCode;
        request.ExhibitBehaviorParam = new ExhibitBehaviorParam();
        request.ExhibitBehaviorParam.behaviorExtend = extraParamMap;
        return request;
    }
}
