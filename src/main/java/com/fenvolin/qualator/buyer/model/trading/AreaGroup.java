package com.fenvolin.qualator.buyer.model.trading;

import java.util.ArrayList;
import java.util.List;

/** A trading area's shop preview: its title, whether the title shows, the shops, whether more exist. */
public class AreaGroup {
    public String title;
    public boolean showTitle;
    public boolean hasMore;
    public List<TradingAreaShopBean> shops = new ArrayList<TradingAreaShopBean>();
}
