package com.fenvolin.qualator.buyer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.fenvolin.videolib.gallery.GallerySelectActivity;
import com.fenvolin.videolib.preview.VideoPreviewActivity;
import com.jalnelix.android.wdb.route.WDBRoute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import standin.gateway.FileStore;
import standin.gateway.GatewayServer;

/**
 * A seller posts a video as a dynamic: one the video-link page hands on (its address and cover), with a text, and one
 * the send sheet's upload choice has the video library upload.
 */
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

    @Test
    public void sellerUploadsAVideoFromTheSendSheet() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        gateway.accounts.openShop("13800008384", "1001");
        Activity from = AccountJobTest.signIn("13800008384");
        HashMap<String, String> sheet = new HashMap<>();
        sheet.put("to_sdk_route", "to_upload_video");
        assertTrue(WDBRoute.publishVideo(from, sheet, null));
        Activity post = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        Intent toGallery = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(GallerySelectActivity.class.getName(), toGallery.getComponent().getClassName());

        // The gallery opens a picked video's preview (the host's media store holds none to pick).
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tea.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        Intent toPreview = new Intent(post, VideoPreviewActivity.class)
                .putExtra("video_path", file.getPath()).putExtra("video_from", "gallery_select");
        Activity preview = JobRun.build(toPreview);
        preview.findViewById(com.fenvolin.videolib.R.id.upload).performClick();
        assertEquals("上传成功", JobRun.waitForToast("上传成功"));
        assertTrue(preview.isFinishing());
        shadowOf(post).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        post.findViewById(R.id.release_btn).performClick();
        assertEquals("发布成功", JobRun.waitForToast("发布成功"));
        List<JSONObject> posts = gateway.checkIns.feeds();
        JSONObject posted = posts.get(posts.size() - 1);
        FileStore.StoredFile uploaded = gateway.files.get(posted.getString("vid"));
        assertEquals(4096, uploaded.data.length);
        assertEquals("4096", posted.getString("size"));
    }
}
