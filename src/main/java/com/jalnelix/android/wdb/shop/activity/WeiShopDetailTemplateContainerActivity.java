/*
 * Works as a redirect, not a displayed page: onCreate reads the shop id, category id and tracking
 * values from intent extras and the inherited mParams map, then finishes in both of its branches.
 * When the intent has no downgrade extra, a shop id is known and the config center's downgrade
 * switch is off, it builds a query string and merges the remaining mParams keys in buildWeexUrl.
 * It then navigates to the shop_detail URL with the original extras. Otherwise it only stores the
 * shop id in AppContextHolder. The title bar and error overrides configure the
 * FullTitleBarActivity base.
 */
package com.jalnelix.android.wdb.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.ui.floatmenu.MenuItem;
import com.jalnelix.android.wdb.shop.fragment.AbstractBaseViewFragment;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.configcenter.ConfigCenter;

import java.util.List;

import melrelor.shop3.AppContextHolder;
import melrelor.shop3.ShareUrlConfig;

/**
 * 微店详情容器，容纳不同模板的详情页面
 *
 */

public class WeiShopDetailTemplateContainerActivity extends FullTitleBarActivity {
    public static final String FRAGMENT_TAG = "template";
    public static final String KEY_DOWN_GRADE = "weex_shop_down_grade";

    private static final int STATUS_SHOP_SHIELD = 10001;

