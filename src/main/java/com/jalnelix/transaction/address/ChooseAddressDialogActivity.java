/*
 * Shows the buyer's addresses in a dialog-style screen, lets the user filter them by keyword, pick
 * one, or open an editor to change or add one. readIntentExtras loads the current selection, the
 * old address model, the location flag and the shop id. initViews, bindListeners and
 * initRecyclerView then build the UI. The adapter holds the same addresses list as this activity,
 * so showAddresses refills that list in place and notifies it. finish() returns RESULT_OK with
 * selectedAddressId under NEW_ADDRESS_ID, whether the user picked a row, closed the dialog or came
 * back from an editor.
 */
package com.jalnelix.transaction.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.ui.WDErrorIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.AddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表
 *
 */
public class ChooseAddressDialogActivity extends BaseDialogActivity {

    /**
     * 跳转编辑地址
     */
    private static final int ADDRESS_REQUEST_CODE = 100;
    private static final String LOG_TAG = "ChooseAddressDialogActivity";
    private ImageView closeImage;
    private EditText searchEdit;
    private VIcon clearIcon;
    private TextView searchButton;
    private VIcon searchLogo;
    /**
     * This exact list instance is handed to the adapter in initRecyclerView, so it must be changed
     * in place with clear and addAll; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<AddressRespProxyDTO> addresses = new ArrayList<>();
    /**
     * Starts as OLD_ADDRESS_ID and may be null if the caller passed none. It is replaced by a row
     * pick or by an editor's NEW_ADDRESS_ID, set to "" when an unfiltered search is empty, and
     * finish() reports it.
     */
    private String selectedAddressId;
    /**
     * bindListeners runs before this is assigned, which is safe because the add button reads it
     * only when clicked, after initRecyclerView has set it.
     */
    private AddressActionHandler listener;
    private RecyclerView addressRecycler;
    private AddressManageAdapter adapter;
    private TextView addNewAddressButton;
    private TransactionLoadingView loadingView;
    /**
     * Picks the delivery editor in onAddressAction and makes searchAddresses send shopId; defaults
     * to false when NEED_LOCATION is absent.
     */
    private boolean needLocation;
    private String shopId;
    /**
     * Stays null unless the caller passed OLD_ADDRESS_MODEL; it is only forwarded to the adapter.
     */
    private ConfirmOrderRespProxyDTO.BuyerAddress oldAddress;

    /**
     * Receives row callbacks from the adapter, and is also called directly by the add button with
     * an empty id to mean a new address.
     */
    public class AddressActionHandler implements AddressManageAdapter.AddressActionListener {

        @Override
        public void onAddressSelected(String addressId) {
            // The pick is stored first because finish() reads selectedAddressId to build the
            // result.
            selectedAddressId = addressId;
            finish();
        }

