package com.jalnelix.android.lib.media.create;

import static com.jalnelix.android.lib.media.MediaRun.phoneWithPhotos;
import static com.jalnelix.android.lib.media.MediaRun.startToTabs;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.View;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.SendMediaPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class MediaCreateJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The send page keeps the created pictures as a draft, closes, finds the draft again, and keeps it with one deleted. */
    @Test
    public void createdPicturesSaveAsDraftAndComeBack() throws Exception {
        Activity tabs = startToTabs();
        phoneWithPhotos(Color.RED, Color.BLUE);
        Application app = RuntimeEnvironment.getApplication();
        // The installed build's version, which the drafts' video info is written with (the manifest names none yet).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 6050301;
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        for (View thumb : views(capture, "choose_item_check_layout")) {
            ((View) thumb.getParent()).performClick();
            JobRun.idle();
        }
        view(capture, "create_capture_done").performClick();
        JobRun.idle();
        Activity edit = JobRun.build(shadowOf(app).getNextStartedActivity());
        view(edit, "base_tool_bar_done").performClick();
        JobRun.idle();

        // The send page (a Flutter page) speaks to the app through its media channel.
        SendMediaPlugin sendPage = new SendMediaPlugin();
        Map<String, String> draft = Collections.singletonMap("draftId", "u1");
        call(sendPage, "saveMediaDraft", draft);
        call(sendPage, "finishProcess", null);
        Object found = call(sendPage, "findMediaDraft", draft);
        assertEquals("the draft holds both pictures", 2, ((List<?>) found).size());
        for (Object picture : (List<?>) found) {
            assertTrue("the draft's picture is still on the phone",
                    new File((String) ((Map<?, ?>) picture).get("bigThumbnailFilePath")).isFile());
        }

        // Back on the send page, the first picture is deleted and the draft kept again.
        Map<String, Integer> deleteFirst = new HashMap<>();
        deleteFirst.put("currentIndex", 0);
        deleteFirst.put("operation", 1);
        List<?> left = (List<?>) call(sendPage, "operateMedia", deleteFirst);
        assertEquals(1, left.size());
        assertEquals(((Map<?, ?>) ((List<?>) found).get(1)).get("bigThumbnailFilePath"), ((Map<?, ?>) left.get(0)).get("bigThumbnailFilePath"));
        call(sendPage, "saveMediaDraft", draft);
        call(sendPage, "finishProcess", null);
        assertEquals(1, ((List<?>) call(sendPage, "findMediaDraft", draft)).size());
    }

    private static Object call(SendMediaPlugin plugin, String method, Object args) {
        AtomicReference<Object> reply = new AtomicReference<>();
        plugin.onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.set(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                reply.set(new AssertionError(method + ": " + message));
            }

            @Override
            public void notImplemented() {
                reply.set(new AssertionError(method + " is not implemented"));
            }
        });
        for (int i = 0; i < 5 && reply.get() == null; i++) {
            JobRun.idle();
        }
        if (reply.get() instanceof AssertionError) {
            throw (AssertionError) reply.get();
        }
        return reply.get();
    }
}
