/*
 * A named group of CollectCPCBean items, with the group's own spoor string.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

import java.io.Serializable;
import java.util.List;

public class CollectCPCItems implements Serializable {
    public String groupName;
    public String spoor;
    public List<CollectCPCBean> itemInfos;
}
