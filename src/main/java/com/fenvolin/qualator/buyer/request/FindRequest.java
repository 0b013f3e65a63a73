/*
 * Fetches the city-wide discovery page and builds a FindResponse holding the page background,
 * name, shop count and one FindBean per usable panel with its items. Panels with no type, or with
 * a type of 16 or more, are dropped. Panels of type 12 or 13 also turn each item, with its nested
 * list, into an ItemCategory tree. Every such panel points at one shared categories list. The
 * address field of FindResponse is not set here.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.FindBean;
import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindRequest extends AbsBusinessRequest {

	public FindRequest(Context context, Map<String, String> param, Message msg) {
		super(context, param, msg);
	}

	@Override
	protected String createRequestHost() {
		return ApiConfig.BASE_URL + "ares/api/getCityWidePage.do";
	}

	@Override
	public Object parseResponse(Object data) throws JSONException {
		// The capacity of 3 is only an initial size; the list grows with the number of panels.
		FindResponse response = new FindResponse();
		response.data = new ArrayList<FindBean>(3);
		// shared by all category panels
		ArrayList<ItemCategory> categories = new ArrayList<ItemCategory>();
		
		// The reply must be a JSONObject, with the page fields nested under result and then data.
		JSONObject jsonResponse = JsonUtil.getJsonObject((JSONObject) data,
				"result");
		jsonResponse = JsonUtil.getJsonObject(jsonResponse, "data");
		response.bgPic = JsonUtil.getString(jsonResponse, "background_pic");
		response.name = JsonUtil.getString(jsonResponse, "name");
		response.shopCount = JsonUtil.getInt(jsonResponse, "shop_count");
		
		JSONArray dataResp = JsonUtil.getJsonArray(jsonResponse, "panels");
		if (dataResp != null) {
			for (int i = 0; i < dataResp.length(); i++) {
				JSONObject tempJson = dataResp.getJSONObject(i);

				FindBean tempBean = new FindBean();
				// The type test comes before anything else is read. For example, type 15 is kept
				// while type 16 or a missing type skips the panel entirely.
				if (!tempJson.has("type")) {
					continue;
				} else {
					tempBean.type = JsonUtil.getInt(tempJson, "type");
					if (tempBean.type >= 16)
						continue;
				}

				tempBean.name = JsonUtil.getString(tempJson, "name");
				tempBean.itemList = new ArrayList<FindBean.ItemBean>();
				boolean isCategoryType = false;
				JSONArray listJsonArray = JsonUtil.getJsonArray(tempJson,
						"list");
				// A panel whose list is missing or empty is still added, with an empty itemList
				// and categories left null.
				if (listJsonArray != null && listJsonArray.length() > 0) {
					if (tempBean.type == 12 || tempBean.type == 13) {
						isCategoryType = true;
						// Every category panel gets the same list. With two such panels, each one
						// sees the categories parsed from both.
						tempBean.categories = categories;
					}
					for (int j = 0; j < listJsonArray.length(); j++) {
						JSONObject listJson = listJsonArray.getJSONObject(j);
						FindBean.ItemBean itemBean = new FindBean.ItemBean();
						itemBean.name = JsonUtil.getString(listJson, "name");
						itemBean.pic = JsonUtil.getString(listJson,
								"background_pic");
						itemBean.ratio = (float) JsonUtil.getDouble(listJson,
								"ratio");
						// optInt gives 0 and optDouble gives NaN when the key is missing, so
						// respMins and distance fall back to those values.
						itemBean.respMins = listJson.optInt("resp_mins");
						itemBean.url = JsonUtil.getString(listJson, "url");
						itemBean.shopCount = JsonUtil.getString(listJson,
								"shop_count");
						itemBean.desc = JsonUtil.getString(listJson,
								"description");
						itemBean.distance = (float) listJson.optDouble("distance");
						if (isCategoryType) {
							ItemCategory parentCategory = new ItemCategory();
							parentCategory.name = itemBean.name;
							parentCategory.imgUrl = itemBean.pic;
							JSONArray subArray = JsonUtil.getJsonArray(listJson,
									"list");
							if (subArray != null && subArray.length() > 0) {
								parentCategory.list.clear();
								for (int k = 0; k < subArray.length(); k++) {
									ItemCategory sub = new ItemCategory();
									JSONObject subJson = subArray
											.getJSONObject(k);
									sub.name = JsonUtil.getString(subJson,
											"name");
									sub.imgUrl = JsonUtil.getString(subJson,
											"background_pic");
									parentCategory.list.add(sub);
								}
							}
							// The parent category is added even when its nested list is missing or
							// empty.
							categories.add(parentCategory);
						}
						tempBean.itemList.add(itemBean);
					}
				}
				response.data.add(tempBean);
			}
		}
		return response;
	}

	public static class FindResponse {
		public String bgPic;
		public String name;
		public int shopCount;
		public String address;
		public List<FindBean> data;
	}

}
