package melrelor.logupload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST connections of the UT uploads (log batches, suid) and the reading of their JSON answers.
 */
public final class HttpHelper {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;

    private HttpHelper() {
    }

    /**
     * A POST connection ready for its body; null when the url can't be opened.
     */
    public static HttpURLConnection openConnection(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            return connection;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the server answered HTTP 200.
     */
    public static boolean isResponseOk(HttpURLConnection connection) {
        try {
            return connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isSuccess(HttpURLConnection connection) {
        return isResponseOk(connection);
    }

    /**
     * The answer body as JSON; null when it can't be read or parsed.
     */
    public static JSONObject readJson(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    public static JSONObject parseResult(InputStream in) {
        return readJson(in);
    }
}
