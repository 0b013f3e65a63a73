/*
 * Base screen that parses its launch intent into a NavLink route on creation. Whenever a subclass
 * sets its layout, it wires up a toolbar, a bold page title and a back button. The layout passed
 * to setContentView must contain toolbar, page_title and back views, since each is used without a
 * null check. setTitle relies on mTitle, so setContentView must have run first. Finishing and the
 * overridden start methods report to ActivityStore, which sees forward navigations and closes made
 * through them.
 */
package com.jalnelix.transaction.base;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.SimpleArrayMap;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.nav.NavLink;
import com.vidan.android.navtomain.ActivityStore;

public class BaseActivity extends DefaultActivity {
    private Toolbar mToolbar;
    private TextView mTitle;

    private NavLink mRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so the route is already set when control returns to a
        // subclass's onCreate.
        initRouter(getIntent());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        mTitle = findViewById(R.id.page_title);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(mToolbar);
    }

    protected Toolbar getToolbar() {
        return mToolbar;
    }

    protected void setTitle(String text) {
        mTitle.setText(text);
        FontUtils.changeViewFont(mTitle, Typeface.BOLD);
    }

    private void initRouter(Intent intent) {
        // mRoute stays null when NavHelper yields no route, so callers of getRoute must handle
        // null.
        mRoute = NavHelper.parseIntent(intent);
        if (mRoute == null) {
            return;
        } else {
            SimpleArrayMap<String, String> params = mRoute.getQueryParams();
            if (params != null && params.size() == 0) {
                return;
            }
        }
    }


    public NavLink getRoute() {
        return mRoute;
    }

    @Override
    public void finish() {
        // ActivityStore is told before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);

        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other start overrides, this one records before delegating, so the record is
        // made whether or not super starts anything.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
