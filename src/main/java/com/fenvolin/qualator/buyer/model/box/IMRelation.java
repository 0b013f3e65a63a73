/*
 * fastjson reads fromUserid from the JSON key from_userid; relation is kept as a raw byte.
 */
package com.fenvolin.qualator.buyer.model.box;

import com.alibaba.fastjson.annotation.JSONField;

public class IMRelation {

	@JSONField(name = "from_userid")
	public String fromUserid;
	public byte relation;
}
