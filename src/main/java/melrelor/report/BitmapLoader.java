/*
 * Fetches an image with an HTTP GET and decodes it into a Bitmap, returning null on any failure.
 * loadBitmap passes the download Callable to a.a and blocks on the Future it gets back, so the
 * caller waits for the network. The connect and read timeouts are 6 seconds each. loadBitmapAsync
 * wraps that blocking call in another Callable and hands it to a.a together with the caller's
 * callback. Failures are reported through ReportLogger.log.
 */
package melrelor.report;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class BitmapLoader {

    public static Bitmap loadBitmap(final String url) {
        Future<Bitmap> bitmapFuture = com.webank.normal.thread.a.a(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                String result = null;
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                try {
                    URL url1 = new URL(url);
                    connection = (HttpURLConnection) url1
                            .openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    inputStream = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode; that null is returned
                    // directly without a log entry, though finally still closes the stream and
                    // connection.
                    return BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "bitmap null";
                } catch (Error e) {
                    e.printStackTrace();
                    result = "bitmap error";
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                ReportLogger.log(result);
                return null;
            }
        });

        try {
            // get() has no timeout, so the only bound on this wait is the connection's own
            // 6-second timeouts.
            return bitmapFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
            ReportLogger.log("bitmap null");
        }
        return null;
    }

    public static void loadBitmapAsync(final String url, com.webank.normal.thread.a.a_2<Bitmap> callback) {
        com.webank.normal.thread.a.a(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // The inner loadBitmap call itself submits a second Callable and waits for it
                // inside this one.
                return loadBitmap(url);
            }
        }, callback);
    }
}
