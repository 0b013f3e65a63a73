package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * A partition's promotion: its text, the add-on link and, for a gift act (actType 3), the gifts.
 */
public class PartitionAct implements Serializable {
    public String actId;
    public String actName;
    public String actDecs;
    public String addOnItemDesc;
    public String itemOnH5Url;
    public Integer actType;
    public String tips;
    public String actBizKey;
    public String shopCode;
    public String toolCodeView;
    public int mjCycleLevel;
    public List<RefreshCartPromotionResp.SelectedItem> actItems;
}
