// Stand-in gateway (the app's API gateway can't be had): the update server's published releases.
package standin.gateway;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Releases published with their apk (kept in the {@link FileStore}); update.check answers the newest release that is
 * newer than the caller's appVersion, or nothing.
 */
public final class UpdateStore {
    private final List<JSONObject> releases = new ArrayList<>();
    private final GatewayServer server;

    public UpdateStore(GatewayServer server) {
        this.server = server;
    }

    public void registerWith(GatewayServer gateway) {
        gateway.register("wdupdate", "update.check", "1.0", this::check);
    }

    /** Publishes a release (updateType 1: may be skipped, 2: forced); its apk is served from /files/. */
    public synchronized void publish(String versionName, String title, String description, int updateType, byte[] apk) {
        FileStore.StoredFile file = server.files.put("update-" + versionName + ".apk",
                "application/vnd.android.package-archive", apk);
        JSONObject release = new JSONObject(true);
        release.put("versionName", versionName);
        release.put("title", title);
        release.put("description", description);
        release.put("updateType", updateType);
        release.put("apkUrl", server.baseUrl() + "/files/" + file.key);
        release.put("apkSize", apk.length);
        release.put("md5", md5(apk));
        releases.add(release);
    }

    private synchronized Object check(ApiCall call) {
        String current = call.param().getString("appVersion");
        JSONObject newest = null;
        for (JSONObject release : releases) {
            String version = release.getString("versionName");
            if (compare(version, current) > 0 && (newest == null || compare(version, newest.getString("versionName")) > 0)) {
                newest = release;
            }
        }
        return newest;
    }

    /** Compares dotted versions part by part as numbers; a missing version is the oldest. */
    static int compare(String a, String b) {
        if (a == null || a.isEmpty() || b == null || b.isEmpty()) {
            return (a == null || a.isEmpty() ? 0 : 1) - (b == null || b.isEmpty() ? 0 : 1);
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
