/*
 * Requests nearby addresses for the caller's lat, lng, keyword, page and limit parameters. Each
 * entry of result.pois becomes a PoiItem with a name, an address, a current-location flag and
 * coordinates. The items are returned inside a PoiListResult. The class extends the cancellable
 * base, but parseResponse does not read the cancel flag.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.user.PoiItem;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取poi列表
 * 
 * 
 */
public class GetPoiListRequest extends AbsCancellableRequest {
	/**
	 * These are keys for the caller's parameter map; this class does not read them itself.
	 */
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_KEYWORD = "key_word";
	public static final String KEY_PAGE = "page";
	public static final String KEY_LIMIT = "limit";
    
    public GetPoiListRequest(Context context, Map<String, String> param, Message msg) {
        super(context, param, msg);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL
                + "dj_getNearAddressList.do";
    }

	@Override
	protected Object parseResponse(Object data) throws JSONException {
		PoiListResult result = new PoiListResult();
		JSONObject allJsonObject = (JSONObject) data;
        JSONObject resultJsonObject = JsonUtil.getJsonObject(allJsonObject,
                "result");
        JSONArray jsonPois = JsonUtil.getJsonArray(resultJsonObject, "pois");
		ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();
		// An empty pois array yields a PoiListResult that holds an empty list, not null.
		for (int i = 0; i < jsonPois.length(); i++) {
			JSONObject jsonPoi = jsonPois.getJSONObject(i);
			PoiItem poiItem = new PoiItem();
			poiItem.setName(JsonUtil.getString(jsonPoi, "title"));
			poiItem.setAddress(JsonUtil.getString(jsonPoi, "address"));
			poiItem.setIsCurrentLocation(JsonUtil.getBoolean(jsonPoi, "isLocationAddress"));
			// The coordinates come from the nested location object, read under the same lat and
			// lng names used as request keys.
			JSONObject jsonPoiLocation = JsonUtil.getJsonObject(jsonPoi, "location");
			poiItem.setLatitude(JsonUtil.getDouble(jsonPoiLocation, "lat"));
			poiItem.setLongitude(JsonUtil.getDouble(jsonPoiLocation, "lng"));
			poiItems.add(poiItem);
		}
		result.setPoiItems(poiItems);
		return result;
	}
	
	public static class PoiListResult {
		
		/**
		 * Null until setPoiItems is called. parseResponse sets it on every successful parse.
		 */
		private ArrayList<PoiItem> poiItems;
        
		public ArrayList<PoiItem> getPoiItems() {
			return poiItems;
		}

		public void setPoiItems(ArrayList<PoiItem> poiItems) {
			this.poiItems = poiItems;
		}
		
	}
}
