package com.jalnelix.android.wdb.homepage.result;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalVideosResult implements Serializable {
    public List<Object> feedDataList;
    public String traceId;
}
