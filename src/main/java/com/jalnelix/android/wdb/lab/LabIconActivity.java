/*
 * Lets the user swap the app's home-screen icon by enabling one launcher alias activity and
 * disabling every other launcher entry of the package. onCreate builds an edge-to-edge screen with
 * a three-column grid of six alias choices from buildData and two headers, the second offering a
 * reset to the default entry named in the "splash_activity" meta-data. The confirm button passes
 * the adapter's lastSlted index to onSelectedIcon, which saves the chosen alias with the app
 * version under "last_alias", flips component states and kills home-app background processes so
 * they reload icons. afterSelectIcon then runs, closing the task and killing this package's
 * background processes.
 */
package com.jalnelix.android.wdb.lab;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 实验室：切换桌面启动图标
 */

public class LabIconActivity extends DefaultActivity {


    protected WdRecyclerView mRecyclerView;
    protected TextView mBackText;
    protected TextView mResetText;
    protected LabIconItemAdapter mLabItemAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 21 the translucent flags are cleared and the layout extends under the status
        // and navigation bars, which the window draws itself in transparent colour;
        // setStatusBarColor and setNavigationBarColor need API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }


        setContentView(R.layout.wdb_lab_activity_lab_icon);
        // Since content now starts under the status bar, the top_view placeholder is resized to
        // the status bar height so the layout below it is not covered; this is done only in the
        // same API branch that enabled the fullscreen layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View top = this.findViewById(R.id.top_view);
            ViewGroup.LayoutParams params = top.getLayoutParams();
            params.height = CompUtil.getStatusBarHeight(this);
            top.setLayoutParams(params);
        }

        mRecyclerView = findViewById(R.id.recyclerview);
        mBackText = findViewById(R.id.wdb_lab_back);
        mResetText = findViewById(R.id.wdb_lab_reset);
        // Three spans per row, so the six icon entries fill two rows.
        WdGridLayoutManager layoutManager = new WdGridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mLabItemAdapter = new LabIconItemAdapter();
        mRecyclerView.setAdapter(mLabItemAdapter);
        // The list is fixed and local, so pull-to-refresh is turned off.
        mRecyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        ((RecyclerView) mRecyclerView.getContentView()).setItemAnimator(null);

        mRecyclerView.addHeaderView(getLayoutInflater()
                .inflate(R.layout.wdb_lab_view_lab_icon_header, mRecyclerView, false));

        // Kept in a final local because its image and reset button are wired after buildData
        // below.
        final View itemView = getLayoutInflater().inflate(R.layout.wdb_lab_view_lab_icon_default_logo_header, mRecyclerView, false);
        mRecyclerView.addHeaderView(itemView);


        mBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mResetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastSlted is -1 when no grid cell is selected, in which case only a prompt toast
                // is shown.
                if (mLabItemAdapter.lastSlted >= 0) {
                    ToastManager.appDefaultToast(v.getContext(), "已通知桌面使用个性化ICON，退到桌面等待惊喜吧");
                    // Must run before afterSelectIcon, which finishes the activity and kills this
                    // package's background processes.
                    onSelectedIcon(mLabItemAdapter.lastSlted);
                    HashMap<String, String> args = new HashMap<>(1);
                    args.put("index", String.valueOf(mLabItemAdapter.lastSlted));

                    // The index goes out as a string, e.g. "2" for the third icon.
                    WDUT.commitClickEvent("changeIcon", args);

                    afterSelectIcon();
                } else {
                    ToastManager.appDefaultToast(v.getContext(), "请选择要替换的ICON");
                }
            }
        });

        buildData();


        ((ImageView) itemView.findViewById(R.id.wdb_lab_img_default_logo)).setImageResource(getApplicationInfo().icon);
        // Restores the launcher entry declared as the app's default.
        itemView.findViewById(R.id.wdb_lab_btn_default).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.DONUT)
            @Override
            public void onClick(View v) {
                ToastManager.appDefaultToast(v.getContext(), "已通知桌面恢复默认ICON，退到桌面等待惊喜吧");
                try {
                    // If metaData is null or the lookup throws, the exception is only logged and
                    // no component is changed, yet the click event and afterSelectIcon below still
                    // run.
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    String defaultActivity = appInfo.metaData.getString("splash_activity");
                    onSelectedIcon(defaultActivity);
                } catch (Exception e) {
                    logger.w(e.getMessage(), e);
                }

                WDUT.commitClickEvent("selectDefaultIcon");

                afterSelectIcon();
            }
        });


    }

    /**
     * Finishes this activity and all activities below it sharing its affinity, then asks
     * ActivityManager to kill this package's background processes.
     */
    private void afterSelectIcon() {
        ActivityCompat.finishAffinity(this);
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(getPackageName());
    }

    /**
     * Each entry pairs a drawable with a class name built as the package name plus
     * ".SplashAliasActivity_N"; these names must exist as components of the package, since
     * setComponentEnabledSetting throws for an unknown component.
     */
    private void buildData() {
        List<IconCompact> iconItems = new ArrayList<>();

        IconCompact iconCompact = new IconCompact();
        iconCompact.type = LabIconItemAdapter.ITEM;
        iconCompact.icon = R.drawable.wdb_lab_icon_1;
        iconCompact.activity = getPackageName() + ".SplashAliasActivity_1";
        iconItems.add(iconCompact);

        iconCompact = new IconCompact();
        iconCompact.type = LabIconItemAdapter.ITEM;
        iconCompact.icon = R.drawable.wdb_lab_icon_2;
        iconCompact.activity = getPackageName() + ".SplashAliasActivity_2";
        iconItems.add(iconCompact);

        iconCompact = new IconCompact();
        iconCompact.type = LabIconItemAdapter.ITEM;
        iconCompact.icon = R.drawable.wdb_lab_icon_3;
        iconCompact.activity = getPackageName() + ".SplashAliasActivity_3";
        iconItems.add(iconCompact);

        iconCompact = new IconCompact();
        iconCompact.type = LabIconItemAdapter.ITEM;
        iconCompact.icon = R.drawable.wdb_lab_icon_4;
        iconCompact.activity = getPackageName() + ".SplashAliasActivity_4";
        iconItems.add(iconCompact);

        iconCompact = new IconCompact();
        iconCompact.type = LabIconItemAdapter.ITEM;
        iconCompact.icon = R.drawable.wdb_lab_icon_5;
        iconCompact.activity = getPackageName() + ".SplashAliasActivity_5";
        iconItems.add(iconCompact);

        iconCompact = new IconCompact();
        iconCompact.type = LabIconItemAdapter.ITEM;
        iconCompact.icon = R.drawable.wdb_lab_icon_6;
        iconCompact.activity = getPackageName() + ".SplashAliasActivity_6";
        iconItems.add(iconCompact);

        mLabItemAdapter.addData(iconItems);
    }

    /**
     * pos indexes the adapter's data list, so 0 resolves to the ".SplashAliasActivity_1" alias.
     */
    private void onSelectedIcon(int pos) {
        onSelectedIcon(mLabItemAdapter.getData().get(pos).activity);

    }

    /**
     * Returns early when CompUtil.isCompEnable reports the target as already enabled, so neither
     * the cache nor any component state is touched.
     */
    private void onSelectedIcon(String newAlias) {

        ComponentName oldCn = new ComponentName(this, newAlias);
        PackageManager pm = getPackageManager();
        if (CompUtil.isCompEnable(pm.getComponentEnabledSetting(oldCn), pm, this, oldCn)) {
            return;
        }

        // The cache records the app version with the alias; LabIconItemAdapter only restores an
        // alias whose stored version equals the current one.
        CompCache compCache = new CompCache();
        compCache.version = CompUtil.getAppVersion(this);
        compCache.activity = newAlias;
        FileUtil.saveString(getApplicationContext(), "last_alias", CompUtil.toJson(compCache));


        // Matches this package's launcher entries; queryIntentActivities returns only enabled
        // components.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getPackageName());

        // 禁用本应用所有启动入口，再启用选中的别名
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        // DONT_KILL_APP keeps this process alive while each entry is disabled.
        for (ResolveInfo homeInfo : resolveInfos) {
            if (homeInfo.activityInfo != null) {
                ComponentName cn = new ComponentName(this, homeInfo.activityInfo.name);
                if (cn != null) {
                    pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        }

        // Enabling comes after the disabling loop; done first, the target would be among the
        // enabled launcher entries and the loop would disable it again.
        pm.setComponentEnabledSetting(oldCn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // 结束桌面应用的后台进程，促使其刷新图标
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        // Matches every installed home app (ACTION_MAIN with HOME and DEFAULT categories).
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> homeInfos = pm.queryIntentActivities(launcherIntent, 0);
        // Each home app's background process is killed so it reloads icons when restarted;
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
        for (ResolveInfo homeInfo : homeInfos) {
            if (homeInfo.activityInfo != null) {
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(homeInfo.activityInfo.packageName);
            }
        }
    }
}
