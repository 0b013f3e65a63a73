// Stand-in gateway (the app's API gateway can't be had): the video library's uploads in parts.
package standin.gateway;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A file uploaded in parts: POST /upload/v3/part/init opens an upload (answering its uploadId and key),
 * /upload/v3/chunk takes one part (multipart: key, uploadId, partId, the part's md5, part "part"), refusing a part
 * whose bytes don't match its md5, and /upload/v3/part/finish joins the parts named in partList ("1,2,3") in that
 * order into a file kept in the file store, answering its id, key and address as a whole upload does. Answers are
 * {"status": {"code": 200 or an error}, "result": ...}.
 */
final class PartUploadStore {
    private static final class Upload {
        final String name;
        final Map<String, byte[]> parts = new HashMap<>();

        Upload(String name) {
            this.name = name;
        }
    }

    private final FileStore files;
    private final Map<String, Upload> uploads = new HashMap<>();
    private long nextUploadId = 1;

    PartUploadStore(FileStore files) {
        this.files = files;
    }

    synchronized JSONObject answer(String path, String contentType, byte[] body, String baseUrl) {
        JSONObject result = new JSONObject(true);
        String error = null;
        if (path.startsWith("/upload/v3/part/init")) {
            String uploadId = "u" + nextUploadId++;
            uploads.put(uploadId, new Upload("video_" + uploadId + ".mp4"));
            result.put("uploadId", uploadId);
            result.put("key", uploadId);
        } else if (path.startsWith("/upload/v3/chunk")) {
            Map<String, MultipartPart> form = MultipartPart.parse(contentType, body);
            Upload upload = uploads.get(text(form.get("uploadId")));
            MultipartPart part = form.get("part");
            if (upload == null || part == null) {
                error = "no such upload";
            } else if (!md5(part.data).equals(text(form.get("md5")))) {
                error = "md5 mismatch";
            } else {
                upload.parts.put(text(form.get("partId")), part.data);
            }
        } else {
            Map<String, String> form = GatewayServer.parseForm(new String(body, StandardCharsets.UTF_8));
            Upload upload = uploads.get(form.get("uploadId"));
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (String partId : String.valueOf(form.get("partList")).split(",")) {
                byte[] data = upload == null ? null : upload.parts.get(partId);
                if (data == null) {
                    error = "missing part " + partId;
                    break;
                }
                joined.write(data, 0, data.length);
            }
            if (error == null) {
                uploads.remove(form.get("uploadId"));
                FileStore.StoredFile stored = files.put(upload.name, "video/mp4", joined.toByteArray());
                result.put("id", stored.key);
                result.put("key", stored.key);
                result.put("url", baseUrl + "/files/" + stored.key);
            }
        }
        JSONObject status = new JSONObject(true);
        status.put("code", error == null ? 200 : 400);
        status.put("message", error == null ? "OK" : error);
        JSONObject envelope = new JSONObject(true);
        envelope.put("status", status);
        envelope.put("result", error == null ? result : null);
        return envelope;
    }

    private static String text(MultipartPart part) {
        return part == null ? null : new String(part.data, StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
