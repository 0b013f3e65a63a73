/*
 * Hosts two goods lists, shop goods and collected goods, as tabs in a ViewPager driven by a
 * sliding tab strip. When a screen started from here returns RESULT_OK with REQUEST_CODE_EDIT_TAG
 * or 1004, its data is handed back unchanged as this activity's result and the activity closes.
 * Any other result goes to the default handling.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.CollectGoodsItemsFragment;
import com.fenvolin.qualator.buyer.fragment.ShopItemsFragment;
import com.fenvolin.qualator.buyer.fragment.TabFragmentPagerAdapter;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.BaseMVPFragment;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth
public class SelectGoodsLinkActivity extends DefaultActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private SelectGoodsPagerAdapter pagerAdapter;
    private ImageButton backButton;

    /**
     * A RESULT_OK result with this code is forwarded to the caller as is.
     */
    public static final int REQUEST_CODE_EDIT_TAG = 0x63;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_select_goods_link);
        tabStrip = findViewById(R.id.wdb_tab_strip);
        viewPager = findViewById(R.id.wdb_pager);
        backButton = findViewById(R.id.wdb_back);
        pagerAdapter = new SelectGoodsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        backButton.setOnClickListener(this);
        // Starts on the shop tab. The same tracking event name is also sent when the shop fragment
        // is created.
        viewPager.setCurrentItem(0);
        WDUT.commitClickEvent("send_pic_additem_inshop") ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wdb_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes forward the child's Intent as this activity's own result and then finish.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_TAG) {
            setResult(RESULT_OK, data);
            finish();
        }else if (resultCode == RESULT_OK && requestCode == 1004) {
            setResult(RESULT_OK, data);
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adapter with a fixed two pages. The SparseArray maps each position to its fragment while
     * that fragment exists, and destroyItem removes the entry.
     */
    private static final class SelectGoodsPagerAdapter extends TabFragmentPagerAdapter {
        private SparseArray<BaseMVPFragment> fragments = new SparseArray<BaseMVPFragment>(2);

        public SelectGoodsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 have fixed titles. Any other position uses the parent adapter's
            // title.
            return position == 0 ? "店铺商品" : (position == 1 ? "收藏商品" : super.getPageTitle(position));
        }

        @Override
        public Fragment createFragment(int position) {
            // Creating each tab's fragment sends that tab's tracking event and records the
            // fragment under its position.
            DefaultFragment fragment = null;
            if (position == 0) {
                WDUT.commitClickEvent("send_pic_additem_inshop") ;
                fragment = new ShopItemsFragment();
            } else if (position == 1) {
                WDUT.commitClickEvent("send_pic_additem_collect") ;
                fragment = new CollectGoodsItemsFragment();
            }
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed after the parent adapter has handled the fragment, so the array
            // holds only fragments that are still attached.
            super.destroyItem(container, position, object);
            fragments.delete(position);
        }
    }
}
