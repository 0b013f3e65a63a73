/*
 * Activity shown as a popup for a RemindInfo passed in its intent, filling the title, subtitle and
 * price texts from its tipFrame. Tapping the content runs the static onClickListener set by the
 * caller, logs a click event and closes, while the close icon closes and logs a separate event.
 * finish and onDestroy clear that listener, finish turns off the exit animation, and activities
 * launched from here are reported to ActivityStore.
 */
package com.jalnelix.android.wdb.search.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.RemindInfo;
import com.vidan.android.navtomain.ActivityStore;

public class RedPackageDialog extends DefaultActivity {

    /**
     * Intent extra key under which callers put a Serializable RemindInfo.
     */
    public static final String REMIND_INFO_KEY = "remindInfo";

    private RemindInfo remindInfo;

    /**
     * Static so a caller can set it before starting the activity; it is cleared on finish and
     * destroy, so a later showing does not reuse it unless it is set again.
     */
    public static View.OnClickListener onClickListener;

    private ImageView closeView;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView descView;
    private TextView priceView;
    private TextView goButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called with zero resources before super.onCreate, so the popup appears without an enter
        // animation.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_search_activity_red_package);

        remindInfo = (RemindInfo) this.getIntent().getSerializableExtra(REMIND_INFO_KEY);
        // Without the extra there is nothing to show, so the activity closes before any view is
        // looked up.
        if (remindInfo == null) {
            finish();
            return;
        }

        contentLayout = findViewById(R.id.red_package_content);

        titleView = findViewById(R.id.title_tv);
        descView = findViewById(R.id.desc_tv);
        priceView = findViewById(R.id.price_tv);
        goButton = findViewById(R.id.go_btn);
        closeView = findViewById(R.id.close_iv);

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                WDUT.trackClickEvent("SS_redbag_popover_click");
                finish();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                WDUT.trackClickEvent("SS_redbag_popover_close");
            }
        });

        titleView.setText(remindInfo.tipFrame.title);
        descView.setText(remindInfo.tipFrame.subTitle);
        priceView.setText(remindInfo.tipFrame.priceTxt);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
        onClickListener = null;
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onClickListener = null;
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
        // Unlike in the other two launch overrides, the start is recorded before delegating.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
