/*
 * Base for the picker activities: it holds the extra keys shared with fragments and routes
 * selection changes to subclasses. In onCreate it subscribes to String events tagged
 * select_asset_changed and calls onSelectionChanged for each one. It unsubscribes the same
 * subscriber in onDestroy. The default cancel sets RESULT_CANCELED and finishes.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.app.Activity;
import android.os.Bundle;

import com.jalnelix.android.lib.media.base.bus.BusSubscriber;
import com.jalnelix.android.lib.media.base.bus.EventBus;
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity;

public abstract class PickerActivity extends CreateBaseActivity {

    public static final String EXTRA_FROM = "extra_from";
    public static final String EXTRA_DONE_TEXT = "extra_done_text";
    public static final String EXTRA_ONLY_SHOW_ALL_TAB = "extra_only_show_all";
    public static final String EXTRA_ASSET_TYPE = "extra_asset_type";
    public static final String EXTRA_NEED_PREVIEW_ASSET = "extra_need_preview_asset";
    public static final String EXTRA_BUSINESS_FROM = "extra_business_from";
    public static final String EXTRA_LEFT_ICON = "extra_left_icon";
    /**
     * Kept so onDestroy can unsubscribe the same instance that onCreate subscribed.
     */
    private BusSubscriber<String> busListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().subscribe(busListener = new BusSubscriber<String>() {
            @Override
            public Class getEventClass() {
                return String.class;
            }

            @Override
            public void onEvent(String event) {
                // The event's string is ignored; only the fact of a change matters.
                onSelectionChanged();
            }

            @Override
            public String getEventTag() {
                return "select_asset_changed";
            }
        });
    }

    protected abstract void onSelectionChanged();

    public void sendCancelResult() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public abstract void sendChooseResult();

    /**
     * Gives outside callers a public way to rerun the done-button update.
     */
    public void onNextBtnEnable() {
        onSelectionChanged();
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unsubscribe(busListener);
    }
}
