/*
 * Shop row for a product page that shows only the shop name, with a placeholder when it is empty,
 * and the avatar. A tap opens the shop detail page with the shop id and logs an "item_shop" click
 * event.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.CommodityShopInfoBean;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class CommoditySpuDetailShopInfo extends RelativeLayout implements View.OnClickListener{

	public CommoditySpuDetailShopInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private WdImageView avatarView;
	private TextView nameView;
	private CommodityShopInfoBean shopInfo;
	private ImageView guanfangIcon;

	private void initViews(){
		inflate(getContext(), R.layout.wdb_commodity_spu_shop_info_layout, this);
		avatarView = findViewById(R.id.wdb_shop_avatar);
		nameView = findViewById(R.id.wdb_shop_name);
		guanfangIcon = findViewById(R.id.commodity_guanfang_icon);
	}

	public void setShopInfo(CommodityShopInfoBean shopInfo){
		// A null bean is ignored, so the row keeps any earlier shop.
		if (shopInfo != null) {
			this.shopInfo = shopInfo;
			try{
				nameView.setText(TextUtils.isEmpty(shopInfo.shopName) ? "未命名" : shopInfo.shopName);
				ImageFetcher.load(avatarView, shopInfo.shopLogo);
				// The click listener is attached only here, so the row ignores taps until a
				// non-null bean has been set.
				this.setOnClickListener(this);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routing takes the key "shop_id" while the click event takes "shopId", both with the same
		// id.
		if(shopInfo != null) {
            Map<String, String> nativeRouterParam = new HashMap<String, String>();
            nativeRouterParam.put("shop_id", shopInfo.shopId);
            WDBRoute.shopDetail(getContext(), nativeRouterParam);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("shopId", shopInfo.shopId);
			WDUT.commitClickEvent("item_shop", params);
		}
	}

}
