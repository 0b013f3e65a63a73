package com.jalnelix.android.lib.video.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.video.tx.edit.cutter.TxVideoCutterActivity;
import com.jalnelix.android.lib.video.tx.gallery.TxVideoEditChooseActivity;
import com.jalnelix.flutter.hybridrouter.HybridRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;

import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.common.MethodCall;

/** From a Flutter page's feed send (the test speaks for the page): adding a video opens the gallery, whose pick goes to the cutter. */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoAddJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void addingAVideoOpensTheGalleryAndAPickGoesToTheCutter() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        ShadowContentResolver.registerProviderInternal("media", new DeviceVideos(video.getPath(), 5000));

        Activity tabs = JobRun.tabs();
        assertTrue(Nav.from(tabs).toUri("https://h5.shop.example/follow?flutter-path=follow_feeds"));
        JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        HybridRouter.getInstance().getFlutterEngine().getDartExecutor().handlePlatformMessage("wdb_feed_send",
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("addVideo", null)), reply -> { });
        Intent toGallery = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(TxVideoEditChooseActivity.class.getName(), toGallery.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity gallery = JobRun.build(toGallery);
        assertNotNull(JobRun.waitForText(gallery, "5.0"));
        RecyclerView list = gallery.findViewById(R.id.video_list);
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        Intent toCutter = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(TxVideoCutterActivity.class.getName(), toCutter.getComponent().getClassName());
        assertEquals(video.getPath(), toCutter.getStringExtra("key_video_editer_path"));
    }

    /** The device's media store, holding one video. */
    private static class DeviceVideos extends ContentProvider {
        private final String path;
        private final long durationMs;

        DeviceVideos(String path, long durationMs) {
            this.path = path;
            this.durationMs = durationMs;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!uri.getPath().contains("/video/")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
            cursor.addRow(new Object[]{1L, path, durationMs});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
