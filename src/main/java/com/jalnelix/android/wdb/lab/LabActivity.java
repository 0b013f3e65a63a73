/*
 * Shows a list screen drawn edge to edge under transparent system bars, with a header and one
 * hard-coded entry. On Lollipop and later, onCreate first makes the status and navigation bars
 * transparent and lets content extend beneath them. After the layout is set, it sizes the top_view
 * spacer to the status-bar height so the content starts below the bar. The pull-to-refresh list
 * has refresh, item decoration and item animation turned off. The back text simply delegates to
 * onBackPressed.
 */
package com.jalnelix.android.wdb.lab;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LabActivity extends DefaultActivity {

    protected WdRecyclerView mRecyclerView;
    protected TextView mBackText;
    protected LabItemAdapter mLabItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent flags are cleared because the bar colours set below only take effect
            // when the window draws its own bar backgrounds, which
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS enables.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // These flags let the layout extend under the status and navigation bars while keeping
            // insets stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

            ViewGroup contentView = findViewById(android.R.id.content);
            View statusBarTintView =  new View(this);
            statusBarTintView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, CompUtil.getStatusBarHeight(this)));
            statusBarTintView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            contentView.addView(statusBarTintView);
        }
        setContentView(R.layout.wdb_lab_activity_lab);
        //顶部占位高度设为状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this spacer the header would be drawn under the transparent status bar.
            View topView = findViewById(R.id.top_view);
            ViewGroup.LayoutParams lp =  topView.getLayoutParams();
            lp.height = CompUtil.getStatusBarHeight(this);
            topView.setLayoutParams(lp);
        }

        mRecyclerView = findViewById(R.id.recyclerview);
        mBackText = findViewById(R.id.wdb_lab_back);
        mLabItemAdapter = new LabItemAdapter();
        mRecyclerView.setAdapter(mLabItemAdapter);
        // Pulling to refresh is disabled because the list content is static.
        mRecyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        mRecyclerView.setItemDecoration(null);
        ((RecyclerView) mRecyclerView.getContentView()).setItemAnimator(null);
        // Inflated with the list as parent but not attached, so it gets matching layout params;
        // the wrapper then adds it as a header.
        mRecyclerView.addHeaderView(getLayoutInflater().inflate(R.layout.wdb_lab_view_lab_header, mRecyclerView, false));

        //stub data
        List<LabItem> stubData = new ArrayList<>();
        // The only entry, hard-coded; addData appends it to the adapter.
        stubData.add(new LabItem("ICON有话说", "创意图标，彰显个性，表达态度", "", "weidianbuyer://wdb/lab_icon"));
        mLabItemAdapter.addData(stubData);

        mBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabActivity.this.onBackPressed();
            }
        });
    }

}
