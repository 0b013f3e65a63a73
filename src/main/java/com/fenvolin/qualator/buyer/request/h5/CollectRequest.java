/*
 * Favorite request made of a fastjson meta object and a data array, both public and null until
 * assigned.
 */
package com.fenvolin.qualator.buyer.request.h5;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 收藏请求
 */
public class CollectRequest implements Serializable {
	public JSONObject meta;
	public JSONArray data;
}
