/*
 * A screen that lists the user's addresses, filters them by search text and returns the chosen
 * address id to its caller. It reads the preselected id, a check display flag, a location flag and
 * a shop id from the launching intent, then builds an adapter over a list it owns. Addresses are
 * fetched again on every onResume with the current search text, and results pass through
 * showAddresses, which places a header item before the first address that cannot be delivered to.
 * Selecting an address finishes the screen. Adding or editing one opens an editor for a result,
 * and the editor's returned id can change the selection. finish always puts NEW_ADDRESS_ID into
 * the launching intent and sets RESULT_OK.
 */
package com.jalnelix.transaction.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDErrorIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.AddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressRespProxyDTO;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.ArrayList;
import java.util.List;

@NavAuth
public class AddressListActivity extends DefaultActivity {

    private static final String TAG = "AddressListActivity";

    public static final int EDIT_ADDRESS = 100;

    private EditText searchEdit;
    private TextView searchText;
    private VIcon searchIcon;
    private VIcon clearIcon;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<AddressRespProxyDTO> addressList = new ArrayList<>();
    private TransactionLoadingView loadingView;
    private TextView addButton;
    private AddressManageAdapter adapter;
    private AddressPickListener pickListener;
    private Context context;
    /**
     * This is the value returned as NEW_ADDRESS_ID on finish. It is null when the launching intent
     * had no OLD_ADDRESS_ID extra and nothing has set it since.
     */
    private String selectedAddressId;
    private Boolean addressCheckShow = false;

