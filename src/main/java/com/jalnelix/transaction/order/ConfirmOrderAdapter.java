/*
 * Drives the order-confirmation list of a RecyclerView. setData takes one
 * ConfirmOrderRespProxyDTO, copies its shop, contact-shop, invalid-shop, invalid-item and discount
 * lists into fields, and resolves an order type per shop. rebuildViewTypes then flattens all of
 * that into two position-keyed tables: viewTypes holds the row kind and viewTags holds a string
 * that locates the row's data. onCreateViewHolder inflates a holder per kind, and onBindViewHolder
 * parses the tag back into list indexes to bind it. The header row holds delivery tabs, address,
 * delivery time, receive phone, ID and tax info and pay method, and writes the buyer's input back
 * into orderData and adapter fields; user actions go to ConfirmOrderCallback and getters let the
 * host read the results.
 */
package com.jalnelix.transaction.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.StringUtils;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.address.ChooseAddressDialogActivity;
import com.jalnelix.transaction.address.CountrySelActivity;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.dialog.TaxFixInfoDialogActivity;
import com.jalnelix.transaction.dialog.TimeSelectedDialogFragment;
import com.jalnelix.transaction.order.adapter.VCardActivityAdapter;
import com.jalnelix.transaction.util.DeliveryTimeUtil;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.BaseDiscount;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespShopMember;
import com.jalnelix.transaction.vap.buy.model.CustomInfo;
import com.jalnelix.transaction.vap.buy.model.CustomInfoReq;
import com.jalnelix.transaction.vap.buy.model.ExpressTypeData;
import com.jalnelix.transaction.vap.buy.model.InvalidItemInfo;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.OrderType;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.jalnelix.transaction.vap.buy.model.PriceType;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.jalnelix.transaction.vap.buy.model.TransactionDiscount;
import com.jalnelix.transaction.vap.buy.model.VCardActivityInfo;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;
import com.jalnelix.transaction.widget.OrderTransferOrderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melrelor.deliveryholder.AgreementHolder;
import melrelor.deliveryholder.ChangePurchaseHolder;
import melrelor.deliveryholder.ContentHolder;
import melrelor.deliveryholder.CustomInfoHolder;
import melrelor.deliveryholder.DeliveryViewHolder;
import melrelor.deliveryholder.DiscountHolder;
import melrelor.deliveryholder.DiscountViewHolder;
import melrelor.deliveryholder.ExpireGoodsHolder;
import melrelor.deliveryholder.FullGivingHolder;
import melrelor.deliveryholder.FullSendingHolder;
import melrelor.deliveryholder.ImageTextViewHolder;
import melrelor.deliveryholder.InstallmentViewHolder;
import melrelor.deliveryholder.InvalidGoodsViewHolder;
import melrelor.deliveryholder.MustBuyAreaViewHolder;
import melrelor.deliveryholder.OrderFormViewHolder;
import melrelor.deliveryholder.OrderItemViewHolder;
import melrelor.deliveryholder.PointHolder;
import melrelor.deliveryholder.PointViewHolder;
import melrelor.deliveryholder.PresentCouponViewHolder;
import melrelor.deliveryholder.ProtocolViewHolder;
import melrelor.deliveryholder.SaleCodeHolder;
import melrelor.deliveryholder.ShopDiscountViewHolder;
import melrelor.deliveryholder.ShopInfoViewHolder;
import melrelor.deliveryholder.VCardListViewHolder;
import melrelor.viewmodel.ConfirmViewModel;

/**
 * Besides being the list adapter, the class is the TextWatcher that bindHeader attaches to the
 * receive-phone field, so typing there updates orderData.buyer.eCode_receive_phone.
 */
public class ConfirmOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TextWatcher {

    /**
     * Row kinds produced by rebuildViewTypes and read back through getItemViewType; every kind
     * that can be placed in viewTypes needs a branch in onCreateViewHolder, which otherwise
     * returns null, and usually a branch in onBindViewHolder too.
     */
    private static final int PROTOCOL_TYPE = 111;
    private static final int GIFT_CARD_TYPE = 112;
    private static final int INVALID_ITEMS_TYPE = 113;
    private static final int INVALID_SHOP_HEADER_TYPE = 114;
    private static final int INVALID_SHOP_ITEMS_TYPE = 115;
    private static final int CROSS_TAX_TIP_TYPE = 116;
    private static final int CHANGE_PURCHASE_TYPE = 118;
    private static final int CUSTOM_INFO_TYPE = 119;
    private static final int FULL_GIVING_TYPE = 120;
    private static final int FULL_SEND_TYPE = 121;
    private static final int MUST_BUY_AREA_TYPE = 122;
    /**
     * Separator row placed in each shop block before its discounts; onBindViewHolder has no branch
     * for it and rebuildViewTypes gives it no tag, so it shows its layout as inflated.
     */
    private static final int DIVIDE_LINE_TYPE = 123;
    private static final int VCARD_TYPE = 124;
    private static final int BOTTOM_TIPS_TYPE = 127;
    private static final int TRANSFER_ORDER_TYPE = 128;

    /**
     * 运费Type
     */
    public static final int SHOP_FOOTER_TYPE = 104;

    /**
     * 分期付款 type
     */
    public static final int INSTALLMENT_TYPE = 110;

    /**
     * Last row of the list, added by rebuildViewTypes only when orderData.bottomSupportText is
     * non-empty and bound with that text.
     */
    public static final int BOTTOM_SUPPORT_TYPE = 125;

    /**
     * 赠券item type
     */
    public static final int GIVEAWAY_COUPONS_TYPE = 126;

    /**
     * 配送方式 - "快递运输"
     */
    public static final int EXPRESS_TYPE_SELF = 4;

    /**
     * 配送方式 - "商家自提"
     */
    public static final int EXPRESS_TYPE_PICKUP = 8;

    /**
     * 配送方式 - "同城"
     */
    public static final int EXPRESS_TYPE_SAME_CITY = 16;

    /**
     * 是否需要输入身份证 1-需要
     */
    public static final String ID_CARD_REQUIRED_FLAG = "1";

    /**
     * When the header row exists, rebuildViewTypes always puts it at position 0.
     */
    private static final int HEADER_TYPE = 100;
    private static final int SHOP_HEADER_TYPE = 101;
    private static final int SHOP_ITEM_TYPE = 102;
    private static final int SHOP_DISCOUNT_TYPE = 103;
    private static final int COUPON_TYPE = 105;
    private static final int POINT_TYPE = 106;
    private static final int DEFAULT_DISCOUNT_TYPE = 107;
    private static final int EXPIRE_ITEM_TYPE = 108;
    private static final int COUPON_CODE_TYPE = 109;
    /**
     * Has to be the hosting screen: chooseAddress casts it to OrderConfirmActivity,
     * setBuyerAddress to FragmentActivity and the tax-info click to Activity, so those calls need
     * such an instance.
     */
    private Context context;
    /**
     * Receiver of user actions from this adapter and from the holders it is handed to; most call
     * sites here check it for null first.
     */
    private ConfirmOrderCallback callback;
    /**
     * Invoice data copied from the response in setData and handed to each shop footer's
     * DeliveryViewHolder.
     */
    public Map<String, String> invoiceInfo;
    /**
     * Starts as an empty DTO so getNoShipAddrFlag and the text watcher have an object before
     * setData; setData replaces it with the response, which later binds read and also write into
     * (buyer phone and country fields, expected delivery time, card selection flags).
     */
    private ConfirmOrderRespProxyDTO orderData = new ConfirmOrderRespProxyDTO();
    /**
     * Valid shops from the response; row tags hold indexes into this list, so it must not change
     * between rebuildViewTypes and the binds that follow. setData substitutes an empty list for
     * null.
     */
    protected List<ShopInfo> shopList = new ArrayList<>();
    /**
     * Contact shops; their order types live in contactOrderTypeByShop, and the first entry of the
     * same response list feeds the transfer-order row.
     */
    protected List<ShopInfo> contactShopList = new ArrayList<>();
    /**
     * Each shop here adds a header row and an items row. setData assigns it without a null
     * default, so rebuildViewTypes checks it for null.
     */
    protected List<ShopInfo> invalidShopList = new ArrayList<>();
    /**
     * Indexed by EXPIRE_ITEM_TYPE tags; a non-empty list also makes the header row appear when
     * shopList is empty.
     */
    private List<InvalidItemInfo> invalidItems = new ArrayList<>();
    /**
     * Row total computed at the end of rebuildViewTypes; it keeps its old value until the next
     * rebuild, so new data has to go through setData rather than only notifyDataSetChanged.
     */
    private int itemCount;

    /**
     * The same instance is passed to every DeliveryViewHolder bind and returned by getFooterTags.
     */
    private SparseArray<String> footerTags = new SparseArray<>();
    private SparseArray<String> headerTags = new SparseArray<>();

    /**
     * Each rebuild writes keys 0 to itemCount-1 with no gaps; entries are overwritten rather than
     * cleared, so keys at or past itemCount can still hold rows from an earlier, longer list.
     */
    private SparseArray viewTypes = new SparseArray<>();   //keys:[position]  values:[Integer]
    /**
     * Tag formats by row kind: a shop index such as "2", a shop index plus item or discount index
     * such as "2,1", or an index into discountList, invalidItems or invalidShopList; several
     * kinds, such as the divider, get no tag.
     */
    private SparseArray viewTags = new SparseArray<>();   //keys:[position]  values:[String]   shop对应的位置信息

    private SparseIntArray mustBuyPositions = new SparseIntArray(); // value代表position

    /**
     * 身份信息展示和校验标志
     */
    private boolean idCardRequired = false;

    /**
     * 分期付款种类变更标志
     */
    private boolean installmentChanged = false;

    /**
     * ID number prefilled or typed in the header, trimmed and with line breaks removed; the host
     * reads it through getIdCardCode.
     */
    private String idCardCode = "";

    /**
     * Kept in a field so bindHeader can remove the previous watcher before adding a new one;
     * otherwise each rebind would stack another listener on the ID field.
     */
    private TextWatcher idCodeWatcher;

    /**
     * Shop id to chosen order type for valid shops; filled with each shop's default in
     * initOrderTypes and updated when the pay method view reports a change for the first shop.
     */
    private SimpleArrayMap<String, Integer> orderTypeByShop = new SimpleArrayMap<>();

