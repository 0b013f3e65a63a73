package com.jalnelix.android.lib.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;

import com.fenvolin.download.FileDownloadManager;
import com.fenvolin.lib.analysis.APMReportHandler;
import com.fenvolin.lib.analysis.StatisticsConfigManager;
import com.fenvolin.net.request.DefaultEncryptHttpRequest;
import com.fenvolin.net.request.DefaultRequest;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.qualator.httpdns.core.CoreDNS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import framework.upload.ImageUploader;
import framework.upload.UploadCallback;
import standin.gateway.GatewayServer;

/**
 * The app's own network clients against the stand-in gateway, after a start: a picture goes up and comes back down,
 * and a config change the gateway announces reaches the config center and switches HTTP DNS on. Without a start: the
 * address and body a request is built with, and the rows an APM upload picks.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayClientsTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void uploadedPictureComesBackByDownloadAndAMissingOneFails() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Heard heard = new Heard();

        UploadResult result = ImageUploader.uploadSync(app, "wdbuyer", picture.getPath(), heard);
        assertNotNull(heard.error, result);
        assertEquals(1, gateway.files.size());
        File back = FileDownloadManager.getInstance().downloadFileSync(result.getUrl(),
                new File(app.getCacheDir(), "back.png").getPath());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(back.toPath()));

        heard.error = null;
        assertNull(ImageUploader.uploadSync(app, "wdbuyer", new File(app.getCacheDir(), "none.png").getPath(), heard));
        assertNotNull(heard.error);
        assertEquals(1, gateway.files.size());
    }

    @Test
    public void announcedConfigSwitchesHttpDnsOnAndHostsResolveThroughIt() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        JobRun.tabs();
        assertFalse(CoreDNS.getInstance().isEnableHttpDNS());

        gateway.dns.put("api.shop.example", Collections.singletonList("127.0.0.1"));
        gateway.configs.put(7, "HttpDNS4Android", "{\"is_httpdns\":true}");
        JobRun.tabs();
        for (int i = 0; i < 20 && !CoreDNS.getInstance().isEnableHttpDNS(); i++) {
            JobRun.idle();
        }
        assertTrue(CoreDNS.getInstance().isEnableHttpDNS());

        CoreDNS.getInstance().addWhiteDomain("api.shop.example");
        assertEquals("127.0.0.1", CoreDNS.getInstance().getDomain("api.shop.example").firstIp());
        assertNull(CoreDNS.getInstance().getDomain("unknown.example"));
    }

    @Test
    public void aRelativeAddressGetsTheSchemeForGetAsForPost() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultRequest get = new DefaultRequest(app, 0, "api.example.com/v1/items");
        get.addParam("id", "3");
        assertEquals("http://api.example.com/v1/items?id=3", get.getUrl());
        assertEquals("http://api.example.com/v1/items", new DefaultRequest(app, 1, "api.example.com/v1/items").getUrl());
    }

    @Test
    public void aCompressedUnencryptedBodyIsSentCompressed() throws Exception {
        DefaultEncryptHttpRequest request = new DefaultEncryptHttpRequest(RuntimeEnvironment.getApplication(),
                "https://api.example.com/v1/items");
        request.setShouldEncrypt(false);
        request.setShouldGZIP(true);
        request.addParam("id", "3");
        assertTrue(gunzip(request.getParams().get("edata")).contains("\"id\":\"3\""));
    }

    @Test
    public void aCompressedUnencryptedReportIsSentCompressed() throws Exception {
        com.fenvolin.lib.analysis.net.request.AbsEncryptRequest request =
                new com.fenvolin.lib.analysis.net.request.AbsEncryptRequest(RuntimeEnvironment.getApplication(),
                        "https://analytics.example/uas/apm/upload.do") {
                    @Override
                    public String getKID() {
                        return "3.0.1";
                    }

                    @Override
                    protected void setKID(String kid) {
                    }

                    @Override
                    public String encryptPostData(byte[] data) {
                        return null;
                    }
                };
        request.setShouldEncrypt(false);
        request.setShouldGZIP(true);
        request.addParam("id", "3");
        assertTrue(gunzip(request.getParams().get("edata")).contains("\"id\":\"3\""));
    }

    @Test
    public void apmUploadLeavesOutPolicyThreeRowsBeforeTheStatsConfigLoads() throws Exception {
        Field model = StatisticsConfigManager.class.getDeclaredField("mSwitchModel");
        model.setAccessible(true);
        model.set(null, null);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table apm (_id integer primary key, date integer, data_content text, enent_id text,"
                + " report_status integer, report_policy integer, cur_process text)");
        db.execSQL("insert into apm (date, data_content, enent_id, report_status, report_policy)"
                + " values (1, 'now', '1', 0, 0), (2, 'never', '2', 0, 3)");
        Method pick = APMReportHandler.class.getDeclaredMethod("optionUserLogList", SQLiteDatabase.class, String.class);
        pick.setAccessible(true);
        assertEquals(1, ((List<?>) pick.invoke(APMReportHandler.getInstance(), db, "report_status=0")).size());
        db.close();
    }

    private static String gunzip(String base64) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)))) {
            byte[] buffer = new byte[512];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    private static final class Heard implements UploadCallback {
        String error;

        @Override
        public void onError(int code, String error, String exceptionMsg) {
            this.error = code + " " + error;
        }

        @Override
        public void onFailure(UploadException e) {
        }
    }
}
