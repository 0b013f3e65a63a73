package com.jalnelix.android.wdb.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.weex.WDBDefaultWeexActivity;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Weex page opened by its link: the Weex engine is a stand-in that can't render, so the page shows its error, and
 * when the retry fails too it falls back to the page's H5 address in the web page.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexPageTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void weexPageThatCannotRenderFallsBackToItsH5Page() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        String h5 = "https://h5.shop.example/activity.html";
        Bundle extras = new Bundle();
        extras.putString("originUrl", h5 + "?wx-path=" + Uri.encode("https://h5.shop.example/activity.js"));
        assertTrue(Nav.from(tabs).withExtras(extras).toUri(JobRun.link("default_weex")));
        WDBDefaultWeexActivity weex = (WDBDefaultWeexActivity) JobRun.build(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(weex.getClass().getName(), !weex.isFinishing());

        weex.onRefresh(null);
        JobRun.idle();
        Intent h5Page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), h5Page.getComponent().getClassName());
        assertEquals(h5, h5Page.getDataString());
        assertTrue(weex.isFinishing());
    }
}
