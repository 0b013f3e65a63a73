/*
 * Abstract base activity that scans QR codes for its subclasses and adds swipe-back through
 * SwipeWindowHelper. scanQrCode starts the scanner at once when camera permission is held;
 * otherwise it requests permission with request code 1. onRequestPermissionsResult starts the scan
 * once that request is granted. Each non-empty result is stored under "qr" in the "qr" preferences
 * before onQrResult runs, so getCachedQr returns the last scan or "".
 */
package wdb.android.jalnelix.com.basewx.debug;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.jalnelix.android.wdb.webview.util.QRCodeUtils;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class QrActivity extends AppCompatActivity implements ISwipeBack {

	private SwipeWindowHelper swipeHelper;

	public static class ScanCallback implements QRCodeUtils.OnScanFinishListener {

		/**
		 * A weak reference, so a pending scan does not keep the activity alive. Results that
		 * arrive after it is gone or finishing are dropped.
		 */
		WeakReference<QrActivity> activityRef;

		public ScanCallback(QrActivity activity) {
			activityRef = new WeakReference<QrActivity>(activity);
		}

		@Override
		public void handleScanResult(String s) {
			QrActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(s)) {
				// commit writes synchronously, so the cache is up to date before the subclass sees
				// the result.
				activity.getSharedPreferences("qr", MODE_PRIVATE).edit().putString("qr", s).commit();
				activity.onQrResult(s);
			}
		}
	}

	/**
	 * One callback per activity, created when the instance is constructed.
	 */
	private QrActivity.ScanCallback scanCallback = new ScanCallback(this);

	protected void scanQrCode() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// Both branches request permission; the rationale branch only adds a toast first.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				Toast.makeText(QrActivity.this, "please give me the permission", Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
			}
		} else {
			try {
				QRCodeUtils.handlerQr(getApplication(), new JSONObject(), scanCallback);
			} catch (Exception e) {
				Toast.makeText(QrActivity.this, "start scan fail!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected String getCachedQr() {
		return getSharedPreferences("qr", MODE_PRIVATE).getString("qr", "");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any other request code, or a denial, shows the failure toast.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			try {
				QRCodeUtils.handlerQr(getApplication(), new JSONObject(), scanCallback);
			} catch (Exception e) {
				Toast.makeText(QrActivity.this, "start scan fail!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(QrActivity.this, "request camara permission fail!", Toast.LENGTH_SHORT).show();
		}
	}

	protected abstract void onQrResult(String qrResult);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The swipe helper sees each event first. If it consumes the event, normal dispatch is
		// skipped. The helper exists only after onCreate.
		return swipeHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeHelper = new SwipeWindowHelper(this, this);
	}

	@Override
	protected void onDestroy() {
		swipeHelper.destroy();
		super.onDestroy();
	}

	@Override
	public void superEventDispatch(MotionEvent event) {
		// Lets the swipe helper send an event through normal dispatch without coming back into
		// itself.
		super.dispatchTouchEvent(event);
	}

	@Override
	public boolean supportSlideBack() {
		return true;
	}
}
