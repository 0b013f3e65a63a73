package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * 通用分割线
 */

public class WDDividerLine extends View {
    public WDDividerLine(Context context) {
        super(context);
        initBackground();
    }

    public WDDividerLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public WDDividerLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WDDividerLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBackground();
    }

    /**
     * Fixed light grey fill. Every constructor calls this, so XML or code can only override it
     * after construction.
     */
    private void initBackground(){
        setBackgroundColor(0xffeeeeee);
    }

    /**
     * Height is forced to half a dp, cut to whole pixels: density 3.0 gives 1px (1.5 truncated),
     * and never less than 1px, so density 1.0 gives 1px. It uses the system display metrics, not
     * the context's resources.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = Math.max(1, (int) (1 * 0.5 * Resources.getSystem().getDisplayMetrics().density));
        setLayoutParams(params);
        super.onLayout(changed, left, top, right, bottom);
    }
}
