/*
 * Renders the order confirmation screen as one RecyclerView list built from a
 * ConfirmOrderRespProxyDTO. updateData stores the response, swaps null lists for empty ones, seeds
 * the per-shop order types and calls buildItemLayout, which writes a row type and a string key for
 * every position into two position-indexed arrays. getItemViewType, onCreateViewHolder and
 * onBindViewHolder read those arrays to choose a holder and find the shop, item, discount or
 * invalid entry it shows. The single header row carries most of the interactive state (delivery
 * tabs, address, delivery time, receive phone, ID card, tax ID, pay method), writing choices into
 * the response objects, into fields read back through the getters, and out through
 * OrderConfirmCallback.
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
import com.jalnelix.transaction.order.adapter.StorePriceAdapter;
import com.jalnelix.transaction.order.holder.ViewHolderBottomSupportTv;
import com.jalnelix.transaction.order.holder.ViewHolderChangePurchase;
import com.jalnelix.transaction.order.holder.ViewHolderCoupon;
import com.jalnelix.transaction.order.holder.ViewHolderCouponCode;
import com.jalnelix.transaction.order.holder.ViewHolderCrossTaxTipItem;
import com.jalnelix.transaction.order.holder.ViewHolderCustomInfo;
import com.jalnelix.transaction.order.holder.ViewHolderDefaultDiscount;
import com.jalnelix.transaction.order.holder.ViewHolderExpireItem;
import com.jalnelix.transaction.order.holder.ViewHolderFullGivingView;
import com.jalnelix.transaction.order.holder.ViewHolderFullSendingView;
import com.jalnelix.transaction.order.holder.ViewHolderGiftCard;
import com.jalnelix.transaction.order.holder.ViewHolderGiveawayCouponsView;
import com.jalnelix.transaction.order.holder.ViewHolderHeader;
import com.jalnelix.transaction.order.holder.ViewHolderInvalidShopItems;
import com.jalnelix.transaction.order.holder.ViewHolderMustBuyView;
import com.jalnelix.transaction.order.holder.ViewHolderPayType;
import com.jalnelix.transaction.order.holder.ViewHolderPointItem;
import com.jalnelix.transaction.order.holder.ViewHolderShopDiscount;
import com.jalnelix.transaction.order.holder.ViewHolderShopFooter;
import com.jalnelix.transaction.order.holder.ViewHolderShopHeader;
import com.jalnelix.transaction.order.holder.ViewHolderShopItem;
import com.jalnelix.transaction.order.holder.ViewHolderStorePriceArea;
import com.jalnelix.transaction.order.holder.ViewImgTxtExplainItem;
import com.jalnelix.transaction.order.holder.ViewUnsupportedRefundItem;
import com.jalnelix.transaction.order.model.ConfirmOrderViewModel;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.DeliveryTimeUtil;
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

/**
 * The adapter is also the TextWatcher on the header's receive phone field, so it copies typed text
 * into the buyer record itself.
 */
public class OrderConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TextWatcher {
        /**
         * Within this class row type ids are only compared for equality against itemTypes entries,
         * so each id must stay distinct from all the others, public ones included.
         */
        private static final int TYPE_UNSUPPORTED_REFUND = 111;
        private static final int TYPE_GIFT_CARD = 112;
        private static final int TYPE_INVALID_SHOP_ITEMS = 113;
        private static final int TYPE_INVALID_SHOP_HEADER = 114;
        private static final int TYPE_INVALID_SHOP_FOOTER = 115;
        private static final int TYPE_CROSS_TAX_TIP = 116;
        private static final int TYPE_CHANGE_PURCHASE = 118;
        private static final int TYPE_CUSTOM_INFO = 119;
        private static final int TYPE_FULL_GIVING = 120;
        private static final int TYPE_FULL_SENDING = 121;
        private static final int TYPE_MUST_BUY = 122;
        private static final int TYPE_DIVIDER = 123;
        private static final int TYPE_STORE_PRICE = 124;
        private static final int TYPE_IMG_TXT_EXPLAIN = 127;
        private static final int TYPE_TRANSFER_ORDER = 128;

        public static final int TYPE_SHOP_FOOTER = 104;
        public static final int TYPE_PAY_TYPE = 110;
        public static final int TYPE_BOTTOM_SUPPORT = 125;
        public static final int TYPE_GIVEAWAY_COUPONS = 126;

        /**
         * Delivery codes compared with ExpressType.type by the header binding, the tab click
         * handlers and hasSelectedPickupType.
         */
        public static final int DELIVERY_TYPE_EXPRESS = 4;
        public static final int DELIVERY_TYPE_PICKUP = 8;
        public static final int DELIVERY_TYPE_STORE = 16;

        private static final int TYPE_HEADER = 100;
        private static final int TYPE_SHOP_HEADER = 101;
        private static final int TYPE_SHOP_ITEM = 102;
        private static final int TYPE_SHOP_DISCOUNT = 103;
        private static final int TYPE_COUPON = 105;
        private static final int TYPE_POINT_ITEM = 106;
        private static final int TYPE_DEFAULT_DISCOUNT = 107;
        private static final int TYPE_EXPIRE_ITEM = 108;
        private static final int TYPE_COUPON_CODE = 109;
        /**
         * Value of ShopInfo.getNeedIdCard() that makes the header show the ID card field.
         */
        public static final String NEED_ID_CARD_FLAG = "1";
        /**
         * Used to build intents and cast to Activity, FragmentActivity and OrderConfirmActivity,
         * so those paths need the hosting OrderConfirmActivity here.
         */
        private Context context;

        /**
         * Receives row events; most call sites check it for null before calling.
         */
        private OrderConfirmCallback listener;

        /**
         * Row count set only by buildItemLayout and returned as-is by getItemCount, so it changes
         * only when the layout is rebuilt.
         */
        private int itemCount;
        /**
         * Passed to shop item rows on bind. updateData sets it back to false, so setEditable has
         * to be called after updateData for a true value to hold.
         */
        private boolean editable;

        /**
         * Order-level delivery options, reread from confirmOrderData on every header bind and used
         * by the express and pickup tab handlers.
         */
        private List<ExpressTypeData.ExpressType> expressTypes;

        /**
         * Delivery options of the first shop. It is replaced only when that shop has a non-empty
         * list, so an earlier list survives otherwise; selectExpressType keeps its selected flags
         * in step with the order-level list.
         */
        private List<ExpressTypeData.ExpressType> shopExpressTypes;

        /**
         * Starts as an empty response so afterTextChanged and getNoShipAddress have an object to
         * inspect before updateData runs.
         */
        private ConfirmOrderRespProxyDTO confirmOrderData = new ConfirmOrderRespProxyDTO();
        /**
         * Shop-level row keys are indices into this list; updateData replaces it with the
         * response's shops or an empty list.
         */
        protected List<ShopInfo> shopInfos = new ArrayList<>();
        /**
         * Contact shops; used here only to seed contactOrderTypes.
         */
        protected List<ShopInfo> contactShopInfos = new ArrayList<>();
        /**
         * Unlike the other lists this may be null after updateData, and buildItemLayout checks it
         * before adding invalid shop header and footer pairs.
         */
        protected List<ShopInfo> invalidShopInfos = new ArrayList<>();
        /**
         * Expire rows index into this list, and a non-empty list alone is enough for
         * buildItemLayout to add the header row.
         */
        private List<InvalidItemInfo> invalidItems = new ArrayList<>();
        /**
         * Handed to the header's pay method view together with the order types of the first shop.
         */
        private String totalIntegral;
        /**
         * Handed to every shop footer on bind.
         */
        public Map<String, String> invoiceInfo;
        /**
         * Shown in the header followed by the points label when non-empty; empty or null hides the
         * points area.
         */
        private String integralBalance;

        /**
         * Handed to shop footers and exposed through getters; nothing in this class writes entries
         * into them.
         */
        private SparseArray<String> shopKeys = new SparseArray<>();
        private SparseArray<String> shopValues = new SparseArray<>();

        /**
         * Position to row type and position to row key, both written by buildItemLayout for
         * positions 0 to itemCount - 1. A key is a shop index such as "2", a shop index plus child
         * index such as "2,1", or a discount index; divider, store price and several bottom rows
         * get no key because their binders do not read one.
         */
        private SparseArray itemTypes = new SparseArray();
        private SparseArray itemKeys = new SparseArray();

        /**
         * Shop index to the position of that shop's must-buy row, cleared and refilled by
         * buildItemLayout.
         */
        private SparseIntArray shopItemPositions = new SparseIntArray();
        /**
         * Set true during header binding when any shop needs an ID card; header binding never sets
         * it back to false, only setIdCardRequired does.
         */
        private boolean idCardRequired = false;
        /**
         * One-shot flag handed to the pay type row and cleared right after that bind.
         */
        private boolean payTypeChanged = false;
        /**
         * Latest ID number from the header field, trimmed and with line breaks removed; read
         * through getIdCardCode.
         */
        private String idCardCode = "";
        /**
         * Kept so the next header bind can detach the previous watcher before attaching a new one.
         */
        private TextWatcher idCodeWatcher;
        /**
         * Fallback agreement source used by filterAgreements when the response carries no
         * agreement list.
         */
        private GetPayListResponse.ProtocolExtension protocolExtension;
        /**
         * Shop id to chosen order type. initOrderTypes seeds it from defaults, and a pick in the
         * header's pay method view overwrites the first shop's entry.
         */
        private SimpleArrayMap<String, Integer> shopOrderTypes = new SimpleArrayMap<>();
        /**
         * Copy of shopOrderTypes taken during initOrderTypes and passed alongside the live map to
         * every shop footer.
         */
        private SimpleArrayMap<String, Integer> shopOrderTypeSnapshot = new SimpleArrayMap<>();
        /**
         * Contact shop id to order type, seeded the same way as shopOrderTypes.
         */
        private SimpleArrayMap<String, Integer> contactOrderTypes = new SimpleArrayMap<>();

