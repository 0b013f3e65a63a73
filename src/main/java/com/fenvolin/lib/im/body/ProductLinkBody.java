/*
 * Received product-link message. Product fields live in the extra map under productID,
 * productLink, productName, shopName, productPrice and productUrl. getProduct rebuilds a
 * ProductInfo2 from those six keys.
 */
package com.fenvolin.lib.im.body;

import android.text.TextUtils;

import com.fenvolin.lib.im.util.IMBusBean;

import java.util.HashMap;
import java.util.Map;

/*
 * 商品消息 : 左气泡 
 */
public class ProductLinkBody extends BusMsgBody {
	public ProductLinkBody(Map<String, Object> data, int type, IMBusBean.ProductInfo2 product) {
		// The product link becomes the body text. The id and link are copied into the data
		// attributes as well as into extra.
		super(data, type, product.productLink);
		Map<String, Object> dataAttributes = new HashMap<String, Object>();
		dataAttributes.put("productID", product.productId);
		dataAttributes.put("productLink", product.productLink);
		addDataAttributes(dataAttributes);

		Map<String, Object> extraAttributes = new HashMap<String, Object>();
		extraAttributes.put("productID", product.productId);
		extraAttributes.put("productLink", product.productLink);
		extraAttributes.put("productName", product.productName);
		extraAttributes.put("shopName", product.shopName);
		extraAttributes.put("productPrice", product.productPrice);
		extraAttributes.put("productUrl", product.productUrl);
		addAllExtraAttributes(extraAttributes);
	}

	public ProductLinkBody(Map<String, Object> data,String body, Map<String, Object> detail, Map<String, Object> extra) {
		super(data, body, detail, extra);
		// Old-format messages have no extra map. In that case the id and link are copied from data
		// into extra, skipping empty values, so getProduct still finds them while the other four
		// fields stay unset.
		if(extra == null && detail != null){
            //兼容老版本格式 把数据转换为统一格式
            String productID = getStrPropertyFromData("productID");
            String productLink = getStrPropertyFromData("productLink");
            if(!TextUtils.isEmpty(productID)){
                addAttributeToExtra("productID",productID);
            }
            if(!TextUtils.isEmpty(productLink)){
                addAttributeToExtra("productLink",productLink);
            }
        }
	}

	public IMBusBean.ProductInfo2 getProduct() {
		// A new object is built on every call, so changing its fields does not touch the stored
		// attributes.
		IMBusBean.ProductInfo2 product = new IMBusBean.ProductInfo2();
		product.productId = getStrAttributeFromExtra("productID");
		product.productLink = getStrAttributeFromExtra("productLink");
		product.productName = getStrAttributeFromExtra("productName");
		product.shopName = getStrAttributeFromExtra("shopName");
		product.productPrice = getStrAttributeFromExtra("productPrice");
		product.productUrl = getStrAttributeFromExtra("productUrl");
		return product;
	}

}