        @Override
        public void onAddressAction(String addressId, boolean hasChosenAddress) {
            // The delivery editor always gets shopId and never gets is_chosen or ADD_ADDRESS_FLAG,
            // unlike the other branch.
            if (needLocation) {
                Intent intent = new Intent(ChooseAddressDialogActivity.this, AddressEditForDeliveryActivityV1.class);
                intent.putExtra("from_order", true);
                intent.putExtra("id", "" + addressId);
                intent.putExtra("needLocation", true);
                intent.putExtra("shopId", shopId);
                startActivityForResult(intent, ADDRESS_REQUEST_CODE);
            } else {
                Intent intent = new Intent(ChooseAddressDialogActivity.this, AddressEditActivityV1.class);
                intent.putExtra("from_order", true);
                intent.putExtra("id", "" + addressId);

                // is_chosen is sent only when editing the row that is currently selected; an empty
                // id from the add button never matches.
                if (!TextUtils.isEmpty(addressId) && addressId.equals(selectedAddressId)) {
                    intent.putExtra("is_chosen", true);
                }
                intent.putExtra("needLocation", false);
                // ADD_ADDRESS_FLAG is sent whenever nothing is selected, for example when no
                // OLD_ADDRESS_ID was given or an unfiltered search came back empty.
                if (TextUtils.isEmpty(selectedAddressId)) {
                    intent.putExtra("ADD_ADDRESS_FLAG", true);
                }
                startActivityForResult(intent, ADDRESS_REQUEST_CODE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the adapter constructor needs the extras read here, and bindListeners
        // needs the views that initViews finds.
        readIntentExtras();
        initViews();
        bindListeners();
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load happens here. It repeats on
        // every return to this screen, for example after an editor is cancelled, and keeps the
        // current search text.
        searchAddresses(searchEdit.getText().toString());
    }

    @Override
    public void finish() {
        // For final result
        getIntent().putExtra("NEW_ADDRESS_ID", selectedAddressId);
        // The result must be set before super.finish() so the caller receives it.
        setResult(RESULT_OK, getIntent());
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from an editor acts. If the data is null, the previous selection is
        // kept and then returned. A cancelled editor leaves the dialog open, and onResume reloads
        // the list.
        if (requestCode == ADDRESS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    selectedAddressId = data.getStringExtra("NEW_ADDRESS_ID");
                }
                getIntent().putExtra("NEW_ADDRESS_ID", selectedAddressId);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        } else if (requestCode == ADDRESS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    selectedAddressId = data.getStringExtra("NEW_ADDRESS_ID");
                }
                getIntent().putExtra("NEW_ADDRESS_ID", selectedAddressId);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    private void readIntentExtras() {
        // getStringExtra gives null when the extra is absent, and that null is what finish()
        // returns unless something replaces it.
        selectedAddressId = getIntent().getStringExtra("OLD_ADDRESS_ID");
        if (getIntent().hasExtra("OLD_ADDRESS_MODEL")) {
            oldAddress = (ConfirmOrderRespProxyDTO.BuyerAddress) getIntent().getSerializableExtra("OLD_ADDRESS_MODEL");
        }
        needLocation = getIntent().getBooleanExtra("NEED_LOCATION", false);
        shopId = getIntent().getStringExtra("ORDER_SHOP_ID");
    }

    private void initRecyclerView() {
        addressRecycler = findViewById(R.id.address_content_rcy);
        addressRecycler.setHasFixedSize(true);
        addressRecycler.setLayoutManager(new LinearLayoutManager(this));
        listener = new AddressActionHandler();
        // The adapter gets selectedAddressId, oldAddress and needLocation as they are at creation;
        // this class passes it no later change of the selection.
        adapter = new AddressManageAdapter(addresses, selectedAddressId, oldAddress, listener, true, needLocation);
        addressRecycler.setAdapter(adapter);
    }

    private void searchAddresses(final String keyword) {
        // Loading is shown for every request. showAddresses hides it only when results exist.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        AddressReqProxyDTO addressReqProxyDTO = new AddressReqProxyDTO();
        if (needLocation) {
            // shopId is sent only in location mode, so ordinary lists are not limited to one shop.
            addressReqProxyDTO.shopId = shopId;
        }
        // An empty keyword leaves the field unset, which makes the request unfiltered; only then
        // can an empty result clear the selection.
        if (!TextUtils.isEmpty(keyword)) {
            addressReqProxyDTO.keyword = keyword;
        }

        ThorCallback callback = new ThorCallback<List<AddressRespProxyDTO>>() {
            @Override
            public void onSuccess(ThorStatus status, List<AddressRespProxyDTO> addressRespProxyDTOs) {
                handleAddressList(status, addressRespProxyDTOs);
            }

            public void handleAddressList(ThorStatus status, List<AddressRespProxyDTO> addressRespProxyDTOs) {
                // A null response and an empty response are handled the same way: an empty list is
                // shown.
                if ((addressRespProxyDTOs == null || addressRespProxyDTOs.size() == 0)) {

                    List<AddressRespProxyDTO> changeList = new ArrayList<>();
                    showAddresses(changeList);
                    // When an unfiltered search finds no addresses, the selection is cleared. The next
                    // edit launch then carries ADD_ADDRESS_FLAG, and finish() reports "".
                    if (TextUtils.isEmpty(keyword)) {
                        selectedAddressId = "";
                    }
                } else {
                    showAddresses(addressRespProxyDTOs);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // On failure the list is left as it was and only the loading view changes, to an
                // error state.
                showLoadError(e.getDescription());
            }
        };
        ThorService.getBuyThorServer().getAddressList(addressReqProxyDTO, callback);
    }

    private void showAddresses(List<AddressRespProxyDTO> addresses) {
        // With no results the loading view stays visible as the no-match message. The recycler is
        // made visible in both cases.
        if (addresses.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            showEmptyView();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        addressRecycler.setVisibility(View.VISIBLE);
        this.addresses.clear();
        // This inserts into the incoming list before it is copied, so the header becomes part of
        // the callback's list as well.
        insertUnreachableHeader(addresses);
        this.addresses.addAll(addresses);
        adapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        loadingView.showNoData(WDErrorIcon.empty,
                getResources().getString(R.string.lib_transaction_no_match_address));
    }


    /**
     * Inserts a single marker item before the first address whose supportDelivery is "0", then
     * stops. Example: [A "1", B "0", C "0"] becomes [A, header, B, C]. Addresses with a null or
     * empty supportDelivery are never counted as unreachable.
     */
    private void insertUnreachableHeader(List<AddressRespProxyDTO> addresses) {
        for (int i = 0; i < addresses.size(); i++) {
            AddressRespProxyDTO address = addresses.get(i);
            if (!TextUtils.isEmpty(address.supportDelivery) && address.supportDelivery.equals("0")) {
                AddressRespProxyDTO header = new AddressRespProxyDTO();
                header.unReachAddressHead = true;
                addresses.add(i, header);
                return;
            }
        }
    }

    private void showLoadError(String msg) {
        // A server message is shown without retry. With no message, the default error shows a
        // refresh that reruns the search with the current text.
        if (!TextUtils.isEmpty(msg)) {
            loadingView.showError(msg);
            loadingView.setSupportRefresh(false);
        } else {
            loadingView.showDefaultError();
            loadingView.setSupportRefresh(true);
            loadingView.setRefreshListener(new TransactionLoadingView.RefreshListener() {
                @Override
                public void onRefresh() {
                    searchAddresses(searchEdit.getText().toString());
                }
            });
        }
    }

    private void initViews() {
        setContentView(R.layout.lib_transaction_activity_choose_address_dialog);
        closeImage = findViewById(R.id.dialog_close_img);
        searchEdit = findViewById(R.id.choose_content_edit);
        clearIcon = findViewById(R.id.choose_clear_icon);
        clearIcon.setIconData("&#xe722;");
        searchButton = findViewById(R.id.search_tv);
        addNewAddressButton = findViewById(R.id.add_new_address_btn);
        loadingView = findViewById(R.id.loadingView);
        searchLogo = findViewById(R.id.search_bar_logo);
        searchLogo.setIconData("&#xe79e;");
    }

    private void bindListeners() {
        // A tap on the root content view that no child view consumes closes the dialog and returns
        // the current selection.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();

            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing the text fires afterTextChanged, which hides both buttons. The
                // unfiltered reload that follows may clear the selection if it is empty.
                searchEdit.setText("");
                // 刷新数据
                searchAddresses("");
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新数据
                searchAddresses(searchEdit.getText().toString());
                // 关闭键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                WDUT.commitClickEvent("searchAddress");
            }
        });
        addNewAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id opens the editor for a new address. In the non-location branch,
                // whether ADD_ADDRESS_FLAG is sent still depends on selectedAddressId.
                listener.onAddressAction("", false);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing only toggles the clear and search buttons; a search runs only on a button
                // press, a refresh or onResume.
                if (TextUtils.isEmpty(s.toString())) {
                    clearIcon.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * These start overrides report each launch to ActivityStore. Activity's two-argument
     * startActivityForResult, used in onAddressAction, ends up in the three-argument override.
     */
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
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
