package com.jalnelix.android.lib.video.tx.edit.filter;

import com.jalnelix.android.lib.video.tx.common.view.BeautySettingPanel;

/**
 * Ties the effect page's filter panel to its filter strip: leaving the filter mode keeps the filter
 * that the strip shows and applies it through the page's callback.
 */
public class FilterController {

    public interface FilterApplyCallback {
        void onApply();
    }

    private final BeautySettingPanel beautyPanel;
    private final FilterAnimationSwitchView switchView;
    private FilterApplyCallback applyCallback;

    public FilterController(BeautySettingPanel beautyPanel, FilterAnimationSwitchView switchView) {
        this.beautyPanel = beautyPanel;
        this.switchView = switchView;
    }

    public void setApplyCallback(FilterApplyCallback applyCallback) {
        this.applyCallback = applyCallback;
    }

    public void onExitFilterMode() {
        FilterManager.getInstance().setFilterIndex(switchView.getCurrentIndex());
        beautyPanel.setCurrentFilterIndex(switchView.getCurrentIndex());
        if (applyCallback != null) {
            applyCallback.onApply();
        }
    }
}
