/*
 * An overlay layout that inflates its guide content into itself and moves the icon below the
 * status bar. It consumes every touch that reaches it, so the views beneath it can't be used while
 * it shows. Tapping the OK view hides the layer and writes false for "homepage_red_bg_show" in the
 * private "wdbuyer" preferences. Both constructors call initView before setupClickListener,
 * because okButton is only found during inflation.
 */
package com.jalnelix.android.wdb.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.main.R;

public class RedBagGuideLayer extends RelativeLayout {

    private TextView okButton;

    public RedBagGuideLayer(Context context) {
        super(context);
        initView();
        setupClickListener();
    }

    public RedBagGuideLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setupClickListener();
    }

    private void setupClickListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                // apply() writes the flag asynchronously, and the layer is already hidden by the
                // line before.
                getContext().getSharedPreferences("wdbuyer", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("homepage_red_bg_show", false)
                        .apply();
            }
        });
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_main_red_bag_guide_layer, this);
        okButton = findViewById(R.id.tv_ok);
        applyStatusBarMargin();
    }

    private void applyStatusBarMargin() {
        ImageView image = findViewById(R.id.image_icon);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        // The status bar height replaces any top margin set in the layout; it is not added to it.
        layoutParams.topMargin = AppUtil.getStatusHeight(getContext());
        image.setLayoutParams(layoutParams);
    }

    /**
     * Children such as the OK view still get their touches first; this only swallows touches that
     * no child handles.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //拦截事件，这一层不让触摸
        return true;
    }
}