    private Intent currentIntent = null;
    private String shopId;
    private String categoryId;
    private String showStory;
    private String tabId;
    private String adsk;
    private String cpc;
    private String spoor;
    private String sk;
    private String actionId;
    /**
     * Boxed, but onCreate always assigns it from getBooleanExtra, so isDownGrade's unboxing has a
     * value once onCreate has run.
     */
    private Boolean hasDownGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentIntent = getIntent();
        shopId = currentIntent.getStringExtra("shop_id");
        categoryId = currentIntent.getStringExtra("category_id");
        adsk = currentIntent.getStringExtra("adsk");
        cpc = currentIntent.getStringExtra("cpc");
        spoor = currentIntent.getStringExtra("spoor");
        sk = currentIntent.getStringExtra("sk");
        actionId = currentIntent.getStringExtra("actionId");
        hasDownGrade = currentIntent.getBooleanExtra(KEY_DOWN_GRADE, false);
        // With mParams present, shopId and categoryId are first overwritten by shopId and subid,
        // even over extras. Non-empty shop_id and category_id then replace them, and id, then
        // userid, fill a still-empty shopId. Example: extra shop_id=7 with mParams {id=9} gives 9.
        // The tracking fields take mParams values only when the extras left them empty, and
        // showStory and tabId come only from mParams.
        if (mParams != null && !mParams.isEmpty()) {
            shopId = mParams.get("shopId");
            categoryId = mParams.get("subid");
            showStory = mParams.get("showStory");
            tabId = mParams.get("tabId");
            if (!TextUtils.isEmpty(mParams.get("shop_id"))){
                shopId = mParams.get("shop_id");
            }
            if (!TextUtils.isEmpty(mParams.get("category_id"))){
                categoryId = mParams.get("category_id");
            }
            if (TextUtils.isEmpty(shopId)) {
                shopId = mParams.get("id");
            }
            if (TextUtils.isEmpty(shopId)) {
                shopId = mParams.get("userid");
            }
            if (TextUtils.isEmpty(adsk)) {
                adsk = mParams.get("adsk");
            }
            if (TextUtils.isEmpty(cpc)) {
                cpc = mParams.get("cpc");
            }
            if (TextUtils.isEmpty(spoor)) {
                spoor = mParams.get("spoor");
            }
            if (TextUtils.isEmpty(sk)) {
                sk = mParams.get("sk");
            }
            if (TextUtils.isEmpty(actionId)) {
                actionId = mParams.get("actionId");
            }

        }
        // When the intent lacks the downgrade extra, hasDownGrade is false, so here isDownGrade
        // reduces to the config center switch.
        if (!currentIntent.hasExtra(KEY_DOWN_GRADE) && !TextUtils.isEmpty(shopId) && !isDownGrade()) {
            // Keys are appended in a fixed order, and values are used as given. Example: shopId 5
            // and sk a give shopId=5&sk=a.
            StringBuilder param = new StringBuilder();
            param.append("shopId=");
            param.append(shopId);
            if (!TextUtils.isEmpty(adsk)) {
                param.append("&adsk=");
                param.append(adsk);
            }
            if (!TextUtils.isEmpty(spoor)){
                param.append("&spoor=");
                param.append(spoor);
            }
            if (!TextUtils.isEmpty(sk)){
                param.append("&sk=");
                param.append(sk);
            }
            if (!TextUtils.isEmpty(actionId)){
                param.append("&actionId=");
                param.append(actionId);
            }
            if (!TextUtils.isEmpty(cpc)){
                param.append("&cpc=");
                param.append(cpc);
            }
            if (!TextUtils.isEmpty(categoryId)){
                param.append("&");
                param.append("categoryId");
                param.append("=");
                param.append(categoryId);
            }
            if (!TextUtils.isEmpty(showStory)){
                param.append("&");
                param.append("showStory");
                param.append("=");
                param.append(showStory);
            }
            if (!TextUtils.isEmpty(tabId)){
                param.append("&");
                param.append("tabId");
                param.append("=");
                param.append(tabId);
            }
            try {
                // A navigation exception is only printed, and finish still runs below.
                Nav.from(this).withExtras(currentIntent.getExtras()).toUri(buildWeexUrl(param));
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            AppContextHolder.setShopId(shopId);
            finish();
        }
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AbstractBaseViewFragment fragment = (AbstractBaseViewFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG);
        // The template fragment gets the key first; super.onKeyDown runs only when the fragment is
        // absent or declines it.
        return (fragment != null && fragment.onKeyEvent(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isTitleBarFloat() {
        return false;
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected List<MenuItem> onCreateMenuItem() {
        return null;
    }

    @Override
    protected void onMenuItemClick(int menuId) {

    }

    @Override
    protected void showError(boolean showLine1, String info1) {
        // The title bar is shown, and the menu area is hidden but keeps its space, before the
        // loading view shows the error.
        getTitleBar().setVisibility(View.VISIBLE);
        getMenuArea().setVisibility(View.INVISIBLE);
        getLoadingView().setVisibility(View.VISIBLE);
        getLoadingView().showError(showLine1, info1);
    }

    @Override
    protected void showErrorClickable() {
        getTitleBar().setVisibility(View.VISIBLE);
        getMenuArea().setVisibility(View.INVISIBLE);
        getLoadingView().setVisibility(View.VISIBLE);
        getLoadingView().showError(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
    }


    /**
     * Without mParams the base query is returned as it is. Otherwise each mParams key whose value
     * is empty or missing in the parsed base URL is appended, so keys already written are not
     * repeated. Example: base shopId=5 with mParams {shopId=5, from=home} gives
     * shopId=5&from=home. A parse failure is logged when logging is enabled, and whatever was
     * appended so far is kept.
     */
    private String buildWeexUrl(StringBuilder param) {
        if (mParams == null) {
            return "https://wx/shop_detail?" + param.toString();
        }
        try {

            Uri uri = Uri.parse(("https://wx/shop_detail?" + param.toString()));
            for (String key : mParams.keySet()) {
                if (TextUtils.isEmpty(uri.getQueryParameter(key))) {
                    param.append("&");
                    param.append(key);
                    param.append("=");
                    param.append(mParams.get(key));
                }
            }
        } catch (Exception e) {
            if(LoggerConfig.isEnable()) {
                logger.e(e.getMessage());
            }
        }
        return "https://wx/shop_detail?" + param.toString();
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    public boolean isDownGrade() {
        // True when the intent extra asked for downgrade or the config center switch is on.
        return hasDownGrade || isConfigDownGrade();
    }


    public boolean isDownGradeNative() {
        // True only when downgraded and ShareUrlConfig reports no H5 downgrade.
        return isDownGrade() && !ShareUrlConfig.isDownGradeH5();
    }

    private boolean isConfigDownGrade() {
        String isDowngrade = ConfigCenter.getInstance().getConfigSync(this, KEY_DOWN_GRADE, String.class);
        // Only the exact string "true" counts; "TRUE", an empty value or a missing value gives
        // false.
        return !TextUtils.isEmpty(isDowngrade) && TextUtils.equals(isDowngrade, "true");
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start path is reported to ActivityStore, here after the super call.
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
