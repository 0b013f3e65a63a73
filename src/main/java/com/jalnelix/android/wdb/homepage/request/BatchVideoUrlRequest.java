package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BatchVideoUrlRequest implements Serializable {
    public List<String> ids;
}
