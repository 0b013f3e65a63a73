package com.fenvolin.qualator.buyer.activity.commodity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.fragment.CommodityDetailFragment;
import com.fenvolin.qualator.buyer.fragment.TitleBarFragment;

/**
 * Product detail page: one CommodityDetailFragment, replaced when a new product id arrives.
 */
public class CommodityDetailFragmentActivity extends BaseActivity {

    public String productId;
    /** 广告数据 */
    public String adData;
    public String adKey;
    public String spoor;
    //搜索关键词
    public String keyWord;
    // 是否为为官方推荐的数据
    public String officialRecFlag;
    public String shopId;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drops saved fragment state so the support FragmentManager does not recreate old
            // fragments.
            savedInstanceState.remove("android:support:fragments");
        }
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window flags are set before super.onCreate, which also makes the status bar transparent
        // here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);

        productId = getIntent().getStringExtra("product_id");
        adData = getIntent().getStringExtra("adData");
        adKey = getIntent().getStringExtra("adsk");
        spoor = getIntent().getStringExtra("spoor");
        keyWord =  getIntent().getStringExtra("keyWord");
        // URL params are read only when the extra has no product id. Lookup order is itemId, id,
        // itemID, and a product_id param overrides all three.
        if (TextUtils.isEmpty(productId) && params != null) {
            productId = params.get("itemId");
            if (TextUtils.isEmpty(productId)) {
                productId = params.get("id");
            }
            if (TextUtils.isEmpty(productId)) {
                productId = params.get("itemID");
            }
            if (params.get("product_id") != null) {
                productId = params.get("product_id");
            }
            if (params.get("adData") != null) {
                adData = params.get("adData");
            }
            if (params.get("adsk") != null) {
                adKey = params.get("adsk");
            }
            if (params.get("isOfficialRec") != null) {
                officialRecFlag = params.get("isOfficialRec");
            }
            // shopId and officialRecFlag come only from URL params; no extra sets them.
            if (params.get("shopId") !=null){
                shopId = params.get("shopId");
            }
            if (params.get("spoor") != null) {
                spoor = params.get("spoor");
            }
            if (params.get("keyWord") != null) {
                keyWord = params.get("keyWord");
            }
        }
        if (savedInstanceState == null) {
            if (!TextUtils.isEmpty(productId)) {
                FragmentManager fm = getSupportFragmentManager();
                CommodityDetailFragment commodityDetailFragment = new CommodityDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("enter_from", enterFrom);
                bundle.putString("itemId", productId);
                bundle.putString("adData", adData);
                bundle.putString("adsk", adKey);
                bundle.putString("isOfficialRec", officialRecFlag);
                bundle.putString("shopId", shopId);
                bundle.putString("reqID", requestId);
                bundle.putString("spoor", spoor);
                bundle.putString("keyWord", keyWord);
                commodityDetailFragment.setArguments(bundle);
                fm.beginTransaction().add(R.id.commodity_id_content, commodityDetailFragment).commitAllowingStateLoss();
            } else {
                // No product id on a fresh start closes the page.
                finish();
            }
        } else {
            productId = savedInstanceState.getString("product_id");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("product_id", productId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String newProductId = intent.getStringExtra("product_id");

            // An empty new id closes this page.
            if (TextUtils.isEmpty(newProductId)) {
                finish();
                return;
            }

            // 如果两次都为商品详情，就将第二次的详情页由Push变成为replace
            if (!isFinishing() && !TextUtils.equals(newProductId, productId)) {
                productId = newProductId;
                FragmentManager fm = getSupportFragmentManager();
                CommodityDetailFragment commodityDetailFragment = new CommodityDetailFragment();
                Bundle bundle = new Bundle();
                // Only enterFrom, itemId and reqID are passed here; ad, search and shop data are
                // not.
                bundle.putString("enter_from", enterFrom);
                bundle.putString("itemId", productId);
                bundle.putString("reqID", requestId);
                commodityDetailFragment.setArguments(bundle);
                fm.beginTransaction().replace(R.id.commodity_id_content, commodityDetailFragment, "commoditydetail").addToBackStack("commodity_stack").commitAllowingStateLoss();
                // Runs the replace now so the tagged fragment is found right away.
                fm.executePendingTransactions();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // Only fragments added in onNewIntent carry this tag; the first fragment from onCreate has
        // none.
        Fragment fragment = fm.findFragmentByTag("commoditydetail");
        if (fragment instanceof TitleBarFragment) {
            if (((TitleBarFragment) fragment).interceptKeyDown()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
}
