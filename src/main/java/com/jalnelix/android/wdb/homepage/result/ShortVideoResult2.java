package com.jalnelix.android.wdb.homepage.result;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import com.jalnelix.android.wdb.homepage.model.ShortVideoHeaderModel;

public class ShortVideoResult2 implements Serializable {
    public ShortVideoListResult formatData;
    public ShortVideoHeaderModel headerData;
    public String traceId;
    public int tabType;

    public ShortVideoListResult getFormatData() {
        return formatData;
    }
}
