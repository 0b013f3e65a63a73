/*
 * Shows a horizontally scrolling row of recommended shop-group cards and reports their exposure.
 * showRecommendations rebuilds the row from a list, creating one CollectClassifyRecommendItem for
 * each non-null bean through createItem. It then sends a single exposure event that lists the id
 * of every non-null group. The spoor it receives is stored for the exposure event and also passed
 * to each card for its click event.
 */
package com.fenvolin.qualator.buyer.view.collect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.ui.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectClassifyRecommendView extends LinearLayout{
    private MyHorizontalScrollView scrollView;
    private LinearLayout scrollContent;
    List<CollectShopsBean.BaseSyveVanBean> shopList;
    private Context context;
    private String spoor = "";
    private int itemCount = 0;

    public CollectClassifyRecommendView(Context context) {
        this(context,null);
    }

    public CollectClassifyRecommendView(Context context, AttributeSet attr){
        super(context, attr);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.wdb_collect_classify_recommend_view,this,true);
        scrollView = findViewById(R.id.recommend_scrollView);
        scrollContent = findViewById(R.id.recommend_scrolllayout);
        shopList = new ArrayList<CollectShopsBean.BaseSyveVanBean>();
    }

    public void showRecommendations(List<CollectShopsBean.BaseSyveVanBean> shopList, String spoor, final String shopId, int positionIndex){
        this.spoor = spoor;
        // A null or empty list returns before the row is cleared. The previous call's cards stay
        // shown and no exposure is sent, but spoor has already been replaced.
        if(shopList == null || shopList.size() == 0){
            return;
        }


        List<CollectShopsBean.BaseSyveVanBean> shopBeanList;
        //根据内容，设置店铺展示在容器中
        scrollContent.removeAllViews();
        itemCount = 0;
        for(int i=0;i<shopList.size();i++){
            shopBeanList = shopList;
            if(shopBeanList.get(i) != null){
               // The index i also counts null entries, so a card's position is its index in the
               // full list.
               scrollContent.addView(createItem(shopBeanList.get(i),spoor,i));
            }
        }

        //上报item曝光
        reportExposure(shopList, shopId, positionIndex);

    }

    public CollectClassifyRecommendItem createItem(final CollectShopsBean.BaseSyveVanBean bean,final String spoor, int positionIndex){
        CollectClassifyRecommendItem item = new CollectClassifyRecommendItem(context);
        // For a null bean the newly built item is dropped and null is returned;
        // showRecommendations checks for null before calling, so it never passes one.
        if(bean == null){
            item = null;
        }else {
            item.bind(bean,positionIndex,spoor);
            item.setVisibility(VISIBLE);
        }
        return item;
    }

    /**
     * The groupId parameter receives the shopId given to showRecommendations. The group ids of
     * non-null entries are joined with underscores; for example, ids 12, null, 34 give "12_34". An
     * empty or all-null list still sends the event, with an empty recGroupId.
     */
    private void reportExposure(List<CollectShopsBean.BaseSyveVanBean> list, String groupId,int positionIndex) {
        if(list != null){
            HashMap<String,String> params = new HashMap<String, String>();
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for(int i = 0;i < list.size(); i++){
                if(list.get(i) != null){
                    if(!first){
                        sb.append("_");
                    }
                    sb.append(list.get(i).groupId);
                    first = false;
                }
            }
            params.put("groupId",groupId);
            params.put("type","0");
            params.put("recGroupId",sb.toString());
            params.put("spoor",spoor);
            params.put("positionIndex",positionIndex+"");
            UTUtil.commitItemExposure(2201, params);
        }
    }
}
