/*
 * Hosts one content fragment under a titlebar, and each subclass picks that fragment through
 * createFragment. onCreate inflates the layout and finds the titlebar before loading content,
 * because createFragment implementations call setTitle and setVisibility, which need it. When
 * mParams holds sid, a request first swaps sid for an IM id and only then builds the fragment;
 * otherwise the fragment is built at once. Each built fragment replaces whatever is in
 * R.id.content, under the tag that getFragment looks up.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.IMResult;
import com.fenvolin.qualator.buyer.request.GetIMIDRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.vap.android.Status;

public abstract class IMSingleFragmentActivity extends DefaultActivity {

    protected CommonTitlebar titlebar;
    protected TextView       titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop saved fragment state so the content fragment is always created anew
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_im_history);
        titlebar = ((CommonTitlebar) findViewById(R.id.titlebar));
        titleView = titlebar.getCommonTitle();
        loadContent(getIntent());
    }

    public void setVisibility(int visibility) {
        titlebar.getRightLayout().setVisibility(visibility);
    }

    /** The titlebar's right area, shown by setVisibility, answers the listener. */
    public void setActionListener(View.OnClickListener listener) {
        titlebar.getRightLayout().setOnClickListener(listener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadContent(intent);
    }

    /**
     * Example: sid "42" starts getIMId("42"). With no mParams, or no sid in it, showFragment runs
     * straight away.
     */
    private void loadContent(Intent intent) {

        if (mParams != null) {
            if (mParams.containsKey("sid")) {
                getIMId(mParams.get("sid"));
            } else {
                showFragment(intent);
            }
        } else {
            showFragment(intent);
        }
    }

    private void showFragment(Intent intent) {
        Fragment fragment = createFragment(intent);
        // commitAllowingStateLoss lets the replace go through even when the network callback
        // arrives after the activity state is saved. An activity that is finishing gets no
        // transaction.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, "fragment").commitAllowingStateLoss();
        }
    }

    protected abstract Fragment createFragment(Intent intent);

    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentByTag("fragment");
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void getIMId(String shopId) {
        GetIMIDRequest request = new GetIMIDRequest();
        request.shopId = shopId;
        VapClient.getInstance().getSellerIMId(request, new BaseVapCallback() {
            @Override
            public void onResponse(Object result) {
                onIMIdResult((IMResult) result);
            }

            @Override
            public void onError(Status status) {
                ToastManager.appDefaultToast(getApplicationContext(), status);
            }

            public void onIMIdResult(IMResult result) {
                if (result != null) {
                    // Overwriting sid means createFragment then reads the IM id, not the shop id.
                    // A null result leaves the screen without a fragment.
                    mParams.put("sid", String.valueOf(result.imId));
                    showFragment(getIntent());
                }
            }
        });
    }
}
