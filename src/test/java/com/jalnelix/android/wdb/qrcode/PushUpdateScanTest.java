package com.jalnelix.android.wdb.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertArrayEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnelix.android.wdb.push.NotificationAgent;
import com.jalnelix.android.wdb.push.PushMsgHandleActivity;
import com.jalnelix.android.wdb.qrcode.activity.WdbQrHistoryActivity;
import com.jalnelix.android.wdb.qrcode.cache.QrHistoryCacheCenter;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.DialogStateHolder;
import com.jalnelix.wdupdate.lib.util.UpdateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** Push messages, the update check and the QR scanner, as the program opens them. */
@RunWith(RobolectricTestRunner.class)
public class PushUpdateScanTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void tappedPushOpensItsTarget() throws Exception {
        JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        String payload = "{\"info\":{\"title\":\"Scan\",\"description\":\"history\",\"route_data\":\"wdb/wdb_qr_history\"}}";
        assertTrue(NotificationAgent.processPushMessage(app, PushConstants.PushType.GETUI, payload, true));

        Activity handler = JobRun.build(next(app));
        assertTrue(handler instanceof PushMsgHandleActivity);
        Intent target = next(app);
        assertNotNull("the push opened nothing", target);
        assertEquals(WdbQrHistoryActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(1, target.getIntExtra("pushWake", 0));
    }

    @Test
    public void pushThatArrivesShowsANotificationWhoseTapOpensTheTarget() throws Exception {
        JobRun.tabs();
        agreeToThePrivacyTerms();
        Application app = RuntimeEnvironment.getApplication();
        String payload = "{\"title\":\"Scan\",\"description\":\"Your scans\",\"route_data\":\"wdb/wdb_qr_history\"}";
        assertTrue(NotificationAgent.processPushMessage(app, PushConstants.PushType.GETUI, payload, false));
        JobRun.idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your scans", shadowOf(shown).getContentText().toString());
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        JobRun.build(tapped);
        assertEquals(WdbQrHistoryActivity.class.getName(), next(app).getComponent().getClassName());
    }

    @Test
    public void pushToAPageNoRouteKnowsFallsBackToTheFollowTab() throws Exception {
        JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        NotificationAgent.processPushMessage(app, PushConstants.PushType.GETUI, "{\"route_data\":\"wdb/no_such_page\"}", true);
        JobRun.build(next(app));
        Intent home = next(app);
        assertEquals(MainTabsActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(JobRun.link("follow"), home.getDataString());
    }

    @Test
    public void scannedCodeOpensItsLinkAndIsKeptInHistory() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRCodeView.setCameraFrame(qr(JobRun.link("wdb_qr_history")));

        Activity scanner = JobRun.open(tabs, "wdb_qr_code");
        Intent opened = next(app);
        assertNotNull("the scanned link opened nothing", opened);
        assertEquals(WdbQrHistoryActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(scanner.isFinishing());
        QrHistoryCacheCenter.QrCacheBean kept = QrHistoryCacheCenter.getHistory(app).data.get(0);
        assertEquals(JobRun.link("wdb_qr_history"), kept.scanResult);
        assertEquals(QrHistoryCacheCenter.QrCacheBean.TEXT_WDB_URL, kept.dataType);
    }

    @Test
    public void scannedPlainTextIsOfferedForCopyAndKeptAsText() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRCodeView.setCameraFrame(qr("table 12"));

        Activity scanner = JobRun.open(tabs, "wdb_qr_code");
        assertTrue(!scanner.isFinishing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "table 12"));
        QrHistoryCacheCenter.QrCacheBean kept = QrHistoryCacheCenter.getHistory(app).data.get(0);
        assertEquals("table 12", kept.scanResult);
        assertEquals(QrHistoryCacheCenter.QrCacheBean.TEXT_TYPE, kept.dataType);
    }

    @Test
    public void updateCheckShowsTheNewVersionAndDownloadsIt() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        // The start holds the update library's set-up until the privacy terms are agreed.
        agreeToThePrivacyTerms();
        // The installed version, as the build's manifest states it (BuildConfig.VERSION_NAME).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName =
                com.fenvolin.qualator.buyer.BuildConfig.VERSION_NAME;
        byte[] apk = "apk of 99.0.0".getBytes("UTF-8");
        JobRun.gateway().updates.publish("99.0.0", "New", "Faster pages", 1, apk);

        Activity settings = JobRun.open(tabs, "settings");
        settings.findViewById(R.id.current_version).performClick();
        Intent shown = next(app);
        assertNotNull("the update window did not open", shown);
        Activity window = JobRun.build(shown);
        assertNotNull(JobRun.waitForText(window, "New V99.0.0"));
        assertNotNull(JobRun.waitForText(window, "Faster pages"));

        window.findViewById(com.jalnelix.wdupdate.lib.R.id.lib_update_id_ok).performClick();
        File downloaded = UpdateUtil.getApkFile();
        for (int i = 0; i < 20 && !(downloaded.exists() && downloaded.length() == apk.length); i++) {
            JobRun.idle();
        }
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void updateCheckWithoutANewerReleaseSaysTheAppIsUpToDate() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        agreeToThePrivacyTerms();
        // The installed app is already the newest release.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "99.0.0";
        JobRun.gateway().updates.publish("99.0.0", "New", "Faster pages", 1, "apk of 99.0.0".getBytes("UTF-8"));

        Activity settings = JobRun.open(tabs, "settings");
        settings.findViewById(R.id.current_version).performClick();
        assertNull(next(app));
        // The answer shows in the settings list, below the fold: the buyer scrolls to it.
        assertNotNull(JobRun.scrollTo(settings, "\u5df2\u662f\u6700\u65b0\u7248\u672c"));
    }

    /** The next started activity, resolved to its class (waits for the app's background work). */
    static Intent next(Application app) {
        for (int i = 0; i < 20; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                if (intent.getComponent() == null) {
                    intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
                }
                return intent;
            }
            JobRun.idle();
        }
        return null;
    }

    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The user agrees to the privacy terms the start shows; the start then sets up the libraries it holds back. */
    static void agreeToThePrivacyTerms() {
        if (DialogStateHolder.DialogState.INSTANCE.getListener() != null) {
            DialogStateHolder.DialogState.INSTANCE.getListener().onConfirm();
        }
        JobRun.idle();
    }
}

