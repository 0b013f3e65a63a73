package com.fenvolin.qualator.buyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import standin.gateway.GatewayServer;
import standin.link.LinkServer;

/**
 * What the job tests share: the stand-in gateway the app is pointed at, the main tabs that a later start opens, and
 * a page opened by its app link from there, as the program's own routes open it.
 */
public final class JobRun {
    private static GatewayServer gateway;
    private static Application gatewayApp;
    private static LinkServer link;

    private JobRun() {
    }

    /**
     * The stand-in gateway, started on a free port of this machine, with the app's settings pointed at it; each test
     * (each application Robolectric makes) gets one with fresh data.
     */
    public static synchronized GatewayServer gateway() throws IOException {
        // Frames come at a phone's display rate, 16 ms apart as the clock runs: Robolectric's own choreographer moves
        // the clock to each frame at once, so a view animation that never ends (a tag's pulsing dot) kept the looper
        // drawing frames in a single idle that never came back.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application app = RuntimeEnvironment.getApplication();
        if (gateway == null || gatewayApp != app) {
            if (gateway != null) {
                gateway.stop();
            }
            gateway = new GatewayServer();
            gateway.start(0);
            gateway.applySettings();
            gatewayApp = app;
        }
        return gateway;
    }

    /**
     * The stand-in link server with the app's link pointed at it (call before the app starts, as its start opens the
     * link), and the app's link service run as its ":link" process would run it (LinkProcess).
     */
    public static synchronized LinkServer link() throws Exception {
        gateway();
        if (link == null) {
            link = new LinkServer();
            link.start();
        }
        link.applySettings();
        LinkProcess.start(RuntimeEnvironment.getApplication());
        return link;
    }

    /**
     * The main tabs, as a later start opens them: the launcher, the privacy terms agreed to (the app's init chain goes
     * on from there), the splash, then the tabs.
     */
    public static MainTabsActivity tabs() throws Exception {
        gateway();
        Application app = RuntimeEnvironment.getApplication();
        // Each test's program runs in a JVM that keeps the statics of the test before: the application that the app's
        // code reaches through Globals is made this test's.
        Globals.init(app, app.getClassLoader());
        // The network observers of the test before (its pages' video views) left with their application, which held the
        // receiver: this test's program starts with none, as a new process does.
        Field observers = NetWorkChangeUtil.class.getDeclaredField("instance");
        observers.setAccessible(true);
        observers.set(null, null);
        FileUtil.saveBoolean(app, "new_install", false);
        Activity init = Robolectric.buildActivity(WDInitActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(app, WDInitActivity.class))).setup().get();
        // The program's first start in this JVM asks for the privacy terms; a later test finds the program running.
        View agree = StartTest.waitForView(init, "privacy_button");
        if (agree != null) {
            agree.performClick();
        }
        Intent next = StartTest.nextStarted(app);
        if (next != null && !MainTabsActivity.class.getName().equals(next.getComponent().getClassName())) {
            build(next);
            next = StartTest.nextStarted(app);
        }
        MainTabsActivity tabs = (MainTabsActivity) build(next != null ? next : new Intent(app, MainTabsActivity.class));
        return tabs;
    }

    /** The app link of a page: "<scheme>://wdb/<page>". */
    public static String link(String pageAndQuery) {
        return RuntimeEnvironment.getApplication().getString(R.string.route_scheme) + "://wdb/" + pageAndQuery;
    }

    /** Opens a page by its link from the given activity and builds the activity that the route starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, String pageAndQuery) throws Exception {
        if (!Nav.from(from).toUri(link(pageAndQuery))) {
            throw new AssertionError("no route opens " + pageAndQuery);
        }
        return (T) build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
    }

    /** Builds the activity an intent names and lets its first work run. */
    public static Activity build(Intent intent) throws Exception {
        if (intent == null) {
            throw new AssertionError("nothing was started");
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper for a few seconds while the app's background work (network, disk) finishes. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits until the latest toast reads the text (a page's answer may come from the gateway); returns its text. */
    public static String waitForToast(String text) {
        for (int i = 0; i < 30 && !text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Waits until some text view of the activity that is drawn readable contains the text; returns it, or null. */
    public static TextView waitForText(Activity activity, String text) {
        for (int i = 0; i < 30; i++) {
            draw(activity);
            TextView found = findText(activity.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
            idle();
        }
        return null;
    }

    /**
     * Draws the page once, as the phone draws each frame: Robolectric lays a window out but does not draw it, and a
     * view that scrolls by a Scroller (a pager turned to another tab, a list scrolled smoothly) moves only as it is
     * drawn.
     */
    public static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * The text view under the view whose text contains the given text and that a buyer can read: shown, inside the
     * window, with room for its text; or null.
     */
    public static TextView findText(View view, String text) {
        return find(view, text, true);
    }

    /**
     * The shown text view under the view whose text contains the given text, drawn or not (a row below the fold, to
     * scroll to); or null.
     */
    public static TextView findShownText(View view, String text) {
        return find(view, text, false);
    }

    private static TextView find(View view, String text, boolean drawn) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)
                && (!drawn || readable((TextView) view))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text, drawn);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the text view is drawn readable: shown, inside the window and its parents, with room for its text. */
    public static boolean readable(TextView text) {
        Rect seen = new Rect();
        if (!text.isShown() || !text.getGlobalVisibleRect(seen) || seen.width() < 2 || seen.height() < 2) {
            return false;
        }
        return seen.width() >= Math.min(text.getPaint().measureText(text.getText().toString()), text.getWidth()) - 1
                && seen.height() >= Math.min(text.getLineHeight(), text.getHeight()) - 1
                && (text.getWidth() >= 8 || text.getText().length() <= 1);
    }

    /**
     * Scrolls the page as a buyer does until the shown text view with the given text is drawn readable, and returns
     * it, or null.
     */
    public static TextView scrollTo(Activity activity, String text) {
        for (int i = 0; i < 30; i++) {
            View root = activity.getWindow().getDecorView();
            TextView found = findText(root, text);
            if (found != null) {
                return found;
            }
            TextView below = findShownText(root, text);
            if (below != null) {
                below.requestRectangleOnScreen(new Rect(0, 0, below.getWidth(), below.getHeight()), true);
            }
            idle();
            draw(activity);
        }
        return null;
    }
}
