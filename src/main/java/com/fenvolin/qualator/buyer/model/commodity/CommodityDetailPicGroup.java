/*
 * Picture section of the detail list, fixed to COMMODITY_DETAIL_PIC_TYPE. It holds image urls,
 * texts, a description, both html detail strings and a picture count; both lists start empty.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.util.ArrayList;
import java.util.List;

public class CommodityDetailPicGroup extends CommodityDetailBaseGroup{

	public List<String> pics = new ArrayList<String>();
	public List<String> texts = new ArrayList<String>();
	
	public String description;
	public String commodityDetailHtml;
	public String commodityDetailHtmlShort;
	public int picCount;
	
	public CommodityDetailPicGroup(int position) {
		super(position);
		type = COMMODITY_DETAIL_PIC_TYPE;
	}

}
