/*
 * Abstract base for screens that show fragments as tabs. A TabHost's tab widget sits in a
 * horizontal scroll strip, and a TabFragmentAdapter links it to a ViewPager. Subclasses supply the
 * layout, the TabItem list through commitExitEvent, and optional hooks; onCreate builds the tabs
 * only when applyIntentParams returns true. buildTabTag gives each tab spec and its indicator view
 * the same tag. That shared tag lets updateTabIndicators show the click image on the selected tab
 * only, and lets the selection survive recreation through the "tabIndex" state key.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.fragment.TabItem;
import com.fenvolin.qualator.buyer.fragment.TabsAdapter;
import com.fenvolin.qualator.buyer.util.LogFactory;
import com.fenvolin.qualator.buyer.view.InterrupViewPager;

import java.util.List;

/**
 * <b>功能描述：</b>TAB页面基类 <br />
 */
public abstract class PagerTabActivity extends BaseActivity {
	protected static final Logger log = LogFactory.getLogger();

	protected TabHost tabHost;
	protected ViewPager viewPager;
	protected LayoutInflater inflater = null;
	protected TabsAdapter tabAdapter;
	protected TabWidget tabWidget;

	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		inflater = LayoutInflater.from(this);

		tabHost = findViewById(android.R.id.tabhost);
		// A TabHost found with findViewById must be set up before any tab is added.
		tabHost.setup();
		viewPager = findViewById(R.id.pager);

		//add shadow to pager
		shadowView = findViewById(R.id.shadow);

		tabWidget = findViewById(android.R.id.tabs);

		// The layout must wrap the tab widget directly in a HorizontalScrollView, or this cast
		// fails.
		tabScroll = (HorizontalScrollView) tabWidget.getParent();

        boolean needShow =  shouldBackToHome();
        // Sets only the initial visibility; addTabs later shows or hides the strip again based on
        // the tab count.
        tabWidget.setVisibility(needShow ? View.VISIBLE : View.GONE);
        if (tabScroll != null) {
            tabScroll.setHorizontalScrollBarEnabled(false);
            tabScroll.setVisibility(needShow ? View.VISIBLE : View.GONE);
        }
        tabAdapter = new TabFragmentAdapter(this, getSupportFragmentManager(), tabHost, tabScroll,tabWidget, viewPager);
        if(applyIntentParams()) {
            setupTabs();
            // The saved tag is applied after the tabs exist, because a tag with no matching tab
            // cannot be selected.
            if (savedInstanceState != null) {
                tabHost.setCurrentTabByTag(savedInstanceState.getString("tabIndex"));
            }
        }
	}

	public int getLayoutResId(){
		return R.layout.wdb_fragment_tabs_pager;
	}
	public boolean applyIntentParams(){
        return true;
	}	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tabIndex", tabHost.getCurrentTabTag());
	}

	protected boolean shouldBackToHome() {

		return true;
	}

	protected View createTabIndicator(TabItem tab, int index) {
		return inflateTabView(tab, index);
	}

	private class TabFragmentAdapter extends TabsAdapter {
		public TabFragmentAdapter(Context context, FragmentManager fm, TabHost tabHost, HorizontalScrollView scrollView, TabWidget tabWidget,
				ViewPager pager) {
			super(context, fm, tabHost, scrollView, tabWidget, pager);
		}

		@Override
		public void onTabChanged(String tabId) {
			super.onTabChanged(tabId);
			// Leaves the click image visible on the newly selected tab only.
			updateTabIndicators(tabId);
		}

		@Override
		public void onPageSelectedAt(int position) {
			PagerTabActivity.this.onTabPageSelected(position);
		}
	}

	public Fragment getFragment(int index) {
		return tabAdapter.getFragment(index);
	}

	/**
	 * 构建一个Tab标签对象
	 */
	protected abstract List<TabItem> commitExitEvent();

	private HorizontalScrollView tabScroll;

	protected void setupTabs() {
		List<TabItem> mTabs = commitExitEvent();
		addTabs(mTabs);
	}

	/**
	 * 当tabs的项大于1时，默认显示tab strip，除非这个函数被重载返回true
	 */
	public boolean hidesTabStrip(){
		return false;
	}

	protected void addTabs(List<TabItem> tabs) {
		// A null or empty list adds nothing, but the visibility and margins below are still
		// updated.
		if (tabs != null && tabs.size() > 0) {
			for (int i = 0; i < tabs.size(); i++) {

				TabItem tab = tabs.get(i);
				tabAdapter.addTab(tabHost.newTabSpec(buildTabTag(tab, i)).setIndicator(createTabIndicator(tab, i)), tab.fragmentClass,
						tab.args);
			}
			tabAdapter.notifyDataSetChanged();
		}

		// The strip appears only for two or more tabs and only when hidesTabStrip is false; one
		// tab or none hides it.
		if (tabs != null && tabs.size() >= 2 && !hidesTabStrip()) {
			findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
			tabScroll.setVisibility(View.VISIBLE);
		} else {
			findViewById(android.R.id.tabs).setVisibility(View.GONE);
			tabScroll.setVisibility(View.GONE);
		}

		// 设置pager的上边距，不需要hardcode
		int margin = 0;

		if (tabScroll.getVisibility() == View.VISIBLE) {
			// Zero specs measure the strip at its natural height, since it may not have been laid
			// out yet. A hidden strip leaves the margin at 0.
			tabScroll.measure(0, 0);
			margin = tabScroll.getMeasuredHeight();
		}
		// The pager and shadow view must sit in a FrameLayout for these casts to work. Both are
		// pushed down by the strip's height.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		lp.topMargin = margin;
		viewPager.setLayoutParams(lp);
		lp = (FrameLayout.LayoutParams) shadowView.getLayoutParams();
		lp.topMargin = margin;
		shadowView.setLayoutParams(lp);
	}

	private View shadowView;

	protected View inflateTabView(TabItem tab, int index) {
		View view = inflater.inflate(R.layout.wdb_tab_item, null);
		TextView textView = view.findViewById(R.id.title);
		textView.setText(tab.title);
		View clickImg = view.findViewById(R.id.clickimg);
		// Uses the same tag as the tab spec, which updateTabIndicators compares against the
		// selected tab id.
		view.setTag(buildTabTag(tab, index));
		clickImg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Tapping the click image forwards the tap to the indicator view of the currently
				// selected tab.
				tabWidget.getChildTabViewAt(tabHost.getCurrentTab()).performClick();
			}
		});
		return view;
	}

	protected String buildTabTag(TabItem tab, int index) {
		// For a fragment class with simple name OrderFragment at index 2, the tag is
		// "tab_OrderFragment_2".
		return "tab_" + tab.fragmentClass.getSimpleName() + "_" + index;
	}

	public void onTabPageSelected(int position) {
		// template method
	}

    public void setInterruptView(View v){
        // Only an InterrupViewPager accepts the view; any other pager ignores the call.
        if(viewPager !=null && viewPager instanceof InterrupViewPager ){
            ((InterrupViewPager)viewPager).setInterruptView(v);
        }
    }

	private void updateTabIndicators(String index) {
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View indicator = tabWidget.getChildAt(i);
			View indicatorIcon = indicator.findViewById(R.id.clickimg);
			String icontag = (String) indicator.getTag();
			// Indicators without a click image are left unchanged.
			if (indicatorIcon != null)
				indicatorIcon.setVisibility(index.equals(icontag) ? View.VISIBLE : View.GONE);
		}
	}
}
