/*
 * Lists the saved addresses and opens AddAddressActivity to add one. When launched through
 * launchForPick it runs in pick mode: once an address is added, it returns AddressProvider's
 * default address as "picked_address" and closes. Outside pick mode it reloads the list from
 * AddressProvider after each add.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.AddressAdapter;
import com.fenvolin.qualator.buyer.model.address.AddressInfo;
import com.fenvolin.qualator.buyer.provider.AddressProvider;

import java.util.ArrayList;

public class AddressManagerActivity extends BaseActivity {
    @InjectView(R.id.list_address)
    ListView listAddress;
    @InjectView(R.id.layout_add_address)
    RelativeLayout mLayoutAddAddress;
    @InjectView(R.id.scroll_view)
    ScrollView scrollView;

    AddressAdapter adapter;
    boolean pickMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        ButterKnife.inject(this);

        // A missing extra means plain management mode; only launchForPick sets it to true.
        pickMode = getIntent().getBooleanExtra("pick_address",false);
        adapter = new AddressAdapter();
        // The adapter receives the default id and the address list from AddressProvider here, and
        // again after each successful add.
        adapter.setDefaultId(AddressProvider.getDefaultId());
        ArrayList<AddressInfo> addresses = AddressProvider.getAddresses();
        adapter.setAddresses(addresses);
        listAddress.setAdapter(adapter);
        listAddress.setOnItemClickListener(new FlyAnimationListener(this));

        // Starts the scroll view at its top.
        scrollView.smoothScrollTo(0,0);
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        finish();
    }

    @OnClick(R.id.layout_add_address)
    void forwardAddAddress() {
        AddAddressActivity.launch(this, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes back only when AddAddressActivity saved an address; a cancelled add
        // changes nothing.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            if (pickMode) {
                Intent intent = new Intent();
                // Returns AddressProvider's default address, which BaseMakeOrderActivity reads
                // back under request 20003.
                intent.putExtra("picked_address",AddressProvider.getDefaultAddress());
                setResult(Activity.RESULT_OK,intent);
                finish();
            } else {
                ArrayList<AddressInfo> addresses = AddressProvider.getAddresses();
                adapter.setDefaultId(AddressProvider.getDefaultId());
                adapter.setAddresses(addresses);
            }
        }
    }

    public static void launchForPick(Activity activity,int requestCode) {
        Intent intent = new Intent(activity,AddressManagerActivity.class);
        intent.putExtra("pick_address",true);
        activity.startActivityForResult(intent, requestCode);
    }
}
