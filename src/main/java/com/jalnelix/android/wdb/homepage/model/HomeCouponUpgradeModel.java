package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeCouponUpgradeModel implements Serializable {
    public boolean closeWin;
    public boolean success;
    public boolean continueToUpgrade;
    public int clickNum;
    public int fullReduce;
    public int reduce;
    public int maxReduce;
}
