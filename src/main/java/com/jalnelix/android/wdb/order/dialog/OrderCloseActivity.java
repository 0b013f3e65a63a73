/*
 * Presents a bottom sheet of close reasons as a translucent-style activity. The static show method
 * stores the reason list and a listener, then starts the activity. onCreate builds one centred
 * text row per stored item. Tapping a row reports that item's code and message to the listener and
 * closes the sheet; tapping the backdrop or cancel just closes it. The list and listener are
 * static, so they are shared by every instance and keep the values from the latest show call.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

public class OrderCloseActivity extends DefaultActivity {

    /**
     * Set only by show and read by the row click handlers. It may be null, in which case a row tap
     * just closes the sheet.
     */
    private static OrderDialogLauncher.OptionClickListener closeListener;
    /**
     * Show clears and refills this list, so a new call replaces the rows that the next onCreate
     * will build.
     */
    private static List<BuyerOrderResponse.OrderButton.SelectItem> selectItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing zeros before super.onCreate turns off the default window animation. The content
        // slides in through the animation set up below instead.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_order_activity_order_close);

        findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        LinearLayout layoutTips = findViewById(R.id.layout_tips);

        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clearing first keeps the layout from holding stale children before the rows are rebuilt
        // from selectItems.
        layoutTips.removeAllViews();
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Each row is 50 dp high, converted with the system display density. For example, a
        // density of 3.0 gives (int)(50 * 3.0) = 150 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density));

        // one row per select item
        for (int i = 0; i < selectItems.size(); i++) {
            // The item is final so that each row's click handler captures its own item rather than
            // the loop index.
            final BuyerOrderResponse.OrderButton.SelectItem item = selectItems.get(i);
            TextView textView = new TextView(this);
            textView.setText(item.getMessage());
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            layoutTips.addView(textView, layoutParams);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.onClick(item.getCode(), item.getMessage());
                    }
                    finish();
                }
            });
        }

        final View contentView = findViewById(R.id.layout_content);
        // Posting defers the work until after layout, when getHeight returns the real measured
        // height instead of 0.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int contentHeight = contentView.getHeight();
                // The content first moves down by its own height, which places it just below its
                // laid-out spot. It then animates back to 0 over 300 ms, so it appears to slide
                // up.
                contentView.setTranslationY(contentHeight);
                contentView.animate().translationYBy(contentHeight).translationY(0).setDuration(300).start();
            }
        });
    }


    public static void show(Context context, List<BuyerOrderResponse.OrderButton.SelectItem> selectItems, OrderDialogLauncher.OptionClickListener listener) {
        // Nothing is started for a null context or a null or empty list, so the sheet never opens
        // with zero rows.
        if (context == null || selectItems == null || selectItems.isEmpty()) {
            return;
        }
        OrderCloseActivity.selectItems.clear();
        OrderCloseActivity.selectItems.addAll(selectItems);
        closeListener = listener;

        Intent intent = new Intent(context, OrderCloseActivity.class);
        // Only the Intent is sent. The list and listener travel through the static fields above.
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this after super.finish suppresses the closing animation, to match the
        // suppressed opening one.
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        // Unlike the two overrides above, this one records the next start before calling super.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
