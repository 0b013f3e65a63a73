package framework.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * HttpURLConnection plumbing of the log upload: a POST connection to the log URL, its status
 * check, and reading the JSON answer.
 */
final class UrlConnectionHelper {
    private static final int TIMEOUT_MS = 15000;

    private UrlConnectionHelper() {
    }

    /**
     * A connection ready for a POST body; null when the URL can't be opened.
     */
    static HttpURLConnection openConnection(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            return connection;
        } catch (IOException e) {
            return null;
        }
    }

    static boolean isResponseOk(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        return code >= 200 && code < 300;
    }

    /**
     * The body as a JSON object; null when it is empty or not an object. Closes the stream.
     */
    static JSONObject readJson(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            String text = out.toString("UTF-8");
            if (text.length() == 0) {
                return null;
            }
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            return null;
        } finally {
            in.close();
        }
    }
}
