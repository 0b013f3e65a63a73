/*
 * Shows a dialog listing the invalid items passed in the ITEMS extra, which closes on a background
 * tap or the close button. The finish and start overrides report transitions to ActivityStore.
 */
package com.jalnelix.transaction.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.vap.buy.model.InvalidItemInfo;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

public class InvalidGoodsDialogActivity extends BaseDialogActivity {
    private static final String TAG = "InvalidGoodsDialogActiv";
    private WdRecyclerView recyclerView;
    /**
     * Replaced in onCreate by the list from the intent.
     */
    public ArrayList<InvalidItemInfo> invalidItemInfos = new ArrayList<>();
    private InvalidGoodsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_invalid_items_dialog);
        // Must run before addData, because this is where the adapter is created.
        initRecyclerView();

        bindCloseListeners();

        //数据解析
        invalidItemInfos = (ArrayList<InvalidItemInfo>) getIntent().getSerializableExtra("ITEMS");
        adapter.addData(invalidItemInfos);
    }

    /**
     * Both close paths only finish the activity; no result is set.
     */
    private void bindCloseListeners() {
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.discount_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    private void initRecyclerView() {
        recyclerView = findViewById(R.id.invalid_item_list);
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InvalidGoodsAdapter();
        recyclerView.setAdapter(adapter);
    }


    /**
     * Uses startActivity with no request code, so this dialog returns nothing to the caller.
     */
    public static void startDiscountDialogActivity(Activity activity, ArrayList<InvalidItemInfo> invalidItemInfos) {
        Intent discountIntent = new Intent(activity, InvalidGoodsDialogActivity.class);
        discountIntent.putExtra("ITEMS", invalidItemInfos);
        activity.startActivity(discountIntent);
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity finishes, on every close path.
        ActivityStore.detectAppTask(this);
        super.finish();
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
        // This override records with ActivityStore before calling super, while the two above
        // record after it.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
