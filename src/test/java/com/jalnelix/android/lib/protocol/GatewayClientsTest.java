package com.jalnelix.android.lib.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.fenvolin.download.FileDownloadManager;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import framework.upload.ImageUploader;
import framework.upload.UploadCallback;
import standin.gateway.GatewayServer;

/**
 * The app's own network clients against the stand-in gateway, after a start: a picture goes up and comes back down,
 * and a config change the gateway announces reaches the config center and switches HTTP DNS on.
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
