/*
 * Shows the VIP entrance on the profile screen as a title and a button on a blurred backdrop.
 * bindEntrance stores the entrance, fills the text and reports exposure; onClick tracks the click
 * and navigates to the entrance's actionUrl. applyBlur must be called by the host with a blur
 * target and the container whose background it copies.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.BlurTarget;
import com.jalnelix.android.lib.BlurView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.MyInfoResponse;
import com.jalnelix.android.wdb.my.util.GradientBackgrounds;

import java.util.HashMap;

/**
 * 我的界面背景VIP入口
 */
public class PurpleVIPView extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView buttonView;
    private BlurView blurView;
    /**
     * Last non-null entrance bound; onClick reads it, and a null bind hides the view without
     * clearing it.
     */
    private MyInfoResponse.VipEntrance entrance;

    public PurpleVIPView(Context context) {
        this(context, null);
    }

    public PurpleVIPView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurpleVIPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.wdb_my_purple_vip_view, this);
        titleView = findViewById(R.id.tv_vip_title);
        buttonView = findViewById(R.id.tv_vip_button);
        setButtonBackground(buttonView);
        blurView = findViewById(R.id.blurView);
        setOnClickListener(this);
    }

    private void setButtonBackground(TextView buttonView) {
        float den = getResources().getDisplayMetrics().density;
        // Sizes are scaled by display density. At density 3 the call receives 198 and 72 px,
        // rounded to ints, plus 45f left as a float.
        Drawable drawable = GradientBackgrounds.createPurpleGradient(Math.round(den * 66), Math.round(den * 24), den * 15);
        buttonView.setBackground(drawable);
    }

    public void bindEntrance(MyInfoResponse.VipEntrance vipEntrance) {
        // A null entrance hides the view and returns before any text or tracking changes.
        if (vipEntrance == null) {
            setVisibility(GONE);
            return;
        }
        entrance = vipEntrance;
        // Empty title or button text keeps the text already shown.
        if (!TextUtils.isEmpty(entrance.title)) {
            titleView.setText(entrance.title);
        }
        if (!TextUtils.isEmpty(entrance.buttonText)) {
            buttonView.setText(entrance.buttonText);
        }
        setVisibility(VISIBLE);
        // Exposure uses the page name "me" and the "memberEntry" event name, which the click event
        // also uses.
        NullMap<String, String> params = new NullMap<>();
        params.put("title", entrance.title);
        params.put("url", entrance.actionUrl);
        params.put("type", entrance.buttonText);
        WDUT.trackExposure(params, "me", "memberEntry");
    }

    public void applyBlur(BlurTarget blurTarget, View container) {
        // The container's current background drawable becomes the blur's backdrop, so a background
        // set later is not picked up until this is called again.
        Drawable drawable = container.getBackground();
        blurView.setBlurTarget(blurTarget)
            .setBlurBackground(drawable)
            .setBlurRadius(7.5f);
        // Clipping to the background outline makes the blurred area follow the shape of the blur
        // view's own background.
        blurView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        blurView.setClipToOutline(true);
        blurView.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Clicks before a bind, or with an empty actionUrl, do nothing.
        if (entrance != null && !TextUtils.isEmpty(entrance.actionUrl)) {
            HashMap<String, Object> params = new HashMap<>(3);
            params.put("title", entrance.title);
            params.put("url", entrance.actionUrl);
            params.put("type", entrance.buttonText);
            WDUT.trackClickEvent("memberEntry", params);
            Nav.from(getContext()).toUri(entrance.actionUrl);
        }
    }
}
