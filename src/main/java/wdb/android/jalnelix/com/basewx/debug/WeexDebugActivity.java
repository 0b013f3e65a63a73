/*
 * Debug screen with two centered buttons. "Camera" scans a QR code that opens a Weex page;
 * "Debug", as a button or a menu item, scans a URL handed to DebugBridge. qrType records which
 * action started the scan, and onQrResult reads it to route the result. The activity is a
 * DebugBridge listener from create to destroy. It clears the debug URL on create and on the Reset
 * menu item, and turns the window background red while debug mode is on.
 */
package wdb.android.jalnelix.com.basewx.debug;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLDecoder;

import wdb.android.jalnelix.com.basewx.util.PageRouter;

public class WeexDebugActivity extends QrActivity implements DebugBridge.DebugModeListener {
	private enum QrType {
		url,
		debug
	}

	/**
	 * Null until a scan is started; it is set just before each scanQrCode call.
	 */
	private QrType qrType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentView());
		DebugBridge.addListener((DebugBridge.DebugModeListener) this);
		// Each visit starts with no debug URL.
		DebugBridge.setDebugUrl((String) null);
		setTitle("WeexDebug");
	}

	@Override
	protected void onDestroy() {
		DebugBridge.removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("Debug");
		menu.add("Reset");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are told apart only by their title text.
		String title = (String) item.getTitle();
		switch (title) {
			case "Debug":
				qrType = QrType.debug;
				scanQrCode();
				break;
			case "Reset":
				DebugBridge.setDebugUrl((String) null);
				showToast("debug reset!");
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private View createContentView() {
		RelativeLayout relativeLayout = new RelativeLayout(this);

		final Button openByCamera = new Button(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Both buttons are centered on the same spot; the layout listeners below then move them
		// apart.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		openByCamera.setLayoutParams(layoutParams);
		openByCamera.setText("Camera");

		openByCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qrType = QrType.url;
				scanQrCode();
			}
		});

		openByCamera.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver m = openByCamera.getViewTreeObserver();
				// The listener removes itself, so the shift is applied once. Example: with a 48 px
				// button and density 2, translationY = -24 - 40 = -64 px, moving it up.
				m.removeGlobalOnLayoutListener(this);
				openByCamera.setTranslationY(-openByCamera.getHeight() / 2 - 20 * getResources().getDisplayMetrics().density);
			}
		});

		relativeLayout.addView(openByCamera);

		final Button debugButton = new Button(this);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		debugButton.setLayoutParams(layoutParams1);
		debugButton.setText("Debug");

		debugButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qrType = QrType.debug;
				scanQrCode();
			}
		});

		debugButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver m = debugButton.getViewTreeObserver();
				m.removeGlobalOnLayoutListener(this);
				// The mirror of the Camera shift, moving this button down by half its height plus
				// 20 dp.
				debugButton.setTranslationY(debugButton.getHeight() / 2 + 20 * getResources().getDisplayMetrics().density);
			}
		});

		relativeLayout.addView(debugButton);

		return relativeLayout;
	}

	@Override
	protected void onQrResult(String qrResult) {
		switch (qrType) {
			case url:
				// A full link with wx-path opens with fromDebug=1 added. A code that carries only
				// _wx_tpl has its template value put after a fixed "?wx-path=" base. Anything else
				// is ignored.
				if (!TextUtils.isEmpty(qrResult) && qrResult.contains("wx-path")) {
					PageRouter.openUrl(this, appendFromDebugParam(qrResult));
				} else if (!qrResult.contains("wx-path") && qrResult.contains("_wx_tpl")) {
					String baseFusionProtoUrl = "https://www.shop.example/?wx-path=";
					String requestCodeUri = baseFusionProtoUrl + extractTemplateParam(qrResult);
					PageRouter.openUrl(this, requestCodeUri);
				}
				break;
			case debug:
				// In debug mode the raw scan text becomes the debug URL.
				DebugBridge.setDebugUrl((String) qrResult);
				break;
		}
	}

	private String appendFromDebugParam(String origin) {
		String decode = URLDecoder.decode(origin);
		Uri originUri = Uri.parse(decode);
		String wxPath = originUri.getQueryParameter("wx-path");
		if (wxPath == null) {
			return decode;
		}
		Uri wxPathUri = Uri.parse(wxPath);
		String query = wxPathUri.getQuery();
		String result;
		if (TextUtils.isEmpty(query)) {
			result = decode.replace(wxPath, wxPath + "?fromDebug=1");
		} else {
			result = decode.replace(wxPath, wxPath + "&fromDebug=1");
		}
		return result;
	}

	private String extractTemplateParam(String origin) {
		if (TextUtils.isEmpty(origin)) {
			return "";
		}
		Uri uri = Uri.parse(origin);
		// Returns the _wx_tpl query value, or null when it is absent.
		return uri.getQueryParameter("_wx_tpl");
	}

	@Override
	public void onDebugModeChanged(boolean enable) {
		// Red while debug mode is on, white otherwise.
		int color = !enable ? Color.WHITE : Color.RED;
		View rootView = getWindow().getDecorView();
		if (rootView != null) {
			rootView.setBackgroundColor(color);
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
