/*
 * Shop summary row for a product page. setShopInfo fills the name (with a placeholder when empty),
 * avatar, grade, location and four badge icons from a shop bean. A tap opens the shop detail page
 * and logs a click. Badge visibility goes through visibilityFor, which also raises the shared
 * authorized flag. Together with the grade flag, that flag decides whether the divider shows.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.CommodityShopInfoBean;
import com.fenvolin.qualator.buyer.util.ShopUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class CommodityDetailShopInfo extends RelativeLayout implements View.OnClickListener{

	public CommodityDetailShopInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private WdImageView avatarView;
	private TextView nameView;
	private LinearLayout gradeLayout;
	private TextView locationView;
	private CommodityShopInfoBean shopInfo;
	private ImageView shouquanIcon, guanfangIcon, qiyeIcon, chengxinIcon;

	private View divider;

	private boolean authorized = false;
	private boolean shopGradeNonZero = false;

	private void initViews(){
		inflate(getContext(), R.layout.wdb_commodity_shop_info_layout, this);
		avatarView = findViewById(R.id.wdb_shop_avatar);
		nameView = findViewById(R.id.wdb_shop_name);
		gradeLayout = findViewById(R.id.wdb_shop_grade);
		locationView = findViewById(R.id.wdb_shop_location);
		shouquanIcon = (ImageView) findViewById(R.id.commodity_shouquan_icon);
		guanfangIcon = (ImageView) findViewById(R.id.commodity_guanfang_icon);
		qiyeIcon = (ImageView) findViewById(R.id.commodity_qiye_icon);
		chengxinIcon = (ImageView) findViewById(R.id.commodity_chengxin_icon);
		divider = findViewById(R.id.shopinfo_divider);
	}

	public void setShopInfo(CommodityShopInfoBean shopInfo){
		// A null bean is ignored, and the previous shop stays displayed.
		if (shopInfo == null) {
			return;
		}
		this.shopInfo = shopInfo;

		try{
			nameView.setText(TextUtils.isEmpty(shopInfo.shopName) ? "未命名" : shopInfo.shopName);

			ImageFetcher.load(avatarView, shopInfo.shopLogo);

			if (!TextUtils.isEmpty(shopInfo.shopGrade)) {
				gradeLayout.setVisibility(View.VISIBLE);
				// A grade that is not an integer throws here and jumps to the catch. That skips
				// the location, badges, divider and click listener for this call.
				int grade = Integer.parseInt(shopInfo.shopGrade);
				ShopUtil.setShopLevel(grade, gradeLayout);
				// Grade 0 still shows the grade layout but keeps the divider hidden.
				shopGradeNonZero = grade != 0 ;
			} else {
				gradeLayout.setVisibility(View.GONE);
				shopGradeNonZero = false;
			}

			if (!TextUtils.isEmpty(shopInfo.placeName)) {
				locationView.setVisibility(View.VISIBLE);
				locationView.setText(shopInfo.placeName);
			} else {
				locationView.setVisibility(View.GONE);
			}

			authorized = false;
			guanfangIcon.setVisibility(toVisibility(shopInfo.officiaIcon));
			// The licensing icon shows only when officiaIcon is 0. With both flags at 1, the
			// official icon shows and the licensing one is hidden.
			shouquanIcon.setVisibility(visibilityFor(shopInfo.licensingIcon, shopInfo.officiaIcon));
			qiyeIcon.setVisibility(toVisibility(shopInfo.authEnterprise));
			chengxinIcon.setVisibility(toVisibility(shopInfo.goldenFlag));
			// authorized only turns true inside visibilityFor. It is cleared above for each shop.
			divider.setVisibility(authorized && shopGradeNonZero ? View.VISIBLE : View.GONE);
			this.setOnClickListener(this);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing 0 as the official flag means flag 1 alone shows the icon and also marks authorized.
	 */
	public int toVisibility(int flag) {
		return visibilityFor(flag, 0);
	}

	/**
	 * Visible only for iconFlag 1 with officiaIcon 0; any other pair, such as 2 and 0, gives GONE.
	 * Showing an icon sets authorized as a side effect, and setShopInfo reads that flag for the
	 * divider.
	 */
	public int visibilityFor(int iconFlag, int officiaIcon) {
		if (iconFlag == 1 && officiaIcon == 0) {
			authorized = true ;
			return VISIBLE;
		} else {
			return GONE;
		}
	}

	@Override
	public void onClick(View v) {
		// Without a shop bean a tap does nothing. Otherwise the shop id goes to the route as
		// "shop_id" and to the click event as "shopId".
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
