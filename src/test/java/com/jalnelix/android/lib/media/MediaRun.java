package com.jalnelix.android.lib.media;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.SendMediaPlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

/**
 * What the media job tests share: a start that runs the start tasks, a phone with photos, views by id name, the send
 * page.
 */
public final class MediaRun {

    private MediaRun() {
    }

    /**
     * A phone with OpenGL ES 2, storage granted, and the given photos (solid colours, width x 30) in its media store.
     */
    public static List<File> phoneWithPhotos(int... colors) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        File dir = new File(app.getExternalFilesDir(null), "Pictures");
        dir.mkdirs();
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "date_modified",
                "mime_type", "width", "height", "_size", "duration"});
        List<File> files = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40 + 20 * i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            rows.addRow(new Object[]{i + 1, file.getPath(), file.getName(), 1000 - i, "image/jpeg",
                    bitmap.getWidth(), bitmap.getHeight(), file.length(), 0});
            files.add(file);
        }
        Gallery.rows = rows;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return files;
    }

    /**
     * Adds a video (an mp4 file of the given length in ms, 640 x 360 H.264) to the phone's media store, newest first;
     * the phone's media extractor reads that track from it (the only video on the phone).
     */
    public static File addVideo(String name, long durationMs) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        MatrixCursor rows = new MatrixCursor(Gallery.rows.getColumnNames());
        rows.addRow(new Object[]{100 + Gallery.rows.getCount(), file.getPath(), name, 2000, "video/mp4", 640, 360,
                file.length(), durationMs});
        for (Gallery.rows.moveToFirst(); !Gallery.rows.isAfterLast(); Gallery.rows.moveToNext()) {
            Object[] row = new Object[rows.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = Gallery.rows.getString(i);
            }
            rows.addRow(row);
        }
        Gallery.rows = rows;
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        DataSource.setFileDescriptorTransform((fd, offset) -> name);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2_000_000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(name), format, new byte[16]);
        return file;
    }

    /** From the tabs, a new post with the given photos all picked, in the editor that opens on the first. */
    public static Activity editorOfPhotos(int... colors) throws Exception {
        Activity tabs = JobRun.tabs();
        phoneWithPhotos(colors);
        Application app = RuntimeEnvironment.getApplication();
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        for (View thumb : views(capture, "choose_item_check_layout")) {
            ((View) thumb.getParent()).performClick();
            JobRun.idle();
        }
        view(capture, "create_capture_done").performClick();
        JobRun.idle();
        return JobRun.build(shadowOf(app).getNextStartedActivity());
    }

    /** From the tabs, a new post with the phone's one clip (of that length, beside a photo) picked: the editor's start. */
    public static Intent toEditorOfClip(long durationMs) throws Exception {
        Activity tabs = JobRun.tabs();
        phoneWithPhotos(0xFFFF0000);
        addVideo("clip.mp4", durationMs);
        Application app = RuntimeEnvironment.getApplication();
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        ((View) views(capture, "choose_item_check_layout").get(0).getParent()).performClick();
        JobRun.idle();
        view(capture, "create_capture_done").performClick();
        JobRun.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    public static View view(Activity activity, String idName) {
        return activity.findViewById(id(idName));
    }

    /** The shown views of that id, in layout order. */
    public static List<View> views(Activity activity, String idName) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id(idName), found);
        return found;
    }

    private static int id(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(idName, "id", app.getPackageName());
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The phone's media store: the rows the test put there. */
    public static class Gallery extends ContentProvider {
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            rows.moveToPosition(-1);
            return rows;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The send page, a Flutter page: it speaks to the app over the media channel and hears what the app sends back. */
    public static final class SendPage implements BinaryMessenger {
        private BinaryMessageHandler app;
        public final List<MethodCall> heard = new ArrayList<>();

        /** The page, on the media channel as the Flutter engine attaches the app's plugin. */
        public static SendPage attach() {
            SendPage page = new SendPage();
            new SendMediaPlugin().onAttachedToEngine(
                    new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), null, page, null, null));
            return page;
        }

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

        /** Asks the app; the reply arrives in the reference, maybe only once a page that the call opened is done. */
        public AtomicReference<ByteBuffer> ask(String method, Object args) {
            AtomicReference<ByteBuffer> reply = new AtomicReference<>();
            app.onMessage(StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)), reply::set);
            return reply;
        }

        /** The answer in a reply, once it came. */
        public static Object answer(AtomicReference<ByteBuffer> reply) {
            for (int i = 0; i < 5 && reply.get() == null; i++) {
                JobRun.idle();
            }
            assertNotNull("no answer", reply.get());
            reply.get().rewind();
            return StandardMethodCodec.INSTANCE.decodeEnvelope(reply.get());
        }

        public Object call(String method, Object args) {
            return answer(ask(method, args));
        }
    }
}