        /**
         * Order-level discounts; discount row keys are indices into this list.
         */
        public List<TransactionDiscount> discountList = new ArrayList<>();
        /**
         * One-element array so the refund agreement holder and this adapter share one mutable
         * checked value; the holder receives the same array on every bind.
         */
        public int[] agreementChecked = {0};
        /**
         * Custom info answers built in the header when customInfoPosition is 1; LinkedHashMap
         * keeps them in the order the fields were added.
         */
        Map<String, CustomInfoReq> customInfoMap = new LinkedHashMap<>();
        /**
         * Custom info answers collected by the separate custom info row when customInfoPosition is
         * 2.
         */
        List<Map<String, CustomInfoReq>> customInfoMaps = new ArrayList<>();
        /**
         * Guards the one-time initial tab selection in bindHeader; nothing in this class resets
         * it.
         */
        private boolean expressTypeInitialized = false;
        /**
         * Flag from updateData that makes the final say on the header address view's visibility.
         */
        private boolean noShipAddress = false;

        /**
         * Set by setBuyerAddress; both address pickers read its address_id, so it must be set
         * before the address row or a pre-sale footer is tapped.
         */
        private ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress;

        ConfirmOrderRespShopMember shopMemberInfo; //会员信息

        public OrderConfirmAdapter(Context context, OrderConfirmCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        /**
         * Only afterTextChanged does work; the other two hooks exist because TextWatcher declares
         * them.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With no buyer there is nowhere to keep the number; otherwise every edit overwrites
            // eCode_receive_phone with the whole field text.
            if (confirmOrderData == null || confirmOrderData.buyer == null) {
                return;
            }
            confirmOrderData.buyer.eCode_receive_phone = s.toString();
        }

        /**
         * Maps each type id to a layout and holder. Every type that buildItemLayout emits has a
         * branch; any other id yields null. The full sending and giveaway coupon holders are also
         * given this adapter.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_header, parent, false);
                return new ViewHolderHeader(view, parent);

            } else if (viewType == TYPE_SHOP_HEADER) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_shop_item_header, parent, false);
                return new ViewHolderShopHeader(view);
            } else if (viewType == TYPE_SHOP_ITEM) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_confirm_shop_item, parent, false);
                return new ViewHolderShopItem(view);
            } else if (viewType == TYPE_SHOP_DISCOUNT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_shop_discount_item, parent, false);

                return new ViewHolderShopDiscount(view);
            } else if (viewType == TYPE_COUPON_CODE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_coupon_code_item, parent, false);

                return new ViewHolderCouponCode(view);
            } else if (viewType == TYPE_SHOP_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_shop_item_footer, parent, false);
                return new ViewHolderShopFooter(view);

            } else if (viewType == TYPE_PAY_TYPE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_installment, parent, false);
                return new ViewHolderPayType(view);
            } else if (viewType == TYPE_COUPON) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_coupon_item, parent, false);
                return new ViewHolderCoupon(view);
            } else if (viewType == TYPE_POINT_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_point_item, parent, false);
                return new ViewHolderPointItem(view);

            } else if (viewType == TYPE_DEFAULT_DISCOUNT) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_discount_default, parent, false);
                return new ViewHolderDefaultDiscount(view);

            } else if (viewType == TYPE_EXPIRE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_order_expire_item, parent, false);
                return new ViewHolderExpireItem(view);

            } else if (viewType == TYPE_UNSUPPORTED_REFUND) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_order_unsupported_refund_item, parent, false);
                return new ViewUnsupportedRefundItem(view);
            } else if (viewType == TYPE_IMG_TXT_EXPLAIN) {
                return ViewImgTxtExplainItem.create(parent);
            } else if (viewType == TYPE_TRANSFER_ORDER) {
                return OrderTransferOrderView.create(parent);
            } else if (viewType == TYPE_GIFT_CARD) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_item_view_gift_card, parent, false);
                return new ViewHolderGiftCard(view);
            } else if (viewType == TYPE_INVALID_SHOP_ITEMS) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_invalid_items, parent, false);
                return new ViewHolderInvalidShopItems(view);

            } else if (viewType == TYPE_INVALID_SHOP_HEADER) {
                // Invalid shops reuse the normal shop header layout and holder; only the list the
                // key indexes differs.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_shop_item_header, parent, false);
                return new ViewHolderShopHeader(view);
            } else if (viewType == TYPE_INVALID_SHOP_FOOTER) {
                // The invalid shop footer reuses the invalid items layout with the block-bottom
                // background to close the card.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_invalid_items, parent, false);
                view.setBackgroundResource(R.drawable.lib_transaction_confirm_order_block_bottom_bg);
                return new ViewHolderInvalidShopItems(view);
            } else if (viewType == TYPE_CROSS_TAX_TIP) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_cross_tax_tip_item, parent, false);

                return new ViewHolderCrossTaxTipItem(view);
            } else if (viewType == TYPE_CHANGE_PURCHASE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_shop_change_view, parent, false);

                return new ViewHolderChangePurchase(view);
            } else if (viewType == TYPE_CUSTOM_INFO) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_custom_info_view, parent, false);

                return new ViewHolderCustomInfo(view);
            } else if (viewType == TYPE_FULL_GIVING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_shop_full_giving_view, parent, false);

                return new ViewHolderFullGivingView(view);
            } else if (viewType == TYPE_FULL_SENDING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_shop_full_send_view, parent, false);

                return new ViewHolderFullSendingView(view, this);
            } else if (viewType == TYPE_GIVEAWAY_COUPONS) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_shop_giveaway_coupons_view, parent, false);

                return new ViewHolderGiveawayCouponsView(view, this);
            } else if (viewType == TYPE_MUST_BUY) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_must_buy_area_view, parent, false);

                return new ViewHolderMustBuyView(view);
            } else if (viewType == TYPE_DIVIDER) {
                // The divider row reuses the must-buy holder class with the divider layout;
                // onBindViewHolder has no branch for it, so it is never bound with data.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_divide_line_view, parent, false);

                return new ViewHolderMustBuyView(view);
            } else if (viewType == TYPE_STORE_PRICE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_store_price, parent, false);

                return new ViewHolderStorePriceArea(view);
            } else if (viewType == TYPE_BOTTOM_SUPPORT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_bottom_support_text_view, parent, false);
                return new ViewHolderBottomSupportTv(view);
            } else {
                return null;
            }

        }

        /**
         * Fills the header's custom info area once per layout: later binds stop at the first check
         * because the layout already has children. Earlier answers are moved into temp and
         * customInfoMap is emptied, then each CustomInfo with a non-empty name gets one view built
         * with both maps. A null or empty list hides the area instead.
         */
        private void addCustomInfoViews(List<CustomInfo> customInfoList, int customInfoNum, LinearLayout customLayout) {
            if (customLayout.getChildCount() != 0) {
                return;
            }
            Map<String, CustomInfoReq> temp = new LinkedHashMap<>();
            temp.putAll(customInfoMap);
            customInfoMap.clear();
            customLayout.removeAllViews();
            if (customInfoList == null || customInfoList.size() == 0) {
                customLayout.setVisibility(View.GONE);
                return;
            }
            customLayout.setVisibility(View.VISIBLE);
            for (CustomInfo info : customInfoList) {
                if (info == null || TextUtils.isEmpty(info.name)) {
                    continue;
                }
                customLayout.addView(CustomInfoViews.buildCustomItemView(temp, customInfoMap, customLayout, info, 1));
            }
        }

        /**
         * True only when some order-level type is selectable, selected and pickup at once; a
         * missing or empty list gives false. Sent as NEED_LOCATION when opening the address
         * chooser.
         */
        private boolean hasSelectedPickupType() {
            if (confirmOrderData != null && confirmOrderData.express_types != null) {
                List<ExpressTypeData.ExpressType> types = confirmOrderData.express_types.type_list;
                if (!CollectionUtil.isEmpty(types)) {
                    for (ExpressTypeData.ExpressType item : types) {
                        if (item.can_select == 1 && item.selected == 1 && item.type == DELIVERY_TYPE_PICKUP) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // The key written by buildItemLayout for this position; shop, discount and invalid
            // binders parse it back into an index. For example "1,0" on a shop item row means item
            // 0 of shop 1, which the holder receives together with the whole shop list.
            String key = (String) itemKeys.get(position);
            if (holder.getItemViewType() == TYPE_HEADER) {
                bindHeader((ViewHolderHeader) holder, position);

            } else if (holder.getItemViewType() == TYPE_SHOP_HEADER) {
                // Shop header keys are a bare index into shopInfos.
                ShopInfo shopInfo = shopInfos.get(Integer.parseInt(key));
                ((ViewHolderShopHeader) holder).bindShopInfo(shopInfo, key);
            } else if (holder.getItemViewType() == TYPE_SHOP_ITEM) {
                ((ViewHolderShopItem) holder).bindShopItem(shopInfos, key, editable, listener);

            } else if (holder.getItemViewType() == TYPE_SHOP_DISCOUNT) {
                ((ViewHolderShopDiscount) holder).bind(shopInfos, key, listener);
            } else if (holder.getItemViewType() == TYPE_COUPON) {
                // Coupon, point and default discount rows reread their key using the holder's
                // current adapter position instead of the position argument.
                key = (String) itemKeys.get(holder.getAdapterPosition());
                TransactionDiscount transactionDiscount = discountList.get(Integer.parseInt(key));
                ((ViewHolderCoupon) holder).bind(key, transactionDiscount, listener, confirmOrderData);

            } else if (holder.getItemViewType() == TYPE_COUPON_CODE) {
                ((ViewHolderCouponCode) holder).bind(key, shopInfos, listener);

            } else if (holder.getItemViewType() == TYPE_PAY_TYPE) {
                ((ViewHolderPayType) holder).bind(confirmOrderData, payTypeChanged);
                // payTypeChanged is used up by a single pay type bind, so setPayTypeChanged must
                // be called again before the next refresh for the holder to see true.
                payTypeChanged = false;

            } else if (holder.getItemViewType() == TYPE_SHOP_FOOTER) {
                ViewHolderShopFooter shopFooter = (ViewHolderShopFooter) holder;
                // The footer gets the live and snapshot order type maps, the invoice info and the
                // order-level delivery types along with its shop key and position.
                shopFooter.bindShop(shopInfos, key, shopKeys, shopOrderTypes, shopOrderTypeSnapshot, invoiceInfo, listener, confirmOrderData.flagInfo, confirmOrderData.express_types.type_list, position);

                // Tapping the pre-sale address logs a modifyAddress click and opens the chooser
                // that also receives the full address model.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<>();
                        TransactionUtil.commitClickEvent("modifyAddress", map);
                        chooseAddressWithModel();
                    }
                };
                shopFooter.bindPreSale(confirmOrderData.buyer_address, onClickListener);
            } else if (holder.getItemViewType() == TYPE_POINT_ITEM) {
                String pointKey = (String) itemKeys.get(holder.getAdapterPosition());
                ((ViewHolderPointItem) holder).bind(pointKey, discountList, listener);

            } else if (holder.getItemViewType() == TYPE_DEFAULT_DISCOUNT) {
                // Default discount rows only set the logo text of the discount at this index.
                String discountKey = (String) itemKeys.get(holder.getAdapterPosition());

                ViewHolderPointItem item = (ViewHolderPointItem) holder;
                TransactionDiscount discount = discountList.get(Integer.parseInt(discountKey));
                item.logoText.setText(discount.getLogo());

            } else if (holder.getItemViewType() == TYPE_EXPIRE_ITEM) {
                ViewHolderExpireItem item = (ViewHolderExpireItem) holder;
                // Expire rows index invalidItems, not shopInfos.
                InvalidItemInfo itemInfo = invalidItems.get(Integer.parseInt(key));
                item.expireItem.setInvalidData(itemInfo);

            } else if (holder.getItemViewType() == TYPE_UNSUPPORTED_REFUND) {
                ((ViewUnsupportedRefundItem) holder).bindRefundItem(confirmOrderData.agreementInfoList, agreementChecked,
                        confirmOrderData.pay_options, confirmOrderData.customAgreementTips, confirmOrderData.platformAgreementTitle,
                        confirmOrderData.customAgreementTitle, confirmOrderData.agreementTips, confirmOrderData.wdfProtocolUrl);

            } else if (holder.getItemViewType() == TYPE_IMG_TXT_EXPLAIN) {
                ((ViewImgTxtExplainItem) holder).bindImages(confirmOrderData.bottomTipsUrls);
            } else if (holder.getItemViewType() == TYPE_TRANSFER_ORDER) {
                ((OrderTransferOrderView) holder).bind((ShopInfo) confirmOrderData.getContactShopProxyDTOs().get(0));
            } else if (holder.getItemViewType() == TYPE_GIFT_CARD) {
                ((ViewHolderGiftCard) holder).bind(shopInfos, key, listener);

            } else if (holder.getItemViewType() == TYPE_INVALID_SHOP_ITEMS) {
                ((ViewHolderInvalidShopItems) holder).bind(shopInfos.get(Integer.parseInt(key)));

            } else if (holder.getItemViewType() == TYPE_INVALID_SHOP_HEADER) {
                // Header and footer of one invalid shop share the same key, an index into
                // invalidShopInfos.
                ShopInfo shopInfo = invalidShopInfos.get(Integer.parseInt(key));
                ((ViewHolderShopHeader) holder).bindShopInfo(shopInfo, key);
            } else if (holder.getItemViewType() == TYPE_INVALID_SHOP_FOOTER) {
                ((ViewHolderInvalidShopItems) holder).bind(invalidShopInfos.get(Integer.parseInt(key)));
            } else if (holder.getItemViewType() == TYPE_CROSS_TAX_TIP) {
                ((ViewHolderCrossTaxTipItem) holder).bindTips();
            } else if (holder.getItemViewType() == TYPE_CHANGE_PURCHASE) {
                // Both listeners are set again on every bind, replacing those from this holder's
                // previous bind; selection changes and remind taps go out as onPurchaseChanged and
                // onRemindClicked.
                ViewHolderChangePurchase view = (ViewHolderChangePurchase) holder;
                view.bind(shopInfos.get(Integer.parseInt(key)).getChangePurchase(), shopInfos.get(Integer.parseInt(key)).getShopBase().curShopId);
                view.setSelectionListener(new ViewHolderChangePurchase.SelectionChangedListener() {
                    @Override
                    public void onSelectionChanged() {
                        if (listener != null) {
                            listener.onPurchaseChanged();
                        }
                    }
                });
                view.setCallback(new ViewHolderChangePurchase.ChangePurchaseCallback() {
                    @Override
                    public void onChanged() {
                        if (listener != null) {
                            listener.onRemindClicked();
                        }
                    }

                    @Override
                    public void onSkuPageRequested(String remindDate, String remindTime) {
                        if (listener != null) {
                            // The remind date and time picked in the change purchase row are
                            // forwarded unchanged.
                            listener.onTimeSelected(remindDate, remindTime);
                        }
                    }
                });
            } else if (holder.getItemViewType() == TYPE_FULL_GIVING) {
                ((ViewHolderFullGivingView) holder).bind(shopInfos.get(Integer.parseInt(key)).proItems);
            } else if (holder.getItemViewType() == TYPE_FULL_SENDING) {
                ViewHolderFullSendingView fullSendingHolder = (ViewHolderFullSendingView) holder;
                // buildItemLayout adds this row when the shop has a present area or a non-empty
                // send list, so either of the two bound values may be empty.
                ShopInfo info = shopInfos.get(Integer.parseInt(key));
                fullSendingHolder.bind(info.sendItems, info.presentArea, info.getShopBase().curShopId);
            } else if (holder.getItemViewType() == TYPE_GIVEAWAY_COUPONS) {
                ViewHolderGiveawayCouponsView giveawayCouponsHolder = (ViewHolderGiveawayCouponsView) holder;
                // The holder receives the whole shop list and key as well as this shop's giveaway
                // items.
                ShopInfo shopInfo = shopInfos.get(Integer.parseInt(key));
                giveawayCouponsHolder.bind(shopInfo.giveawayItems, shopInfos, key, listener);

            } else if (holder.getItemViewType() == TYPE_CUSTOM_INFO) {
                ((ViewHolderCustomInfo) holder).bind(confirmOrderData.custom_info, confirmOrderData.customInfoNum, confirmOrderData.templateName, confirmOrderData.eCode_info, customInfoMaps);
            } else if (holder.getItemViewType() == TYPE_MUST_BUY) {
                ViewHolderMustBuyView mustBuyHolder = (ViewHolderMustBuyView) holder;
                // The rule list is non-empty here because buildItemLayout adds this row only then;
                // add, remove and rule change events are forwarded to the listener.
                ShopInfo shopInfo = shopInfos.get(Integer.parseInt(key));
                mustBuyHolder.bind(shopInfo.mustbuyArea.ruleList, shopInfo.getShopBase().curShopId);
                mustBuyHolder.setClickListener(new ViewHolderMustBuyView.MustBuyClickListener() {
                    @Override
                    public void onAddClick() {
                        if (listener != null) {
                            listener.onMustBuyAdded();
                        }
                    }
                });

                mustBuyHolder.setSelectListener(new ViewHolderMustBuyView.MustBuySelectListener() {
                    @Override
                    public void onRemove() {
                        if (listener != null) {
                            listener.onMustBuyRemoved();
                        }
                    }

                    @Override
                    public void onSelected(String shopId, String ruleId) {
                        if (listener != null) {
                            listener.onMustBuyChanged(shopId, ruleId);
                        }
                    }
                });
            } else if (holder.getItemViewType() == TYPE_STORE_PRICE) {
                ((ViewHolderStorePriceArea) holder).bindPriceArea(confirmOrderData.vcardActivityInfos, new StorePriceAdapter.StorePriceListener() {
                    @Override
                    public void onItemSelected(boolean b, VCardActivityInfo info) {
                        // Selecting marks only the entry identical to info and clears the rest;
                        // deselecting clears all. For example three offers with the second tapped
                        // on gives false, true, false, while tapping it off gives all false.
                        for (int i = 0; i < confirmOrderData.vcardActivityInfos.size(); i++) {
                            if (b) {
                                if (confirmOrderData.vcardActivityInfos.get(i) == info) {
                                    confirmOrderData.vcardActivityInfos.get(i).selected = true;
                                } else {
                                    confirmOrderData.vcardActivityInfos.get(i).selected = false;
                                }
                            } else {
                                confirmOrderData.vcardActivityInfos.get(i).selected = false;
                            }
                        }
                        // Called after the flags are updated, so the receiver reads the new
                        // selection from vcardActivityInfos.
                        listener.onStorePriceChanged();
                    }

                    @Override
                    public void onActivityClick(String activityUrl) {
                        listener.onStorePriceSelected(activityUrl);
                    }
                });
            } else if (holder.getItemViewType() == TYPE_BOTTOM_SUPPORT) {
                ((ViewHolderBottomSupportTv) holder).setContent(confirmOrderData.bottomSupportText);
            }

        }

        /**
         * Binds the single header row in a fixed order: tab handlers, delivery lists, tab bar, a
         * one-time initial tab, per-option tab visibility, store info, custom info, address,
         * delivery time, receive phone, ID card, tax ID, pay method, points, then the address
         * block's visibility, which depends on sections set earlier. Holder fields such as
         * selectedTimestamp persist between binds, so choices survive a refresh of the same
         * holder.
         */
        private void bindHeader(final ViewHolderHeader holder, final int position) {
            bindThirdExpressClick(holder);

            bindPickupClick(holder);

            bindSecondExpressClick(holder);

            // The order-level list is reread on every bind so the tab handlers act on the current
            // response.
            if (confirmOrderData.express_types != null) {
                expressTypes = confirmOrderData.express_types.type_list;
            } else {
                expressTypes = null;
            }
            // Only the first shop's types are tracked; a missing or empty list leaves the previous
            // shopExpressTypes in place.
            if (confirmOrderData.getShopProxyDTOs() != null && confirmOrderData.getShopProxyDTOs().size() > 0) {
                ShopInfo shopInfo = (ShopInfo) confirmOrderData.getShopProxyDTOs().get(0);
                if (shopInfo.express_types != null) {
                    if (!CollectionUtil.isEmpty(shopInfo.express_types.type_list)) {
                        shopExpressTypes = shopInfo.express_types.type_list;
                    }
                }
            }

            //可选配送方式不超过一种时隐藏切换栏
            if (countSelectableExpressTypes(expressTypes) <= 1) {
                holder.deliveryTypeLayout.setVisibility(View.GONE);
            } else {
                holder.deliveryTypeLayout.setVisibility(View.VISIBLE);
            }
            // The initial tab follows the data only once; after that, tab clicks own the selection
            // and later binds leave the tabs alone.
            if (!expressTypeInitialized) {
                // An address with deliver_type 1 forces the store tab whatever the type list says.
                if (confirmOrderData.buyer_address != null && confirmOrderData.buyer_address.deliver_type == 1) {
                    // Each branch acts only when its tab is not already selected, so the listener
                    // is not told again about a selection the holder already shows; fromUser is
                    // false because the data made the choice.
                    if (!holder.storeTab.isSelected()) {
                        holder.applySelectedStyle(holder.storeTab, true);
                        holder.applySelectedStyle(holder.expressTab, false);
                        holder.applySelectedStyle(holder.pickupTab, false);
                        holder.storeInfoView.setVisibility(View.VISIBLE);
                        holder.deliveryInfoLayout.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onExpressTypeSelected(1, false);
                        }
                    }

                } else if (expressTypes != null) {
                    // 只处理第一个已选中的配送方式
                    for (ExpressTypeData.ExpressType type : expressTypes) {
                        if (type.selected != 1) {
                            continue;
                        }
                        // Express and pickup report 0 and store reports 1. For example a list with
                        // express unselected and pickup selected picks the pickup tab and reports
                        // 0.
                        switch (type.type) {
                            case DELIVERY_TYPE_EXPRESS:
                                if (!holder.expressTab.isSelected()) {
                                    holder.applySelectedStyle(holder.storeTab, false);
                                    holder.applySelectedStyle(holder.expressTab, true);
                                    holder.applySelectedStyle(holder.pickupTab, false);
                                    holder.storeInfoView.setVisibility(View.GONE);
                                    holder.deliveryInfoLayout.setVisibility(View.VISIBLE);

                                    if (listener != null) {
                                        listener.onExpressTypeSelected(0, false);
                                    }
                                }
                                break;
                            case DELIVERY_TYPE_PICKUP:
                                if (!holder.pickupTab.isSelected()) {
                                    holder.applySelectedStyle(holder.storeTab, false);
                                    holder.applySelectedStyle(holder.expressTab, false);
                                    holder.applySelectedStyle(holder.pickupTab, true);
                                    holder.storeInfoView.setVisibility(View.GONE);
                                    holder.deliveryInfoLayout.setVisibility(View.VISIBLE);

                                    if (listener != null) {
                                        listener.onExpressTypeSelected(0, false);
                                    }
                                }
                                break;

                            case DELIVERY_TYPE_STORE:
                                if (!holder.storeTab.isSelected()) {
                                    holder.applySelectedStyle(holder.storeTab, true);
                                    holder.applySelectedStyle(holder.expressTab, false);
                                    holder.applySelectedStyle(holder.pickupTab, false);
                                    holder.storeInfoView.setVisibility(View.VISIBLE);
                                    holder.deliveryInfoLayout.setVisibility(View.GONE);
                                    if (listener != null) {
                                        listener.onExpressTypeSelected(1, false);
                                    }
                                }
                                break;
                        }
                        // Leaves the loop after the first selected entry, even if its code matched
                        // no case.
                        break;
                    }
                }
                expressTypeInitialized = true;
            }

            //判断不同配送方式是否显示
            if (expressTypes != null) {
                // All three tabs are hidden first and only types with can_select 1 are shown
                // again; when the list is null the tabs keep their earlier visibility.
                holder.expressTab.setVisibility(View.GONE);
                holder.pickupTab.setVisibility(View.GONE);
                holder.storeTab.setVisibility(View.GONE);
                for (int i = 0; i < expressTypes.size(); i++) {
                    if (expressTypes.get(i).can_select != 1) {
                        continue;
                    }
                    switch (expressTypes.get(i).type) {
                        case DELIVERY_TYPE_EXPRESS:
                            holder.expressTab.setVisibility(View.VISIBLE);
                            break;
                        case DELIVERY_TYPE_PICKUP:
                            holder.pickupTab.setVisibility(View.VISIBLE);
                            break;
                        case DELIVERY_TYPE_STORE:
                            holder.storeTab.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

            // Store details are refreshed only while the store tab is selected.
            if (holder.storeTab.isSelected()) {
                holder.storeInfoView.updateData(confirmOrderData, position);
            }

            // With customInfoPosition 1 the custom fields live in the header; with 2
            // buildItemLayout gives them a row of their own.
            if (confirmOrderData.customInfoPosition == 1) {
                addCustomInfoViews(confirmOrderData.custom_info, confirmOrderData.customInfoNum, holder.customInfoLayout);
            }


            // With is_no_ship_addr 1 the address view is hidden and gets no click handler.
            if (confirmOrderData.is_no_ship_addr == 1) {
                holder.addressView.setVisibility(View.GONE);
            } else {
                holder.addressView.setData(confirmOrderData);
                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooseAddress();

                    }
                });
            }
            // The delivery time row appears only when delivery info is visible, the order has
            // exactly one shop, that shop's timeDeliverySwitch is 1 and the order is not a period
            // buy.
            if(holder.deliveryInfoLayout.getVisibility() == View.VISIBLE && confirmOrderData.getShopProxyDTOs()!=null && confirmOrderData.getShopProxyDTOs().size()==1 && ((ShopInfo) confirmOrderData.getShopProxyDTOs().get(0)).getShopDelivery()!=null && (((ShopInfo) confirmOrderData.getShopProxyDTOs().get(0)).getShopDelivery().timeDeliverySwitch == 1 ) && !isPeriodBuy()){
                // One clock reading is shared by the default date, the slot lookup and both
                // dialogs, so they all agree on the current time.
                Long now = System.currentTimeMillis();
                ShopInfo shopInfo = (ShopInfo) confirmOrderData.getShopProxyDTOs().get(0);
                //如果页面未选定预期送达日期，则默认选第一个可选日期
                final ArrayList<Long> selectDays = DeliveryTimeUtil.getAvailableDates(shopInfo.getShopDelivery(), now.longValue());
                // Defaults only fill blanks: the first available date, then the first slot of the
                // chosen date, so a date or slot already held by this holder survives rebinding.
                if(holder.selectedTimestamp == null && selectDays != null && selectDays.size() > 0){
                    holder.selectedTimestamp = selectDays.get(0);
                }

                //如果页面未选定预期送达时间段，则默认选该日期下的第一个时间段
                List<String> timeList = DeliveryTimeUtil.getAvailableTimeQuantums(shopInfo.getShopDelivery(), holder.selectedTimestamp, now.longValue());
                if(TextUtils.isEmpty(holder.selectedTimeText) && timeList != null && timeList.size() > 0){
                    holder.selectedTimeText = timeList.get(0);
                }

               holder.shopInfo = shopInfo;
               holder.deliverTimeLayout.setVisibility(View.VISIBLE);
               // No available date: a placeholder is shown, the expected time sent with the order
               // is cleared, and a tap only shows a toast.
               if(holder.selectedTimestamp == null){
                   holder.deliveryTimeText.setText("暂无可选时间段");
                   ((ShopInfo) confirmOrderData.getShopProxyDTOs().get(0)).waiMaiExpectTime="";
                   holder.deliverTimeLayout.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           TransactionUtil.showToast("当前没有可选的送达时间");
                       }
                   });
               } else if(shopInfo.shopDelivery.fillTimeType == 0 || holder.selected){
                   // Taken when fillTimeType is 0 or the user already picked; the display uses the
                   // day label, and waiMaiExpectTime gets the formatted date and the slot joined
                   // by one space.
                   holder.deliveryTimeText.setText(DeliveryTimeUtil.getDayLabel(holder.selectedTimestamp)+" "+holder.selectedTimeText);
                   ((ShopInfo) confirmOrderData.getShopProxyDTOs().get(0)).waiMaiExpectTime=(DeliveryTimeUtil.formatDate(holder.selectedTimestamp)+" "+holder.selectedTimeText);
                   holder.deliverTimeLayout.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // The dialog opens on the current day and slot; its callback writes the
                           // pick into the holder and into the shop's waiMaiExpectTime.
                           final ShopInfo shopInfo = (ShopInfo) confirmOrderData.getShopProxyDTOs().get(0);
                           final  TimeSelectedDialogFragment timeSelectedDialogFragment = new TimeSelectedDialogFragment();
                           Bundle bundle = new Bundle();
                           bundle.putLong("selectTimeStamp", now);
                           bundle.putSerializable("shopDelivery",shopInfo.getShopDelivery());
                           bundle.putSerializable("selectDays",selectDays);
                           bundle.putLong("selectDay",holder.selectedTimestamp);
                           bundle.putBoolean("showDayInfo",true);

                           bundle.putString("selectTime",holder.selectedTimeText);
                           timeSelectedDialogFragment.setArguments(bundle);
                           timeSelectedDialogFragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                               @Override
                               public void onTimeSelected(Long selectedDay, String selectedTimePiece, String showTime, String expectTime) {
                                   holder.deliveryTimeText.setText(showTime);
                                   holder.shopInfo.waiMaiExpectTime = expectTime;
                                   holder.selectedTimestamp = selectedDay;
                                   holder.selectedTimeText = selectedTimePiece;

                               }
                           });
                           BaseDialogFragment.showFragment(timeSelectedDialogFragment, context);
                       }
                   });
               } else {
                   /**
                    * 未选定时间系列操作
                    */
                   shopInfo.localTimeSelectedView = holder.deliverTimeLayout;
                   // The unpicked row's view and position are stored on the shop so they can be
                   // found through it; a successful pick sets the position back to -1.
                   shopInfo.localTimeSelectedPositionInAdapter = position;

                   // Until a pick is made the row shows a grey, normal-weight prompt instead of a
                   // time.
                   holder.deliveryTimeText.setTextColor(Color.parseColor("#C0C0C0"));
                   holder.deliveryTimeText.setTypeface(FontUtils.getNormalFontTypeFace());
                   holder.deliveryTimeText.setText("请选择期望送达的时间");
                   holder.deliverTimeLayout.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           ShopInfo shopInfo = (ShopInfo) confirmOrderData.getShopProxyDTOs().get(0);
                           final  TimeSelectedDialogFragment timeSelectedDialogFragment = new TimeSelectedDialogFragment();
                           Bundle bundle = new Bundle();
                           bundle.putLong("selectTimeStamp", now);
                           bundle.putSerializable("shopDelivery",shopInfo.getShopDelivery());
                           bundle.putSerializable("selectDays", selectDays);
                           bundle.putBoolean("showDayInfo",true);

                           // The dialog is given a previous day and slot only after one was
                           // picked.
                           if(holder.selected){
                               bundle.putLong("selectDay",holder.selectedTimestamp);
                               bundle.putString("selectTime",holder.selectedTimeText);
                           }
                           timeSelectedDialogFragment.setArguments(bundle);
                           timeSelectedDialogFragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                               @Override
                               public void onTimeSelected(Long selectedDay, String selectedTimePiece, String showTime, String expectTime) {
                                   holder.deliveryTimeText.setText(showTime);
                                   // After a pick the text turns dark and bold and holder.selected
                                   // becomes true, so the next bind takes the display branch that
                                   // shows the chosen time.
                                   holder.deliveryTimeText.setTextColor(Color.parseColor("#333333"));
                                   holder.deliveryTimeText.setTypeface(FontUtils.getBoldFontTypeFace());
                                   holder.shopInfo.waiMaiExpectTime = expectTime;
                                   holder.selectedTimestamp = selectedDay;
                                   holder.selectedTimeText = selectedTimePiece;
                                   holder.selected = true;
                                   shopInfo.localTimeSelectedPositionInAdapter = -1;
                               }
                           });
                           BaseDialogFragment.showFragment(timeSelectedDialogFragment, context);
                       }
                   });
               }
            } else {
                // Any other case hides the delivery time row.
                holder.deliverTimeLayout.setVisibility(View.GONE);
            }

            // The receive phone field is shown only when eCode_flag is 1.
            if(confirmOrderData.eCode_info != null && confirmOrderData.eCode_info.eCode_flag == 1) {
                holder.receivePhoneLayout.setVisibility(View.VISIBLE);
                if (confirmOrderData.buyer != null) {
                    // The registered phone is filled in only while the field is empty, so typed
                    // input is not overwritten on rebind; a missing country code falls back to
                    // "86" and is copied to eCode_country.
                    if (!TextUtils.isEmpty(confirmOrderData.buyer.register_phone) && TextUtils.isEmpty(holder.receivePhoneEdit.getText().toString())) {
                        if (TextUtils.isEmpty(confirmOrderData.buyer.country_code)) {
                            confirmOrderData.buyer.country_code = "86";
                        }
                        confirmOrderData.buyer.eCode_country = confirmOrderData.buyer.country_code;
                        holder.countryCodeText.setText("+" + confirmOrderData.buyer.country_code);
                        holder.receivePhoneEdit.setText(confirmOrderData.buyer.register_phone);
                    }
                    // Removing before adding keeps exactly one registration of this adapter on the
                    // field across rebinds.
                    holder.receivePhoneEdit.removeTextChangedListener(OrderConfirmAdapter.this);
                    holder.receivePhoneEdit.addTextChangedListener(OrderConfirmAdapter.this);
                    // Copies the current text right away, since afterTextChanged only fires on
                    // later edits.
                    confirmOrderData.buyer.eCode_receive_phone = holder.receivePhoneEdit.getText().toString();
                }
                holder.countryCodeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CountrySelActivity.class);
                        // The country picker is started for a result with request code 107; any
                        // exception from the cast or the launch is swallowed.
                        try {
                            ((Activity) TransactionUtil.getContextFromView(view)).startActivityForResult(intent, 107);
                        } catch (Exception e) {}
                    }
                });
            } else {
                holder.receivePhoneLayout.setVisibility(View.GONE);
            }

            //添加身份证
            if(shopInfos != null && shopInfos.size()>0){
                // Any one shop needing an ID card is enough, but the field is filled from the
                // first shop's saved code.
                for (ShopInfo shopInfo : shopInfos) {
                    if (!TextUtils.isEmpty(shopInfo.getNeedIdCard()) && shopInfo.getNeedIdCard().equals(NEED_ID_CARD_FLAG)) {
                        idCardRequired = true;
                        break;
                    }
                }
                if (idCardRequired) {
                    ShopInfo shopInfo = shopInfos.get(0);
                    if (!TextUtils.isEmpty(shopInfo.getIdCardCode())) {
                        // Line breaks are removed before trimming; the alternation tries \r\n
                        // first, so a CRLF pair goes in one match.
                        shopInfo.setIdCardCode(shopInfo.getIdCardCode().replaceAll("(\r\n|\r|\n|\n\r)", ""));
                        idCardCode = shopInfo.getIdCardCode().trim();
                        holder.idCodeEdit.setText(shopInfo.getIdCardCode());
                    }

                    // A tap empties the field, and the watcher then sets idCardCode to an empty
                    // string.
                    holder.idCodeEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.idCodeEdit.setText("");
                        }
                    });
                    // Dropping the old watcher keeps one watcher on the field; the setText above
                    // ran before the new one is attached, which is why idCardCode was set directly
                    // from the shop.
                    holder.idCodeEdit.removeTextChangedListener(idCodeWatcher);
                    idCodeWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Applies trim and line break removal to every edit before storing it.
                            idCardCode = holder.idCodeEdit.getText().toString().trim().replaceAll("(\r\n|\r|\n|\n\r)", "");
                        }
                    };
                    holder.idCodeEdit.addTextChangedListener(idCodeWatcher);

                    holder.idCardArea.setVisibility(View.VISIBLE);
                } else {
                    holder.idCardArea.setVisibility(View.GONE);
                }
            } else {
                holder.idCardArea.setVisibility(View.GONE);
            }

            // The tax ID row is shown only for cross-border orders.
            if (confirmOrderData.flagInfo != null && confirmOrderData.flagInfo.crossBorder == 1) {
                holder.taxIdLayout.setVisibility(View.VISIBLE);
                if (confirmOrderData.buyer_address != null &&
                        !TextUtils.isEmpty(confirmOrderData.buyer_address.buyerIdNoCode) && !TextUtils.isEmpty(confirmOrderData.buyer_address.buyerIdNoName)) {
                    // Shown as the name, two spaces, then the code; both were checked non-empty,
                    // so the builder always holds the name when the code is appended.
                    StringBuilder builder = new StringBuilder();
                    builder.append(confirmOrderData.buyer_address.buyerIdNoName);
                    if (builder.length() > 0) {
                        builder.append("  " + confirmOrderData.buyer_address.buyerIdNoCode);
                    }
                    holder.taxIdText.setText(builder);
                    holder.taxIdText.setTypeface(FontUtils.getBoldFontTypeFace());
                } else {
                    holder.taxIdText.setText("");
                    holder.taxIdText.setTypeface(FontUtils.getNormalFontTypeFace());
                }

                holder.taxIdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the tax info editor prefilled with the current name and ID for a
                        // result with request code 109; context is cast to Activity for the
                        // launch.
                        Intent intent = new Intent(context, TaxFixInfoDialogActivity.class);
                        intent.putExtra("name", confirmOrderData.buyer_address.buyerIdNoName);
                        intent.putExtra("id", confirmOrderData.buyer_address.buyerIdNoCode);
                        ((Activity) context).startActivityForResult(intent, 109);
                    }
                });
            } else {
                holder.taxIdLayout.setVisibility(View.GONE);
            }


            if (shopInfos != null && shopInfos.size() > 0) {
                // The current choice passed in is the first shop's entry in shopOrderTypes, or 0
                // when it has none. A pick is stored under the first shop's id before the listener
                // is told.
                holder.payMethodView.setOrderTypes(shopInfos.get(0).getShopBase().getOrderTypeList(), new PayMethodView.PayTypeListener() {
                    @Override
                    public void onPayTypeChanged(int payWay) {
                        shopOrderTypes.put(shopInfos.get(0).getShopBase().getShopId(), payWay);
                        listener.onPayTypeSelected(payWay);
                    }
                }, getShopOrderType(shopInfos.get(0).getShopBase().getShopId()), shopInfos.size(), totalIntegral);
            } else {
                holder.payMethodView.setVisibility(View.GONE);
            }

            // An empty or null balance hides the points area.
            if (TextUtils.isEmpty(integralBalance)) {
                holder.integralLayout.setVisibility(View.GONE);
            } else {
                holder.integralLayout.setVisibility(View.VISIBLE);
                TextView integralText = holder.integralLayout.findViewById(R.id.txt_integral);
                String integralTextStr = integralBalance + "积分";
                integralText.setText(integralTextStr);
            }

            // Overrides the visibility set from is_no_ship_addr above, using the flag passed to
            // updateData.
            holder.addressView.setVisibility(noShipAddress ? View.GONE : View.VISIBLE);

            // The outer address block hides only when all five sections set above are hidden, so
            // this check has to stay after them.
            if (holder.deliveryTypeLayout.getVisibility() != View.VISIBLE && holder.storeInfoView.getVisibility() != View.VISIBLE && holder.addressView.getVisibility() != View.VISIBLE && holder.deliverTimeLayout.getVisibility() != View.VISIBLE
                    && holder.idCardArea.getVisibility() != View.VISIBLE) {

                holder.addressLayout.setVisibility(View.GONE);
            } else {
                holder.addressLayout.setVisibility(View.VISIBLE);
            }

            //温馨提示(用户地址提示)
            if (confirmOrderData.buyer_address != null && confirmOrderData.buyer_address.remindMsg != null && !confirmOrderData.buyer_address.remindMsg.isEmpty()) {
                // Shows the address reminder text only when it is non-null and non-empty.
                holder.taxHintText.setText(confirmOrderData.buyer_address.remindMsg);
                holder.taxHintLayout.setVisibility(View.VISIBLE);
            } else {
                holder.taxHintLayout.setVisibility(View.GONE);
            }
        }

        /**
         * True when the response flags periodBuy as 1; such orders get no delivery time row.
         */
        private boolean isPeriodBuy(){
            return confirmOrderData.flagInfo!=null && confirmOrderData.flagInfo.periodBuy == 1;
        }

        /**
         * Counts entries with can_select 1; null gives 0. For example can_select values 1, 0, 1
         * give 2, which shows the tab bar.
         */
        private int countSelectableExpressTypes(List<ExpressTypeData.ExpressType> expressTypes) {
            int count = 0;
            for (int i = 0; expressTypes != null && i < expressTypes.size(); i++) {
                ExpressTypeData.ExpressType expressType = expressTypes.get(i);
                if (expressType.can_select == 1) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Wires the express tab. The listener gets (0, false) first, then both lists mark express
         * as selected, then the tabs restyle and delivery info replaces store info.
         */
        private void bindPickupClick(final ViewHolderHeader holder) {
            holder.expressTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onExpressTypeSelected(0, false);
                    }

                    selectExpressType(DELIVERY_TYPE_EXPRESS, shopExpressTypes, expressTypes);

                    holder.applySelectedStyle(holder.expressTab, true);
                    holder.applySelectedStyle(holder.storeTab, false);
                    holder.applySelectedStyle(holder.pickupTab, false);
                    holder.storeInfoView.setVisibility(View.GONE);
                    holder.deliveryInfoLayout.setVisibility(View.VISIBLE);

                }
            });
        }


        /**
         * Wires the pickup tab in the same order as the express tab, marking pickup as the
         * selected type.
         */
        private void bindSecondExpressClick(final ViewHolderHeader holder) {
            holder.pickupTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onExpressTypeSelected(0, false);
                    }

                    selectExpressType(DELIVERY_TYPE_PICKUP, shopExpressTypes, expressTypes);

                    holder.applySelectedStyle(holder.pickupTab, true);
                    holder.applySelectedStyle(holder.expressTab, false);
                    holder.applySelectedStyle(holder.storeTab, false);
                    holder.storeInfoView.setVisibility(View.GONE);
                    holder.deliveryInfoLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Sets selected to 1 on entries whose type matches and 0 on the rest, in the shop list
         * when present and in the order-level list. Each matching order-level entry is also posted
         * to WDMessager under "selected_express_type".
         */
        private void selectExpressType(int deliveryType, List<ExpressTypeData.ExpressType> shopExpressTypes, List<ExpressTypeData.ExpressType> expressTypes) {
            if (shopExpressTypes != null) {
                for (int i = 0; i < shopExpressTypes.size(); i++) {
                    if (shopExpressTypes.get(i).type == deliveryType) {
                        shopExpressTypes.get(i).selected = 1;
                    } else {
                        shopExpressTypes.get(i).selected = 0;
                    }
                }
            }
            for (int i = 0; i < expressTypes.size(); i++) {
                if (expressTypes.get(i).type == deliveryType) {
                    expressTypes.get(i).selected = 1;
                    WDMessager.getInstance().post("selected_express_type", expressTypes.get(i));
                } else {
                    expressTypes.get(i).selected = 0;
                }
            }
        }

        /**
         * Wires the store tab. Unlike the other two tabs it leaves the selected flags unchanged
         * and reports (1, true) after restyling.
         */
        private void bindThirdExpressClick(final ViewHolderHeader holder) {
            holder.storeTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.applySelectedStyle(holder.storeTab, true);
                    holder.applySelectedStyle(holder.expressTab, false);
                    holder.applySelectedStyle(holder.pickupTab, false);
                    holder.storeInfoView.setVisibility(View.VISIBLE);
                    holder.deliveryInfoLayout.setVisibility(View.GONE);

                    if (listener != null) {
                        listener.onExpressTypeSelected(1, true);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * Lays rows out from position 0 upward. For example one named shop with two items and one
         * plain discount, and nothing else, gives header "0", shop header "0", items "0,0" and
         * "0,1", a divider, shop discount "0,0" and footer "0", so itemCount is 7.
         */
        private void buildItemLayout() {
            int index = 0;
            // itemTypes and itemKeys are overwritten position by position, while shopItemPositions
            // is cleared because only must-buy shops add entries.
            shopItemPositions.clear();

            // The header row is added when there are shops or invalid items.
            if ((shopInfos != null && shopInfos.size() > 0) || (invalidItems != null && invalidItems.size() > 0)) {
                //创建购物车Header的位置
                itemTypes.put(index, TYPE_HEADER);
                itemKeys.put(index, "0");
                index++;
            }

            if (shopInfos != null && shopInfos.size() > 0) {

                //创建店铺列表和对应位置
                String shopKey;
                for (int shopIndex = 0; shopIndex < shopInfos.size(); shopIndex++) {
                    ShopInfo shopInfo = shopInfos.get(shopIndex);

                    // A shop gets a header row only when its base has a non-empty name.
                    if (shopInfo != null && shopInfo.getShopBase() != null && !TextUtils.isEmpty(shopInfo.getShopBase().shopName)) {
                        itemTypes.put(index++, TYPE_SHOP_HEADER);
                        itemKeys.put(index - 1, String.valueOf(shopIndex));
                    }

                    // Items with itemType 8 get no row of their own; null entries still get one.
                    // Keys are "shop,item".
                    for (int j = 0; j < shopInfo.getItemInfoList().size(); j++) {
                        //itemType 为 8 的商品不单独展示
                        if (shopInfo.getItemInfoList().get(j) == null || shopInfo.getItemInfoList().get(j).itemType != 8) {
                            itemTypes.put(index++, TYPE_SHOP_ITEM);
                            shopKey = String.valueOf(shopIndex) + "," + String.valueOf(j);
                            itemKeys.put(index - 1, shopKey);
                        }
                    }

                    if (shopInfo.presentArea != null || (shopInfo.sendItems != null && shopInfo.sendItems.size() > 0)) {
                        itemTypes.put(index++, TYPE_FULL_SENDING);
                        shopKey = String.valueOf(shopIndex);
                        itemKeys.put(index - 1, shopKey);
                    }

                    // A present coupon that is not hidden gets its own giveaway row; the discount
                    // loop below skips such coupons.
                    ShopDiscount giveAway = ViewHolderGiveawayCouponsView.findPresentCoupon(shopInfo);
                    if (giveAway != null && giveAway.hidden != 1) {
                        itemTypes.put(index++, TYPE_GIVEAWAY_COUPONS);
                        shopKey = String.valueOf(shopIndex);
                        itemKeys.put(index - 1, shopKey);
                    }


                    if (shopInfo.proItems != null && shopInfo.proItems.size() > 0) {
                        itemTypes.put(index++, TYPE_FULL_GIVING);
                        shopKey = String.valueOf(shopIndex);
                        itemKeys.put(index - 1, shopKey);
                    }

                    //必买区
                    if (shopInfo.mustbuyArea != null && shopInfo.mustbuyArea.ruleList != null && shopInfo.mustbuyArea.ruleList.size() > 0) {
                        itemTypes.put(index++, TYPE_MUST_BUY);
                        shopKey = String.valueOf(shopIndex);
                        itemKeys.put(index - 1, shopKey);
                        // Records where this shop's must-buy row sits, for callers of
                        // getShopItemPositions.
                        shopItemPositions.put(shopIndex, index - 1);
                    }
                    //失效商品
                    if (shopInfo.getInvalidItemInfoList() != null && shopInfo.getInvalidItemInfoList().size() > 0) {
                        itemTypes.put(index++, TYPE_INVALID_SHOP_ITEMS);
                        shopKey = String.valueOf(shopIndex);
                        itemKeys.put(index - 1, shopKey);
                    }


                    // Every shop gets a divider before its discounts; it has no key.
                    itemTypes.put(index++, TYPE_DIVIDER);

                    //创建优惠卷和优惠卷对应的ShopIndex, couponIndex
                    for (int couponIndex = 0; couponIndex < shopInfo.getDiscountList().size(); couponIndex++) {
                        // Discounts whose toolCode contains "presentCoupon" are skipped. The rest
                        // become a code row for expand type "2", a gift card row when toolCode
                        // contains "giftcard", or a plain shop discount row, each keyed
                        // "shop,discount".
                        if (shopInfo.getDiscountList().get(couponIndex) == null  || ((ShopDiscount) shopInfo.getDiscountList().get(couponIndex)).toolCode==null || ! ((ShopDiscount) shopInfo.getDiscountList().get(couponIndex)).toolCode.contains("presentCoupon")) {
                            if (TextUtils.equals("2", ((ShopDiscount) shopInfo.getDiscountList().get(couponIndex)).getExpandType())) {
                                itemTypes.put(index++, TYPE_COUPON_CODE);

                            } else if (((ShopDiscount) shopInfo.getDiscountList().get(couponIndex)).toolCode != null && ((ShopDiscount) shopInfo.getDiscountList().get(couponIndex)).toolCode.contains("giftcard")) {
                                itemTypes.put(index++, TYPE_GIFT_CARD);
                            } else {
                                itemTypes.put(index++, TYPE_SHOP_DISCOUNT);
                            }
                            shopKey = String.valueOf(shopIndex) + "," + String.valueOf(couponIndex);
                            itemKeys.put(index - 1, shopKey);
                        }
                    }

                    // Every shop ends with a footer keyed by its index.
                    itemTypes.put(index++, TYPE_SHOP_FOOTER);
                    shopKey = String.valueOf(shopIndex);
                    itemKeys.put(index - 1, shopKey);

                    // The store price row appears only once, after the first shop's footer, and
                    // only when there are vcard activities.
                    if ((confirmOrderData.vcardActivityInfos != null && confirmOrderData.vcardActivityInfos.size() > 0) && shopIndex == 0) {
                        itemTypes.put(index++, TYPE_STORE_PRICE);
                    }

                    //换购区
                    if (shopInfo.getChangePurchase() != null && shopInfo.getChangePurchase().changePurchaseItemList != null && shopInfo.getChangePurchase().changePurchaseItemList.size() > 0) {
                        itemTypes.put(index++, TYPE_CHANGE_PURCHASE);
                        shopKey = String.valueOf(shopIndex);
                        itemKeys.put(index - 1, shopKey);
                    }
                }
            }
            // Each invalid shop adds a header and a footer with the same key; two invalid shops
            // give header "0", footer "0", header "1", footer "1".
            if (invalidShopInfos != null) {
                int invalidShopItems = 0;
                while (invalidShopItems < invalidShopInfos.size()) {
                    itemTypes.put(index++, TYPE_INVALID_SHOP_HEADER);
                    itemKeys.put(index - 1, String.valueOf(invalidShopItems));
                    itemTypes.put(index++, TYPE_INVALID_SHOP_FOOTER);
                    itemKeys.put(index - 1, String.valueOf(invalidShopItems));
                    invalidShopItems++;
                }
            }
            int discountSize = 0;
            if (discountList != null && !discountList.isEmpty()) {
                while (discountSize < discountList.size()) {
                    // Order-level discounts map by expand type: "3" to a point row, "1" to a
                    // coupon row, anything else to a default discount row, each keyed by its
                    // index.
                    switch (discountList.get(discountSize).getExpandType()) {
                        case "3":
                            itemTypes.put(index++, TYPE_POINT_ITEM);
                            itemKeys.put(index - 1, String.valueOf(discountSize));
                            break;
                        case "1":
                            itemTypes.put(index++, TYPE_COUPON);
                            itemKeys.put(index - 1, String.valueOf(discountSize));
                            break;
                        default:
                            itemTypes.put(index++, TYPE_DEFAULT_DISCOUNT);
                            itemKeys.put(index - 1, String.valueOf(discountSize));
                            break;
                    }
                    discountSize++;
                }
            }

            // From here on, bottom rows follow in a fixed order: transfer order, custom info, pay
            // type, image tips, agreements, cross-border tip, support text.
            if(confirmOrderData.getContactShopProxyDTOs()!=null && ! confirmOrderData.getContactShopProxyDTOs().isEmpty()){
                itemTypes.put(index, TYPE_TRANSFER_ORDER);
                index++;
            }

            if(confirmOrderData.customInfoPosition == 2){
                itemTypes.put(index, TYPE_CUSTOM_INFO);
                index++;
            }

            if (!CollectionUtil.isEmpty(confirmOrderData.pay_options)) {
                itemTypes.put(index, TYPE_PAY_TYPE);
                // The pay type row is the only bottom row given a key, always "0".
                itemKeys.put(index, "0");
                index++;
            }

            if(confirmOrderData.bottomTipsUrls!=null && ! confirmOrderData.bottomTipsUrls.isEmpty()) {
                itemTypes.put(index, TYPE_IMG_TXT_EXPLAIN);
                index++;
            }

            // The agreement row appears only when filtering for the selected pay type leaves at
            // least one agreement.
            List<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfos = filterAgreements(confirmOrderData.agreementInfoList,
                    getSelectedPayType(confirmOrderData.pay_options));
            if (agreementInfos != null && !agreementInfos.isEmpty()) {
                itemTypes.put(index, TYPE_UNSUPPORTED_REFUND);
                index++;
            }

            if (confirmOrderData.flagInfo != null && confirmOrderData.flagInfo.crossBorder == 1) {
                itemTypes.put(index, TYPE_CROSS_TAX_TIP);
                index++;
            }

            if (!TextUtils.isEmpty(confirmOrderData.bottomSupportText)) {
                itemTypes.put(index, TYPE_BOTTOM_SUPPORT);
                index++;
            }

            // The final index equals the number of rows written.
            itemCount = index;
        }

        /**
         * Returns the pay_type of the first selected option, or 0 when none is selected or the
         * list is null.
         */
        private int getSelectedPayType(List<PayOption> options) {
            int selectPayType = 0;
            for (int i = 0; options != null && i < options.size(); i++) {
                if (options.get(i) != null && options.get(i).selected == 1) {
                    selectPayType = options.get(i).pay_type;
                    break;
                }
            }
            return selectPayType;
        }

        /**
         * 过滤不支持的协议
         */
        public List<ConfirmOrderRespProxyDTO.AgreementInfo> filterAgreements(List<ConfirmOrderRespProxyDTO.AgreementInfo> agreements, int selectPayType) {
            // Builds a fresh list each call. With no agreements but a protocol extension holding
            // protocols, one agreement is made from the extension's name (empty if blank) and URL.
            // Otherwise agreements are copied, except type 5, which stays only for a protocol pay
            // type while wdfProtocolUrl is set; for example types 5 and 1 under pay type 3 leave
            // only type 1.
            List<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfoList = new ArrayList<>();
            if (agreements == null && protocolExtension != null
                    && protocolExtension.protocolList != null && !protocolExtension.protocolList.isEmpty()) {
                ConfirmOrderRespProxyDTO.AgreementInfo agreementInfo = new ConfirmOrderRespProxyDTO.AgreementInfo();
                String protocolName = "";
                if (!StringUtils.isEmpty(protocolExtension.protocolName)) {
                    protocolName = protocolExtension.protocolName;
                }
                if (!StringUtils.isEmpty(protocolExtension.wdfProtocolUrl)) {
                    agreementInfo.agreementUrl = protocolExtension.wdfProtocolUrl;
                }
                agreementInfo.agreementName = protocolName;
                agreementInfoList.add(agreementInfo);
            } else {
                for (int i = 0; agreements != null && i < agreements.size(); i++) {
                    if (agreements.get(i).agreementType == 5) {
                        if (isProtocolPayType(selectPayType) && confirmOrderData.wdfProtocolUrl != null) {
                            agreementInfoList.add(agreements.get(i));
                        }
                    } else {
                        agreementInfoList.add(agreements.get(i));
                    }
                }
            }
            return agreementInfoList;
        }

        @Override
        public int getItemViewType(int position) {
            // valueAt treats position as an index; because keys are written densely from 0, index
            // and position coincide for every position below itemCount.
            return itemTypes == null ? TYPE_SHOP_ITEM : (int) itemTypes.valueAt(position);
        }

        public void setBuyerAddress(ConfirmOrderRespProxyDTO.BuyerAddress address) {

            // Publishes the address to the activity-scoped ConfirmOrderViewModel;
            // LiveData.setValue must be called on the main thread.
            ViewModelProviders.of((FragmentActivity) context).get(ConfirmOrderViewModel.class).getBuyerAddress().setValue(address);

            buyerAddress = address;
            // Rebinds the rows without rebuilding the layout; the address pickers read the stored
            // address when tapped.
            notifyDataSetChanged();
        }

        /**
         * Replaces all row data in order: lists with empty fallbacks, order types from the new
         * shops, scalar fields, then a layout rebuild before notifying.
         */
        public void updateData(ConfirmOrderRespProxyDTO confirmOrderData, boolean noShipAddress) {
            this.noShipAddress = noShipAddress;
            this.confirmOrderData = confirmOrderData;
            shopInfos = confirmOrderData.getShopProxyDTOs();
            if (shopInfos == null) {
                shopInfos = new ArrayList<>(0);
            }

            contactShopInfos = confirmOrderData.getContactShopProxyDTOs();
            if(contactShopInfos==null){
                contactShopInfos = new ArrayList<>(0);
            }

            invalidShopInfos = confirmOrderData.getInvalidShopProxyDTOs();

            // Runs after shopInfos and contactShopInfos are assigned, since it reads both.
            initOrderTypes();
            invalidItems = confirmOrderData.getInvalidItemList();
            if (invalidItems == null) {
                invalidItems = new ArrayList<>(0);
            }
            discountList = confirmOrderData.getDiscountList();
            if (discountList == null) {
                discountList = new ArrayList<>(0);
            }
            invoiceInfo = confirmOrderData.invoice_info;
            totalIntegral = confirmOrderData.totalIntegral;
            // Resets editable on every update, which is why setEditable has to come afterwards.
            editable = false;
            integralBalance = confirmOrderData.vjifenBalance;
            shopMemberInfo = confirmOrderData.shopMemberInfo;
            // The layout must be rebuilt before notifying, so the counts and types match the new
            // data.
            buildItemLayout();
            notifyDataSetChanged();

        }

        /**
         * Seeds shopOrderTypes and contactOrderTypes from each shop's order type list and
         * snapshots the shop map. An empty shop list leaves the maps as they were.
         */
        private void initOrderTypes() {
            if (shopInfos != null && shopInfos.size() > 0) {
                // The map is emptied first, so the keep-or-reset branch below runs only when a
                // shop id repeats in the list; any other shop takes its default type.
                shopOrderTypes.clear();
                for (ShopInfo shopInfo : shopInfos) {
                    String shopId = shopInfo.getShopBase().getShopId();
                    List<OrderType> orderTypes = shopInfo.getShopBase().getOrderTypeList();
                    if (shopOrderTypes.containsKey(shopId)) {
                        boolean hasType = false;
                        int defaultType = -1;
                        for (OrderType orderType : orderTypes) {
                            if (orderType.getIsDefault() == 1) {
                                defaultType = orderType.getOrderType();
                            }
                            // The kept type must appear in the shop's list; the loop stops early
                            // once both a default and the kept type have been found.
                            if (orderType.getOrderType() == shopOrderTypes.get(shopId)) {
                                hasType = true;
                            }
                            if (defaultType != -1 && hasType) {
                                break;
                            }
                        }
                        // A kept type missing from the list falls back to the default, or to -1
                        // when the shop has no default.
                        if (!hasType) {
                            shopOrderTypes.put(shopId, defaultType);
                        }
                    } else {//如果第一次初始化
                        // With no default, no entry is added and getShopOrderType reports 0 for
                        // that shop.
                        for (OrderType orderType : orderTypes) {
                            if (orderType.getIsDefault() == 1) {
                                shopOrderTypes.put(shopId, orderType.getOrderType());
                                break;

                            }
                        }
                    }
                    // The snapshot gets the entry just decided, which is null for a shop without a
                    // default; the snapshot itself is never cleared.
                    shopOrderTypeSnapshot.put(shopId, shopOrderTypes.get(shopId));
                }
            }

            // Contact shops follow the same rules but get no snapshot.
            if (contactShopInfos != null && contactShopInfos.size() > 0) {
                contactOrderTypes.clear();
                for (ShopInfo shopInfo : contactShopInfos) {
                    String shopId = shopInfo.getShopBase().getShopId();
                    List<OrderType> orderTypes = shopInfo.getShopBase().getOrderTypeList();
                    if (contactOrderTypes.containsKey(shopId)) {
                        boolean hasType = false;
                        int defaultType = -1;
                        for (OrderType orderType : orderTypes) {
                            if (orderType.getIsDefault() == 1) {
                                defaultType = orderType.getOrderType();
                            }
                            if (orderType.getOrderType() == contactOrderTypes.get(shopId)) {
                                hasType = true;
                            }
                            if (defaultType != -1 && hasType) {
                                break;
                            }
                        }
                        if (!hasType) {
                            contactOrderTypes.put(shopId, defaultType);
                        }
                    } else {//如果第一次初始化
                        for (OrderType orderType : orderTypes) {
                            if (orderType.getIsDefault() == 1) {
                                contactOrderTypes.put(shopId, orderType.getOrderType());
                                break;
                            }
                        }
                    }
                }
            }

        }

        /**
         * The getters return the live objects, so callers share every later change.
         */
        public SparseArray<String> getShopKeys() {
            return shopKeys;
        }

        public SparseArray<String> getShopValues() {
            return shopValues;
        }

        public SparseIntArray getShopItemPositions() {
            return shopItemPositions;
        }

        public boolean isIdCardRequired() {
            return idCardRequired;
        }

        public void setIdCardRequired(boolean idCardRequired) {
            this.idCardRequired = idCardRequired;
        }

        public void setPayTypeChanged(boolean payTypeChanged) {
            this.payTypeChanged = payTypeChanged;
        }

        public void setProtocolExtension(GetPayListResponse.ProtocolExtension protocolExtension) {
            this.protocolExtension = protocolExtension;
        }

        public String getIdCardCode() {
            return idCardCode;
        }

        /**
         * Reports 0 before any response is set.
         */
        public int getNoShipAddress() {
            if (confirmOrderData == null) {
                return 0;
            }
            return confirmOrderData.is_no_ship_addr;

        }

        /**
         * Position 1 returns the header answers in insertion order; position 2 flattens the row's
         * maps in list order, skipping null or empty ones; anything else returns an empty list.
         */
        public List<CustomInfoReq> getCustomInfoRequests() {
            if(confirmOrderData.customInfoPosition == 1){
                List<CustomInfoReq> customInfoReqList = new ArrayList<>();
                for (String key : customInfoMap.keySet()) {
                    customInfoReqList.add(customInfoMap.get(key));
                }
                return customInfoReqList;
            } else if(confirmOrderData.customInfoPosition == 2){
                List<CustomInfoReq> customInfoReqList = new ArrayList<>();
                for (int i = 0; i < customInfoMaps.size(); i++) {
                    if (customInfoMaps.get(i) != null && !customInfoMaps.get(i).isEmpty()) {
                        for (String key : customInfoMaps.get(i).keySet()) {
                            customInfoReqList.add(customInfoMaps.get(i).get(key));
                        }
                    }
                }
                return customInfoReqList;
            } else {
                return new ArrayList<>();
            }

        }

        /**
         * Returns 0 for a shop with no entry; for example a shop whose list had no default reads
         * as 0.
         */
        public int getShopOrderType(String shopId) {
            return shopOrderTypes.containsKey(shopId) ? shopOrderTypes.get(shopId) : 0;
        }

        public int getContactOrderType(String shopId) {
            return contactOrderTypes.containsKey(shopId) ? contactOrderTypes.get(shopId) : 0;
        }

        public SimpleArrayMap<String, Integer> getContactOrderTypes() {
            return contactOrderTypes;
        }

        public SimpleArrayMap<String, Integer> getShopOrderTypes() {
            return shopOrderTypes;
        }

        public void chooseAddress() {
            String addressId = buyerAddress.address_id;
            HashMap<String, String> map = new HashMap<>();
            // String concatenation turns a null address id into the text "null" for the logged
            // event.
            map.put("addressId", "" + addressId);
            TransactionUtil.commitClickEvent("trade_address", map);
            // The chooser opens only for a non-empty address id; the shop id goes along only when
            // the order has exactly one shop, and the result arrives under request code 100.
            if (!TextUtils.isEmpty(addressId)) {
                Intent intent = new Intent(context, ChooseAddressDialogActivity.class);
                if (confirmOrderData.getShopProxyDTOs() != null && confirmOrderData.getShopProxyDTOs().size() == 1) {//只有一个店铺的时候才会传值
                    intent.putExtra("ORDER_SHOP_ID", ((ShopInfo) confirmOrderData.getShopProxyDTOs().get(0)).getShopBase().curShopId);
                }
                intent.putExtra("OLD_ADDRESS_ID", addressId);
                intent.putExtra("NEED_LOCATION", hasSelectedPickupType());
                ((OrderConfirmActivity) context).startActivityForResult(intent, 100);
            }
        }

        /**
         * Same as chooseAddress but always opens the chooser and also passes the whole address as
         * OLD_ADDRESS_MODEL.
         */
        public void chooseAddressWithModel() {
            String addressId = buyerAddress.address_id;
            HashMap<String, String> map = new HashMap<>();
            map.put("addressId", "" + addressId);
            TransactionUtil.commitClickEvent("trade_address", map);

            Intent intent = new Intent(context, ChooseAddressDialogActivity.class);
            if (confirmOrderData.getShopProxyDTOs() != null && confirmOrderData.getShopProxyDTOs().size() == 1) {//只有一个店铺的时候才会传值
                intent.putExtra("ORDER_SHOP_ID", ((ShopInfo) confirmOrderData.getShopProxyDTOs().get(0)).getShopBase().curShopId);
            }
            intent.putExtra("OLD_ADDRESS_ID", addressId);
            intent.putExtra("OLD_ADDRESS_MODEL", buyerAddress);
            intent.putExtra("NEED_LOCATION", hasSelectedPickupType());
            ((OrderConfirmActivity) context).startActivityForResult(intent, 100);

        }

        //是否为需要显示协议的支付类型
        private boolean isProtocolPayType(int selectPayType) {
            // Only these four selected pay types keep type 5 agreements in filterAgreements.
            return selectPayType == 2 || selectPayType == 6 || selectPayType == 10 || selectPayType == 9;
        }

        /**
         * Receiver for choices made in rows; this adapter calls the delivery, pay type, purchase,
         * must-buy and store price hooks, and the rest are handed to holders through it.
         */
        public interface OrderConfirmCallback {
            void onItemSelected(List<ShopInfo> shopInfos, ItemOrderModel itemOrderModel, int itemCount);

            void onPayTypeSelected(int orderType);

            void onSelectAllChanged(boolean allSelected);

            void onItemCountChanged(String itemKey, int itemCount);

            void onPriceTypesChanged(int itemCount, int priceTypesCount, ArrayList<PriceType> priceTypes);

            /**
             * In this file expressType is 0 for the express and pickup tabs and 1 for the store
             * tab; fromUser is true only from a store tab tap.
             */
            void onExpressTypeSelected(int expressType, boolean fromUser);

            void onExpressTypeChanged(int expressType);

            void onDiscountSelected(BaseDiscount baseDiscount, int position);

            void onDiscountCodeChanged(BaseDiscount baseDiscount, String code);

            void onShopDiscountSelected(ShopInfo shopInfo, BaseDiscount baseDiscount, int position);

            void onPurchaseChanged();

            void onRemindClicked();

            void onTimeSelected(String date, String time);

            /**
             * Gets the shop id and rule id reported by the must-buy row's selection.
             */
            void onMustBuyChanged(String shopId, String refuseRuleId);

            void onMustBuyAdded();

            void onMustBuyRemoved();

            void onStorePriceChanged();

            void onStorePriceSelected(String url);
        }

}
