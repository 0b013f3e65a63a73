/*
 * Lists every permission from PermissionUtil in a RecyclerView with 1 dp dividers. Each load sets
 * every entry's hasAllow from the current grant state before handing the list to
 * PermissionAdapter. Loading runs in onCreate and again in onRestart, so coming back to the screen
 * after it was stopped, for instance from the system settings page, refreshes the grant states.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.PermissionDesModel;
import com.jalnelix.android.wdb.my.ui.adapter.PermissionAdapter;
import com.jalnelix.android.wdb.my.util.PermissionUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

public class PermissionSettingActivity extends DefaultActivity {

	protected RecyclerView recyclerView;
	protected PermissionAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_my_activity_permission_setting);
		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new PermissionAdapter();
		recyclerView.setAdapter(adapter);
		LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(this);
		// dip2px converts 1 dp to pixels for the current density.
		decoration.setDivideHeight(AppUtil.DensityUtil.dip2px(this, 1.0F));
		decoration.setColor(Color.parseColor("#ECECEC"));
		recyclerView.addItemDecoration(decoration);
		loadPermissions();
	}

	private void loadPermissions() {
		PermissionUtil.loadPermissions(PermissionSettingActivity.this, new PermissionUtil.PermissionCallback() {

			@Override
			public void onPermissionsLoaded(final ArrayList<PermissionDesModel> list) {
				// A null list skips the grant checks but is still passed to the adapter.
				if (list != null) {
					for (final PermissionDesModel m : list) {
						m.hasAllow = PermissionUtil.isPermissionGranted(PermissionSettingActivity.this, m.p);
					}
				}
				// The adapter receives the same list object whose entries were just updated.
				adapter.setPermissions(list);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart is not called on first creation, so this reload and the one in onCreate do not
		// both run on start.
		loadPermissions();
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

	/**
	 * Records before delegating, unlike the two launch overrides above.
	 */
	@Override
	public boolean startActivityIfNeeded(final Intent intent, final int requestCode, final Bundle options) {
		ActivityStore.recordStartNext(this);
		return super.startActivityIfNeeded(intent, requestCode, options);
	}
}
