/*
 * Abstract fragment that puts a TabHost strip, held in a horizontal scroll view, above a
 * ViewPager. onViewCreated finds the views, builds a PagerTabListener over the child fragment
 * manager, and then calls setupTabs, which passes the subclass's getTabItems list to addTabs.
 * addTabs registers each item with the adapter, shows the strip only when there are two or more
 * tabs, and pushes the pager and shadow down by the strip's measured height. Subclasses get page
 * scroll and selection events through onPageScrolled2 and onPageSelected, and each tab change
 * makes only the selected tab's click image visible. onDestroyView detaches every page fragment.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppLogs;
import com.fenvolin.qualator.buyer.view.InterrupViewPager;

import java.util.List;

/**
 * <pre>
 * 包含Tab和ViewPager的Fragment
 * 
 * 
 * 可在{@link #getTabItems()}方法中配置需要显示的Fragment以及tab的样式
 * </pre>
 */
public abstract class PagerTabFragment extends BaseFragment {
	
    protected static final Logger log=AppLogs.getLogger();
    
    /**
     * Created in onViewCreated, so addTabs, getPageFragment and onDestroyView need a created view
     * first; before that this field is null.
     */
    protected TabsAdapter adapter;
    
    protected TabHost tabHost;
    protected TabWidget tabWidget;
    protected ViewPager viewPager;
    
    protected LayoutInflater inflater;
    
    private View shadowView;
    private HorizontalScrollView scrollView;
    
    private boolean viewCreated=false;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for createTabView, which runs during onViewCreated, after onCreate has set this.
		inflater=LayoutInflater.from(getActivity());
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(),container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabHost=view.findViewById(android.R.id.tabhost);
		// A TabHost obtained by id must be set up before newTabSpec and addTab are used on it.
		tabHost.setup();
		
		viewPager=view.findViewById(R.id.pager);
		
