/*
 * Loads one product theme by id and shows it in a ProductThemeFragment, with a loading view
 * covering the container until the first result arrives. The fragment can ask for a neighbouring
 * theme through loadPage: source 0 or 1 means a switch from a theme already on screen and animates
 * the swap, while any other source, such as the -1 used on start and on retry, is a fresh load. On
 * a switch, empty data or failure produce a toast and tell the shown fragment its refresh is done;
 * on a fresh load they fill the loading view instead. Sharing uses the last loaded theme.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.ProductThemeFragment;
import com.fenvolin.qualator.buyer.model.ProductThemeBean;
import com.fenvolin.qualator.buyer.request.ProductThemeRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.qualator.share.ShareJump;
import com.qualator.share.WdShare;
import com.jalnelix.android.wdb.share.view.ShareDialog;

import java.util.HashMap;
import java.util.Map;

public class ProductThemeActivity extends DefaultActivity implements ProductThemeFragment.ThemePager, LoadingInfoView.RefreshListener, ShareDialog.OnShareListener {
    private static final String TAG = "ProductTheme";
    private FrameLayout themeContainer;
    private LoadingInfoView loadingView;
    private TextView titleView;
    /**
     * Null until a load returns data; share is blocked until then, and onShare reads its name,
     * description, thumbnail and URL.
     */
    private ProductThemeBean themeBean;
    private String themeId;
    private int themeSource;
    /**
     * Time of the last accepted share in milliseconds; its starting value of 0 lets the first tap
     * through.
     */
    private long lastShareTime;

    private CommonTitlebar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_product_theme_activity);

        themeContainer = findViewById(R.id.theme_container);
        loadingView = findViewById(R.id.loadinginfoview);
        titlebar = findViewById(R.id.titlebar);
        titleView = titlebar.getCommonTitle();
        loadingView.setRefreshListener(this);
        titlebar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.web_share_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (themeId != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("theme_id", themeId);
                    WDUT.commitClickEvent("TC_fysc_share", params);
                }
                share();
            }
        });

        Intent intent = getIntent();
        themeId = intent.getStringExtra("themeId");
        // When mParams holds entries, its "id" replaces the id from the intent extra.
        if (mParams != null && mParams.size() > 0) {
            themeId = mParams.get("id");
        }
        // The title from the intent is shown right away and later replaced by the theme's name if
        // that name isn't empty.
        String title = intent.getStringExtra("themeTitle");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        themeContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();

        loadPage(-1, themeId);
    }

    public void share() {
        long now = System.currentTimeMillis();
        // Taps less than 1000 ms apart are ignored; for example, taps at 0 and 600 ms share once,
        // and a tap at 1200 ms shares again. lastShareTime moves only when a share actually opens.
        if (now - lastShareTime < 1000 || themeBean == null) {
            return;
        }
        AppUtil.share(this, this, true, false);
        lastShareTime = now;
    }

    @Override
    public void onShare(int shareWay) {
        switch (shareWay) {
            // Way 7 logs a copied link instead of sharing content; every other way shares the
            // theme's name, description, thumbnail and page URL.
            case 7:
                WdShare.getInstance().shareToCopyUrlLog(AppUtil.getAppContext(), themeBean.html5Url, "fysc", null, themeBean.themeId, "copylink");
                break;
            default:
                // A null or empty description is passed on as an empty string.
                String desc = TextUtils.isEmpty(themeBean.description) ? "" : themeBean.description;
                ShareJump.share(AppUtil.getAppContext(),
                        themeBean.name,
                        AppUtil.shareDesc(desc, themeBean.name, shareWay, Integer.valueOf(2)),
                        themeBean.thumbnail,
                        themeBean.html5Url, shareWay, "fysc", null,themeBean.themeId);
        }
    }

    @Override
    public void loadPage(final int source, String themeId) {
        // The source is stored, and each callback uses the source of its own request to tell a
        // theme switch from a fresh load.
        this.themeSource = source;
        ProductThemeRequest request = new ProductThemeRequest();
        request.setThemeId(themeId);
        // Each load asks for the first page of the theme, with at most 30 items.
        request.setPage(1);
        request.setLimit(30);
        ClassifyService.getInstance().getThemeItems(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable Object data) {
                showTheme(source, (ProductThemeBean) data);
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException e) {
                showThemeError(source, e);
            }
        });
    }

    private void showTheme(int source, ProductThemeBean bean) {
        if (bean != null) {
            this.themeBean = bean;
            if (!TextUtils.isEmpty(bean.name)) {
                titleView.setText(bean.name);
            }
            ProductThemeFragment newFragment = new ProductThemeFragment();
            newFragment.setListener(this);
            newFragment.setTheme(bean);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // 0 and 1 switch from an already shown theme, any other source is a fresh load
            if (source == 0) {
                transaction.setCustomAnimations(R.anim.wdb_good_shop_theme_down, R.anim.wdb_fade_out);
            } else if (source == 1) {
                transaction.setCustomAnimations(R.anim.wdb_good_shop_theme_up, R.anim.wdb_fade_out);
            } else {
                themeContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
            transaction.replace(R.id.theme_container, newFragment, TAG);
            // The commit is skipped once the activity is finishing, and allowing state loss keeps
            // a late callback from failing after the state has been saved.
            if (!isFinishing()) {
                transaction.commitAllowingStateLoss();
            }
        } else {
            // Empty data on a fresh load shows a message in place of the theme; on a switch the
            // current theme stays on screen, and only a toast and the fragment's refresh end
            // follow.
            if (source != 0 && source != 1) {
                themeContainer.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showMessage(getString(R.string.wdb_data_null));
            } else {
                ToastManager.appDefaultToast(this, R.string.wdb_no_more_theme);
                refreshFragment();
            }
        }
    }

    private void showThemeError(int source, ThorException e) {
        if (source != 0 && source != 1) {
            themeContainer.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(e);
        } else {
            ToastManager.appDefaultToast(this, e);
            refreshFragment();
        }
    }

    @Override
    public void onRefresh() {
        // The retry from the loading view repeats the start-up load with source -1, so success
        // brings the container back.
        themeContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();

        loadPage(-1, themeId);
    }

    private void refreshFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        // Only a fragment already placed under TAG is told its refresh has finished; if none
        // exists, nothing happens.
        if (fragment instanceof ProductThemeFragment) {
            ((ProductThemeFragment) fragment).onRefreshFinished();
        }
    }

    @Keep
    public boolean supportSlideBack() {
        return false;
    }
}
