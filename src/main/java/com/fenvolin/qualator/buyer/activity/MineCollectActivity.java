/*
 * Shows collected shops and collected products as two pages of a pager with a sliding tab strip.
 * The start page comes from an "index" value in the intent or in params. Page selections are
 * reported as click events, and key events go first to the product page when it is the current
 * item. The adapter keeps the FragmentManager tag of each page it has instantiated, so later
 * lookups return the attached fragment instead of building a new one.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.fragment.ProductCollectFragment;
import com.fenvolin.qualator.buyer.fragment.WeiSyveVanFragment;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.NoScrollViewPager;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.jalnelix.android.lib.ut.WDUT;

/**
 * 我的收藏页面
 */
public class MineCollectActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private NoScrollViewPager pager;
    private ImageButton backButton;
    private CollectPagerAdapter adapter;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_mine_collect_layout);
        tabStrip = findViewById(R.id.wdb_tab_strip);
        pager = findViewById(R.id.wdb_pager);
        backButton = findViewById(R.id.wdb_back);

        adapter = new CollectPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);
        backButton.setOnClickListener(this);
        tabStrip.setOnPageChangeListener(this);

        String index = getIntent().getStringExtra("index");
        // When params is present it takes over: "id" replaces the intent value, and a non-null
        // "index" replaces that in turn. A null "id" with no "index" therefore leaves index null.
        if(params != null)
        {
        	index =  params.get("id");           
        	if(params.get("index") !=  null)
        	{
        		index = params.get("index");
        	}
        }
        int page = 0;
        try{
            // A null or non-numeric index throws here and is ignored, leaving page at 0.
            page = Integer.parseInt(index);
        }catch (Exception e){
        }

        // A page of 1 or more opens position 0 (shops), while 0, a negative number or a parse
        // failure opens position 1 (products). For example, "2" gives position 0 and "0" gives
        // position 1.
        int position = (page >= 1 ? 0 : 1);
        if(position < adapter.getCount()){
            pager.setCurrentItem(position);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.wdb_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * page滚动回调
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * page选中了之后的回调，用来统计翻页
     */
    @Override
    public void onPageSelected(int position) {
        trackPageSelected(position);
    }

    /**
     * 统计翻页
     */
    private void trackPageSelected(int page) {
        // Position 0 commits one event code, and every other position commits the other.
        String eventCode = page == 0 ? "WD_scitem_scshop" : "WD_scshop_scitem";
        WDUT.commitClickEvent(eventCode);
    }

    /**
     * page滚动状态回调
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * orverride方法，控制滑动右滑返回
     */
    @Override
    public boolean isSwipeBackEnabled(){
        // Swipe-back is allowed only while the tab strip reports the first tab as current.
        return  tabStrip.getCurrentPosition() == 0;
    }

    /**
     * Hides the title bar and turns pager scrolling off via setScanScroll; applyIntentParams below
     * reverses both.
     */
    public void hideTitlebar()
    {
        findViewById(R.id.rl_titlebar).setVisibility(View.GONE);
        pager.setScanScroll(false);
    }
    public void  applyIntentParams()
    {
        findViewById(R.id.rl_titlebar).setVisibility(View.VISIBLE);
        pager.setScanScroll(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(adapter != null) {
            // getItem returns the attached fragment once instantiateItem has recorded its tag.
            // Before that it builds a fresh, unattached instance.
            Fragment item = adapter.getItem(pager.getCurrentItem());
            if(item instanceof ProductCollectFragment) {
                // When the product page consumes the key, the activity's default handling,
                // including back, is skipped.
                boolean handled =  ((ProductCollectFragment)item).onKeyDown(keyCode, event);
                if(handled) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * pager的适配器
     */
    private static final class CollectPagerAdapter extends FragmentPagerAdapter {

        /**
         * Maps page position to the tag the FragmentManager gave that page's fragment. It is
         * filled in by instantiateItem.
         */
        private SparseArray<String> fragmentTags = new SparseArray<>();
        private FragmentManager fragmentManager;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public CollectPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 get string-resource titles; any other position falls back to the
            // superclass.
            return position == 0 ? AppUtil.getAppContext().getString(R.string.wdb_collect_shop) : position == 1 ? AppUtil
                    .getAppContext().getString(R.string.wdb_collect_commodity) : super.getPageTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Only positions without a recorded tag get a new fragment, and positions other than 0
            // and 1 yield null.
            if(fragmentTags.indexOfKey(position) < 0) {
                switch (position) {
                    case 0:
                        // 收藏的店铺
                        fragment = new WeiSyveVanFragment();
                        break;
                    case 1:
                        // 收藏的商品
                        fragment = new ProductCollectFragment();
                        break;
                    default:
                        break;
                }
            }
            else {
                fragment = fragmentManager.findFragmentByTag(fragmentTags.get(position));
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The base class either reuses the fragment it already added or calls getItem. Either
            // way the resulting tag is stored so getItem can find the same fragment later.
            fragmentTags.put(position, fragment.getTag());
            return fragment;
        }
    }
}
