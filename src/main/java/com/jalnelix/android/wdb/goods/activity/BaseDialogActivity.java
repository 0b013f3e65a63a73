/*
 * Shows an activity as a bottom-anchored sheet over its own window. Each time it resumes it sizes
 * the first child of the content view to getDialogHeight, pins it to the bottom, and makes a tap
 * on the surrounding area finish the activity. Subclasses set their own height by overriding
 * getDialogHeight.
 */
package com.jalnelix.android.wdb.goods.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.compat.permission.FontBaseActivity;
import com.jalnelix.transaction.util.TransactionUtil;

public class BaseDialogActivity extends FontBaseActivity {
    
    @Override
    protected void onResume() {
        super.onResume();
        adjustDialogLayout();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animations turns off the transition animation as the activity
        // leaves the foreground.
        overridePendingTransition(0, 0);
    }
    
    
    private void adjustDialogLayout() {
        
        // A positive override is used as is; otherwise the height falls back to 70 percent of the
        // window, so a 2000 pixel window gives 2000 * 70 / 100 = 1400.
        int height = (getDialogHeight() > 0) ? getDialogHeight() : TransactionUtil.getWindowHeight(this) * 70 / 100;
        
        ViewGroup content = findViewById(android.R.id.content);
        // Expects the layout set by the subclass to be the first child of the content frame; with
        // no child this is null and the next call throws.
        final ViewGroup mainContainer = (ViewGroup) content.getChildAt(0);

        // Swallow clicks on the dialog body so they don't reach the dismissing background
        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        
        // Taps that land on the content frame outside the dialog body close the activity.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainContainer.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            lp.gravity = Gravity.BOTTOM;
            mainContainer.setLayoutParams(lp);
        }
    }
    
    /**
     * Default height is 70 percent of the window; an override that returns zero or less makes
     * adjustDialogLayout use that same default.
     */
    public int getDialogHeight() {
        return TransactionUtil.getWindowHeight(this) * 70 / 100;
    }
    
}
