/*
 * Shows a shop's goods in three swipeable tabs, each a ShopDiscountFragment bound to the shop id
 * and a tab index from 0 to 2. onCreate requires the shop_id extra and closes without it;
 * otherwise it inflates the layout and builds the tabs. The page listener, registered on the tab
 * strip, keeps currentPage and the strip highlight in step and logs a click event per tab.
 * onResume reports the shop id as a page property.
 */
package com.fenvolin.qualator.buyer.activity.shop;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.pager.ShopFragmentPagerAdapter;
import com.fenvolin.qualator.buyer.fragment.normalshop.ShopDiscountFragment;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopAllCategoryActivity extends DefaultActivity{

	public static final String TAB_NAME_ALL = "综合";
	public static final String TAB_NAME_SOLD = "热销";
	public static final String TAB_NAME_DISCOUNT = "上新促销";
	private List<String> tabNames;
	private ArrayList<Fragment> tabFragments;
	private PagerSlidingTabStrip pagerStrip;
	private ForbidSlideViewPager contentPager;
	private String shopId;
	private CommonTitlebar titleBar;

	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (hasShopId()) {
			initViews();
			initTabs();
		} else {
			finish();
		}
	}


	/**
	 * Also stores the extra in shopId, which initTabs and onResume read, so this check must run
	 * before them.
	 */
	private boolean hasShopId(){
		shopId = getIntent().getStringExtra("shop_id");
		return !TextUtils.isEmpty(shopId);
	}

	private void initViews() {
		setContentView(R.layout.wdb_all_category_layout);
		pagerStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
		contentPager = (ForbidSlideViewPager) findViewById(R.id.viewpager);
		titleBar = (CommonTitlebar) findViewById(R.id.titlebar);
		WDBMoreMenu menu = new WDBMoreMenu(this);
		titleBar.addCustomView(CommonTitlebar.Position.Right, menu, -2.0F, -1.0F, null);
	}

	private void initTabs(){
		tabNames = new ArrayList<String>();
		tabFragments = new ArrayList<Fragment>();
		// On selection it updates currentPage, moves the strip highlight and records that tab's
		// click event.
		ViewPager.OnPageChangeListener pageChangeListener  = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				currentPage = i;
				pagerStrip.setCurrentPosition(i);
				pagerStrip.updateTabState(1, 0, i);
				trackTabClick(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		};
		// Fragments and names are added in the same order, so the adapter pairs tab index 0 with
		// TAB_NAME_ALL, 1 with TAB_NAME_SOLD and 2 with TAB_NAME_DISCOUNT.
		ShopDiscountFragment discountFragment = new ShopDiscountFragment();
		discountFragment.setShopAndTab(shopId,0);
		tabFragments.add(discountFragment);
		tabNames.add(TAB_NAME_ALL);
		ShopDiscountFragment item = new ShopDiscountFragment();
		item.setShopAndTab(shopId, 1);
		tabFragments.add(item);
		tabNames.add(TAB_NAME_SOLD);
		ShopDiscountFragment itemAll = new ShopDiscountFragment();
		itemAll.setShopAndTab(shopId, 2);
		tabFragments.add(itemAll);
		tabNames.add(TAB_NAME_DISCOUNT);
		ShopFragmentPagerAdapter fragmentAdapter = new ShopFragmentPagerAdapter(getSupportFragmentManager(), tabFragments, tabNames);
		contentPager.setAdapter(fragmentAdapter);
		pagerStrip.setIndicatorColor(0xFFFE5A4C);
		pagerStrip.setTabTextColorStateList(ContextCompat.getColorStateList(this, R.color.wdb_mine_collect_tab_text_color_testb));
		pagerStrip.setViewPager(contentPager);
		pagerStrip.setOnPageChangeListener(pageChangeListener);
		// currentPage is still 0 at this point, so the first tab opens initially.
		contentPager.setCurrentItem(getCurrentPage());
		pagerStrip.updateTabState(1, 0, getCurrentPage());
	}

	private int getCurrentPage(){
		return currentPage;
	}

	/**
	 * Positions outside 0 to 2 commit an empty event name.
	 */
	private void trackTabClick(int position){
		String spmString = "";
		if(position == 0){
			spmString = "shop_all";
		} else if(position == 1){
			spmString = "shop_hot";
		} else if(position == 2){
			spmString = "shop_new";
		}
		WDUT.commitClickEvent(spmString);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty shopId leaves the map empty, and the empty map is still sent.
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(shopId)) {
			propertyMap.put("shopId", shopId);
		}
		WDUT.updatePageProperties(propertyMap);

	}
}
