/*
 * Runs one request through a fresh OkHttp-backed HttpClient whose event listener is an
 * HttpEventLogger, so the request's network events and its outcome end up as log lines. The
 * request is either a thor call from a ThorBuilder or a plain Request for a URL. Each entry point
 * first checks isSupported, which parses the bundled OkHttp version. The synchronous methods
 * return the logger's lines directly, while the asynchronous ones attach the logger to a
 * ThorDiagnosticsCallback, which records the outcome and hands the lines to onDiagnostics.
 * Overloads without isDns pass true, routing name lookups through AdapterDns.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.adapter.AdapterDns;
import com.jalnelix.android.lib.adapter.DnsAdapter;
import com.jalnelix.android.lib.adapter.DnsAdapterConfig;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.async.Callback;
import com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory;

import java.util.ArrayList;
import java.util.List;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.internal.Version;

/**
 * 诊断客户端
 */
public class ThorDiagnostics {

	/**
	 * volatile so a thread that sees a non-null reference on the unsynchronized fast path also
	 * sees a fully constructed instance.
	 */
	private static volatile ThorDiagnostics sInstance;

	/**
	 * Double-checked locking: the unlocked check serves the common case, and the check inside the
	 * lock stops two racing first callers from each creating an instance.
	 */
	public static ThorDiagnostics getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		if (sInstance == null) {
			synchronized (ThorDiagnostics.class) {
				if (sInstance == null) {
					sInstance = new ThorDiagnostics();
				}
			}
		}
		return sInstance;
	}

	private ThorDiagnostics() {}

	/**
	 * Builds a new client for every diagnostic run, so the given listener sees only that run's
	 * events. With isDns true, names resolve through AdapterDns; otherwise OkHttp's default
	 * resolver is used.
	 */
	private HttpClient diagnosticsThorHttpClient(EventListener eventListener,boolean isDns) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		if (isDns){
			new DnsAdapter(new DnsAdapterConfig());
			builder.dns(new AdapterDns());
		}
		builder.eventListener(eventListener);
		return new OkHttpClientFactory(builder.build()).getHttpClient();
	}

	/**
	 * Parses Version.userAgent(). For example, "okhttp/3.12.1" splits into major 3 and minor 12
	 * and passes, while "okhttp/3.8.0" or any 2.x version fails. Any parse error, including a
	 * version with no minor part, lands in the catch and yields false.
	 */
	public boolean isSupported() {
		try {
			String userAgent = Version.userAgent();
			if (userAgent == null || userAgent.length() == 0) {
				return false;
			}
			String[] arr = userAgent.split("/");
			if (arr == null || arr.length != 2) {
				return false;
			}
			String versionName = arr[1];
			if (versionName == null || versionName.length() == 0) {
				return false;
			}
			String[] versionArr = versionName.split("\\.");
			if (versionArr == null || versionArr.length == 0) {
				return false;
			}
			int majorVersion = Integer.parseInt(versionArr[0]);
			int miniVersion = Integer.parseInt(versionArr[1]);
			if (majorVersion > 3 || (majorVersion == 3 && miniVersion >= 9)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Blocks on thorBuilder.execute with the diagnostic client. A result and a ThorException are
	 * both recorded, so the returned lines cover either outcome. On an unsupported OkHttp version
	 * the list holds only a single message.
	 */
	public List<String> diagnostics(ThorBuilder thorBuilder,boolean isDns) {
		if (!isSupported()) {
			List<String> lineList = new ArrayList<>();
			lineList.add("current okhttp version is not support");
			return lineList;
		}

		HttpEventLogger httpEventLogger = new HttpEventLogger();
		HttpClient httpClient = diagnosticsThorHttpClient(httpEventLogger,isDns);
		try {
			ThorResult thorResult = thorBuilder.execute(httpClient);
			httpEventLogger.recordThorResult(thorResult);
		} catch (ThorException e) {
			httpEventLogger.recordThorFailure(e);
		}
		return httpEventLogger.getLogLines();
	}

	/**
	 * The logger is attached to the callback before the call starts, because the callback's record
	 * methods do nothing while it is null. On the unsupported path the logger is never set, so
	 * onFailure records nothing and onDiagnostics is not called.
	 */
	public void diagnosticsAsync(ThorBuilder thorBuilder,boolean isDns ,final ThorDiagnosticsCallback thorDiagnosticsCallback) {
		if (!isSupported()) {
			thorDiagnosticsCallback.onFailure(
					new ThorException(ThorCode.NOT_SUPPORT_ERROR)
			);
			return;
		}

		// build thor with diagnostics
		HttpEventLogger httpEventLogger = new HttpEventLogger();
		HttpClient httpClient = diagnosticsThorHttpClient(httpEventLogger,isDns);
		thorDiagnosticsCallback.setThorDiagnosticsEventListener(httpEventLogger);
		thorBuilder.executeAsync(httpClient, thorDiagnosticsCallback);
	}

	/**
	 * Uses the custom DNS by default.
	 */
	public List<String> diagnostics(ThorBuilder thorBuilder) {
		return diagnostics(thorBuilder,true);
	}

	public void diagnosticsAsync(ThorBuilder thorBuilder, ThorDiagnosticsCallback thorDiagnosticsCallback) {
		diagnosticsAsync(thorBuilder, true,thorDiagnosticsCallback);
	}



	/**
	 * @param streamUrl 请求地址
	 * @param isDns 是否需要自定义dns
	 */
	public List<String> diagnostics(String streamUrl,boolean isDns) {
		// Sends a plain Request for the URL instead of a thor call. Here any exception is
		// recorded, not only ThorException.
		if (!isSupported()) {
			List<String> lineList = new ArrayList<>();
			lineList.add("current okhttp version is not support");
			return lineList;
		}

		HttpEventLogger httpEventLogger = new HttpEventLogger();
		HttpClient httpClient = diagnosticsThorHttpClient(httpEventLogger,isDns);
		try {
			Response response = httpClient.execute(new Request(streamUrl));
			response.close();
			httpEventLogger.recordSuccess(response);
		} catch (Exception e) {
			httpEventLogger.recordFailure(e);
		}
		return httpEventLogger.getLogLines();
	}
	public List<String> diagnostics(String streamUrl) {
		return diagnostics(streamUrl,true);
	}
	/**
	 * Uses the raw HttpClient callback. Each outcome is passed through CallbackDispatcher to the
	 * diagnostics callback's onSuccess(Response) or onFail, which record it and then deliver the
	 * log lines.
	 */
	public void diagnosticsAsync(String streamUrl,boolean isDns, final ThorDiagnosticsCallback thorDiagnosticsCallback) {
		if (!isSupported()) {
			thorDiagnosticsCallback.onFailure(
					new ThorException(ThorCode.NOT_SUPPORT_ERROR)
			);
			return;
		}

		// build thor with diagnostics
		HttpEventLogger httpEventLogger = new HttpEventLogger();
		HttpClient httpClient = diagnosticsThorHttpClient(httpEventLogger,isDns);
		thorDiagnosticsCallback.setThorDiagnosticsEventListener(httpEventLogger);
		httpClient.executeAsync(new Request(streamUrl), new Callback() {
			@Override
			public void onSuccess(final Response response) {
				// The response is closed here, before the dispatched callback records it.
				response.close();
				CallbackDispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
						thorDiagnosticsCallback.onSuccess(response);
					}
				});
			}

			@Override
			public void onFail(final Throwable throwable) {
				CallbackDispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
						thorDiagnosticsCallback.onFail(throwable);
					}
				});
			}
		});
	}
	public void diagnosticsAsync(String streamUrl, final ThorDiagnosticsCallback thorDiagnosticsCallback) {
		diagnosticsAsync(streamUrl,true,thorDiagnosticsCallback);
	}


}
