/*
 * Builds the shop card shown at the head of search results. The constructor inflates the layout,
 * caches its child views and then calls bindData, which can be called again later to rebind.
 * bindData fills the name, location, logo, cover and note, and shows or hides the official badge.
 * It also rebuilds a row of certificate icons followed by grade star icons and passes the seller
 * tags to the tag strip. createCertImage uses the context saved in initViews, so initViews must
 * run before bindData.
 */
package com.fenvolin.qualator.buyer.view.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.search.ShopRelateResponse.SearchShopInfo;
import com.fenvolin.qualator.buyer.model.search.ShopRelateResponse.ShopService;
import com.fenvolin.qualator.buyer.model.shop.SellerTagInfo;
import com.fenvolin.qualator.buyer.util.ShopGradeUtil;
import com.fenvolin.qualator.buyer.view.feed.FeedGoodShopTags;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchHeaderView extends RelativeLayout {
	Context context;
	private WdImageView coverPage;
	private TextView shopName;
	private TextView officialBadge;
	private TextView shopLocation;
	private LinearLayout tagLayout;
	private FeedGoodShopTags shopTags;
	private TextView shopDesc;
	private WdImageView headerImage;
	private View enterButton;
	String shopId;

	public SearchHeaderView(Context context,SearchShopInfo shopInfo, boolean
			official) {
		super(context);
		initViews(context);
		bindData(shopInfo,official);
	}
	
	public void bindData(SearchShopInfo shopInfo,boolean official){
		// A null record or null base info returns before anything is touched, so the badge, icons
		// and tags keep whatever they showed before.
		if(shopInfo == null || shopInfo.shopBaseInfo == null){
			return;
		}
		// Any exception thrown while filling the base fields is swallowed, and the badge, icon row
		// and tags below are still bound.
		try {
			shopId = shopInfo.shopBaseInfo.shopId;
			// The enter button gets a click listener only when the shop id is non-empty.
			if(!TextUtils.isEmpty(shopId)){
				enterButton.setOnClickListener(new EnterShopClickListener(this));
			}
			if(!TextUtils.isEmpty(shopInfo.shopBaseInfo.placeName)){
				shopLocation.setVisibility(VISIBLE);
				shopLocation.setText(shopInfo.shopBaseInfo.placeName);
			}else{
				shopLocation.setVisibility(GONE);
			}
			ImageFetcher.load(coverPage, shopInfo.shopBaseInfo.shopBgImgUrl);
			shopName.setText(shopInfo.shopBaseInfo.shopName);
			ImageFetcher.load(headerImage, shopInfo.shopBaseInfo.shopLogo);
			shopDesc.setText(shopInfo.shopBaseInfo.shopNote);
		} catch (Exception e) {
		}
		if (official) {
			officialBadge.setVisibility(VISIBLE);
		} else {
			officialBadge.setVisibility(GONE);
		}
		
		// The icon row is cleared and rebuilt only when qualifications are present. With null
		// qualifications the old icons stay and no grade stars are drawn, because the star loop
		// sits inside this block.
		if(shopInfo.shopQualifications != null){
			tagLayout.removeAllViews();
			// Each icon is 16 dp square, scaled by the system display density: density 2.0 gives
			// 32 by 32 pixels. The left margins set below are raw pixels and are not scaled.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) 
					(16 * Resources.getSystem().getDisplayMetrics().density), 
					(int) (16 * Resources.getSystem().getDisplayMetrics().density));
			// Identity certificates come first, then qualification certificates; either list may
			// be null.
			List<ShopService> list = new ArrayList<ShopService>();
			if(shopInfo.shopQualifications.identifyCerts != null){
				list.addAll(shopInfo.shopQualifications.identifyCerts);
			}
			if(shopInfo.shopQualifications.qualifiCerts != null){
				list.addAll(shopInfo.shopQualifications.qualifiCerts);
			}
			for (int i = 0; i < list.size(); i++) {
				WdImageView imageview = createCertImage(context, list.get(i).icon);
				// An entry with an empty icon URL yields no view and is skipped, but the index
				// still counts it. So when the first entry has no icon, the first icon shown gets
				// the 10 px gap.
				if(imageview != null){
					if(i == 0){
						params.leftMargin = 0;
					} else {
						params.leftMargin = 10;
					}
					// each child gets its own copy so later margin changes don't affect it
					tagLayout.addView(imageview, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) params));
				}
			}
			int grade = ShopGradeUtil.getGradeStarCount(shopInfo.shopBaseInfo.shopGrade);
			if(grade > 0){
				int resId = ShopGradeUtil.getGradeIcon(shopInfo.shopBaseInfo.shopGrade);
				// Every star uses the same icon. The first star sits 16 px after the last
				// certificate icon and the rest are 10 px apart, so a grade worth 3 stars adds 3
				// icons.
				for(int i = 0; i < grade; i++ ){
					if(i == 0){
						params.leftMargin = 16;
					} else {
						params.leftMargin = 10;
					}
					ImageView imageview = new ImageView(context);
					imageview.setImageResource(resId);
					tagLayout.addView(imageview, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) params));
				}
			}			
		}
		
		// The tag strip is shown for a non-empty list and hidden for an empty one. When the extend
		// info or its list is null, its visibility is left unchanged.
		if(shopInfo.shopExtendInfo != null && shopInfo.shopExtendInfo.sellerTags != null){
			List<SellerTagInfo> sellerTags = shopInfo.shopExtendInfo.sellerTags;
			if(sellerTags.size() > 0){
				shopTags.setVisibility(View.VISIBLE);
				shopTags.setPlaceHolderStr("# ");
				shopTags.setTags(sellerTags);
				shopTags.setTvBackground(R.drawable.bg_feed_shop_tags);
				shopTags.setTextColor(context.getResources().getColor(R.color.wdb_gray30));
			}else{
				shopTags.setVisibility(View.GONE);
			}
		}
	}
	
	private WdImageView createCertImage(Context context, String url){
		WdImageView imageView = null;
		// Returns null for an empty URL so that the caller skips that certificate.
		if(!TextUtils.isEmpty(url)){
			imageView = new WdImageView(context);
			imageView.showImgWithUri(url);
		}
		return imageView;
	}
	
	private void initViews(Context context) {
		this.context = context;
		View.inflate(context, R.layout.wdb_shop_relate_goods_header, this);
		coverPage = findViewById(R.id.cover_page);
		shopName = findViewById(R.id.shop_name);
		officialBadge = findViewById(R.id.shop_offical);
		shopLocation = findViewById(R.id.shop_location);
		tagLayout = findViewById(R.id.layout_tag);
		shopTags = findViewById(R.id.shop_tags);
		shopDesc = findViewById(R.id.shop_desc);
		headerImage = findViewById(R.id.img_header);
		enterButton = findViewById(R.id.enter_btn);
	}

}
