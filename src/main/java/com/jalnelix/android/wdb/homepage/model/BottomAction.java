package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BottomAction implements Serializable {
    public String action;
    public int type;
}
