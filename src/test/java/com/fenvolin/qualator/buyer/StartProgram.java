package com.fenvolin.qualator.buyer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * Starts the program under Robolectric as a launcher would: the application class of the manifest, then its launcher
 * activity, then each activity that the one before starts (waiting for its background work as the tests do), until one
 * stays. Prints that screen's class and writes a picture of it to target/start.png. Run it with:
 * mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    /** Activities that one screen may lead through before the program shows where it stays. */
    private static final int MAX_HOPS = 8;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartProgram.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void start() throws IOException, InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        assertNotNull("the manifest names no launcher activity", launchers.isEmpty() ? null : launchers.get(0));
        Intent intent = launch.setComponent(new ComponentName(app, launchers.get(0).activityInfo.name));
        Activity screen = null;
        for (int hop = 0; hop < MAX_HOPS && intent != null; hop++) {
            screen = open(intent);
            intent = StartTest.nextStarted(app);
            intent = intent == null || intent.getComponent() == null ? null : intent;
            if (intent != null && !screen.isFinishing()) {
                System.out.println("passed through: " + screen.getClass().getName());
            }
        }
        System.out.println("screen: " + screen.getClass().getName());
        picture(screen, new File("target/start.png"));
    }

    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            agreeToPrivacyTerms(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("not in the build: " + intent.getComponent().getClassName(), e);
        }
    }

    /** A user starting the app for the first time agrees to its privacy terms when they show. */
    private static void agreeToPrivacyTerms(Activity activity) {
        int agree = activity.getResources().getIdentifier("privacy_button", "id", activity.getPackageName());
        View button = agree == 0 ? null : activity.findViewById(agree);
        if (button != null && button.isShown()) {
            System.out.println("agreed to the privacy terms");
            button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
    }

    private static void picture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }
}
