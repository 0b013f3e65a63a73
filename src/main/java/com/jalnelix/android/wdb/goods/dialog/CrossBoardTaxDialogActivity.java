/*
 * Dialog-styled activity that lists cross-border tax information. It reads a list of
 * CrossBorderInfoValue from the "cross_board_info" extra and inflates one
 * title/content/description row per non-null entry into the container. The cancel text and close
 * icon both call finish(), which checks the task with ActivityStore before closing. The
 * start-activity overrides record each launch with ActivityStore.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.BaseDialogActivity;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

public class CrossBoardTaxDialogActivity extends BaseDialogActivity {

    private ArrayList<ItemInfoResponse.CrossBorderInfoValue> crossBoardInfo;
    private LinearLayout contentContainer;
    private TextView cancelText;
    private VIcon closeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first because adjustDialogLayout adds rows to contentContainer.
        initViews();
        adjustDialogLayout();
        bindClicks();
    }

    private void adjustDialogLayout() {
        // A missing extra gives null, and the loop condition then adds no rows and the container
        // stays empty.
        ArrayList<ItemInfoResponse.CrossBorderInfoValue> arrayList = (ArrayList<ItemInfoResponse.CrossBorderInfoValue>) getIntent().getSerializableExtra("cross_board_info");
        crossBoardInfo = arrayList;
        for (int i = 0; crossBoardInfo != null && i < crossBoardInfo.size(); i++) {
            ItemInfoResponse.CrossBorderInfoValue info = crossBoardInfo.get(i);
            // Null entries are skipped, so the row count can be lower than the list size.
            if (info != null) {
                // Inflated against the container only for layout params, not attached, so addView
                // below is the only insertion.
                LinearLayout layout = inflateItem(R.layout.wdb_goods_cross_board_tax_item_layout, contentContainer);
                ((TextView)layout.findViewById(R.id.cross_title_tv)).setText(info.title);
                ((TextView)layout.findViewById(R.id.cross_content_tv)).setText(info.value);
                ((TextView)layout.findViewById(R.id.cross_desc_tv)).setText(info.desc);
                contentContainer.addView(layout);
            }
        }
    }
    private void bindClicks() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.wdb_goods_view_detail_dialog_tax_freight);
        contentContainer = findViewById(R.id.content_container);
        cancelText = findViewById(R.id.cancel_tv);
        closeIcon = findViewById(R.id.close_img);
        // Sets the close glyph from an icon-font entity string.
        closeIcon.setIconData("&#xe738;");
    }

    private LinearLayout inflateItem(int layout, View parent) {
        return (LinearLayout) LayoutInflater.from(AppUtil.getAppContext()).inflate(layout, (ViewGroup) parent, false);
    }

    @Override
    public void finish() {
        // Unlike the coupon dialog, the ActivityStore check runs before super.finish() and no
        // result is set.
        ActivityStore.detectAppTask(this);
        super.finish();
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
        // Records before starting because the result of super is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
