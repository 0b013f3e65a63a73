/*
 * Carries the preview state for an item's images: the image list, the index being shown and the
 * item's price fields. It is built from a string map whose image entry is a JSON array that gets
 * turned into a list of strings.
 */
package com.fenvolin.qualator.buyer.model;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePreviewInfo implements Serializable {
	public List<String> imageUrl;
	public int index;
	public String itemId;
	public int isPointPrice;
	public String itemImg;
	public String itemName;
	public String itemPrice;
	public String itemOriginalPrice;
	public String itemPointPrice;
	public String itemPoint;

	public String adsk;

	/**
	 * Returns null for a null or empty map. Otherwise the map must hold parsable integers under
	 * index and isPointPrice, because Integer.valueOf throws NumberFormatException on a missing or
	 * non-numeric value. The remaining keys are copied as given and may be null.
	 */
	public static ImagePreviewInfo getPreviewInfo(HashMap<String, String> map) {
		ImagePreviewInfo info = null;
		if (map != null && map.size() > 0) {
			info = new ImagePreviewInfo();
			info.imageUrl = ImagePreviewInfo
					.parseJsonData(JSONArray.parseArray(map.get("imageUrl")));
			info.index = Integer.valueOf(map.get("index"));
			info.isPointPrice = Integer.valueOf(map.get("isPointPrice"));
			info.itemPointPrice=map.get("itemPointPrice");
			info.itemPoint=map.get("itemPoint");
			info.itemOriginalPrice=map.get("itemOriginalPrice");
			info.itemPrice=map.get("itemPrice");
			info.itemName=map.get("itemName");
			info.itemId=map.get("itemId");
			info.itemImg=map.get("itemImg");

			info.adsk=map.get("adsk");
		}
		return info;
	}

	/**
	 * Returns null both for a null array and for an empty one, so callers never receive an empty
	 * list. Each element is converted with toString, so numbers or nested objects arrive as their
	 * text form.
	 */
	public static List<String> parseJsonData(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<String> list = null;
		if(jsonArray != null && !jsonArray.isEmpty()){
			list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.size(); i++) {
				list.add(jsonArray.get(i).toString());
			}
		}
		return list;
	}

}
