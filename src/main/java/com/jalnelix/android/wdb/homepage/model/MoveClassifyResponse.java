package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MoveClassifyResponse implements Serializable {
    public boolean hasCollect;
    public boolean success;
}
