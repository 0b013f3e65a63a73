package com.fenvolin.qualator.buyer.activity.lifeservice.fastfood;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fenvolin.qualator.buyer.activity.BaseActivity;
import com.fenvolin.qualator.buyer.fragment.AbstractBaseViewFragment;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.fastfood.FastFoodShopDetailFragment;

public class FastFoodShopGoodsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String shopId = getIntent().getStringExtra("shop_id");
        // Without a shop id there is nothing to show, so the activity closes before adding any
        // fragment.
        if (TextUtils.isEmpty(shopId)) {
            finish();
            return;
        }
        // On restore, the fragment manager re-adds the saved fragment itself. Adding another here
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FastFoodShopDetailFragment detailFragment = FastFoodShopDetailFragment.newInstance(shopId, requestId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, detailFragment, "detail_fragment");
        transaction.commit();
        // Runs the commit now, so findFragmentByTag in onKeyDown can find the fragment right away.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The tag must match the one used in onCreate. The fragment gets the first chance to
        // consume the key, and unhandled keys fall through to the activity.
        AbstractBaseViewFragment detailFragment = (AbstractBaseViewFragment) getSupportFragmentManager().findFragmentByTag("detail_fragment");
        if (detailFragment != null && detailFragment.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
