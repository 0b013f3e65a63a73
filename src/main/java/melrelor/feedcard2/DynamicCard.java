/*
 * Defines a card whose content is described by a WDLokiDataModel. buildParams marks the card as
 * dynamic by setting isDynamic to "1" and adds exposure arguments that DynamicActionHelper
 * computes for the "rootCard" key. A bean of any other type is first serialized with fastjson and
 * parsed back as a WDLokiDataModel.
 */
package melrelor.feedcard2;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.WDLokiDataModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.DynamicCardViewHolder;
import melrelor.action.DynamicActionHelper;

import java.util.Map;

public class DynamicCard extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_dynamic_card;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        return new DynamicCardViewHolder(itemView,homeAdapterData.tabId);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        return JsonUtil2.fromJson(feedJson, WDLokiDataModel.class);
    }

    /**
     * Returns an empty map when no model can be obtained or the model has no cardParam. isDynamic
     * is set only after those checks pass, or when an exception is caught.
     */
    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean baseFeedBean) {        NullMap<String, String> nullMap = new NullMap<>();
        try {
            WDLokiDataModel model = null;
            if (baseFeedBean instanceof WDLokiDataModel){
                model = (WDLokiDataModel) baseFeedBean;
            } else {
                // Any other bean type goes through a JSON round trip so its fields can be read as
                // a WDLokiDataModel.
                String feedJson = JSONObject.toJSONString(baseFeedBean);
                model = JsonUtil2.fromJson(feedJson,WDLokiDataModel.class);
            }
            if (model == null){
                return nullMap;
            }
            // Without cardParam entries no exposure arguments are built, and isDynamic is not set
            // either.
            if (model.cardParam == null || model.cardParam.isEmpty()){
                return nullMap;
            }
            nullMap.put("isDynamic","1");
            Map<String, String> exposureArgs = DynamicActionHelper.getExposureArgs("rootCard", model);
            // The exposure arguments are added after isDynamic has been put.
            nullMap.putAll(exposureArgs);
        } catch (Exception e){
            // A failure anywhere above still marks the card as dynamic, even though no exposure
            // arguments may have been added.
            nullMap.put("isDynamic","1");
        }
        return nullMap;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
