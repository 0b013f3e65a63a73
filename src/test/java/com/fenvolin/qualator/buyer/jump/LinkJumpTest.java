package com.fenvolin.qualator.buyer.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.activity.WebJumpActivity;
import com.jalnelix.android.wdb.qrcode.activity.WdbQrCodeActivity;
import com.jalnelix.android.wdb.qrcode.cache.QrHistoryCacheCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opening a page from a link that is not typed into the app: a push payload, a scanned code and a web link handed to
 * the app, each through the program's own handlers, from the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkJumpTest {
    private static final String GOODS = "com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity";
    private static final String SHOP = "com.jalnelix.android.wdb.shop.activity.WeiShopDetailTemplateContainerActivity";

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity tapPush(Activity from, String routeData) throws Exception {
        Bundle push = new Bundle();
        push.putString("jumpInfo", "{\"title\":\"New\",\"route_data\":\"" + routeData + "\"}");
        assertTrue(Nav.from(from).withExtras(push).toUri(JobRun.link("push_msg_handler")));
        return JobRun.build(next());
    }

    @Test
    public void pushPayloadOpensItsPageAndAnUnknownPageTheHome() throws Exception {
        Activity tabs = JobRun.tabs();

        tapPush(tabs, "wdb/goods_detail?itemId=2001");
        Intent goods = next();
        assertEquals(GOODS, goods.getComponent().getClassName());
        assertEquals("2001", goods.getData().getQueryParameter("itemId"));
        assertEquals(1, goods.getIntExtra("pushWake", 0));

        tapPush(tabs, "wdb/no_such_page");
        assertEquals(JobRun.link("follow"), next().getData().toString());
    }

    @Test
    public void scannedLinkOpensItsPageAndPlainTextIsOfferedForCopy() throws Exception {
        Activity tabs = JobRun.tabs();
        WdbQrCodeActivity scan = JobRun.open(tabs, "wdb_qr_code");

        scan.onScanQRCodeSuccess(JobRun.link("shop_detail?shopId=301"));
        assertEquals("301", next().getData().getQueryParameter("shopId"));
        assertTrue(scan.isFinishing());

        scan = (WdbQrCodeActivity) JobRun.build(new Intent(tabs, WdbQrCodeActivity.class));
        scan.onScanQRCodeSuccess("just some text");
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(2, QrHistoryCacheCenter.getHistory(scan).data.size());
    }

    @Test
    public void webLinkWithANativeRuleOpensTheNativePage() throws Exception {
        JobRun.gateway().configs.put(8, "dynamic_url_items", "[{\"url\":\"h5\\\\.shop\\\\.example/shop\","
                + "\"packageName\":\"com.fenvolin.qualator.buyer\",\"className\":\"" + SHOP + "\","
                + "\"paramMap\":{\"id\":\"shopId\"},\"priority\":1}]");
        Activity tabs = JobRun.tabs();
        next();

        assertTrue(Nav.from(tabs).toUri("https://h5.shop.example/shop?id=302"));
        Intent shop = next();
        assertEquals(SHOP, shop.getComponent().getClassName());
        assertEquals("302", shop.getData().getQueryParameter("shopId"));
    }

    private static Intent handLink(String query) {
        Robolectric.buildActivity(WebJumpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("wdbjump://open?" + query))).setup();
        return next();
    }

    @Test
    public void typedLinksOpenThePagesTheirTypesName() throws Exception {
        JobRun.tabs();

        Intent shop = handLink("type=9&id=301&subid=7");
        assertEquals(SHOP, shop.getComponent().getClassName());
        assertEquals("301", shop.getData().getQueryParameter("shopId"));

        Intent goods = handLink("type=0&id=2002");
        assertEquals(GOODS, goods.getComponent().getClassName());
        assertEquals("2002", goods.getData().getQueryParameter("itemId"));

        // A type without a page of its own brings the app up.
        Intent other = handLink("type=99&id=5");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), other.getComponent());
    }

    @Test
    public void webLinkHandedToTheAppOpensTheWebPage() throws Exception {
        Activity tabs = JobRun.tabs();
        String page = "https://h5.example/item?id=2001";
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("wdbjump://open?type=7&url=" + Uri.encode(page)));
        Robolectric.buildActivity(WebJumpActivity.class, link).setup();

        Intent web = next();
        assertEquals("com.jalnelix.android.wdb.webview.WebViewActivity", web.getComponent().getClassName());
        assertEquals(page, web.getData().getQueryParameter("url"));
    }

    @Test
    public void aLinkAskingForTheSplashShowsItOverItsPage() throws Exception {
        Activity tabs = JobRun.tabs();
        next();
        Activity goods = JobRun.open(tabs, "goods_detail?product_id=2001&isShowSplash=1");
        assertEquals(GOODS, goods.getClass().getName());

        Intent splash = next();
        assertEquals(JobRun.link("splash"), splash.getDataString());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.fenvolin.qualator.buyer.activity.SplashActivity",
                app.getPackageManager().resolveActivity(splash, 0).activityInfo.name);
        assertEquals(goods.getIntent().getData(), splash.getParcelableExtra("data"));
    }
}
