/*
 * Shows a shop's location on a map page bundled as a local HTML asset inside a web view.
 * initWebView builds a MapDataDAO from the longitude, latitude and logo passed in the intent and
 * exposes it to the page's script as mapDAO, then enables JavaScript and loads the page. The page
 * reads the coordinates, logo, map host and map key through the annotated getters of that object.
 */
package com.jalnelix.android.wdb.goods.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.util.MapHostConfig;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.lib.webview.WDWebView;

import java.io.Serializable;

public class ShopLocationActivity extends DefaultActivity {
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String HEAD_LOGO = "headLogo";
    /**
     * Local asset page that reads its data through the mapDAO object added in initWebView.
     */
    public static final String MAP_URL = "file:///android_asset/DestGoogleMap.html";
    private static final String GOOGLE_MAP_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
    private WDWebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_goods_activity_shop_location);
        initWebView();
        // Fixes the screen in portrait after the content and web view are set up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns false so the slide-back gesture is turned off for this map screen.
     */
    public boolean supportSlideBack() {
        return false;
    }
    
    private void initWebView() {
        webView = findViewById(R.id.webview);
        // The interface is added before the page loads so the page's script can find mapDAO from
        // the start; missing coordinates default to 0 and a missing logo is null.
        webView.addJavascriptInterface(
                new MapDataDAO(
                        getIntent().getDoubleExtra(LONGITUDE, 0),
                        getIntent().getDoubleExtra(LATITUDE, 0),
                        getIntent().getStringExtra(HEAD_LOGO)), "mapDAO");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(MAP_URL);
    }

    /**
     * Carries the values the map page asks for; only methods marked JavascriptInterface can be
     * called from the page's script.
     */
    public final static class MapDataDAO implements Serializable {
        private double latitude;
        private double longitude;
        private String headLogo;

        public MapDataDAO(double longitude, double latitude) {
            this(longitude, latitude, null);
        }

        /**
         * Takes longitude before latitude, the reverse of the field order; callers must pass them
         * in this order.
         */
        public MapDataDAO(double longitude, double latitude, String headLogo) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.headLogo = headLogo;
        }

        @JavascriptInterface
        public double getItemLat() {
            return latitude;
        }

        @JavascriptInterface
        public double getItemLon() {
            return longitude;
        }

        @JavascriptInterface
        public String getGoogleHost() {
            // The host comes from the shared MapHostConfig instance at the time of each call, not
            // from this object.
            return MapHostConfig.getInstance().getGoogleHost();
        }

        @JavascriptInterface
        public String getHeadLogo() {
            return headLogo;
        }

        /**
         * Reads the key from remote config on every call; an empty or missing value falls back to
         * the built-in constant.
         */
        @JavascriptInterface
        public String getGoogleMapKey() {
            String key = ConfigUtil.getConfig("ItemDetailGoogleMap", "mapKey");
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
            return GOOGLE_MAP_KEY;
        }
    }

    @Override
    public void finish() {
        // Lets ActivityStore check the app task before the activity closes.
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
        // Each launch path reports the new start to ActivityStore.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
