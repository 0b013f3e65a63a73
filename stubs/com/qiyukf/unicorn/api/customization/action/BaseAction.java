// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn): an action button of its chat page's "+" panel.
package com.qiyukf.unicorn.api.customization.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

public abstract class BaseAction {

    private final int iconResId;
    private final int titleId;
    private Fragment fragment;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    /** The chat page that shows this action hands itself in. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Activity getActivity() {
        return fragment == null ? null : fragment.getActivity();
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public int getActionFontColor() {
        return Color.BLACK;
    }
}
