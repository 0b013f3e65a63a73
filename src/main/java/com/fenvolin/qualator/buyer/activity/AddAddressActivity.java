/*
 * Lets the buyer add an address in two steps: pick a community through SearchAddressActivity, then
 * type the number within it. The pick comes back through onActivityResult as selectedPoi, and
 * showSelectedCommunity displays it. addAddress checks both inputs, saves them with
 * AddressProvider and returns RESULT_OK to the activity that used launch.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.address.AddressInfo;
import com.fenvolin.qualator.buyer.model.address.PoiAddress;
import com.fenvolin.qualator.buyer.provider.AddressProvider;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class AddAddressActivity extends BaseActivity {

    @InjectView(R.id.text_community)
    TextView textCommunity;
    @InjectView(R.id.edit_address_number)
    EditText editAddressNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        ButterKnife.inject(this);

        // Focusing the community label keeps focus, and with it the keyboard, off the number field
        // until a community is chosen.
        textCommunity.setFocusable(true);
        textCommunity.setFocusableInTouchMode(true);
        textCommunity.requestFocus();
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        finish();
    }

    /**
     * Null until a search result comes back; addAddress refuses to save while it is null.
     */
    private PoiAddress selectedPoi;

    private void showSelectedCommunity() {
        if (selectedPoi != null) {
            textCommunity.setText(selectedPoi.getName());
            textCommunity.setTextColor(getResources().getColor(R.color.text_primary));
            // Focus and the soft keyboard move to the number field, since it is the only input
            // left.
            editAddressNumber.requestFocus();
            //show input
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(editAddressNumber,0);
        }
    }


    @OnClick(R.id.btn_add)
    void addAddress() {
        if (selectedPoi == null) {
            AppUtil.makeToast(this, R.string.select_community_warning, Toast.LENGTH_SHORT).show();
        } else {
            String detail = editAddressNumber.getText().toString();
            // Only an empty field is rejected; a value of spaces alone passes.
            if (TextUtils.isEmpty(detail)) {
                AppUtil.makeToast(this, R.string.address_number_hint, Toast.LENGTH_SHORT).show();
            } else {
                //submit
                AddressInfo info = new AddressInfo();
                info.setName(selectedPoi.getName());
                info.setAddress(selectedPoi.getAddress());
                info.setDetail(detail);
                // Coordinates are cast to float as AddressInfo takes them.
                info.setLatitude((float)selectedPoi.getLatitude());
                info.setLongitude((float)selectedPoi.getLongitude());
                AddressProvider.addNewAddress(info);
                setResult(Activity.RESULT_OK);
                finish();

            }
        }
    }

    @OnClick(R.id.text_community)
    void pickCommunity() {
        SearchAddressActivity.launchForResult(this, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches pickCommunity. A cancelled search or a null intent keeps the
        // previous choice.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK && data != null) {
            selectedPoi = (PoiAddress)data.getSerializableExtra("selected_poi");
            showSelectedCommunity();
        }
    }

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AddAddressActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
