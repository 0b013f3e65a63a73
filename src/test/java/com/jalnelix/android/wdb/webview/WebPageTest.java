package com.jalnelix.android.wdb.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.Collections;

import standin.gateway.GatewayServer;

/**
 * A web page opened by its link loads its address in the app's web view, and its JS bridge answers the page's calls:
 * a gateway request through the bridge's Thor plugin comes back to the page's callback. An out-ad link reports the
 * click to the gateway and opens the ad's page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page sends a bridge message; returns the script the bridge answers the page with. */
    private static String bridge(WebView web, String identifier, String param) {
        return bridge(web, "WDJSBridge", identifier, param);
    }

    private static String bridge(WebView web, String module, String identifier, String param) {
        ShadowWebView shadow = shadowOf(web);
        String message = "kdbridge://android/?module=" + module + "&identifier=" + identifier + "&param=" + Uri.encode(param)
                + "&bridgeParam=" + Uri.encode("{\"action\":\"call\",\"callbackID\":\"c1\"}") + "&callback=pageAnswer";
        Object receiver = Proxy.newProxyInstance(WebPageTest.class.getClassLoader(),
                new Class<?>[]{ReflectionHelpers.loadClass(WebPageTest.class.getClassLoader(), "android.webkit.JsResult$ResultReceiver")},
                (proxy, method, args) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ClassParameter.from(receiver.getClass().getInterfaces()[0], receiver));
        assertTrue(shadow.getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", result));
        for (int i = 0; i < 20 && !String.valueOf(shadow.getLastLoadedUrl()).startsWith("javascript:"); i++) {
            JobRun.idle();
        }
        return shadow.getLastLoadedUrl();
    }

    @Test
    public void adClickIsReportedAndOpensTheAdPage() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        MainTabsActivity tabs = JobRun.tabs();
        String landing = "https://ad.shop.example/landing.html";

        assertTrue(Nav.from(tabs).toUri(JobRun.link("out_ad_browser?isInnerUrl=1&adsk=k1&targetId=77&url=" + Uri.encode(landing))));
        Activity page = JobRun.build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(landing, shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
        for (int i = 0; i < 10 && gateway.ads.clicks().isEmpty(); i++) {
            JobRun.idle();
        }
        assertEquals(Collections.singletonList("CREATIVE:77:CLICK"), gateway.ads.clicks());
    }

    @Test
    public void webPageLoadsAndItsBridgeCallsTheGateway() throws Exception {
        JobRun.gateway();
        MainTabsActivity tabs = JobRun.tabs();
        String page = "https://h5.shop.example/item.html?itemId=2001";
        Activity web = JobRun.open(tabs, "webview?url=" + Uri.encode(page));
        WebView view = webView(web.getWindow().getDecorView());
        assertNotNull(view);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        String answer = bridge(view, "thorRequest",
                "{\"url\":\"faith/search.item/2.6\",\"param\":\"{\\\"keyword\\\":\\\"蓝莓\\\"}\"}");
        assertTrue(answer, answer.startsWith("javascript:") && answer.contains("pageAnswer") && answer.contains("云南蓝莓"));

        answer = bridge(view, "thorRequest", "{\"url\":\"faith/search.item\"}");
        assertTrue(answer, answer.contains("20002"));
    }

    /** The page asks to save a picture without giving its address, and is told so. */
    @Test
    public void saveImageWithoutAnAddressIsAnswered() throws Exception {
        JobRun.gateway();
        MainTabsActivity tabs = JobRun.tabs();
        Activity web = JobRun.open(tabs, "webview?url=" + Uri.encode("https://h5.shop.example/item.html?itemId=2001"));
        WebView view = webView(web.getWindow().getDecorView());
        assertNotNull(view);
        String answer = bridge(view, "saveImage", "{}");
        assertTrue(answer, answer.startsWith("javascript:pageAnswer(") && answer.contains("图片地址为空"));
    }

    /** Saving a long-pressed picture that the page gives without bytes says that the save failed. */
    @Test
    public void savingALongPressedPictureWithNoBytesSaysTheSaveFailed() throws Exception {
        JobRun.gateway();
        MainTabsActivity tabs = JobRun.tabs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity web = JobRun.open(tabs, "webview?url=" + Uri.encode("https://h5.shop.example/item.html?itemId=2001"));
        WebView view = webView(web.getWindow().getDecorView());
        assertNotNull(view);

        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,"));
        ((View) view.getParent()).performLongClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        menu.findViewById(com.jalnelix.android.wdb.webview.R.id.webview_save_image).performClick();

        assertEquals("保存失败！", JobRun.waitForToast("保存失败！"));
    }

    /** The page commits a tracking event with no args, and the bridge answers that it was committed. */
    @Test
    public void trackingEventWithoutArgsIsCommitted() throws Exception {
        JobRun.gateway();
        MainTabsActivity tabs = JobRun.tabs();
        Activity web = JobRun.open(tabs, "webview?url=" + Uri.encode("https://h5.shop.example/item.html?itemId=2001"));
        WebView view = webView(web.getWindow().getDecorView());
        assertNotNull(view);
        String answer = bridge(view, "WT", "commit", "{\"event_id\":2201,\"arg1\":\"item\",\"page\":\"h5\"}");
        assertTrue(answer, answer.contains("result\\\":0"));
    }
}
