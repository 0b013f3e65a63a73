/*
 * Holds one page of recommended items and a flag telling whether this page is the last one.
 */
package com.jalnelix.transaction.vap.pluto.model;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendResp extends BaseRequest implements Serializable{

    /**
     * Starts as an empty list, so the getter below returns an empty list, not null, until the
     * field is reassigned.
     */
    public List<RecommendItemModel> items = new ArrayList<>();
    public boolean lastPage;
    public List<RecommendItemModel> getItemRecommendList(){
        return items;
    }
}