    /**
     * Copy of each valid shop's order type as resolved by the latest setData, passed to
     * DeliveryViewHolder beside the live map; entries are put but the map is not cleared anywhere
     * here.
     */
    private SimpleArrayMap<String, Integer> shopOrderTypeSnapshot = new SimpleArrayMap<>();

    /**
     * Same role as orderTypeByShop but for contact shops, read through getContactOrderTypeOfShop
     * and getContactOrderTypes.
     */
    private SimpleArrayMap<String, Integer> contactOrderTypeByShop = new SimpleArrayMap<>();
    /**
     * Order-level discounts; rebuildViewTypes turns each entry into one row whose tag is the
     * entry's index here.
     */
    public List<TransactionDiscount> discountList = new ArrayList<>();
    /**
     * One-element array handed to ProtocolViewHolder, so the holder and the adapter share a single
     * mutable agreement value, 0 at start.
     */
    public int[] agreementChecked = {0};
    /**
     * 自定义信息model
     */
    Map<String, CustomInfoReq> customInfoMap = new LinkedHashMap<>();

    /**
     * 整单自定义信息
     */
    List<Map<String, CustomInfoReq>> customInfoMaps = new ArrayList<>();

    /**
     * Set after the first header bind applies the server's preselected delivery type; later binds
     * skip that step so a tab the user picked is not overwritten. setData does not reset it.
     */
    private boolean footerInitialized = false;
    /**
     * 选择的地址
     */
    private ConfirmOrderRespProxyDTO.BuyerAddress selectedAddress;
    /**
     * 配送方式（商家自提，快递运送，同城）
     */
    private List<ExpressTypeData.ExpressType> expressTypes;
    /**
     * Delivery types of the first shop, refreshed in bindHeader only when that shop has a
     * non-empty list, and kept in step with expressTypes by selectExpressType.
     */
    private List<ExpressTypeData.ExpressType> shopExpressTypes;
    /**
     * Set by setData; when true, bindHeader hides the address view after all other address logic
     * has run.
     */
    private boolean hideShipAddress = false;
    /**
     * 积分抵扣文本
     */
    private String integralText;
    /**
     * Source of a single fallback agreement in filterAgreements when the response has no agreement
     * list.
     */
    private GetPayListResponse.ProtocolExtension protocolExtension;

    /**
     * Passed to every OrderItemViewHolder bind; setData resets it to false.
     */
    private boolean confirmEnabled;
    /**
     * 余额
     */
    private String balanceText;
    /**
     * 店铺会员信息
     */
    ConfirmOrderRespShopMember shopMember;

