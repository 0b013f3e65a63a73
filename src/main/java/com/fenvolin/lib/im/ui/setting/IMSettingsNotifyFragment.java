/*
 * Shows one on/off switch for the resident notification bar, stored as the boolean preference
 * key_fixation_notify. refresh() reads the preference, with a missing value meaning on, and picks
 * the switch icon. Each tap flips the value, saves it, redraws through refresh() and broadcasts
 * the new state with the same key as an extra.
 */
package com.fenvolin.lib.im.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;

/**
 * 常驻通知栏设置
 */
public class IMSettingsNotifyFragment extends IMInnerBussinessFragment {

    private View mSwitchRoot;
    private ImageView mSwitchIV;
    /**
     * Mirrors the stored preference. refresh() overwrites it from storage, so the preference
     * decides what the switch shows.
     */
    private boolean isOpen;

    @Override
    public void createContentView(ViewGroup parent) {
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_settings_fixation_notify_layout, parent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        initView(view);
    }

    private void initView(View parent) {
        mSwitchRoot = parent.findViewById(R.id.im_id_settings_fixation_notify_root);
        mSwitchIV = parent.findViewById(R.id.im_id_settings_switch_iv);
        refresh();
        mSwitchRoot.setOnClickListener(v -> {
            switchFixationNotify();
        });
    }

    /**
     * The value is written before refresh(), which reads it back, so the icon always reflects what
     * was stored.
     */
    private void switchFixationNotify() {
        isOpen = !isOpen;
        IMUtils.getPreferenceEntry().putBoolean("key_fixation_notify", isOpen);
        refresh();
        //发送状态变化通知
        Intent intent = new Intent(IMUtils.ActionUtil.notifyFixationNotifySwitchStatus(mActivity));
        intent.putExtra("key_fixation_notify", isOpen);
        AppUtils2.sendBroadcastSafely(mActivity, intent);
    }

    private void refresh() {
        // Defaults to true, so the switch shows on until the user first turns it off.
        isOpen = IMUtils.getPreferenceEntry().getBoolean("key_fixation_notify", true);
        if (isOpen) {
            mSwitchIV.setImageResource(R.drawable.lib_im_ic_switch_on);
        } else {
            mSwitchIV.setImageResource(R.drawable.lib_im_ic_switch_off);
        }
    }

    @Override
    public String getTitle() {
        return "常驻通知栏设置";
    }

    @Override
    public void setToolbarMenu(Menu toolbar) {

    }

    @Override
    public boolean showToolbar() {
        return true;
    }

}
