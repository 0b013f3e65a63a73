/*
 * Hosts a ShoppingCartFragment created with newInstance(false) in the id_content container. finish
 * and the start methods report to ActivityStore, as the self-pickup address activity does.
 */
package com.jalnelix.transaction.cart;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.compat.permission.FontBaseActivity;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.transaction.R;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth
public class ShoppingCartNewActivity extends FontBaseActivity implements IForbidPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_shopping_cart_new);
        ShoppingCartFragment fragment = ShoppingCartFragment.newInstance(false);
        // commitAllowingStateLoss keeps the commit from throwing once state has been saved. On
        // recreation, any restored fragment is replaced by a fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_content, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity finishes, and each start override below
        // records the outgoing start.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
