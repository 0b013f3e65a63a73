/*
 * Builds unconnected TLS sockets whose trust store is a BKS key store file kept in app storage.
 * createSocket2 loads that file, downloading it first if it is absent, into a TrustManagerFactory
 * and SSLContext. initCert seeds the file from a bundled asset when it is missing. downloadCert
 * replaces the file with a copy fetched over HTTP, and getCertUrl picks the URL from a debug
 * preference. TcpConnection calls downloadCert after a handshake or socket-build failure, so the
 * next connection loads the fresh file.
 */
package melrelor.websocket;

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

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import melrelor.linkutil.LinkLog;
import melrelor.linkutil.LinkUtils;

public class TlsSocketFactory {

//	ca仓库
	private static final String certAssetName = "suma.bks";
	//本地证书文件
	private static final String localCertFileName = "ks.bks";
	//服务器
	private static final String certUrl = "https://conf.vendor.example/conf/andriodcert";
	private static final String debugCertUrl = "http://10.2.141.121:8080/conf/andriodcert";
	//证书密码
	private static final String keyStorePassword = "KEYSTORE_PASSWORD";
	//证书类型为bks
	private static final String keyStoreType = "BKS";
	//协议为tls
	private static final String sslProtocol = "TLS";

	/**
	 * 创建长链接Socket
	 * @param context
	 * @return
	 * @throws LinkException
	 */
	public static Socket createSocket2(Context context) throws LinkException.TLSSocketException {

		FileInputStream in = null;
		try {
			File file = new File(getCertPath(context));
			// A missing file is downloaded synchronously on the calling thread; if that download
			// fails the file is gone, the FileInputStream below throws, and the caller gets
			// TLSSocketException.
			if (!file.exists()) {
				file = downloadCert(context);
			}

			in = new FileInputStream(file);
			KeyStore ks = KeyStore.getInstance(keyStoreType);
			ks.load(in, keyStorePassword.toCharArray());

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);

			SSLContext sslcontext = SSLContext.getInstance(sslProtocol);
			// Null key managers mean no client certificate is presented, and the null random
			// source selects the default; only the trust managers from the loaded store are used.
			sslcontext.init(null, tmf.getTrustManagers(), null);
			SocketFactory socketFactory = sslcontext.getSocketFactory();
			// Returns an unconnected socket; TcpConnection connects it afterwards with its own
			// timeout.
			return socketFactory.createSocket();
		} catch (Exception e) {
			LinkLog.error("build tls socket error", e);
			// Every failure, such as a missing file or a store that will not load, becomes
			// TLSSocketException, which TcpConnection answers by downloading the certificate
			// again.
			throw new LinkException.TLSSocketException();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获得ks.bks文件存放位置
	 * @param context
	 * @return
	 */
	private static String getCertPath(Context context) {
		File file = context.getFilesDir();
		// Falls back to external app storage when the internal files directory is null.
		if (file == null) {
			file = context.getExternalFilesDir(null);
		}
		String certPath = file.getAbsolutePath() + "/" + localCertFileName;
		LinkLog.debug("证书路径: " + certPath);
		return certPath;
	}

	/**
	 * 从Asset目录下加载证书拷贝到内容区, 内置在软件包体
	 * @param context
	 */
	public static void initCert(Context context) {
		File file = new File(getCertPath(context));
		// An existing file is kept as it is, even one written by downloadCert, so the asset never
		// overwrites it.
		if (file.exists()) {
			LinkLog.debug("证书已存在，不需要再次初始化");
			return;
		}

		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			file.createNewFile();
			inputStream = context.getAssets().open(certAssetName);
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int readCount;
			while ((readCount = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readCount);
			}
			LinkLog.debug("证书初始化成功");
		} catch (IOException e) {
			// An IOException is only logged; whatever bytes were already written stay on disk.
			LinkLog.error("证书初始化错误", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从服务器下载证书并保存到本地
	 * @param context
	 * @return
	 */
	public static synchronized File downloadCert(Context context) {
		// Synchronized, so concurrent connection failures do not delete and rewrite the same file
		// at once.
		File file = new File(getCertPath(context));
		if (file.exists()) {
			// The old store is deleted first, so after a failed download no file remains and the
			// next createSocket2 tries again.
			file.delete();
		}

		LinkLog.debug("从服务器下载新证书");

		FileOutputStream fos = null;
		try {
			file.createNewFile();
			Request request = new Request.Builder()
					.url(getCertUrl(context))
					.build();
			// Only a 5-second read timeout is set; the other timeouts keep OkHttp's defaults.
			OkHttpClient client = new OkHttpClient.Builder()
					.readTimeout(5, TimeUnit.SECONDS)
					.build();
			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				response.close();
				throw new IOException("HTTP " + response.code());
			}
			byte[] buffer = response.body().bytes();
			fos = new FileOutputStream(file);
			fos.write(buffer);
			LinkLog.debug("证书下载并保存成功");
		} catch (IOException e) {
			LinkLog.error("证书下载并保存成功: ", e);
			// Deleting a partly written file keeps a corrupt store from being loaded later.
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Returns the File even when the download failed, in which case it does not exist on disk.
		return file;
	}

	/**
	 * 根据是否为debug模式选择对应的服务器
	 * @param context
	 * @return
	 */
	public static String getCertUrl(Context context) {
		// Debug mode is a boolean in the link preferences and defaults to false.
		if (LinkUtils.getPrefs(context).getBoolean("link_key_debug", false)) {
			return debugCertUrl;
		}
		return certUrl;
	}

}
