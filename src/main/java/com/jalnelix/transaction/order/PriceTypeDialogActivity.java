/*
 * Dialog-style activity that lists the price types passed in its launch intent and returns the
 * chosen one. onCreate reads the extras first and finishes at once if the list is missing;
 * otherwise it builds the list and the dismiss handlers. Choosing an entry that was not already
 * selected sets RESULT_OK with the adapter's list, the chosen type and the shop and item indexes
 * echoed back, so the caller can match the choice to its item. The finish and start overrides
 * report each transition to ActivityStore.
 */
package com.jalnelix.transaction.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.vap.buy.model.PriceType;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

/**
 * 用于选择商品支付方式的界面.
 */
public class PriceTypeDialogActivity extends BaseDialogActivity {

    /**
     * Filled only from the "ITEM_PRICE_TYPES" serializable extra; the unchecked cast expects the
     * sender to have put an ArrayList<PriceType>.
     */
    private ArrayList<PriceType> priceTypes;

    private RecyclerView recyclerView;
    private PriceTypeAdapter adapter;

    private int shopIndex, itemIndex;
    private ImageView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_pricetype_dialog);

        // Extras must be read before setupRecyclerView, because the adapter is built from
        // priceTypes.
        if (!readIntentExtras()) {
            finish();
        } else {
            setupRecyclerView();
            setupClickListeners();
        }
    }

    private boolean readIntentExtras() {
        priceTypes = (ArrayList<PriceType>) getIntent().getSerializableExtra("ITEM_PRICE_TYPES");
        if (priceTypes == null) return false;

        // -1 is used when an index extra is absent and is passed back unchanged in the result.
        shopIndex = getIntent().getIntExtra("SHOP_INDEX", -1);
        itemIndex = getIntent().getIntExtra("ITEM_INDEX", -1);

        return true;
    }

    private void setupClickListeners() {
        cancelButton = findViewById(R.id.cancel_btn_img);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Clicks that reach the content root dismiss the dialog just like the cancel icon.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.invalid_item_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new PriceTypeAdapter(priceTypes, new PriceTypeAdapter.OnPriceTypeSelectListener() {
            @Override
            public void onSelect(PriceType priceType, boolean isSelected) {
                // Picking the entry that is already selected finishes without setResult, so the
                // caller receives RESULT_CANCELED and no data.
                if (!isSelected) {
                    Intent intent = new Intent();
                    // The list is taken from the adapter and returned under the same key it
                    // arrived with.
                    intent.putExtra("ITEM_PRICE_TYPES", adapter.getPriceTypes());
                    intent.putExtra("PRICE_TYPE", priceType.type);
                    intent.putExtra("SHOP_INDEX", shopIndex);
                    intent.putExtra("ITEM_INDEX", itemIndex);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        // ActivityStore is told before the actual finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Here and in startActivityForResult the record happens after the start; in
        // startActivityIfNeeded it happens before it.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
