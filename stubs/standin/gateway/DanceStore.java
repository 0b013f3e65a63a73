// Stand-in gateway (the app's API gateway can't be had): the dance camera's activities, read from dance.json.
package standin.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The dance camera's activities (vision dance.authConfig), by the activity id sent as auth: the song to dance to, the
 * effects and the topic a post joins. Each song is a silent 16-bit mono WAV of the given seconds and each effect with a
 * package a zip holding its config_android.json, both kept in the file store and named by this server's address. An
 * unknown activity is refused.
 */
public final class DanceStore {
    private static final int SAMPLE_RATE = 44100;

    private final FileStore files;
    private final JSONObject activities;
    /** Each activity's answer once made, so its files keep their addresses (the app caches downloads by address). */
    private final Map<String, JSONObject> answers = new HashMap<>();

    public DanceStore(FileStore files) {
        this.files = files;
        try (InputStream in = DanceStore.class.getResourceAsStream("dance.json")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            activities = JSON.parseObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("dance.json unreadable", e);
        }
    }

    public void registerWith(GatewayServer server) {
        server.register("vision", "dance.authConfig", "1.0", call -> authConfig(server, call));
    }

    private synchronized Object authConfig(GatewayServer server, ApiCall call) throws ApiError {
        String auth = call.param().getString("auth");
        JSONObject activity = activities.getJSONObject(auth);
        if (answers.containsKey(auth)) {
            return answers.get(auth);
        }
        if (activity == null) {
            throw new ApiError(404, "activity not found", "活动不存在");
        }
        String base = server.baseUrl() + "/files/";
        JSONObject song = activity.getJSONObject("song");
        JSONObject songs = new JSONObject();
        songs.put("url", base + this.files.put(song.getString("name"), "audio/wav", silence(song.getIntValue("seconds"))).key);
        JSONArray effects = new JSONArray();
        for (Object item : activity.getJSONArray("effects")) {
            JSONObject given = (JSONObject) item;
            JSONObject effect = new JSONObject();
            effect.put("name", given.getString("name"));
            effect.put("platform", given.getString("platform"));
            effect.put("pic", "");
            JSONObject pack = given.getJSONObject("package");
            effect.put("url", pack == null ? "" : base + this.files.put(given.getString("name") + ".zip",
                    "application/zip", zip(pack)).key);
            effects.add(effect);
        }
        JSONObject result = new JSONObject();
        result.put("songs", songs);
        result.put("effects", effects);
        result.put("topicName", activity.getString("topicName"));
        answers.put(auth, result);
        return result;
    }

    private static byte[] zip(JSONObject config) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("config_android.json"));
            out.write(config.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] silence(int seconds) {
        int dataSize = seconds * SAMPLE_RATE * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return wav.array();
    }
}