		tabWidget=view.findViewById(android.R.id.tabs);
		shadowView=view.findViewById(R.id.shadow);
		// The cast requires the TabWidget's parent to be a HorizontalScrollView, or a
		// ClassCastException is thrown; addTabs later uses scrollView without a null check.
		scrollView=(HorizontalScrollView)tabWidget.getParent();
		if(scrollView!=null){
		    scrollView.setHorizontalScrollBarEnabled(false);
		}
		// The adapter must exist before setupTabs, because addTabs routes every tab through it.
		adapter=new PagerTabListener(getActivity(), getChildFragmentManager(), tabHost, scrollView, tabWidget, viewPager);
		setupTabs();
		// The page switch is posted to the handler so that it runs after the tabs added in this
		// pass.
		if (pendingPosition!=-1 && viewPager instanceof InterrupViewPager) {
		    final int pos=pendingPosition;
		    new Handler().post(new Runnable() {
		        @Override
		        public void run() {
		            viewPager.setCurrentItem(pos);
		        }
		    });
		}
		viewCreated=true;
		log.debug("PagerTabFragment onViewCreated");
	}
	
	protected void setupTabs(){
		addTabs(getTabItems());
	}
	
	/**
	 * 具体的{@link PagerTabFragment}的子类需要在此返回tab的内容{@link TabItem}
	 * @return
	 */
	protected abstract List<TabItem> getTabItems();
	
	// 添加tabs
	public void addTabs(List<TabItem> items){
		if(items!=null && items.size()>0){
			for(int i=0;i<items.size();i++){
				TabItem item=items.get(i);
				// Each tab id joins the fragment class's simple name and its index, e.g. a second
				// item of class ListFragment gets "tab_ListFragment_1", so one class can appear in
				// more than one tab.
				adapter.addTab(tabHost.newTabSpec(createTabId(item, i)).setIndicator(createTabIndicator(item, i)), item.fragmentClass, item.args);
			}
		}
		
		// A null list, an empty list or a single tab hides the strip, which leaves tabHeight at 0.
		if(items!=null && items.size()>=2){
			//若tab数量不少于2，则显示tab
			tabWidget.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
		}else{
			tabWidget.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		}
		
		int tabHeight=0;
		if(scrollView.getVisibility()==View.VISIBLE){
			// measure(0, 0) passes UNSPECIFIED specs, giving the strip's natural height before any
			// layout pass.
			scrollView.measure(0, 0);
			tabHeight=scrollView.getMeasuredHeight();
		}
		
        //设置container top margin
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)viewPager.getLayoutParams();
        // Both casts require a FrameLayout parent; a top margin equal to the strip height keeps
        // the pager and shadow below the overlapping strip.
        params.topMargin=tabHeight;
        viewPager.setLayoutParams(params);
        
        //设置阴影
        FrameLayout.LayoutParams paramsShadow=(FrameLayout.LayoutParams)shadowView.getLayoutParams();
        paramsShadow.topMargin=tabHeight;
        shadowView.setLayoutParams(paramsShadow);
	}
	
	/**
	 * -1 means no pending page; onDestroyView resets it.
	 */
	private int pendingPosition=-1;
	
	/**
	 * Overrides must stay consistent, because createTabView stores this id as the tab view's tag
	 * and highlightTab matches that tag against the changed tab.
	 */
	protected String createTabId(TabItem item,int index){
        return "tab_"+item.fragmentClass.getSimpleName()+"_"+index;
    }
	
	public Fragment getPageFragment(int position){
		// May return null for a page that has no fragment, which onDestroyView checks for.
		return adapter.getFragment(position);
	}
	
	public int getLayoutId(){
		return R.layout.wdb_fragment_tabs_pager;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated=false;
        //reset pending position
        pendingPosition=-1;
		// One transaction detaches every existing page fragment; commitAllowingStateLoss avoids an
		// exception when the state has already been saved.
		FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
		for(int i=0;i<adapter.getCount();i++){
			Fragment fragment=getPageFragment(i);
			if(null!=fragment){
				transaction.detach(fragment);
			}
		}
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 在{@link #addTabs(List<TabItem> tabs)}中添加Tab的时候的indicator生成，默认调用createTabView
	 * @param item
	 * @param index
	 * @return
	 */
	protected View createTabIndicator(TabItem item, int index){
		return createTabView(item, index);
	}
	
	/**
	 * 在{@link #addTabs(List<TabItem> tabs)}中添加Tab的时候的view生成，默认嵌套文字内容，可复写添加其他内容或者一张图片
	 * @param item
	 * @param index
	 * @return
	 */
	protected View createTabView(TabItem item, int index){
		View tab=inflater.inflate(R.layout.wdb_tab_item, null);
		TextView title=tab.findViewById(R.id.title);
		title.setText(item.title);
		View clickimg=tab.findViewById(R.id.clickimg);
		// The tag equals the tab spec id, which is the key highlightTab compares with the tag
		// passed to onTabChanged.
		tab.setTag(createTabId(item, index));
		// Each click image gets its own listener, which maps the click back to its tab.
		clickimg.setOnClickListener(new PagerTabFragment.TabClickListener(this));
		return tab;
	}
	
	private void highlightTab(String tag) {
		// Shows the click image only in the tab whose tag equals the selected one and hides it in
		// the others; children without a click image are skipped.
		for (int i = 0; i < tabWidget.getChildCount(); i += 1) {
			View wrapper = tabWidget.getChildAt(i);
			View clickimg = wrapper.findViewById(R.id.clickimg);
			String tabTag = (String) wrapper.getTag();
			if (null != clickimg) {
				clickimg.setVisibility(tag.equals(tabTag) ? View.VISIBLE: View.GONE);
			}
		}
	}
	
	/**
	 * 继承类需复写此方法来定义与onPageScrolled相同的触发行为，正常复写ViewPager的onPageScrolled无效，上一级已复写
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 */
	protected void onPageScrolled2(int arg0, float arg1, int arg2){};
	
	/**
	 * 继承类需复写此方法来定义与onPageSelected相同的触发行为，正常复写ViewPager的onPageSelected无效，上一级已复写
	 * @param arg0
	 */
	protected void onPageSelected(int arg0){};
	
    /**
     * Bridges adapter callbacks to the fragment: scrolls are forwarded after the superclass
     * handles them, selection goes only to onPageSelected, and a tab change is followed by
     * highlighting.
     */
    private class PagerTabListener extends TabsAdapter {
        public PagerTabListener(Context context, FragmentManager fm, TabHost tabHost, HorizontalScrollView scrollView,
        		TabWidget tabWidget, ViewPager viewPager) {
            super(context, fm, tabHost,scrollView, tabWidget, viewPager);
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        	super.onPageScrolled(arg0, arg1, arg2);
        	onPageScrolled2(arg0, arg1, arg2);
        }
        
        @Override
        public void onPageSelectedAt(int arg0) {
        	// super is not called here, so the subclass hook alone handles selection at this
        	// level.
        	onPageSelected(arg0);
        }
        
        @Override
        public void onTabChanged(String tag) {
            super.onTabChanged(tag);
            highlightTab(tag);
        }
    }
    
    static private class TabClickListener implements View.OnClickListener {
        
        private PagerTabFragment fragment;
        public TabClickListener(PagerTabFragment fragment){
            this.fragment=fragment;
        }

        @Override
        public void onClick(final View v) {
            TabWidget tabs = fragment.tabWidget;
            final int tabCount = tabs.getTabCount();
            View currentTab;
            for (int i = 0; i < tabCount; i += 1) {
                // Finds the tab whose click image is the clicked view and forwards the click to
                // the whole tab view so that TabWidget switches tab; the loop stops at the first
                // match, and no match does nothing.
                if ((currentTab = tabs.getChildTabViewAt(i)).findViewById(R.id.clickimg) == v) {
                    currentTab.performClick();
                    break;
                }
            }
        }
    }
}
