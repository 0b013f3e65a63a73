/*
 * Funnels both result paths into one log: thor outcomes arrive through ThorCallback and raw
 * responses through Callback. Each final override records its outcome into the HttpEventLogger
 * that ThorDiagnostics sets before execution, then passes the logger's lines to onDiagnostics.
 * When no logger is set, every override does nothing.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.async.Callback;

import java.util.List;

/**
 * 诊断客户端回调
 */
public abstract class ThorDiagnosticsCallback extends ThorCallback implements Callback {

	HttpEventLogger thorDiagnosticsEventListener;

	HttpEventLogger getThorDiagnosticsEventListener() {
		return thorDiagnosticsEventListener;
	}

	void setThorDiagnosticsEventListener(
			HttpEventLogger thorDiagnosticsEventListener) {
		this.thorDiagnosticsEventListener = thorDiagnosticsEventListener;
	}

	/**
	 * Receives the collected lines once per outcome. Subclasses implement only this, since the
	 * four outcome methods are final.
	 */
	public abstract void onDiagnostics(List<String> logLines);

	@Override
	public final void onSuccess(ThorStatus status, Object result) {
		// just record
		if (thorDiagnosticsEventListener != null) {
			// onDiagnostics sits in finally, so the lines are still delivered if recording throws.
			// The exception then propagates after delivery.
			try {
				// Wraps status and result in a ThorResult so the same recordThorResult used by the
				// synchronous path can log them.
				ThorResult thorResult = new ThorResult();
				thorResult.setStatus(status);
				thorResult.setResult(result);
				thorDiagnosticsEventListener.recordThorResult(
						thorResult
				);
			} finally {
				onDiagnostics(thorDiagnosticsEventListener
						.getLogLines());
			}
		}
	}

	@Override
	public final void onFailure(ThorException e) {
		// just record
		if (thorDiagnosticsEventListener != null) {
			try {
					thorDiagnosticsEventListener.recordThorFailure(e);
			} finally {
					onDiagnostics(thorDiagnosticsEventListener
							.getLogLines());
				}
			}
	}

	@Override
	public final void onSuccess(Response response) {
		// just record
		if (thorDiagnosticsEventListener != null) {
			try {
				// Records the raw response for requests sent by URL.
				thorDiagnosticsEventListener.recordSuccess(response);
			}finally {
					onDiagnostics(thorDiagnosticsEventListener
							.getLogLines());

			}
		}
	}

	@Override
	public final void onFail(Throwable throwable) {
		// just record
		if (thorDiagnosticsEventListener != null) {
			try {
				thorDiagnosticsEventListener.recordFailure(throwable);
			}finally {
					onDiagnostics(thorDiagnosticsEventListener
							.getLogLines());
			}
		}
	}

}