    /**
     * Keeps the context and callback only; the list stays empty, with itemCount 0, until setData
     * is called.
     */
    public ConfirmOrderAdapter(Context context, ConfirmOrderCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Takes effect on the next bind of item rows; the caller has to notify the adapter for it to
     * show.
     */
    public void setConfirmEnabled(boolean confirmEnabled) {
        this.confirmEnabled = confirmEnabled;
    }

    /**
     * Only afterTextChanged does work; this method and onTextChanged exist to satisfy TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Copies the field's full text into the buyer record on every change; nothing is written
        // while orderData or its buyer is null.
        if (orderData != null && orderData.buyer != null) {
            orderData.buyer.eCode_receive_phone = s.toString();
        }
    }

    /**
     * 实例化视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Maps each row kind to a layout and holder; views are inflated with attachToRoot false
        // because RecyclerView attaches them itself. Several kinds share holder classes with
        // different layouts.
        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_header, viewGroup, false);
            return new OrderFormViewHolder(view, viewGroup);
        } else if (viewType == SHOP_HEADER_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_shop_item_header, viewGroup, false);
            return new ShopInfoViewHolder(view);
        } else if (viewType == SHOP_ITEM_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_confirm_shop_item, viewGroup, false);
            return new OrderItemViewHolder(view);
        } else if (viewType == SHOP_DISCOUNT_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_shop_discount_item, viewGroup, false);
            return new ShopDiscountViewHolder(view);
        } else if (viewType == COUPON_CODE_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_coupon_code_item, viewGroup, false);
            return new SaleCodeHolder(view);
        } else if (viewType == SHOP_FOOTER_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_shop_item_footer, viewGroup, false);
            return new DeliveryViewHolder(view);
        } else if (viewType == INSTALLMENT_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_installment, viewGroup, false);
            return new InstallmentViewHolder(view);
        } else if (viewType == COUPON_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_coupon_item, viewGroup, false);
            return new DiscountHolder(view);
        }  else if (viewType == POINT_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_point_item, viewGroup, false);
            return new PointViewHolder(view);
        } else if (viewType == DEFAULT_DISCOUNT_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_discount_default, viewGroup, false);
            return new PointHolder(view);
        } else if (viewType == EXPIRE_ITEM_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_expire_item, viewGroup, false);
            return new ExpireGoodsHolder(view);
        } else if (viewType == PROTOCOL_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_unsupported_refund_item, viewGroup, false);
            return new ProtocolViewHolder(view);
        } else if (viewType == BOTTOM_TIPS_TYPE) {
            // The bottom-tips and transfer-order holders build their own views through static
            // create methods.
            return ImageTextViewHolder.create(viewGroup);
        } else if (viewType == TRANSFER_ORDER_TYPE) {
            return OrderTransferOrderView.create(viewGroup);
        }else if (viewType == GIFT_CARD_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_item_view_gift_card, viewGroup, false);
            return new DiscountViewHolder(view);
        }else if (viewType == INVALID_ITEMS_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_invalid_items, viewGroup, false);
            return new InvalidGoodsViewHolder(view);
        } else if (viewType == INVALID_SHOP_HEADER_TYPE) {
            // Same layout and holder as a valid shop header; onBindViewHolder tells them apart
            // only by kind and reads invalidShopList instead of shopList.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_shop_item_header, viewGroup, false);
            return new ShopInfoViewHolder(view);
        }else if (viewType == INVALID_SHOP_ITEMS_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_invalid_items, viewGroup, false);
            // The only difference from INVALID_ITEMS_TYPE is this bottom block background on the
            // items row of an invalid shop.
            view.setBackgroundResource(R.drawable.lib_transaction_confirm_order_block_bottom_bg);
            return new InvalidGoodsViewHolder(view);
        } else if(viewType == CROSS_TAX_TIP_TYPE){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_cross_tax_tip_item, viewGroup, false);
            return new AgreementHolder(view);
        }else if(viewType == CHANGE_PURCHASE_TYPE){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_shop_change_view, viewGroup, false);
            return new ChangePurchaseHolder(view);
        }else if (viewType == CUSTOM_INFO_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_custom_info_view, viewGroup, false);
            return new CustomInfoHolder(view);
        } else if (viewType == FULL_GIVING_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_shop_full_giving_view, viewGroup, false);
            return new FullGivingHolder(view);
        } else if (viewType == FULL_SEND_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_shop_full_send_view, viewGroup, false);
            // This holder and the giveaway-coupon holder receive the adapter itself, unlike the
            // others.
            return new FullSendingHolder(view, this);
        } else if (viewType == GIVEAWAY_COUPONS_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_shop_giveaway_coupons_view, viewGroup, false);
            return new PresentCouponViewHolder(view, this);
        } else if (viewType == MUST_BUY_AREA_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_must_buy_area_view, viewGroup, false);
            return new MustBuyAreaViewHolder(view);
        } else if (viewType == DIVIDE_LINE_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_divide_line_view, viewGroup, false);
            // The divider reuses MustBuyAreaViewHolder only as a view wrapper; onBindViewHolder
            // never binds it.
            return new MustBuyAreaViewHolder(view);
        } else if (viewType == VCARD_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_store_price, viewGroup, false);
            return new VCardListViewHolder(view);
        } else if (viewType == BOTTOM_SUPPORT_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_order_bottom_support_text_view, viewGroup, false);
            return new ContentHolder(view);
        }
        // Returned for any kind not listed above, for example one placed in viewTypes without a
        // matching branch.
        return null;
    }

    /**
     * Builds the header's custom-info fields into parent only while it has no children; later
     * binds leave the existing views, and the values typed in them, as they are.
     */
    private void buildCustomInfo(List<CustomInfo> data, int num, LinearLayout parent){
        //如果已经有子View了 就直接跳过 防止重复添加
        if(parent.getChildCount() != 0){
            return;
        }
        Map<String, CustomInfoReq> tmpCustomInfoMap = new LinkedHashMap<>();
        //老对象先备份下来 因为是mapreference 后面数据会被清空掉的
        tmpCustomInfoMap.putAll(customInfoMap);
        customInfoMap.clear();
        parent.removeAllViews();
        // With no definitions the block is hidden and customInfoMap stays empty, so
        // getCustomInfoRequests returns an empty list for position 1.
        if (data == null || data.size() == 0) {
            parent.setVisibility(View.GONE);
            return;
        }
        parent.setVisibility(View.VISIBLE);
        for (CustomInfo c : data) {
            // Definitions with a null or empty name get no field.
            if (c != null && !TextUtils.isEmpty(c.name)) {
                // Both the saved copy and the emptied customInfoMap go in; whatever ends up in
                // customInfoMap is what getCustomInfoRequests copies for submission when
                // customInfoPosition is 1.
                View v = CustomInfoViews.buildCustomItemView(tmpCustomInfoMap, customInfoMap, parent, c, 1);
                parent.addView(v);
            }
        }
    }

    /**
     * True when the response's delivery list has an entry that is selectable, selected and of type
     * EXPRESS_TYPE_PICKUP; both address pickers send it as NEED_LOCATION. It reads
     * orderData.express_types, not the shop's list.
     */
    private boolean needLocation() {
        boolean needLocation = false;
        if (orderData != null && orderData.express_types != null
                && !CollectionUtil.isEmpty(orderData.express_types.type_list)) {
            List<ExpressTypeData.ExpressType> expressTypes = orderData.express_types.type_list;
            for (ExpressTypeData.ExpressType type : expressTypes) {
                if (type.can_select == 1
                        && type.selected == 1
                        && type.type == EXPRESS_TYPE_PICKUP) {
                    needLocation = true;
                    break;
                }
            }
        }
        return needLocation;
    }

    /**
     * Dispatches on the row kind and turns the tag back into data: a tag "2" on a shop header
     * binds shopList.get(2), while "2,1" is passed as a string to item, discount and coupon-code
     * holders.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder itemHolder, final int position) {

        // Null or left over from an earlier rebuild for kinds that get no tag; only the branches
        // for tagged kinds read it.
        final String value = (String) viewTags.get(position);
        if (itemHolder.getItemViewType() == HEADER_TYPE) {
            OrderFormViewHolder holder = (OrderFormViewHolder) itemHolder;
            bindHeader(holder, position);
        } else if (itemHolder.getItemViewType() == SHOP_HEADER_TYPE) {
            // Tag is the shop index, for example "0" for the first shop.
            ShopInfo shopInfo = shopList.get(Integer.parseInt(value));
            ShopInfoViewHolder holder = (ShopInfoViewHolder) itemHolder;
            holder.bind(shopInfo, value);
        } else if (itemHolder.getItemViewType() == SHOP_ITEM_TYPE) {
            OrderItemViewHolder holder = (OrderItemViewHolder) itemHolder;
            // Item rows get the whole shopList, the "i,j" tag, confirmEnabled and the callback.
            holder.bind(shopList, value, confirmEnabled,callback);
        } else if (itemHolder.getItemViewType() == SHOP_DISCOUNT_TYPE) {
            ShopDiscountViewHolder holder = (ShopDiscountViewHolder) itemHolder;
            holder.bind(shopList, value, callback);
        } else if (itemHolder.getItemViewType() == COUPON_TYPE) {
            // Reads the tag at the holder's adapter position; it indexes the order-level
            // discountList.
            String pos = (String) viewTags.get(itemHolder.getAdapterPosition());
            TransactionDiscount transactionDiscount = discountList.get(Integer.parseInt(pos));
            DiscountHolder holder = (DiscountHolder) itemHolder;
            holder.bind(pos, transactionDiscount, callback,orderData);
        } else if (itemHolder.getItemViewType() == COUPON_CODE_TYPE) {
            SaleCodeHolder couponCodeHolder = (SaleCodeHolder) itemHolder;
            couponCodeHolder.bind(value, shopList, callback);
        } else if (itemHolder.getItemViewType() == INSTALLMENT_TYPE) {
            InstallmentViewHolder installmentViewHolder = (InstallmentViewHolder) itemHolder;
            // The flag is handed over once and cleared, so only the first installment bind after
            // setInstallmentChanged(true) sees true.
            installmentViewHolder.bind(orderData, installmentChanged);
            installmentChanged = false;
        } else if (itemHolder.getItemViewType() == SHOP_FOOTER_TYPE){
            final DeliveryViewHolder holder = (DeliveryViewHolder) itemHolder;
            // Needs orderData.express_types to be non-null, since its type_list is passed
            // directly; the footer tag is the shop index.
            holder.bind(shopList, value, footerTags, orderTypeByShop, shopOrderTypeSnapshot, invoiceInfo, callback,
                     orderData.flagInfo, orderData.express_types.type_list, position);
            // Tapping the presale address area logs a modifyAddress click and opens the address
            // picker with the current address model.
            holder.bindPreSale(orderData.buyer_address, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    TransactionUtil.commitClickEvent("modifyAddress", map);
                    chooseAddressWithModel();
                }
            });
        }  else if (itemHolder.getItemViewType() == POINT_TYPE) {
            // Point rows receive the whole discountList plus the index tag.
            String pos = (String) viewTags.get(itemHolder.getAdapterPosition());
            PointViewHolder pointViewHolder = (PointViewHolder) itemHolder;
            pointViewHolder.bind(pos, discountList, callback);
        } else if (itemHolder.getItemViewType() == DEFAULT_DISCOUNT_TYPE) {
            String pos = (String) viewTags.get(itemHolder.getAdapterPosition());
            PointViewHolder pointViewHolder = (PointViewHolder) itemHolder;
            // Only the logo text is set for generic order discounts; the tag indexes discountList.
            TransactionDiscount transactionDiscount = discountList.get(Integer.parseInt(pos));
            pointViewHolder.logoText.setText(transactionDiscount.getLogo());
        } else if (itemHolder.getItemViewType() == EXPIRE_ITEM_TYPE) {
            ExpireGoodsHolder holder = (ExpireGoodsHolder) itemHolder;
            // Tag indexes invalidItems.
            InvalidItemInfo itemInfo = invalidItems.get(Integer.parseInt(value));
            holder.expireItemView.setInvalidData(itemInfo);
        } else if (itemHolder.getItemViewType() == PROTOCOL_TYPE) {
            ProtocolViewHolder holder = (ProtocolViewHolder) itemHolder;
            // Receives the full agreement list, not the filtered one that decided whether this row
            // exists, together with the shared agreementChecked array.
            holder.bind(orderData.agreementInfoList, agreementChecked,
                    orderData.pay_options,
                    orderData.customAgreementTips,
                    orderData.platformAgreementTitle,
                    orderData.customAgreementTitle,
                    orderData.agreementTips, orderData.wdfProtocolUrl);
        } else if (itemHolder.getItemViewType() == BOTTOM_TIPS_TYPE) {
            ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder) itemHolder;
            imageTextViewHolder.setImages(orderData.bottomTipsUrls);
        }
        else if (itemHolder.getItemViewType() == TRANSFER_ORDER_TYPE) {
            OrderTransferOrderView transferOrderView = (OrderTransferOrderView) itemHolder;
            // The row exists only when the contact-shop list is non-empty, so get(0) has an
            // element; only that first shop is shown.
            transferOrderView.bind(orderData.getContactShopProxyDTOs().get(0));
        }else if (itemHolder.getItemViewType() == GIFT_CARD_TYPE) {
            DiscountViewHolder holder = (DiscountViewHolder) itemHolder;
            holder.bind(shopList, value, callback);
        } else if (itemHolder.getItemViewType() == INVALID_ITEMS_TYPE) {
            InvalidGoodsViewHolder holder = (InvalidGoodsViewHolder) itemHolder;
            // These invalid items belong to a valid shop, so the tag indexes shopList.
            ShopInfo shopInfo = shopList.get(Integer.parseInt(value));
            holder.bind(shopInfo);
        } else if (itemHolder.getItemViewType() == INVALID_SHOP_HEADER_TYPE) {
            // For invalid shops the header and items rows carry the same tag k, an index into
            // invalidShopList.
            ShopInfo shopInfo = invalidShopList.get(Integer.parseInt(value));
            ShopInfoViewHolder holder = (ShopInfoViewHolder) itemHolder;
            holder.bind(shopInfo, value);
        } else if (itemHolder.getItemViewType() == INVALID_SHOP_ITEMS_TYPE) {
            InvalidGoodsViewHolder holder = (InvalidGoodsViewHolder) itemHolder;
            ShopInfo shopInfo = invalidShopList.get(Integer.parseInt(value));
            holder.bind(shopInfo);
        }else if(itemHolder.getItemViewType() == CROSS_TAX_TIP_TYPE){
            AgreementHolder holder = (AgreementHolder) itemHolder;
            holder.bind();
        }else if(itemHolder.getItemViewType() == CHANGE_PURCHASE_TYPE){
            ChangePurchaseHolder holder = (ChangePurchaseHolder) itemHolder;
            // Passes the shop's change-purchase data and current shop id, then forwards the
            // holder's three events to the callback; listeners are set again on every bind so a
            // recycled holder reports for its current row.
            holder.bind(shopList.get(Integer.parseInt(value)).getChangePurchase(),shopList.get(Integer.parseInt(value)).getShopBase().curShopId);
            holder.setChangeCallback(new ChangePurchaseHolder.ChangeCallback() {
                @Override
                public void onChanged() {
                    if(callback != null){
                        callback.onShopChangeClicked();
                    }
                }
            });
            holder.setChangeListener(new ChangePurchaseHolder.ChangeListener() {
                @Override
                public void onItemsChanged() {
                    if(callback!=null){
                        callback.onGiftClicked();
                    }

                }

                @Override
                public void onItemClicked(String currShopId,String shopId) {
                    if(callback!=null){
                        callback.onShopChanged(currShopId,shopId);
                    }
                }
            });
        }else if (itemHolder.getItemViewType() == CUSTOM_INFO_TYPE) {
            CustomInfoHolder holder = (CustomInfoHolder) itemHolder;
            // Whole-order custom info: the holder gets customInfoMaps, which getCustomInfoRequests
            // reads when customInfoPosition is 2.
            holder.bind(orderData.custom_info, orderData.customInfoNum, orderData.templateName, orderData.eCode_info, customInfoMaps);
        } else if (itemHolder.getItemViewType() == FULL_GIVING_TYPE) {
            FullGivingHolder holder = (FullGivingHolder) itemHolder;
            ShopInfo shopInfo = shopList.get(Integer.parseInt(value));
            // The row exists only when proItems is non-empty.
            holder.bind(shopInfo.proItems);
        } else if (itemHolder.getItemViewType() == FULL_SEND_TYPE) {
            FullSendingHolder holder = (FullSendingHolder) itemHolder;
            ShopInfo shopInfo = shopList.get(Integer.parseInt(value));
            // Bound with both sendItems and presentArea, either of which can be the reason the row
            // was added.
            holder.bind(shopInfo.sendItems, shopInfo.presentArea,shopInfo.getShopBase().curShopId);
        } else if (itemHolder.getItemViewType() == GIVEAWAY_COUPONS_TYPE) {
            PresentCouponViewHolder holder = (PresentCouponViewHolder) itemHolder;
            ShopInfo shopInfo = shopList.get(Integer.parseInt(value));
            // Also receives shopList and the tag, unlike the other promotion rows.
            holder.bind(shopInfo.giveawayItems, shopList, value, callback);
        } else if (itemHolder.getItemViewType() == MUST_BUY_AREA_TYPE) {
            MustBuyAreaViewHolder holder = (MustBuyAreaViewHolder) itemHolder;
            ShopInfo shopInfo = shopList.get(Integer.parseInt(value));
            // The row is created only for a non-empty ruleList; the three holder events go
            // straight to the callback.
            holder.bind(shopInfo.mustbuyArea.ruleList,shopInfo.getShopBase().curShopId);
            holder.setRuleClickListener(new MustBuyAreaViewHolder.MustBuyRuleClickListener() {
                @Override
                public void onDetailClick() {
                    if (callback != null) {
                        callback.onMustBuyDetailClicked();
                    }
                }
            });
            holder.setRuleCallback(new MustBuyAreaViewHolder.MustBuyRuleCallback(){
                @Override
                public void onAddClick(){
                    if (callback != null) {
                        callback.onMustBuyAddClicked();
                    }
                }
                @Override
                public void onRuleClick(String type, String shopId){
                    if(callback != null) {
                        callback.onRuleClicked(type,shopId);
                    }
                }
            });
        } else if (itemHolder.getItemViewType() == VCARD_TYPE) {
            VCardListViewHolder holder = (VCardListViewHolder) itemHolder;
            // Card selection is kept exclusive in orderData before onVCardChanged is reported.
            holder.bind(orderData.vcardActivityInfos, new VCardActivityAdapter.VCardActivityCallback() {
                @Override
                public void onCardChanged(boolean selected, VCardActivityInfo cardInfo) {
                    // Compares by identity: with three cards and the second one picked, it becomes
                    // the only selected card; deselecting any card clears all three.
                    for (int i = 0; i < orderData.vcardActivityInfos.size(); i++) {
                        if (selected) {
                            if (orderData.vcardActivityInfos.get(i) == cardInfo) {
                                orderData.vcardActivityInfos.get(i).selected = true;
                            } else {
                                orderData.vcardActivityInfos.get(i).selected = false;
                            }
                        } else {
                            orderData.vcardActivityInfos.get(i).selected = false;
                        }
                    }
                    callback.onVCardChanged();
                }

                @Override
                public void onCardSelected(String url) {
                    callback.onVCardSelected(url);
                }
            });
        } else if (itemHolder.getItemViewType() == BOTTOM_SUPPORT_TYPE) {
            ContentHolder contentHolder = (ContentHolder) itemHolder;
            contentHolder.setContent(orderData.bottomSupportText);
        }


    }

    /**
     * Binds the header row; localTimeSelectedPositionInAdapter is this row's adapter position.
     * Steps run in order: click handlers, delivery tabs, first-time preselection, address,
     * delivery time, receive phone, ID number, tax info, pay method, points, and last the
     * visibility of the enclosing address block, which depends on the earlier steps.
     */
    private void bindHeader(final OrderFormViewHolder holder, final int localTimeSelectedPositionInAdapter) {
        // Handlers are set again on each bind because the holder may be recycled.
        bindSameCityClick(holder);
        bindDeliveryClick(holder);
        bindPickupClick(holder);

        // Replaced on every bind; null when the response has no delivery types.
        if (orderData.express_types != null) {
            expressTypes = orderData.express_types.type_list;
        } else {
            expressTypes = null;
        }
        // Only the first shop's list is used; if it is empty the previous value stays.
        if (orderData.getShopProxyDTOs() != null && orderData.getShopProxyDTOs().size() > 0) {
            ShopInfo shopInfo = orderData.getShopProxyDTOs().get(0);
            if (shopInfo.express_types != null && !CollectionUtil.isEmpty(shopInfo.express_types.type_list)) {
                shopExpressTypes = shopInfo.express_types.type_list;
            }
        }
        // With zero or one selectable type there is nothing to choose, so the tab bar is hidden,
        // for example when only type 4 has can_select 1.
        int selectableCount = countSelectable(expressTypes);
        if (selectableCount <= 1) {
            holder.deliveryTypeLayout.setVisibility(View.GONE);
        } else {
            holder.deliveryTypeLayout.setVisibility(View.VISIBLE);
        }
        if (!footerInitialized) { //第一次选择
            // deliver_type 1 on the saved address selects the same-city tab, pickupText, ahead of
            // the server's selected flags.
            if (orderData.buyer_address != null && orderData.buyer_address.deliver_type == 1) {
                if (!holder.pickupText.isSelected()) {
                    holder.setSelectedStyle(holder.pickupText, true);
                    holder.setSelectedStyle(holder.logisticsText, false);
                    holder.setSelectedStyle(holder.takeoutText, false);
                    holder.pickupDeliveryView.setVisibility(View.VISIBLE);
                    holder.logisticsLayout.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.onExpressTypeSelected(1, false);
                    }
                }
            } else if (expressTypes != null) {
                // Takes the first entry with selected 1 and styles its tab; the outer break stops
                // at that entry even when its type is none of the three known values.
                for (ExpressTypeData.ExpressType expressType : expressTypes) {
                    if (expressType.selected == 1) {
                        // Same-city selects pickupText, shows pickupDeliveryView and reports 1;
                        // pickup and express select takeoutText or logisticsText, show
                        // logisticsLayout and report 0. Each case acts only when its tab is not
                        // yet selected.
                        switch (expressType.type) {
                            case EXPRESS_TYPE_SAME_CITY:
                                if (!holder.pickupText.isSelected()) {
                                    holder.setSelectedStyle(holder.pickupText, true);
                                    holder.setSelectedStyle(holder.logisticsText, false);
                                    holder.setSelectedStyle(holder.takeoutText, false);
                                    holder.pickupDeliveryView.setVisibility(View.VISIBLE);
                                    holder.logisticsLayout.setVisibility(View.GONE);
                                    if (callback != null) {
                                        callback.onExpressTypeSelected(1, false);
                                    }

                                }
                                break;
                            case EXPRESS_TYPE_PICKUP:
                                if (!holder.takeoutText.isSelected()) {
                                    holder.setSelectedStyle(holder.pickupText, false);
                                    holder.setSelectedStyle(holder.logisticsText, false);
                                    holder.setSelectedStyle(holder.takeoutText, true);
                                    holder.pickupDeliveryView.setVisibility(View.GONE);
                                    holder.logisticsLayout.setVisibility(View.VISIBLE);
                                    if (callback != null) {
                                        callback.onExpressTypeSelected(0, false);
                                    }

                                }
                                break;
                            case EXPRESS_TYPE_SELF:
                                if (!holder.logisticsText.isSelected()) {
                                    holder.setSelectedStyle(holder.pickupText, false);
                                    holder.setSelectedStyle(holder.logisticsText, true);
                                    holder.setSelectedStyle(holder.takeoutText, false);
                                    holder.pickupDeliveryView.setVisibility(View.GONE);
                                    holder.logisticsLayout.setVisibility(View.VISIBLE);
                                    if (callback != null) {
                                        callback.onExpressTypeSelected(0, false);
                                    }
                                }
                                break;
                        }
                        break;
                    }
                }
            }
            // Set even when no entry matched, so the preselection runs at most once per adapter.
            footerInitialized = true;
        }

        // All three tabs are hidden first, then each type with can_select 1 shows its tab; other
        // type values show nothing.
        if (expressTypes != null) {
            holder.logisticsText.setVisibility(View.GONE);
            holder.takeoutText.setVisibility(View.GONE);
            holder.pickupText.setVisibility(View.GONE);
            for (int i = 0; i < expressTypes.size(); i++) {
                if (expressTypes.get(i).can_select == 1) {
                    switch (expressTypes.get(i).type) {
                        case EXPRESS_TYPE_SAME_CITY:
                            holder.pickupText.setVisibility(View.VISIBLE);
                            break;
                        case EXPRESS_TYPE_PICKUP:
                            holder.takeoutText.setVisibility(View.VISIBLE);
                            break;
                        case EXPRESS_TYPE_SELF:
                            holder.logisticsText.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }

        // The same-city panel is bound only while its tab is selected.
        if (holder.pickupText.isSelected()) {
            holder.pickupDeliveryView.bind(orderData, localTimeSelectedPositionInAdapter);
        }

        // customInfoPosition 1 puts custom info in the header; 2 gives it its own row near the end
        // of the list.
        if (orderData.customInfoPosition == 1) {
            buildCustomInfo(orderData.custom_info, orderData.customInfoNum, holder.customLayout);
        }

        // is_no_ship_addr 1 hides the address view; otherwise tapping it calls chooseAddress,
        // which needs selectedAddress set.
        if (orderData.is_no_ship_addr == 1) {
            holder.addressView.setVisibility(View.GONE);
        } else {
            holder.addressView.setData(orderData);
            holder.addressView.setVisibility(View.VISIBLE);
            holder.addressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseAddress();
                }
            });
        }

        //快递框显示出来，并且只选了一家店铺， 当前商家打开了商家配送并且不能为周期购
        if (holder.logisticsLayout.getVisibility() == View.VISIBLE && orderData.getShopProxyDTOs() != null
                && orderData.getShopProxyDTOs().size() == 1 && orderData.getShopProxyDTOs().get(0).getShopDelivery() != null
                && orderData.getShopProxyDTOs().get(0).getShopDelivery().timeDeliverySwitch == 1 && !isPeriodBuy()) {
            // Captured once per bind and reused for the day list, the time slots and the dialog's
            // selectTimeStamp, so all three share one reference time.
            final Long now = System.currentTimeMillis();
            final ShopInfo shopInfo = orderData.getShopProxyDTOs().get(0);
            // This block needs the express layout visible, exactly one shop, that shop's
            // timeDeliverySwitch at 1 and isPeriodBuy false.
            final ArrayList<Long> dayList = DeliveryTimeUtil.getAvailableDates(shopInfo.getShopDelivery(), now);
            // A day chosen earlier stays on the holder; only an empty holder takes the first
            // available day.
            if (holder.deliverTimestamp == null && dayList != null && dayList.size() > 0) {
                //绑定，使用默认第一天
                holder.deliverTimestamp = dayList.get(0);
            }
            //holder.deliverTimestamp需要首先绑定，后面获取
            List<String> list = DeliveryTimeUtil.getAvailableTimeQuantums(shopInfo.getShopDelivery(), holder.deliverTimestamp, now);
            // countryCodeValue holds the chosen time-slot text here; like the day, it takes the
            // first slot only when empty.
            if (TextUtils.isEmpty(holder.countryCodeValue) && list != null && list.size() > 0) {
                holder.countryCodeValue = list.get(0);
            }
            // holder.shopInfo is the object the dialog listener writes waiMaiExpectTime into.
            holder.shopInfo = shopInfo;
            holder.deliverTimeLayout.setVisibility(View.VISIBLE);
            // No available day: the text says so, the expected time is cleared, and tapping shows
            // a toast instead of the dialog.
            if (holder.deliverTimestamp == null) {
                holder.deliverTimeText.setText("暂无可选时间段");
                orderData.getShopProxyDTOs().get(0).waiMaiExpectTime = "";
                holder.deliverTimeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TransactionUtil.showToast("当前没有可选的送达时间");
                    }
                });
            } else {
                // With fillTimeType 0, or when holder.taxIdRequired is true, which the second
                // listener below sets after a pick, the day and slot are shown and stored as
                // formatted date plus space plus slot; otherwise the row waits for an explicit
                // pick.
                if (shopInfo.shopDelivery.fillTimeType == 0 || holder.taxIdRequired) {
                    holder.deliverTimeText.setText(DeliveryTimeUtil.getDayLabel(holder.deliverTimestamp) + " " + holder.countryCodeValue);
                    orderData.getShopProxyDTOs().get(0).waiMaiExpectTime = DeliveryTimeUtil.formatDate(holder.deliverTimestamp) + " " + holder.countryCodeValue;
                    holder.deliverTimeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShopInfo shopInfo = orderData.getShopProxyDTOs().get(0);
                            TimeSelectedDialogFragment timeSelectedDialogFragment = new TimeSelectedDialogFragment();
                            Bundle bundle = new Bundle();
                            // The dialog gets the bind-time clock, the shop's delivery settings,
                            // the day list and the current day and slot as its starting selection.
                            bundle.putLong("selectTimeStamp", now);
                            bundle.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            bundle.putSerializable("selectDays", dayList);
                            bundle.putLong("selectDay", holder.deliverTimestamp);
                            bundle.putBoolean("showDayInfo", true);
                            bundle.putString("selectTime", holder.countryCodeValue);
                            timeSelectedDialogFragment.setArguments(bundle);
                            timeSelectedDialogFragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                                @Override
                                public void onTimeSelected(Long selectTimeStamp, String time, String label, String waiMaiExpectTime) {
                                    holder.deliverTimeText.setText(label);
                                    holder.shopInfo.waiMaiExpectTime = waiMaiExpectTime;
                                    holder.deliverTimestamp = selectTimeStamp;
                                    holder.countryCodeValue = time;
                                }
                            });
                            BaseDialogFragment.showFragment(timeSelectedDialogFragment, context);
                        }
                    });
                } else {
                    // While no time is chosen the shop records this row's view and adapter
                    // position; the listener resets the position to -1 after a pick.
                    shopInfo.localTimeSelectedView = holder.deliverTimeLayout;
                    shopInfo.localTimeSelectedPositionInAdapter = localTimeSelectedPositionInAdapter;
                    holder.deliverTimeText.setTextColor(Color.parseColor("#C0C0C0"));
                    holder.deliverTimeText.setTypeface(FontUtils.getNormalFontTypeFace());
                    holder.deliverTimeText.setText("请选择期望送达的时间");
                    holder.deliverTimeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShopInfo shopInfo = orderData.getShopProxyDTOs().get(0);
                            TimeSelectedDialogFragment timeSelectedDialogFragment = new TimeSelectedDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putLong("selectTimeStamp", now);
                            bundle.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            bundle.putSerializable("selectDays", dayList);
                            bundle.putBoolean("showDayInfo", true);
                            // The current day and slot are preselected in the dialog only after an
                            // earlier pick.
                            if (holder.taxIdRequired){
                                bundle.putLong("selectDay", holder.deliverTimestamp);
                                bundle.putString("selectTime", holder.countryCodeValue);
                            }
                            timeSelectedDialogFragment.setArguments(bundle);
                            timeSelectedDialogFragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                                @Override
                                public void onTimeSelected(Long selectTimeStamp, String time, String label, String waiMaiExpectTime) {
                                    holder.deliverTimeText.setText(label);
                                    holder.deliverTimeText.setTextColor(Color.parseColor("#333333"));
                                    holder.deliverTimeText.setTypeface(FontUtils.getBoldFontTypeFace());
                                    holder.shopInfo.waiMaiExpectTime = waiMaiExpectTime;
                                    holder.deliverTimestamp = selectTimeStamp;
                                    holder.countryCodeValue = time;
                                    // Marks the pick, so the next bind shows the chosen time
                                    // instead of the placeholder.
                                    holder.taxIdRequired = true;
                                    shopInfo.localTimeSelectedPositionInAdapter = -1;
                                }
                            });
                            BaseDialogFragment.showFragment(timeSelectedDialogFragment, context);
                        }
                    });
                }
            }
        } else {
            holder.deliverTimeLayout.setVisibility(View.GONE);
        }

        // eCode_flag 1 shows the receive-phone field.
        if (orderData.eCode_info != null && orderData.eCode_info.eCode_flag == 1) {
            holder.receivePhoneLayout.setVisibility(View.VISIBLE);
            if (orderData.buyer != null) {
                // Prefills the registered phone only into an empty field, so the user's edits
                // survive rebinds; a missing country code becomes "86".
                if (!TextUtils.isEmpty(orderData.buyer.register_phone) && TextUtils.isEmpty(holder.receivePhoneEdit.getText().toString())) {
                    if (TextUtils.isEmpty(orderData.buyer.country_code)) {
                        orderData.buyer.country_code = "86";
                    }
                    orderData.buyer.eCode_country = orderData.buyer.country_code;
                    holder.countryCodeText.setText("+" + orderData.buyer.country_code);
                    holder.receivePhoneEdit.setText(orderData.buyer.register_phone);
                }
                // Remove-then-add keeps a single registration of this adapter on the field across
                // rebinds.
                holder.receivePhoneEdit.removeTextChangedListener(this);
                holder.receivePhoneEdit.addTextChangedListener(this);
                // Syncs the current text at once, since the watcher fires only on later edits.
                orderData.buyer.eCode_receive_phone = holder.receivePhoneEdit.getText().toString();
            }
            // The country picker's result comes back to the hosting activity under request code
            // 0x6b.
            holder.countryCodeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CountrySelActivity.class);
                    try {
                        ((Activity) TransactionUtil.getContextFromView(v)).startActivityForResult(intent, 0x6b);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            holder.receivePhoneLayout.setVisibility(View.GONE);
        }

        // 计算商品里的身份证展示情况
        if (shopList != null && shopList.size() > 0) {
            // Any shop with the required flag turns the ID field on; the flag is not set back to
            // false here, only through setIdCardRequired.
            for (ShopInfo item : shopList) {
                if (!TextUtils.isEmpty(item.getNeedIdCard()) && item.getNeedIdCard().equals(ID_CARD_REQUIRED_FLAG)) {
                    idCardRequired = true;
                    break;
                }
            }
            if (idCardRequired) {
                // The prefilled ID number comes from the first shop only.
                ShopInfo curShopInfo = shopList.get(0);

                if (!TextUtils.isEmpty(curShopInfo.getIdCardCode())) {
                    // Line breaks are removed from the stored value as well, and idCardCode keeps
                    // a trimmed copy.
                    String idCodeValue = curShopInfo.getIdCardCode().replaceAll("(\r\n|\r|\n|\n\r)", "");
                    curShopInfo.setIdCardCode(idCodeValue);
                    idCardCode = curShopInfo.getIdCardCode().trim();
                    holder.idCodeEdit.setText(curShopInfo.getIdCardCode());
                }

                // Tapping the field clears it, which through the watcher also clears idCardCode.
                holder.idCodeEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.idCodeEdit.setText("");
                    }
                });

                // The previous watcher is removed before a new one tied to this holder is added.
                holder.idCodeEdit.removeTextChangedListener(idCodeWatcher);
                idCodeWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same cleanup as the prefill: trimmed, then line breaks removed.
                        String idCodeValue = holder.idCodeEdit.getText().toString().trim();
                        idCodeValue = idCodeValue.replaceAll("(\r\n|\r|\n|\n\r)", "");
                        idCardCode = idCodeValue;
                    }
                };
                holder.idCodeEdit.addTextChangedListener(idCodeWatcher);
                holder.idCardLayout.setVisibility(View.VISIBLE);
            } else {
                holder.idCardLayout.setVisibility(View.GONE);
            }
        } else {
            holder.idCardLayout.setVisibility(View.GONE);
        }

        // 跨境地址信息
        if (orderData.flagInfo != null && orderData.flagInfo.crossBorder == 1) {
            // crossBorder 1 shows the tax-info row; its text is the id name, two spaces, then the
            // id code, and only when both are present.
            holder.taxIdLayout.setVisibility(View.VISIBLE);
            if (orderData.buyer_address != null && (!TextUtils.isEmpty(orderData.buyer_address.buyerIdNoCode) && !TextUtils.isEmpty(orderData.buyer_address.buyerIdNoName))){
                StringBuilder IdString = new StringBuilder();
                IdString.append(orderData.buyer_address.buyerIdNoName);
                if (IdString.length() > 0) {
                    IdString.append("  " + orderData.buyer_address.buyerIdNoCode);
                }
                holder.taxIdText.setText(IdString);
                holder.taxIdText.setTypeface(FontUtils.getBoldFontTypeFace());
            }
            else{
                holder.taxIdText.setText("");
                holder.taxIdText.setTypeface(FontUtils.getNormalFontTypeFace());
            }
            // Opens the tax-info screen with the current name and id; the result returns to the
            // host under request code 0x6d. orderData.buyer_address has to be non-null at tap
            // time.
            holder.taxIdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TaxFixInfoDialogActivity.class);
                    intent.putExtra("name",orderData.buyer_address.buyerIdNoName);
                    intent.putExtra("id",orderData.buyer_address.buyerIdNoCode);
                    ((Activity) context).startActivityForResult(intent,0x6d);
                }
            });
        } else {
            holder.taxIdLayout.setVisibility(View.GONE);
        }

        if (shopList != null && shopList.size() > 0) {
            // Pay method choices come from the first shop only, and a pick is stored for that shop
            // and reported. The current value is the first shop's entry in orderTypeByShop, or 0
            // when it has none.
            holder.payMethodView.setOrderTypes(shopList.get(0).getShopBase().getOrderTypeList(), new PayMethodView.PayTypeListener() {
                @Override
                public void onPayTypeChanged(int payType) {
                    orderTypeByShop.put(shopList.get(0).getShopBase().getShopId(), payType);
                    callback.onOrderTypeChanged(payType);
                }
            }, getOrderTypeOfShop(shopList.get(0).getShopBase().getShopId()), shopList.size(),integralText);
        } else {
            holder.payMethodView.setVisibility(View.GONE);
        }

        // balanceText comes from vjifenBalance in setData; an empty value hides the points row.
        if(TextUtils.isEmpty(balanceText)){
            holder.integralLayout.setVisibility(View.GONE);
        }else{
            holder.integralLayout.setVisibility(View.VISIBLE);
            TextView integralText = holder.integralLayout.findViewById(R.id.txt_integral);
            integralText.setText(balanceText+"积分");
        }

        // Applied late so hideShipAddress overrides the visibility set earlier for the address
        // view.
        holder.addressView.setVisibility(hideShipAddress ? View.GONE : View.VISIBLE);
        // The outer address block shows when any of its five parts is visible, so this has to stay
        // after all of them are decided.
        if (holder.deliveryTypeLayout.getVisibility() == View.VISIBLE ||
                holder.pickupDeliveryView.getVisibility() == View.VISIBLE ||
                holder.addressView.getVisibility() == View.VISIBLE ||
                holder.deliverTimeLayout.getVisibility() == View.VISIBLE ||
                holder.idCardLayout.getVisibility() == View.VISIBLE) {
            holder.addressLayout.setVisibility(View.VISIBLE);
        } else {
            holder.addressLayout.setVisibility(View.GONE);
        }

        // A non-empty remindMsg shows the hint row.
        if (orderData.buyer_address != null && orderData.buyer_address.remindMsg!= null
                && !orderData.buyer_address.remindMsg.isEmpty()){
            holder.taxHintText.setText(orderData.buyer_address.remindMsg);
            holder.taxHintLayout.setVisibility(View.VISIBLE);
        }
        else{
            holder.taxHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When true, the header skips the delivery-time row.
     */
    private boolean isPeriodBuy() {
        return orderData.flagInfo != null && orderData.flagInfo.periodBuy == 1;
    }

    /**
     * Counts entries with can_select 1; a null list counts as 0.
     */
    private int countSelectable(List<ExpressTypeData.ExpressType> expressTypes) {
        int count = 0;
        for (int i = 0; expressTypes != null && i < expressTypes.size(); i++) {
            if (expressTypes.get(i).can_select == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 快递配送 被点击
     */
    private void bindDeliveryClick(final OrderFormViewHolder holder) {
        // Reports 0 first, then marks type 4 selected in both lists and switches the tabs to the
        // express layout.
        holder.logisticsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onExpressTypeSelected(0, false);
                }

                selectExpressType(EXPRESS_TYPE_SELF, shopExpressTypes, expressTypes);

                holder.setSelectedStyle(holder.logisticsText, true);
                holder.setSelectedStyle(holder.pickupText, false);
                holder.setSelectedStyle(holder.takeoutText, false);
                holder.pickupDeliveryView.setVisibility(View.GONE);
                holder.logisticsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 自提按钮 被点击
     */
    private void bindPickupClick(final OrderFormViewHolder holder) {
        // Same as the express tab but for type 8; both tabs report 0 to the callback.
        holder.takeoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onExpressTypeSelected(0, false);
                }
                selectExpressType(EXPRESS_TYPE_PICKUP, shopExpressTypes, expressTypes);

                holder.setSelectedStyle(holder.takeoutText, true);
                holder.setSelectedStyle(holder.logisticsText, false);
                holder.setSelectedStyle(holder.pickupText, false);
                holder.pickupDeliveryView.setVisibility(View.GONE);
                holder.logisticsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets selected to 1 on entries of the given type and 0 on the rest, in both lists; types1 may
     * be null, types2 may not. Only matches in types2 are posted as "selected_express_type".
     * Example: types2 holding types 4 and 8 with type 8 gives selected 0 and 1 and one message
     * carrying the type-8 entry.
     */
    private void selectExpressType(int type, List<ExpressTypeData.ExpressType> types1, List<ExpressTypeData.ExpressType> types2) {
        if (types1 != null) {
            for (int i = 0; i < types1.size(); i++) {
                if (types1.get(i).type == type) {
                    types1.get(i).selected = 1;
                } else {
                    types1.get(i).selected = 0;
                }
            }
        }
        for (int i = 0; i < types2.size(); i++) {
            if (types2.get(i).type == type) {
                types2.get(i).selected = 1;
                WDMessager.getInstance().post("selected_express_type", types2.get(i));
            } else {
                types2.get(i).selected = 0;
            }
        }
    }

    /**
     * 同城按钮 被点击
     */
    private void bindSameCityClick(final OrderFormViewHolder holder) {
        // The same-city tab only restyles and reports (1, true); unlike the other two tabs it
        // leaves the selected flags in the type lists as they are.
        holder.pickupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.setSelectedStyle(holder.pickupText, true);
                holder.setSelectedStyle(holder.logisticsText, false);
                holder.setSelectedStyle(holder.takeoutText, false);
                holder.pickupDeliveryView.setVisibility(View.VISIBLE);
                holder.logisticsLayout.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onExpressTypeSelected(1, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Value from the last rebuildViewTypes.
        return itemCount;
    }

    /**
     * Rows are laid out in this order: header, then per valid shop its header, items, promotion
     * rows, divider, discounts, footer, the VCARD_TYPE row after the first shop and the
     * change-purchase row, then invalid shops, order discounts and closing rows. Example: one
     * named shop with two items, one plain discount and nothing else gives header 0, shop header
     * 1, items 2 and 3 tagged "0,0" and "0,1", divider 4, discount 5 tagged "0,0", footer 6 tagged
     * "0", itemCount 7.
     */
    private void rebuildViewTypes() {
        int cCount = 0;
        // Cleared here because positions shift on every rebuild.
        mustBuyPositions.clear();
        // Without valid shops the header appears only when invalid items exist; with shops it
        // always takes row 0.
        if (shopList == null || shopList.size() <= 0) { //shopList为空，只需去invalidList里面找Header
            if (invalidItems != null && invalidItems.size() > 0) {
                viewTypes.put(cCount, HEADER_TYPE);
                viewTags.put(cCount, String.valueOf(0));
                cCount++;
            }
        } else {  //shopList不为空，HEADER_TYPE 会占据第一个
            viewTypes.put(cCount, HEADER_TYPE);
            viewTags.put(cCount, String.valueOf(0));
            cCount++;
        }
        if (shopList != null && shopList.size() > 0) {
            // Inside a shop block cCount points at the last used row and each row increments
            // before it is written; the footer step leaves it at the next free row, where the
            // following shop's header goes.
            for (int i = 0; i < shopList.size(); i++) {
                ShopInfo shopInfo = shopList.get(i);
                // A shop header needs a non-empty shop name.
                if(shopInfo != null && shopInfo.getShopBase() != null && !TextUtils.isEmpty(shopInfo.getShopBase().shopName)) {
                    viewTypes.put(cCount, SHOP_HEADER_TYPE);
                    viewTags.put(cCount, String.valueOf(i));
                }else{
                    //如果不显示SHOP_HEADER VIEW 则cCount要先减一次，保持shop 里面items的位置不变
                    cCount--;
                }
                // The tag keeps the original item index j, so skipped items leave gaps, for
                // example tags "0,0" and "0,2" when item 1 is skipped; null entries still get a
                // row.
                for (int j = 0; j < shopInfo.getItemInfoList().size(); j++) {
                    if (shopInfo.getItemInfoList().get(j) == null || ((ItemOrderModel)shopInfo.getItemInfoList().get(j)).itemType != 8) {// 不渲染特殊商品
                        cCount++;
                        viewTypes.put(cCount, SHOP_ITEM_TYPE);
                        viewTags.put(cCount, String.valueOf(i) + "," + String.valueOf(j));
                    }
                }
                // One full-send row when presentArea exists or sendItems is non-empty.
                if (shopInfo.presentArea != null || (shopInfo.sendItems != null && shopInfo.sendItems.size() > 0)) {
                    cCount++;
                    viewTypes.put(cCount, FULL_SEND_TYPE);
                    viewTags.put(cCount, String.valueOf(i));
                }
                // A giveaway-coupon row is added unless the found coupon has hidden 1.
                ShopDiscount presentCouponInfo = PresentCouponViewHolder.findPresentCoupon(shopInfo);
                if (presentCouponInfo != null && presentCouponInfo.hidden != 1) {
                    cCount++;
                    viewTypes.put(cCount, GIVEAWAY_COUPONS_TYPE);
                    viewTags.put(cCount, String.valueOf(i));
                }
                if (shopInfo.proItems != null && shopInfo.proItems.size() > 0) {
                    cCount++;
                    viewTypes.put(cCount, FULL_GIVING_TYPE);
                    viewTags.put(cCount, String.valueOf(i));
                }
                if(shopInfo.mustbuyArea != null && shopInfo.mustbuyArea.ruleList != null && shopInfo.mustbuyArea.ruleList.size() >0){
                    cCount++;
                    viewTypes.put(cCount, MUST_BUY_AREA_TYPE);
                    viewTags.put(cCount, String.valueOf(i));
                    // Key is the shop index in shopList and value is the adapter position of that
                    // shop's must-buy row, read through getMustBuyPositions. The map is cleared at
                    // the start of each rebuild.
                    mustBuyPositions.put(i, cCount);
                }
                // Invalid items of a valid shop get one row inside the shop's block.
                if(shopInfo.getInvalidItemInfoList() !=null && shopInfo.getInvalidItemInfoList().size()>0){
                    cCount++;
                    viewTypes.put(cCount,INVALID_ITEMS_TYPE);
                    viewTags.put(cCount,String.valueOf(i));
                }
                // The divider gets no tag.
                cCount++;
                viewTypes.put(cCount, DIVIDE_LINE_TYPE);
                for (int j = 0; j < shopInfo.getDiscountList().size(); j++) { //商铺优惠select
                    // Discounts whose toolCode contains "presentCoupon" get no row here; others
                    // become a coupon-code row when expandType is "2", a gift-card row when
                    // toolCode contains "giftcard", and a plain shop-discount row otherwise, each
                    // tagged "i,j".
                    if (shopInfo.getDiscountList().get(j) == null || shopInfo.getDiscountList().get(j).toolCode == null || !shopInfo.getDiscountList().get(j).toolCode.contains("presentCoupon")) {
                        if (TextUtils.equals("2", shopInfo.getDiscountList().get(j).getExpandType())) {
                            cCount++;
                            viewTypes.put(cCount, COUPON_CODE_TYPE);
                            viewTags.put(cCount, String.valueOf(i) + "," + String.valueOf(j));
                        } else if (shopInfo.getDiscountList().get(j).toolCode != null && shopInfo.getDiscountList().get(j).toolCode.contains("giftcard")) {
                            cCount++;
                            viewTypes.put(cCount, GIFT_CARD_TYPE);
                            viewTags.put(cCount, String.valueOf(i) + "," + String.valueOf(j));
                        } else {
                            cCount++;
                            viewTypes.put(cCount, SHOP_DISCOUNT_TYPE);
                            viewTags.put(cCount, String.valueOf(i) + "," + String.valueOf(j));
                        }
                    }
                }
                // The footer pre-increments like the rows above, then cCount moves to the next
                // free row; the tag therefore goes to cCount - 1, the footer's position.
                cCount++;
                viewTypes.put(cCount, SHOP_FOOTER_TYPE);
                cCount++;
                viewTags.put(cCount - 1, String.valueOf(i));
                //V卡活动，只跟在第一个店铺后面
                if (orderData.vcardActivityInfos != null && orderData.vcardActivityInfos.size() > 0 && i == 0) {
                    // No tag; the row reads orderData.vcardActivityInfos directly.
                    viewTypes.put(cCount, VCARD_TYPE);
                    cCount++;
                }
                // The change-purchase row follows the footer, and the VCARD_TYPE row for the first
                // shop, when its item list is non-empty.
                if(shopInfo.getChangePurchase() != null && shopInfo.getChangePurchase().changePurchaseItemList != null && shopInfo.getChangePurchase().changePurchaseItemList.size() > 0) {
                    viewTypes.put(cCount, CHANGE_PURCHASE_TYPE);
                    viewTags.put(cCount, String.valueOf(i));
                    cCount++;
                }
            }
        }
        // Each invalid shop gets a header and an items row, both tagged with its index k.
        if(invalidShopList !=null){
            for(int k = 0 ; k <invalidShopList.size();k ++){
                viewTypes.put(cCount,INVALID_SHOP_HEADER_TYPE);
                viewTags.put(cCount,String.valueOf(k));
                cCount++;
                viewTypes.put(cCount,INVALID_SHOP_ITEMS_TYPE);
                viewTags.put(cCount,String.valueOf(k));
                cCount++;
            }
        }

        /* 购物券 */
        if (discountList != null && !discountList.isEmpty()) {
            for (int i = 0; i < discountList.size(); i++) {
                // expandType "1" gives a coupon row, "3" a point row, anything else a generic
                // discount row; each tag is the index i in discountList.
                switch (discountList.get(i).getExpandType()) {
                    case "1": //购物券数量
                        viewTypes.put(cCount, COUPON_TYPE);
                        viewTags.put(cCount, String.valueOf(i));
                        cCount++;
                        break;

                    case "3":
                        viewTypes.put(cCount, POINT_TYPE);
                        viewTags.put(cCount, String.valueOf(i));
                        cCount++;
                        break;

                    default:
                        viewTypes.put(cCount, DEFAULT_DISCOUNT_TYPE);
                        viewTags.put(cCount, String.valueOf(i));
                        cCount++;
                        break;
                }
            }
        }

        // Closing rows follow in fixed order: transfer order, whole-order custom info,
        // installment, bottom tips, agreements, cross-border tax tip, bottom support text.
        if (orderData.getContactShopProxyDTOs() != null && !orderData.getContactShopProxyDTOs().isEmpty()) {
            viewTypes.put(cCount, TRANSFER_ORDER_TYPE);
            cCount++;
        }

        /* 自定义信息（整单） */
        if (orderData.customInfoPosition == 2) {
            viewTypes.put(cCount, CUSTOM_INFO_TYPE);
            cCount++;
        }

        // A non-empty pay_options adds the installment row, tagged "0".
        if (!CollectionUtil.isEmpty(orderData.pay_options)) {
            viewTypes.put(cCount, INSTALLMENT_TYPE);
            viewTags.put(cCount, String.valueOf(0));
            cCount++;
        }

        if (orderData.bottomTipsUrls != null && !orderData.bottomTipsUrls.isEmpty()) {
            viewTypes.put(cCount, BOTTOM_TIPS_TYPE);
            cCount++;
        }

        // The agreements row exists only if filtering by the currently selected pay type leaves at
        // least one entry; a later pay-type change needs a rebuild to add or drop it.
        List<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfoList = filterAgreements(orderData.agreementInfoList, selectedPayType(orderData.pay_options));
        if (agreementInfoList != null && !agreementInfoList.isEmpty()) {
            viewTypes.put(cCount, PROTOCOL_TYPE);
            cCount++;
        }

        /* 跨税提示 */
        if (orderData.flagInfo !=null && orderData.flagInfo.crossBorder == 1){
            viewTypes.put(cCount, CROSS_TAX_TIP_TYPE);
            cCount++;
        }

        if (!TextUtils.isEmpty(orderData.bottomSupportText)) {
            viewTypes.put(cCount, BOTTOM_SUPPORT_TYPE);
            cCount++;
        }
        // cCount now equals the number of rows written.
        itemCount = cCount;
    }

    /**
     * Returns pay_type of the first non-null option with selected 1, or 0 when none is selected or
     * the list is null.
     */
    private int selectedPayType(List<PayOption> options) {
        int payType = 0;
        for (int i = 0; options != null && i < options.size(); i++) {
            if (options.get(i) != null && options.get(i).selected == 1) {
                return options.get(i).pay_type;
            }
        }
        return payType;
    }

    /**
     * With a null list, returns at most one agreement built from protocolExtension (its name, or
     * "" when empty, plus the url when present), and only if its protocolList is non-empty.
     * Otherwise entries are copied except type 5, which stays only for pay types accepted by
     * isTaxAgreementType and when orderData.wdfProtocolUrl is non-null. Example: types 1 and 5
     * with pay type 2 and a url keep both; with pay type 3 only type 1 remains.
     */
    public List<ConfirmOrderRespProxyDTO.AgreementInfo> filterAgreements(List<ConfirmOrderRespProxyDTO.AgreementInfo> infoList, int selectedPayType) {
        List<ConfirmOrderRespProxyDTO.AgreementInfo> list = new ArrayList<>();
        if (infoList == null) {
            GetPayListResponse.ProtocolExtension protocolExtension = this.protocolExtension;
            if (protocolExtension != null && protocolExtension.protocolList != null && !protocolExtension.protocolList.isEmpty()) {
                ConfirmOrderRespProxyDTO.AgreementInfo info = new ConfirmOrderRespProxyDTO.AgreementInfo();
                String name = !StringUtils.isEmpty(protocolExtension.protocolName) ? protocolExtension.protocolName : "";
                if (!StringUtils.isEmpty(protocolExtension.wdfProtocolUrl)) {
                    info.agreementUrl = protocolExtension.wdfProtocolUrl;
                }

                info.agreementName = name;
                list.add(info);
            }
        } else {
            for (int i = 0; infoList != null && i < infoList.size(); i++) {
                if (infoList.get(i).agreementType == 5) {
                    if (isTaxAgreementType(selectedPayType) && orderData.wdfProtocolUrl != null) {
                        list.add(infoList.get(i));
                    }
                } else {
                    list.add(infoList.get(i));
                }
            }
        }
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // valueAt reads by storage index; since each rebuild writes keys 0 to itemCount-1 with no
        // gaps and SparseArray keeps keys sorted, index and position coincide for every shown row.
        return viewTypes == null ? SHOP_ITEM_TYPE : (int) viewTypes.valueAt(position);
    }

    public void setBuyerAddress(ConfirmOrderRespProxyDTO.BuyerAddress address) {
        // The address is posted to the shared ConfirmViewModel and kept for the address pickers;
        // context has to be a FragmentActivity.
        ConfirmViewModel viewModel = ViewModelProviders.of((FragmentActivity) context).get(ConfirmViewModel.class);
        viewModel.getBuyerAddressLiveData().setValue(address);
        selectedAddress = address;
        // Rebinds rows without rebuilding viewTypes, so the row layout stays as it was.
        notifyDataSetChanged();
    }

    /**
     * Replaces all order data and rebuilds rows. The lists are read before initOrderTypes, which
     * needs shopList and contactShopList, and rebuildViewTypes runs before notifyDataSetChanged so
     * counts and kinds are ready when RecyclerView asks.
     */
    public void setData(ConfirmOrderRespProxyDTO data, boolean hideShipAddress) {
        this.hideShipAddress = hideShipAddress;
        this.orderData = data;
        // Null lists become empty ones so rebuildViewTypes and the binds can iterate them.
        shopList = data.getShopProxyDTOs();
        if (shopList == null) {
            shopList = new ArrayList<>(0);
        }
        contactShopList = data.getContactShopProxyDTOs();
        if (contactShopList == null) {
            contactShopList = new ArrayList<>(0);
        }
        // Left null when absent; rebuildViewTypes checks for that.
        invalidShopList = data.getInvalidShopProxyDTOs();
        initOrderTypes();
        invalidItems =  data.getInvalidItemList();
        if (invalidItems == null){
            invalidItems = new ArrayList<>(0);
        }
        discountList = data.getDiscountList();
        if (discountList == null) {
            discountList = new ArrayList<>(0);
        }
        invoiceInfo = data.invoice_info;
        integralText = data.totalIntegral;
        confirmEnabled = false;
        balanceText = data.vjifenBalance;
        shopMember = data.shopMemberInfo;
        rebuildViewTypes();
        notifyDataSetChanged();
    }

    /**
     * Resolves one order type per shop id: the entry marked default, or, for a shop already in the
     * map, its current value if still offered and otherwise the new default, -1 when none is
     * marked. Because each map is cleared right before its loop, the keep-current branch is
     * reached only for a shop id that appears twice in the same list. Contact shops follow the
     * same rule without a snapshot.
     */
    private void initOrderTypes() {
        if (shopList != null && shopList.size() > 0) {
            // Clearing happens only for a non-empty list, so an empty shop list leaves the
            // previous entries in place.
            orderTypeByShop.clear();
            for (ShopInfo shopInfo : shopList) {
                String shopId = shopInfo.getShopBase().getShopId();
                List<OrderType> orderTypes = shopInfo.getShopBase().getOrderTypeList();
                if (!orderTypeByShop.containsKey(shopId)) {
                    for (OrderType orderType : orderTypes) {
                        if (orderType.getIsDefault() == 1) {
                            orderTypeByShop.put(shopId, orderType.getOrderType());
                            break;
                        }
                    }
                } else {
                    // 1.默认OrderType可能变化，2.之前选择的OrderType可能变化
                    boolean contains = false;
                    // -1 marks that no default was found and is stored as is when the current
                    // value is not offered.
                    int newDefaultType = -1;
                    for (OrderType orderType : orderTypes) {
                        if (orderType.getIsDefault() == 1) {
                            newDefaultType = orderType.getOrderType();
                        }
                        if (orderType.getOrderType() == orderTypeByShop.get(shopId)) {
                            contains = true;
                        }
                        // Stops early once both the default and the match are known.
                        if (newDefaultType != -1 && contains) {
                            break;
                        }
                    }
                    if (!contains) {
                        orderTypeByShop.put(shopId, newDefaultType);
                    }
                }
                // Stores the resolved value, or null when the shop had no default in the first
                // branch.
                shopOrderTypeSnapshot.put(shopId, orderTypeByShop.get(shopId));
            }
        }
        if (contactShopList != null && contactShopList.size() > 0) {
            // Same pass for contact shops, writing into contactOrderTypeByShop.
            contactOrderTypeByShop.clear();
            for (ShopInfo shopInfo : contactShopList) {
                String shopId = shopInfo.getShopBase().getShopId();
                List<OrderType> orderTypes = shopInfo.getShopBase().getOrderTypeList();
                if (!contactOrderTypeByShop.containsKey(shopId)) {
                    for (OrderType orderType : orderTypes) {
                        if (orderType.getIsDefault() == 1) {
                            contactOrderTypeByShop.put(shopId, orderType.getOrderType());
                            break;
                        }
                    }
                } else {
                    // 1.默认OrderType可能变化，2.之前选择的OrderType可能变化
                    boolean contains = false;
                    int newDefaultType = -1;
                    for (OrderType orderType : orderTypes) {
                        if (orderType.getIsDefault() == 1) {
                            newDefaultType = orderType.getOrderType();
                        }
                        if (orderType.getOrderType() == contactOrderTypeByShop.get(shopId)) {
                            contains = true;
                        }
                        if (newDefaultType != -1 && contains) {
                            break;
                        }
                    }
                    if (!contains) {
                        contactOrderTypeByShop.put(shopId, newDefaultType);
                    }
                }
            }
        }
    }


    /**
     * Returns the live instance shared with the footer holders.
     */
    public SparseArray<String> getFooterTags() {
        return footerTags;
    }

    public SparseArray<String> getHeaderTags() {
        return headerTags;
    }

    public SparseIntArray getMustBuyPositions() {
        return mustBuyPositions;
    }

    /**
     * True once any shop required an ID number during a header bind, or after
     * setIdCardRequired(true).
     */
    public boolean isIdCardRequired() {
        return idCardRequired;
    }

    public void setIdCardRequired(boolean idCardRequired) {
        this.idCardRequired = idCardRequired;
    }

    /**
     * Read and cleared by the next installment-row bind, so call it before notifying the adapter.
     */
    public void setInstallmentChanged(boolean installmentChanged) {
        this.installmentChanged = installmentChanged;
    }

    /**
     * Consulted by filterAgreements only when the response has no agreement list, at the next
     * rebuildViewTypes.
     */
    public void setProtocolExtension(GetPayListResponse.ProtocolExtension protocolExtension) {
        this.protocolExtension = protocolExtension;
    }

    /**
     * Latest ID text from the header, trimmed and with line breaks removed.
     */
    public String getIdCardCode() {
        return idCardCode;
    }

    /**
     * 0 when no order data is set; otherwise the response's flag, where 1 hides the header's
     * address view.
     */
    public int getNoShipAddrFlag() {
        return orderData == null ? 0 : orderData.is_no_ship_addr;
    }

    /**
     * Collects copies made by copyForSubmit: from customInfoMap when custom info sits in the
     * header (position 1), from every non-empty map in customInfoMaps when it has its own row
     * (position 2), and an empty list for any other position. customInfoMap is a LinkedHashMap, so
     * its entries come out in insertion order.
     */
    public List<CustomInfoReq> getCustomInfoRequests() {
        if (orderData.customInfoPosition == 1) {
            List<CustomInfoReq> list = new ArrayList<>();
            for (String key : customInfoMap.keySet()) {
                list.add(customInfoMap.get(key).copyForSubmit());
            }
            return list;
        } else if (orderData.customInfoPosition == 2) {
            List<CustomInfoReq> list = new ArrayList<>();
            for (int i = 0; i < customInfoMaps.size(); i++) {
                // Null and empty maps are skipped.
                if (customInfoMaps.get(i) == null || customInfoMaps.get(i).isEmpty()) {
                    continue;
                }
                for (String key : customInfoMaps.get(i).keySet()) {
                    list.add(customInfoMaps.get(i).get(key).copyForSubmit());
                }
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 0 when the shop has no entry, for example a shop with no default order type.
     */
    public int getOrderTypeOfShop(String shopId) {
        if (orderTypeByShop.containsKey(shopId)) {
            return orderTypeByShop.get(shopId);
        }
        return 0;
    }

    /**
     * Same lookup for contact shops.
     */
    public int getContactOrderTypeOfShop(String shopId) {
        if (contactOrderTypeByShop.containsKey(shopId)) {
            return contactOrderTypeByShop.get(shopId);
        }
        return 0;
    }

    /**
     * Returns the live map, not a copy; changes by the caller affect the adapter.
     */
    public SimpleArrayMap<String, Integer> getContactOrderTypes() {
        return contactOrderTypeByShop;
    }

    public SimpleArrayMap<String, Integer> getShopOrderTypes() {
        return orderTypeByShop;
    }

    /**
     * Needs setBuyerAddress called before and context being OrderConfirmActivity. Logs the click,
     * then opens the picker only when the current address id is non-empty; the result comes back
     * to the activity under request code 0x64. A single-shop order also sends its shop id.
     */
    public void chooseAddress() {
        String addressId = selectedAddress.address_id;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("addressId", "" + addressId);
        TransactionUtil.commitClickEvent("trade_address", map);
        if (!TextUtils.isEmpty(addressId)) {
            Intent intent = new Intent(context, ChooseAddressDialogActivity.class);
            if (orderData.getShopProxyDTOs() != null && orderData.getShopProxyDTOs().size() == 1) {
                intent.putExtra("ORDER_SHOP_ID", orderData.getShopProxyDTOs().get(0).getShopBase().curShopId);
            }
            intent.putExtra("OLD_ADDRESS_ID", addressId);
            intent.putExtra("NEED_LOCATION", needLocation());
            ((OrderConfirmActivity) context).startActivityForResult(intent, 0x64);
        }
    }

    /**
     * Like chooseAddress, but opens the picker even when the address id is empty and also passes
     * the whole address model.
     */
    public void chooseAddressWithModel() {
        String addressId = selectedAddress.address_id;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("addressId", "" + addressId);
        TransactionUtil.commitClickEvent("trade_address", map);
        Intent intent = new Intent(context, ChooseAddressDialogActivity.class);
        if (orderData.getShopProxyDTOs() != null && orderData.getShopProxyDTOs().size() == 1) {
            intent.putExtra("ORDER_SHOP_ID", orderData.getShopProxyDTOs().get(0).getShopBase().curShopId);
        }
        intent.putExtra("OLD_ADDRESS_ID", addressId);
        intent.putExtra("OLD_ADDRESS_MODEL", selectedAddress);
        intent.putExtra("NEED_LOCATION", needLocation());
        ((OrderConfirmActivity) context).startActivityForResult(intent, 0x64);
    }

    /**
     * Host-side handler for user actions; the adapter calls some of these methods itself and
     * passes the instance to holders.
     */
    public interface ConfirmOrderCallback {
        void onOrderTypeChanged(int orderType);

        void onPayTypeChanged(String shopId, int payType);

        void onStoreOrderTypeChanged(String fromShopId, int orderType);

        void onDiscountSelected(BaseDiscount discount, int discountPosition);

        void onShopDiscountSelected(ShopInfo shop, BaseDiscount discount, int discountPosition);

        void onVCardSelected(String discount);
        /**
         * 配送方式选中
         *
         * @param expressType 1 同城配送，0 其他配送方式
         */
        void onExpressTypeSelected(int expressType, boolean isPickup);

        void onPriceTypeChanged(int from, int position, ArrayList<PriceType> list);

        void onItemsSelected(List<ShopInfo> selectedItems, ItemOrderModel item, int itemIndex);

        void onTaxChecked(boolean isChecked);

        void onShopChangeClicked();

        void onGiftClicked();

        void onShopChanged(String currShopId,String shopId);

        void onDeliveryTypeChanged(int deliveryType);

        void onDiscountTextSelected(BaseDiscount discount, String saleCode);

        void onVCardChanged();

        void onMustBuyAddClicked();

        void onMustBuyDetailClicked();

        void onRuleClicked(String type, String shopId);
    }

    /**
     * True for pay modes 2, 6, 9 and 10; filterAgreements keeps type-5 agreements only for these.
     */
    private boolean isTaxAgreementType(int mode) {
        if (mode == 2 || mode == 6
                || mode == 10 || mode == 9) {

            return true;
        }

        return false;
    }
}
