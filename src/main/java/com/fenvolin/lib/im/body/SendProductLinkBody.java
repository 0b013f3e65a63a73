/*
 * Outgoing product message. The body text is the product name, and the id, link, name, price and
 * product URL go into extra under the keys ProductLinkBody reads, without the shop name.
 */
package com.fenvolin.lib.im.body;

import com.fenvolin.lib.im.util.IMBusBean;

import java.util.Map;

/*
 * 商品消息 : 右气泡
 */
public class SendProductLinkBody extends BusMsgBody {
	public SendProductLinkBody(Map<String, Object> data,int type,IMBusBean.ProductInfo2 product) {
		super(data,type,product.productName);
		addAttributeToExtra("productID",product.productId);
    	addAttributeToExtra("productLink",product.productLink);
		addAttributeToExtra("productName",product.productName);	
		addAttributeToExtra("productPrice",product.productPrice);
		addAttributeToExtra("productUrl",product.productUrl);	
	}

}
