/*
 * Base activity that adds, on top of the permission-handling activity, a page-name slot, typed
 * view lookup, a destroyed check that also works below API level 18, and closing on the action
 * bar's Up button.
 */
package com.fenvolin.compat;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.fenvolin.compat.permission.WDPermissionActivity;

public class BaseActivity extends WDPermissionActivity implements Destroyable {

    protected final String TAG = getClass().getName();

    private String mPageName;
    /**
     * Only read by isDestroyed below API level 18, where the platform Activity has no such method.
     */
    private boolean mDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String getPageName() {
        return mPageName;
    }

    public void setPageName(String pagename) {
        this.mPageName = pagename;
    }

    @Override
    protected void onDestroy() {
        // Set before calling super so the flag is already true during the superclass teardown.
        mDestroyed = true;
        super.onDestroy();
    }

    /**
     * Unchecked cast: a wrong type argument fails at the caller's assignment. A missing id yields
     * null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = findViewById(id);
        if (view != null) {
            return (T)view;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View parent, int id) {
        View view = null;
        // A null parent falls back to searching the activity's own content.
        if (parent == null) {
            return findView(id);
        }
        view = parent.findViewById(id);
        return (T)view;
    }

    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return super.isDestroyed();
        } else
            return mDestroyed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this activity.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
