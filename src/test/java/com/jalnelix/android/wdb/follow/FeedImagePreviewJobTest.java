package com.jalnelix.android.wdb.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.flutter.hybridrouter.HybridRouter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;

/** From the follow feed (a Flutter page; the test speaks for its card): a card's picture opens the preview at it. */
@RunWith(RobolectricTestRunner.class)
public class FeedImagePreviewJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aCardsPictureOpensThePreviewAtIt() throws Exception {
        Activity tabs = JobRun.tabs();
        assertTrue(Nav.from(tabs).toUri("https://h5.shop.example/follow?flutter-path=follow_feeds"));
        JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        String files = "http://127.0.0.1:" + JobRun.gateway().port() + "/files/";
        JSONObject card = new JSONObject().put("shopId", "1001").put("picture_index", 1)
                .put("feedImg", new JSONArray().put(files + "a.jpg").put(files + "b.jpg").put(files + "c.jpg"));
        HybridRouter.getInstance().getFlutterEngine().getDartExecutor().handlePlatformMessage("wdb_follow_feeds",
                JSONMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("toFeedImagePreview", card)), reply -> { });
        Activity preview = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));

        assertNotNull(JobRun.waitForText(preview, "2/3"));
        ViewPager pager = preview.findViewById(R.id.wdb_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
