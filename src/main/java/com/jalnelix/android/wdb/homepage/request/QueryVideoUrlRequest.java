package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class QueryVideoUrlRequest implements Serializable {
    public String id;
}
