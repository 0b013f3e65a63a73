package com.fenvolin.qualator.buyer.model.trading;

import java.util.ArrayList;
import java.util.List;

/** A titled group of a trading area's goods. */
public class ItemGroup {
    public String title;
    public boolean showTitle;
    public List<TradingAreaHotProductBean> items = new ArrayList<TradingAreaHotProductBean>();
}
