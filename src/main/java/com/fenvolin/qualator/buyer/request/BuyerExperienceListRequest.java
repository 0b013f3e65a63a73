/*
 * Serializable paging request: a user ID plus page number and page size.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

public class BuyerExperienceListRequest implements Serializable {
	public String 			userId;
	public int 				page;			// 页数
	public int				pageSize;		// 页面大小
	
}
