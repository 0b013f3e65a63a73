package com.fenvolin.videolib.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import standin.gateway.GatewayServer;

/** A video over two chunks is uploaded in parts, which the server joins in order; a missing file fails at once. */
@RunWith(RobolectricTestRunner.class)
public class UploadUtilsTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aLargeVideoGoesInPartsAndArrivesWhole() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        byte[] video = new byte[5 * 512 * 1024];
        new Random(7).nextBytes(video);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(video);
        }
        final JSONObject[] answer = new JSONObject[1];
        final int[] progress = new int[1];
        UploadUtils.uploadFile(RuntimeEnvironment.getApplication(), file.getPath(), new IUploadCallback() {
            @Override
            public void onComplete(JSONObject data) {
                answer[0] = data;
            }

            @Override
            public void onProgress(int percent) {
                progress[0] = percent;
            }

            @Override
            public void onFail(int code, Exception exception) {
                throw new AssertionError(code + " " + exception.getMessage());
            }
        });
        for (int i = 0; i < 10 && answer[0] == null; i++) {
            JobRun.idle();
        }
        assertEquals(100, progress[0]);
        assertArrayEquals(video, gateway.files.get(answer[0].getString("id")).data);
    }

    @Test
    public void aMissingFileFailsWithoutARequest() {
        final int[] code = new int[1];
        assertNull(UploadUtils.uploadFile(RuntimeEnvironment.getApplication(), "/no/such/video.mp4", new IUploadCallback() {
            @Override
            public void onComplete(JSONObject data) {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFail(int errorCode, Exception exception) {
                code[0] = errorCode;
            }
        }));
        assertEquals(-1, code[0]);
    }
}
