/*
 * Request body that starts with exhibit code "order" and a mutable, one-entry space code list
 * holding "comment".
 */
package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetEvaluatedHeadInfoRequest implements Serializable {

    public String exhibitCode = "order";
    public List<String> spaceCodeList;

    public GetEvaluatedHeadInfoRequest() {
        spaceCodeList = new ArrayList<>();
        spaceCodeList.add("comment");
    }
}
