package com.fenvolin.qualator.buyer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.route.WDBRoute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.gateway.FileStore;
import standin.gateway.GatewayServer;

/** A seller posts a video, as the video-link page hands it on (its address and cover), as a dynamic with a text. */
@RunWith(RobolectricTestRunner.class)
public class PostVideoJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void sellerPostsAVideoDynamic() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        gateway.accounts.openShop("13800008383", "1001");
        Activity from = AccountJobTest.signIn("13800008383");
        FileStore.StoredFile video = gateway.files.put("berries.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String videoUrl = gateway.baseUrl() + "/files/" + video.key;

        Bundle params = new Bundle();
        params.putString("url", videoUrl);
        params.putString("thumbnail", videoUrl + ".jpg");
        params.putString("tag", "水果");
        assertTrue(WDBRoute.publishVideo(from, params, null));
        Activity post = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));

        ((EditText) post.findViewById(R.id.edit_text)).setText("蓝莓现摘，看看有多新鲜");
        // Shared nowhere: the group option, chosen at first, is turned off.
        post.findViewById(R.id.share_group_img).performClick();
        post.findViewById(R.id.release_btn).performClick();
        assertEquals("发布成功", JobRun.waitForToast("发布成功"));
        assertTrue(post.isFinishing());

        List<JSONObject> posts = gateway.checkIns.feeds();
        JSONObject posted = posts.get(posts.size() - 1);
        assertEquals(videoUrl, posted.getString("url"));
        assertEquals(videoUrl + ".jpg", posted.getString("thumbnail"));
        assertEquals("蓝莓现摘，看看有多新鲜", posted.getString("description"));
        assertEquals("水果", posted.getString("tag"));
    }
}
