package com.jalnelix.transaction.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.base.BaseActivity;
import com.jalnelix.transaction.order.model.ConfirmOrderViewModel;
import com.jalnelix.transaction.util.OrderRequestBuilder;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.nav.NavLink;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.BaseDiscount;
import com.jalnelix.transaction.vap.buy.model.Buyer;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.CreateOrderReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.CreateOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.PriceType;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The order confirm page: asks the server to confirm the chosen items (items, as
 * "itemId_count_skuId_payType__activityId_itemType_bizKey" joined by ","), lists the result with
 * OrderConfirmAdapter, lets the buyer change the address, and creates the order.
 */
public class OrderConfirmActivity extends BaseActivity implements OrderConfirmAdapter.OrderConfirmCallback {

    public static final String EXTRA_ITEMS = "items";
    public static final String EXTRA_SOURCE_ID = "source_id";
    public static final String EXTRA_EXT = "ext";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_INSTALLMENT = "installment";

    private static final int REQUEST_ADDRESS = 100;

    private String items;
    private String sourceId;
    private String ext;
    private String secret;
    private String addressId;
    private int expressType;
    private int orderType;
    private Bundle installment;

    private RecyclerView listView;
    private TextView totalPriceView;
    private TextView statusView;
    private Button submitButton;
    private OrderConfirmAdapter adapter;
    private ConfirmOrderRespProxyDTO confirmData;
    private boolean submitting;
    private int confirmSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_order_confirm);
        setTitle("确认订单");
        readParams(getIntent());
        listView = findViewById(R.id.order_confirm_list);
        totalPriceView = findViewById(R.id.order_confirm_total_price);
        statusView = findViewById(R.id.order_confirm_status);
        submitButton = findViewById(R.id.order_confirm_submit);
        adapter = new OrderConfirmAdapter(this, this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        WDMessager.getInstance().register(this);
        if (TextUtils.isEmpty(items)) {
            showStatus("没有要结算的宝贝");
            submitButton.setEnabled(false);
            return;
        }
        loadConfirm();
    }

    @Override
    protected void onDestroy() {
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    private void readParams(Intent intent) {
        items = intent.getStringExtra(EXTRA_ITEMS);
        sourceId = intent.getStringExtra(EXTRA_SOURCE_ID);
        ext = intent.getStringExtra(EXTRA_EXT);
        secret = intent.getStringExtra(EXTRA_SECRET);
        installment = intent.getBundleExtra(EXTRA_INSTALLMENT);
        NavLink link = NavHelper.parseIntent(intent);
        SimpleArrayMap<String, String> query = link == null ? null : link.getQueryParams();
        if (query != null) {
            if (TextUtils.isEmpty(items)) {
                items = query.get("items");
            }
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = query.get("source_id");
            }
        }
    }

    private void showStatus(String text) {
        statusView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        statusView.setText(text);
    }

    /**
     * Confirms the items with the current address, express type and pay type.
     */
    private void loadConfirm() {
        showStatus("加载中...");
        final int seq = ++confirmSeq;
        ConfirmOrderReqProxyDTO req = new ConfirmOrderReqProxyDTO();
        req.items = items;
        req.sourceId = sourceId;
        req.extend = ext;
        req.secret = secret;
        req.addressId = addressId;
        req.expressType = expressType;
        req.payType = orderType;
        if (installment != null) {
            req.installmentId = installment.getString("INSTALLMENT_ID");
        }
        ThorService.getBuyThorServer().confirmOrder(req, new ThorCallback<ConfirmOrderRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus status, ConfirmOrderRespProxyDTO resp) {
                if (isFinishing() || seq != confirmSeq) {
                    return;
                }
                onConfirmLoaded(resp);
            }

            @Override
            public void onFailure(ThorException e) {
                if (isFinishing() || seq != confirmSeq) {
                    return;
                }
                showStatus(TextUtils.isEmpty(e.getDescription()) ? "加载失败,请稍后重试" : e.getDescription());
                submitButton.setEnabled(false);
            }
        });
    }

    private void onConfirmLoaded(ConfirmOrderRespProxyDTO resp) {
        if (resp == null) {
            showStatus("加载失败,请稍后重试");
            submitButton.setEnabled(false);
            return;
        }
        confirmData = resp;
        showStatus(resp.tips);
        ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress = resp.buyer_address;
        if (buyerAddress != null) {
            addressId = buyerAddress.address_id;
            adapter.setBuyerAddress(buyerAddress);
            ConfirmOrderViewModel model = ConfirmOrderViewModel.obtain(this);
            if (model != null) {
                model.getBuyerAddress().setValue(buyerAddress);
            }
        }
        adapter.updateData(resp, resp.is_no_ship_addr == 1);
        adapter.notifyDataSetChanged();
        totalPriceView.setText(getString(R.string.lib_transaction_yuan) + TransactionUtil.doublePrecision(resp.getTotalPayPrice()));
        submitButton.setEnabled(resp.cannot_submit == 0);
        if (resp.cannot_submit != 0 && !TextUtils.isEmpty(resp.thres_limit_desc)) {
            showToast(resp.thres_limit_desc);
        }
    }

    /**
     * Creates the order from the confirmed shops, then opens its payment.
     */
    private void submitOrder() {
        if (confirmData == null || submitting) {
            return;
        }
        if (adapter.getNoShipAddress() == 0 && TextUtils.isEmpty(addressId)) {
            showToast("请先填写收货地址");
            return;
        }
        submitting = true;
        submitButton.setEnabled(false);
        CreateOrderReqProxyDTO req = new CreateOrderReqProxyDTO();
        req.setSourceId(sourceId);
        req.setBuyer(confirmData.buyer);
        req.setPayType(orderType);
        req.setTotalPayPrice(confirmData.getTotalPayPrice());
        req.custom_info = adapter.getCustomInfoRequests();
        req.is_no_ship_addr = adapter.getNoShipAddress();
        req.deliver_type = String.valueOf(expressType);
        if (installment != null) {
            req.installment_id = installment.getString("INSTALLMENT_ID");
        }
        req.setShopInfos(OrderRequestBuilder.buildCreateOrderShopInfosWithDiscounts(confirmData.getShopProxyDTOs(),
                adapter.getIdCardCode(), expressType, ext, adapter.getShopOrderTypes(),
                OrderRequestBuilder.collectShopDiscounts(confirmData.getShopProxyDTOs())));
        req.setContactShopInfos(OrderRequestBuilder.buildCreateOrderShopInfosWithDiscounts(confirmData.getContactShopProxyDTOs(),
                adapter.getIdCardCode(), expressType, ext, adapter.getContactOrderTypes(),
                OrderRequestBuilder.collectShopDiscounts(confirmData.getContactShopProxyDTOs())));
        ThorService.getBuyThorServer().createOrder(req, new ThorCallback<CreateOrderRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus status, CreateOrderRespProxyDTO resp) {
                submitting = false;
                submitButton.setEnabled(true);
                onOrderCreated(resp);
            }

            @Override
            public void onFailure(ThorException e) {
                submitting = false;
                submitButton.setEnabled(true);
                showToast(TextUtils.isEmpty(e.getDescription()) ? "下单失败,请稍后重试" : e.getDescription());
            }
        });
    }

    private void onOrderCreated(CreateOrderRespProxyDTO resp) {
        WdTransaction.getInstance().setCartRefreshFlag(true);
        if (resp != null && !TextUtils.isEmpty(resp.payUrl)) {
            NavHelper.openPay(resp.payUrl);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void showToast(String text) {
        TransactionUtil.showToast(text);
    }

    /**
     * The installment the buyer picked; the bundle holds its id, or INVALID_INSTALLMENT.
     */
    public void installmentChange(Bundle result) {
        installment = result == null || result.getBoolean("INVALID_INSTALLMENT", false) ? null : result;
        loadConfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ADDRESS && data != null) {
            String newId = data.getStringExtra("NEW_ADDRESS_ID");
            if (TextUtils.isEmpty(newId)) {
                newId = data.getStringExtra("mAddressId");
            }
            if (!TextUtils.isEmpty(newId)) {
                addressId = newId;
            }
        }
        loadConfirm();
    }

    public void updateConfirmOrder(WDMessage message) {
        loadConfirm();
    }

    public void giftCardChange(WDMessage message) {
        loadConfirm();
    }

    public void onAddressSelect(WDMessage message) {
        Object value = message == null ? null : message.getValue();
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            addressId = (String) value;
        }
        loadConfirm();
    }

    public void onHeadViewStateChange(WDMessage message) {
        loadConfirm();
    }

    public void onPresentSelect(WDMessage message) {
        loadConfirm();
    }

    public void selectedExpressType(WDMessage message) {
        Object value = message == null ? null : message.getValue();
        if (value instanceof Integer) {
            expressType = (Integer) value;
        }
        loadConfirm();
    }

    // ---- OrderConfirmAdapter.OrderConfirmCallback

    @Override
    public void onItemSelected(List<ShopInfo> shopInfos, ItemOrderModel itemOrderModel, int itemCount) {
        if (itemOrderModel != null) {
            String key = itemOrderModel.getItemId() + "_" + (itemOrderModel.getItemSkuId() == null ? "" : itemOrderModel.getItemSkuId());
            items = replaceCount(items, key, (int) itemOrderModel.getQuantity());
        }
        loadConfirm();
    }

    @Override
    public void onPayTypeSelected(int orderType) {
        this.orderType = orderType;
        loadConfirm();
    }

    @Override
    public void onSelectAllChanged(boolean allSelected) {
        loadConfirm();
    }

    @Override
    public void onItemCountChanged(String itemKey, int itemCount) {
        items = replaceCount(items, itemKey, itemCount);
        loadConfirm();
    }

    /**
     * Sets the count of the item whose "itemId_skuId" is itemKey in the items text.
     */
    static String replaceCount(String items, String itemKey, int count) {
        if (TextUtils.isEmpty(items) || TextUtils.isEmpty(itemKey)) {
            return items;
        }
        String[] entries = items.split(",");
        StringBuilder out = new StringBuilder();
        for (String entry : entries) {
            String[] parts = entry.split("_", -1);
            String key = parts.length > 2 ? parts[0] + "_" + parts[2] : parts[0];
            if (parts.length > 1 && (itemKey.equals(key) || itemKey.equals(parts[0]))) {
                parts[1] = String.valueOf(count);
                entry = TextUtils.join("_", parts);
            }
            if (out.length() > 0) {
                out.append(",");
            }
            out.append(entry);
        }
        return out.toString();
    }

    @Override
    public void onPriceTypesChanged(int itemCount, int priceTypesCount, ArrayList<PriceType> priceTypes) {
        loadConfirm();
    }

    @Override
    public void onExpressTypeSelected(int expressType, boolean fromUser) {
        this.expressType = expressType;
        if (fromUser) {
            loadConfirm();
        }
    }

    @Override
    public void onExpressTypeChanged(int expressType) {
        this.expressType = expressType;
    }

    @Override
    public void onDiscountSelected(BaseDiscount baseDiscount, int position) {
        loadConfirm();
    }

    @Override
    public void onDiscountCodeChanged(BaseDiscount baseDiscount, String code) {
        loadConfirm();
    }

    @Override
    public void onShopDiscountSelected(ShopInfo shopInfo, BaseDiscount baseDiscount, int position) {
        loadConfirm();
    }

    @Override
    public void onPurchaseChanged() {
        loadConfirm();
    }

    @Override
    public void onRemindClicked() {
        adapter.chooseAddressWithModel();
    }

    @Override
    public void onTimeSelected(String date, String time) {
        loadConfirm();
    }

    @Override
    public void onMustBuyChanged(String shopId, String refuseRuleId) {
        loadConfirm();
    }

    @Override
    public void onMustBuyAdded() {
        loadConfirm();
    }

    @Override
    public void onMustBuyRemoved() {
        loadConfirm();
    }

    @Override
    public void onStorePriceChanged() {
        loadConfirm();
    }

    @Override
    public void onStorePriceSelected(String url) {
        if (!TextUtils.isEmpty(url)) {
            NavHelper.openWebView(url, null);
        }
    }
}
