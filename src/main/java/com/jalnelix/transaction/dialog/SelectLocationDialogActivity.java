/*
 * Shows a dialog listing the location tips in the LocationResp passed under LOCATION_RESP_KEY and
 * reports the one the user taps. onCreate reads the intent extras and hands the tips to
 * LocationAdapter; each row is bound by LocationViewHolder, whose click posts the LocationTip on
 * SELECT_LOCATION_ROUTE and finishes the activity. A missing response or an empty tip list closes
 * the dialog at once. finish and the three start overrides also call ActivityStore.
 */
package com.jalnelix.transaction.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.vap.buy.model.LocationResp;
import com.jalnelix.transaction.vap.buy.model.LocationTip;
import com.vidan.android.navtomain.ActivityStore;

public class SelectLocationDialogActivity extends BaseDialogActivity {

    /**
     * Intent extra keys the caller fills; SELECT_LOCATION_ROUTE is the message name under which
     * subscribers receive the chosen tip.
     */
    public static final String LOCATION_RESP_KEY = "locationResp";
    public static final String LOCATION_KEY = "locationText";
    public static final String CITY_KEY = "city";
    public static final String SELECT_LOCATION_ROUTE = "selectLocation";
    private ImageView closeButton;
    private WdRecyclerView recyclerView;
    private LocationAdapter adapter;
    private LocationResp locationResp;
    private String locationText;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_dialog_select_location);
        recyclerView = findViewById(R.id.recycler_view);
        closeButton = findViewById(R.id.close_dialog);
        adapter = new LocationAdapter();
        // Pull-to-refresh is turned off, so the list only ever holds the tips from the intent.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(this);
        recyclerView.setItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // Taps on the content root close the dialog without posting anything.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // get extras from origin intents
        city = getIntent().getStringExtra(CITY_KEY);
        locationText = getIntent().getStringExtra(LOCATION_KEY);
        locationResp = (LocationResp) getIntent()
                .getSerializableExtra(LOCATION_RESP_KEY);

        showTips(locationResp);
    }

    /**
     * Closes the dialog when there is nothing to pick from; otherwise replaces the adapter data
     * with the tips, one row each.
     */
    private void showTips(LocationResp locationResp) {
        if (locationResp == null || CollectionUtil.isEmpty(locationResp.tips)) {
            finish();
        } else {
            adapter.setNewData(locationResp.tips);
        }
    }

    @Override
    public void finish() {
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
    public boolean startActivityIfNeeded(Intent intent, int resultCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, resultCode, options);
    }


    public class LocationAdapter extends BaseQuickAdapter<LocationTip> {
        @Override
        protected void convert(BaseViewHolder viewHolder, LocationTip item, int position) {
            // convert routes through bindTip, whose cast holds because onCreateDefViewHolder here
            // creates only LocationViewHolder instances.
            bindTip(viewHolder, item, position);
        }

        protected void bindTip(BaseViewHolder viewHolder, LocationTip item, int position) {
            ((LocationViewHolder) viewHolder).bind(item);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return new LocationViewHolder(getItemView(R.layout.lib_transaction_view_similar_tip, parent));
        }
    }

    /**
     * Row holder for one tip; as a non-static inner class it can call the enclosing activity's
     * finish from its click listener.
     */
    public class LocationViewHolder extends BaseViewHolder {
        public TextView nameText;
        public TextView addressText;

        public LocationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_address);
            addressText = itemView.findViewById(R.id.tv_address_detail);
            View arrow = itemView.findViewById(R.id.iv_arrow);
            // The arrow from the shared row layout is hidden in this dialog.
            arrow.setVisibility(View.GONE);
        }

        public void bind(final LocationTip item) {
            nameText.setText(item.name);
            // District and address are joined with no separator; by Java string concatenation a
            // null part shows as the text null.
            addressText.setText(item.district +item.address);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap is the only path that posts a tip, and it closes the dialog right
                    // after, so one launch posts at most one selection.
                    WDMessager.getInstance().post(SELECT_LOCATION_ROUTE, item);
                    finish();
                }
            });
        }
    }
}
