package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TabTitleModel implements Serializable {
    public String typeName;
    public int type;
    public boolean textTitle;
    public String typeIconSelected;
    public String typeIcon;

    public boolean isTextTitle() {
        return textTitle;
    }
}
