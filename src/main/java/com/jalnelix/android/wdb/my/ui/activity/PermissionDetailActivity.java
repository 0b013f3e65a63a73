/*
 * Explains one permission in detail. The permission type comes from mParams or, failing that, the
 * "type" intent extra; with neither, the screen finishes at once. PermissionUtil.loadPermissions
 * supplies the list, and each entry whose type matches is checked for a grant and bound to the
 * title, description and toolbar. The bound screen offers a privacy page link and a shortcut to
 * this app's system settings page.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDToolbar;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.PermissionDesModel;
import com.jalnelix.android.wdb.my.util.PermissionUtil;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class PermissionDetailActivity extends DefaultActivity {

	/**
	 * Compared as text with String.valueOf of each model's type, so it must hold that type's
	 * decimal form.
	 */
	protected String permissionType;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_my_activity_permission_detail);
		// mParams is consulted first; the extra is only a fallback.
		permissionType = mParams.get("type");
		if (TextUtils.isEmpty(permissionType)) {
			permissionType = getIntent().getStringExtra("type");
		}
		if (TextUtils.isEmpty(permissionType)) {
			// The return keeps the load below from running once finish has been requested.
			finish();
			return;
		}
		PermissionUtil.loadPermissions(PermissionDetailActivity.this, new PermissionUtil.PermissionCallback() {

			@Override
			public void onPermissionsLoaded(final ArrayList<PermissionDesModel> list) {
				if (list != null) {
					for (final PermissionDesModel m : list) {
						// Every match is bound in turn, so with duplicate types the last one's
						// texts stay on screen.
						if (TextUtils.equals(String.valueOf(m.type), permissionType)) {
							// Grant state is read fresh at load time rather than taken from the
							// loaded model.
							m.hasAllow = PermissionUtil.isPermissionGranted(PermissionDetailActivity.this, m.p);
							bindPermission(m);
						}
					}
				}
			}
		});
	}

	private void bindPermission(final PermissionDesModel model) {
		((TextView)findViewById(R.id.txt_title)).setText("为什么需要获取我的" + model.name);
		((TextView)findViewById(R.id.txt_des)).setText(model.des);
		((WDToolbar)findViewById(R.id.titlebar)).setTitle(model.name + "权限");
		findViewById(R.id.rl_privacy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				JSONObject jsonObject = ConfigUtil.getConfig("staticUrl");
				// A missing config gives null and a missing key gives an empty string from
				// optString; both fall back to the fixed URL.
				String url = jsonObject != null ? jsonObject.optString("privacy_protocol_url") : null;
				if (TextUtils.isEmpty(url)) {
					url = "https://static.example/privacy.html";
				}
				Nav.from(v.getContext()).toUri(url);
				WDUT.trackClickEvent("show_privacy_protocol");
			}
		});
		final View.OnClickListener settingClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				// The intent is only started when some activity resolves it; the click is tracked
				// either way.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
				WDUT.trackClickEvent("go_system_setting");
			}
		};
		// The text and the arrow image share one listener.
		findViewById(R.id.txt_go_setting).setOnClickListener(settingClickListener);
		findViewById(R.id.img_go).setOnClickListener(settingClickListener);
	}



	@Override
	public void finish() {
		ActivityStore.detectAppTask(this);
		super.finish();
	}

	@Override
	public void startActivities(final Intent[] intents, final Bundle options) {
		super.startActivities(intents, options);
		ActivityStore.recordStartNext(this);
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		ActivityStore.recordStartNext(this);
	}

	@Override
	public boolean startActivityIfNeeded(final Intent intent, final int requestCode, final Bundle options) {
		ActivityStore.recordStartNext(this);
		return super.startActivityIfNeeded(intent, requestCode, options);
	}
}
