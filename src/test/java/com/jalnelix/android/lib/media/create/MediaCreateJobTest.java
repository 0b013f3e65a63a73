package com.jalnelix.android.lib.media.create;

import static com.jalnelix.android.lib.media.MediaRun.phoneWithPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

@RunWith(RobolectricTestRunner.class)
public class MediaCreateJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /**
     * The send page keeps the created pictures as a draft, closes, finds the draft again, keeps it with one deleted,
     * and publishes: the picture left is uploaded.
     */
    @Test
    public void draftThenPublishTheCreatedPictures() throws Exception {
        Activity tabs = JobRun.tabs();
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
        SendPage sendPage = new SendPage();
        new SendMediaPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, null, sendPage, null, null));
        Map<String, String> draft = Collections.singletonMap("draftId", "u1");
        sendPage.call("saveMediaDraft", draft);
        sendPage.call("finishProcess", null);
        Object found = sendPage.call("findMediaDraft", draft);
        assertEquals("the draft holds both pictures", 2, ((List<?>) found).size());
        for (Object picture : (List<?>) found) {
            assertTrue("the draft's picture is still on the phone",
                    new File((String) ((Map<?, ?>) picture).get("bigThumbnailFilePath")).isFile());
        }

        // Back on the send page, the first picture is deleted and the draft kept again.
        Map<String, Integer> deleteFirst = new HashMap<>();
        deleteFirst.put("currentIndex", 0);
        deleteFirst.put("operation", 1);
        List<?> left = (List<?>) sendPage.call("operateMedia", deleteFirst);
        assertEquals(1, left.size());
        assertEquals(((Map<?, ?>) ((List<?>) found).get(1)).get("bigThumbnailFilePath"), ((Map<?, ?>) left.get(0)).get("bigThumbnailFilePath"));
        sendPage.call("saveMediaDraft", draft);
        sendPage.call("finishProcess", null);
        assertEquals(1, ((List<?>) sendPage.call("findMediaDraft", draft)).size());

        int stored = JobRun.gateway().files.size();
        sendPage.call("uploadMedia", Collections.singletonMap("saveVideoToLocal", false));
        for (int i = 0; i < 10 && sendPage.heard.isEmpty(); i++) {
            JobRun.idle();
        }
        assertEquals("onUploadSuccess", sendPage.heard.get(0).method);
        assertEquals("the page hears the one picture's address", 1,
                ((List<?>) sendPage.heard.get(0).<Map<?, ?>>arguments().get("imageUrls")).size());
        assertEquals("the picture is on the server", stored + 1, JobRun.gateway().files.size());
    }

    /** The send page, a Flutter page: it speaks to the app over the media channel and hears what the app sends back. */
    private static final class SendPage implements BinaryMessenger {
        private BinaryMessageHandler app;
        final List<MethodCall> heard = new ArrayList<>();

        @Override
        public void send(String channel, ByteBuffer message) {
            message.rewind();
            heard.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message));
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            send(channel, message);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            app = handler;
        }

        Object call(String method, Object args) {
            AtomicReference<ByteBuffer> reply = new AtomicReference<>();
            app.onMessage(StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)), reply::set);
            for (int i = 0; i < 5 && reply.get() == null; i++) {
                JobRun.idle();
            }
            assertNotNull(method + " got no answer", reply.get());
            reply.get().rewind();
            return StandardMethodCodec.INSTANCE.decodeEnvelope(reply.get());
        }
    }
}