    /**
     * This flag decides whether requests carry the shop id and which editor activity opens.
     */
    private boolean needLocation;

    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_address_list);

        searchEdit = findViewById(R.id.choose_content_edit);
        context = this;

        selectedAddressId = getIntent().getStringExtra("OLD_ADDRESS_ID");
        addressCheckShow = getIntent().getBooleanExtra("ADDRESS_CHECK_SHOW", false);
        needLocation = getIntent().getBooleanExtra("NEED_LOCATION", false);
        shopId = getIntent().getStringExtra("ORDER_SHOP_ID");
        recyclerView = findViewById(R.id.address_recycler_view);
        loadingView = findViewById(R.id.loadingView);
        addButton = findViewById(R.id.btn_address_add);
        clearIcon = findViewById(R.id.choose_clear_icon);
        clearIcon.setIconData("&#xe722;");
        searchText = findViewById(R.id.search_tv);
        searchIcon= findViewById(R.id.search_bar_logo);
        searchIcon.setIconData("&#xe79e;");
        // No fetch happens here, because onResume runs next and performs the first load.
        initListeners();
        initRecyclerView();
    }

    private void initListeners() {
        searchEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    // Typing alone never triggers a fetch. It only shows the clear icon and the
                    // search button while there is text, and a fetch waits for a tap on one of
                    // them.
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(s.toString())) {
                            clearIcon.setVisibility(View.GONE);
                            searchText.setVisibility(View.GONE);
                        } else {
                            clearIcon.setVisibility(View.VISIBLE);
                            searchText.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides both controls, and the
                // list is then reloaded with no keyword.
                searchEdit.setText("");
                loadAddresses("");
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAddresses(searchEdit.getText().toString());
                hideKeyboard(searchEdit);
            }
        });
    }

    /**
     * Any failure while hiding the keyboard is printed and ignored, so a search still goes ahead.
     */
    private void hideKeyboard(EditText editText) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView(){
        recyclerView = findViewById(R.id.address_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        pickListener = new AddressPickListener();
        // The adapter receives the shared list together with the initial selection and display
        // flags, and taps on it come back to pickListener.
        adapter = new AddressManageAdapter(addressList, selectedAddressId, pickListener, addressCheckShow, needLocation);
        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding goes through the same path as editing, with an empty id. In the
                // non-location branch this means no is_chosen extra is sent, and ADD_ADDRESS_FLAG
                // is set only when nothing is selected.
                pickListener.onAddressAction("", false);

            }
        });
    }

    /**
     * The loading view is shown before the request goes out. The shop id is sent only when
     * needLocation is set, and the keyword only when it is non-empty, so an empty search asks for
     * every address.
     */
    private void loadAddresses(final String keyword) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        AddressReqProxyDTO reqProxyDTO = new AddressReqProxyDTO();
        if (needLocation)
            reqProxyDTO.shopId = shopId;

        if(!TextUtils.isEmpty(keyword))
            reqProxyDTO.keyword = keyword;
        ThorCallback callback = new ThorCallback<List<AddressRespProxyDTO>>() {
            @Override
            public void onSuccess(ThorStatus status, List<AddressRespProxyDTO> addressRespProxies) {
                handleAddresses(status,addressRespProxies);
            }

            public void handleAddresses(ThorStatus status, List<AddressRespProxyDTO> addressList) {
                // A null response and an empty one are handled alike: the empty view is shown and,
                // when no keyword filtered the list, the selection is cleared, so a later finish
                // returns "".
                if (addressList!=null&&addressList.size()!=0){
                    showAddresses(addressList);
                }else{
                    List<AddressRespProxyDTO> addressRespProxyDTOS = new ArrayList<>();
                    showAddresses(addressRespProxyDTOS);
                    if (TextUtils.isEmpty(keyword)) {
                        selectedAddressId = "";
                    }
                }
            }
            @Override
            public void onFailure(ThorException thorException) {
                // The failure description goes to showError, which decides whether a retry is
                // offered.
                showError(thorException.getDescription());
            }
        };
        ThorService.getBuyThorServer().getAddressList(reqProxyDTO,callback);
    }

    /**
     * On an empty result the loading view stays visible and shows the empty message; otherwise it
     * is hidden. The shared list is then cleared, the header is inserted into the incoming list,
     * and that list is copied in before the adapter is told to redraw.
     */
    private void showAddresses(List<AddressRespProxyDTO> addresses){
        if (addresses.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            showEmptyView();
        } else{
            loadingView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
        addressList.clear();
        insertUnreachableHeader(addresses);
        addressList.addAll(addresses);
        adapter.notifyDataSetChanged();
    }

    // Inserts a header item before the first address that does not support delivery
    private void insertUnreachableHeader(List<AddressRespProxyDTO> addresses) {
        // Only a supportDelivery of exactly "0" marks an address as undeliverable, and null or
        // empty counts as deliverable. For example, supportDelivery values "1","0","0" give a
        // header at index 1, so the list becomes address, header, address, address. The break
        // keeps it to one header and also stops the loop from meeting the shifted item again.
        for (int i = 0; i < addresses.size(); i++) {
            AddressRespProxyDTO addressRespProxyDTO = addresses.get(i);
            if (!TextUtils.isEmpty(addressRespProxyDTO.supportDelivery) && addressRespProxyDTO.supportDelivery.equals("0")) {
                AddressRespProxyDTO headDto = new AddressRespProxyDTO();
                headDto.unReachAddressHead = true;
                addresses.add(i, headDto);
                break;
            }
        }
    }

    /**
     * A server message is shown with refresh turned off. Without a message, the default error is
     * shown with a refresh that repeats the load using the current search text.
     */
    private void showError(String error){
        if (!TextUtils.isEmpty(error)) {
            loadingView.showError(error);
            loadingView.setSupportRefresh(false);
        } else {
            loadingView.showDefaultError();
            loadingView.setSupportRefresh(true);
            loadingView.setRefreshListener(new TransactionLoadingView.RefreshListener() {
                @Override
                public void onRefresh() {
                    loadAddresses(searchEdit.getText().toString());
                }
            });
        }
    }

    private void showEmptyView() {
        loadingView.showNoData(WDErrorIcon.empty, getResources().getString(R.string.lib_transaction_no_match_address));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because every resume reloads, the list picks up changes made in the editor once it
        // returns.
        loadAddresses(searchEdit.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned non-empty id becomes the selection and the highlight. Without one the
        // selection stays, unless the editor deleted the chosen address (is_chosen comes back
        // with no id), which clears it. The result is written even when the id is empty.
        if (requestCode == EDIT_ADDRESS) {
            // Results other than RESULT_OK leave both the selection and this screen's result
            // unchanged.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String newAddressId = data.getStringExtra("NEW_ADDRESS_ID");
                    if (!TextUtils.isEmpty(newAddressId)) {
                        selectedAddressId = newAddressId;
                        adapter.setSelectedId(selectedAddressId);
                        adapter.notifyDataSetChanged();
                    } else if (data.getBooleanExtra("is_chosen", false)) {
                        selectedAddressId = "";
                    }
                }
                getIntent().putExtra("NEW_ADDRESS_ID", selectedAddressId);
                setResult(RESULT_OK, getIntent());
            }

        } else if (requestCode == AddressListActivity.EDIT_ADDRESS) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    selectedAddressId = data.getStringExtra("NEW_ADDRESS_ID");
                    if (!TextUtils.isEmpty(selectedAddressId)) {
                        adapter.setSelectedId(selectedAddressId);
                        adapter.notifyDataSetChanged();
                    }
                }
                getIntent().putExtra("NEW_ADDRESS_ID", selectedAddressId);
                setResult(RESULT_OK, getIntent());
            }
        }
    }

    /**
     * Receives the adapter's taps. Choosing an address stores its id and finishes, and the
     * overridden finish then returns that id. An add or edit action opens the delivery editor with
     * the shop id when needLocation is set, and otherwise opens the plain editor. The plain editor
     * gets is_chosen when the edited id is the current selection, which lets onActivityResult
     * clear a deleted selection.
     */
    public class AddressPickListener implements AddressManageAdapter.AddressActionListener{
        @Override
        public void onAddressSelected(String addressId) {
            selectedAddressId = addressId;
            finish();
        }
        @Override
        public void onAddressAction(String addressId, boolean isAddAction) {
            if (needLocation) {
                Intent intent = new Intent(AddressListActivity.this,AddressEditForDeliveryActivityV1.class);
                intent.putExtra("id",""+addressId);
                intent.putExtra("needLocation", true);
                intent.putExtra("shopId", shopId);
                // This two-argument call goes through the overridden three-argument
                // startActivityForResult, so the launch is recorded in ActivityStore.
                startActivityForResult(intent, EDIT_ADDRESS);
            } else {
                Intent intent = new Intent(AddressListActivity.this,AddressEditActivityV1.class);
                intent.putExtra("id",""+addressId);
                if(!TextUtils.isEmpty(addressId) && addressId.equals(selectedAddressId)){
                    intent.putExtra("is_chosen",true);
                }
                intent.putExtra("needLocation", false);
                if(TextUtils.isEmpty(selectedAddressId)) {
                    intent.putExtra("ADD_ADDRESS_FLAG", true);
                }
                startActivityForResult(intent, EDIT_ADDRESS);
            }
        }
    }

    @Override
    public void finish() {
        getIntent().putExtra("NEW_ADDRESS_ID", selectedAddressId);
        setResult(RESULT_OK, getIntent());
        super.finish();
        ActivityStore.detectAppTask(this);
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
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
