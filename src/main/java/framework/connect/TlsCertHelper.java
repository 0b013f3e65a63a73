/*
 * Builds TLS sockets that trust the certificates in a BKS keystore file kept in the app's files
 * directory, instead of the system trust store. The file comes from one of two places. initCert
 * copies it once from a bundled asset. downloadCert fetches it over HTTP, and createTlsSocket
 * calls it when the file is missing, while TcpConnection calls it after a handshake failure. The
 * download address depends on a debug flag in the link preferences.
 */
package framework.connect;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import framework.link2.LinkLogger;
import framework.link2.LinkUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TlsCertHelper {
    private static final String TLS_PROTOCOL = "TLS";
    private static final String KEYSTORE_TYPE = "BKS";
    private static final String STORE_PASSWORD = "<keystore-password>";
    private static final String CERT_FILE_NAME = "ks.bks";
    private static final String BUNDLED_CERT_ASSET = "suma.bks";
    private static final String DEBUG_CERT_URL = "http://203.0.113.10:8080/conf/andriodcert";
    private static final String RELEASE_CERT_URL = "https://conf.service.example/conf/andriodcert";

    /**
     * Returns an unconnected socket; the caller connects it with its own host, port and timeout.
     * Every failure surfaces as TLSSocketException.
     */
    public static Socket createTlsSocket(Context context) throws LinkException.TLSSocketException {
        FileInputStream stream = null;
        try {
            File certFile = new File(getCertPath(context));
            // downloadCert can return a path with no file behind it, in which case the
            // FileInputStream below throws and the method fails.
            certFile = certFile.exists() ? certFile : downloadCert(context);
            stream = new FileInputStream(certFile);
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            keyStore.load(stream, STORE_PASSWORD.toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Only certificates in this keystore are trusted for the handshake, because these
            // trust managers are the only ones passed to the SSLContext.
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance(TLS_PROTOCOL);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory().createSocket();
        } catch (Exception e) {
            LinkLogger.error("build tls socket error", e);
            throw new LinkException.TLSSocketException();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getCertPath(Context context) {
        File fileDir = context.getFilesDir();
        // When the internal files directory is unavailable, app-specific external storage is used
        // instead.
        if (fileDir == null) {
            fileDir = context.getExternalFilesDir(null);
        }
        String result = fileDir.getAbsolutePath() + "/" + CERT_FILE_NAME;
        LinkLogger.debug("证书路径: " + result);
        return result;
    }

    /**
     * Seeds the keystore from the bundled asset on first run. An existing file, including a
     * downloaded one, is left untouched, and a copy error is only logged.
     */
    public static void initCert(Context context) {
        File keyStoreFile = new File(getCertPath(context));
        if (keyStoreFile.exists()) {
            LinkLogger.debug("证书已存在，不需要再次初始化");
            return;
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            keyStoreFile.createNewFile();
            inputStream = context.getAssets().open(BUNDLED_CERT_ASSET);
            fileOutputStream = new FileOutputStream(keyStoreFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            LinkLogger.debug("证书初始化成功");
        } catch (IOException e) {
            LinkLogger.error("证书初始化错误", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Being synchronized keeps two downloads from interleaving. The old file is deleted first, and
     * on an I/O error the new one is deleted too, so the returned File exists only after a
     * successful download.
     */
    public synchronized static File downloadCert(Context context) {
        File certFile = new File(getCertPath(context));
        if (certFile.exists()) {
            certFile.delete();
        }
        LinkLogger.debug("从服务器下载新证书");
        FileOutputStream fileOutputStream = null;
        try {
            certFile.createNewFile();
            Request request = new Request.Builder().url(getCertUrl(context)).build();
            // Only the read timeout is set, to 5 seconds; connect and write keep the OkHttp client
            // defaults.
            OkHttpClient client = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();
            Response response = client.newCall(request).execute();
            // A non-2xx status is turned into an IOException, so it takes the same delete-and-log
            // path as a network error.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            byte[] data = response.body().bytes();
            fileOutputStream = new FileOutputStream(certFile);
            fileOutputStream.write(data);
            LinkLogger.debug("证书下载并保存成功");
        } catch (IOException e) {
            LinkLogger.error("证书下载并保存成功: ", e);
            certFile.delete();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return certFile;
    }

    public static String getCertUrl(Context context) {
        // The link_key_debug preference, false when absent, chooses the debug download address
        // over the release one.
        boolean isDebug = LinkUtils.getPreferenceEntry(context).getBoolean("link_key_debug", false);
        return isDebug ? DEBUG_CERT_URL : RELEASE_CERT_URL;
    }
}
