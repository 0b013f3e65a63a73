/*
 * Drives the bottom action bar of a goods detail page and routes its button taps. bindData stores
 * the response and tracker, then updateItemStatus turns stock, item status and the timing-sale
 * flag into a status code that setGoodsStatus uses to show either the single cannot-buy label or
 * the cart and buy pair. For a timed sale a CountDownTimer rewrites the buy button every second;
 * when it finishes it restores the button and notifies the OnPreCountDownFinishListener. Taps lead
 * to the SKU dialog, the shop page, an IM chat opened after a seller IM id request, or a collect
 * or cancel-collect request whose success adjusts the cached favorite count. A running timer can
 * be stopped from outside only through cancelTimingSoldCountDown.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.goodsdetail.util.GoodsDetailUtTracker;
import com.fenvolin.qualator.buyer.goodsdetail.util.GoodsDetailValidator;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.IMResult;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.network.collect.CommodityCollectControlCenter;
import com.fenvolin.qualator.buyer.request.GetIMIDRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.TransactionHelper;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.tool.TimeFormatUtils;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.transaction.util.TransactionUtils;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsBottomView extends FrameLayout implements View.OnClickListener {
    private View imBtn;//联系卖家
    private Button collectBtn;//收藏
    private Button enterShopBtn;//逛逛店铺
    private TextView addCartBtn;//加入购物车
    private TextView buyBtn;//购买
    private TextView cannotBuyBtn;//不可购买

    /**
     * Null until bindData runs; every action method checks it through isDataValid or
     * GoodsDetailValidator before reading nested info.
     */
    private GoodsDetailResponse goodsDetail;
    /**
     * May stay null, so every tracking call below is guarded by a null check.
     */
    private GoodsDetailUtTracker goodsUt;

    /**
     * At most one timer is kept: startTimingSoldCountDown cancels the previous one before
     * replacing it, so two timers never write the buy button at once.
     */
    private CountDownTimer timingSoldTimer;
    private OnPreCountDownFinishListener preCountDownFinishListener;
    /**
     * Passed unchanged to TransactionHelper.showSkuDialog; stays null if setSkuEvent is never
     * called.
     */
    private SkuEvent skuEvent;

    public GoodsBottomView(Context context) {
        super(context);
        initView();
    }

    public GoodsBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GoodsBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflation must come first because bindViews searches the inflated children, and the
     * listeners need the bound views.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goodsdetail_view_bottom, this);
        bindViews();
        setClickListeners();
    }

    public void setOnPreCountDownFinishListener(OnPreCountDownFinishListener preCountDownFinishListener){
        this.preCountDownFinishListener = preCountDownFinishListener;
    }

    /**
     * The status update and the logo load both read the response stored here, so they must run
     * after the assignment.
     */
    public void bindData(GoodsDetailResponse response, GoodsDetailUtTracker tracker) {
        this.goodsDetail = response;
        this.goodsUt = tracker;
        updateItemStatus();
        loadSellerLogo();
    }

    /**
     * Swaps only the tracker; the button states are not recomputed.
     */
    public void setGoodsUt(GoodsDetailUtTracker tracker){
        this.goodsUt = tracker;
    }

    private void loadSellerLogo(){
        // The cast assumes that wdb_im_img in the layout is a WdImageView.
        if(GoodsDetailValidator.isValid(goodsDetail)){
            try {
                ImageFetcher.loadImage((WdImageView) findViewById(R.id.wdb_im_img),
                        goodsDetail.getShopInfo().getShopBaseInfo().getSellerLogo());
            } catch (Exception e) {
            }
        }
    }

    // -1: unavailable, 0: on sale, 1: off shelf, 2: deleted, 4: sold out, 5: timed sale pending
    public void setGoodsStatus(int goodsStatus) {
        // Any code not listed falls to default and leaves the bar unchanged; -1 shows the
        // cannot-buy label with empty text.
        switch (goodsStatus) {
            case -1:
                showUnavailableState(false, "");
                break;
            case 1:
                showUnavailableState(false, "商品已下架");
                break;
            case 4:
                showUnavailableState(false, "商品已售罄");
                break;
            case 2:
                showUnavailableState(false, "商品已删除");
                break;
            // The buttons are shown first, and then the countdown disables buy and replaces its
            // text.
            case 5:
                showUnavailableState(true, "");
                startTimingSoldCountDown();
                break;
            // This branch makes both buttons clickable and resets the buy text, which also
            // replaces any countdown label left on the button.
            case 0:
                showUnavailableState(true, "");
                buyBtn.setClickable(true);
                addCartBtn.setClickable(true);
                buyBtn.setText("立即购买");
                break;
            default:
                break;
        }
    }

    /**
     * Maps the response onto a status code with a fixed precedence: deleted (2) beats off shelf
     * (1), which beats no stock (mapped to 4). For example, stock 0 with status 1 shows the
     * off-shelf label, not sold out.
     */
    private void updateItemStatus(){
        if(GoodsDetailValidator.isValid(goodsDetail)){
            try {
                long itemStock = goodsDetail.getItemInfo().getBaseItemInfo().getItemStock();
                // Cart clickability is set here first and narrowed below by showCart only on the
                // for-sale path.
                addCartBtn.setClickable(true);
                int itemStatus = goodsDetail.getItemInfo().getBaseItemInfo().getItemStatus();
                if(itemStock <= 0 || itemStatus == 1 || itemStatus == 2){
                    if(itemStatus == 2){
                        setGoodsStatus(itemStatus);
                    }else if(itemStatus == 1){
                        setGoodsStatus(itemStatus);
                    }else if(itemStock <= 0){
                        setGoodsStatus(4);
                    }
                }else{
                    // Buy and cart are greyed out and made unclickable on their own when the
                    // server disallows them, before the sale mode is chosen.
                    if (!goodsDetail.getItemInfo().getBaseItemInfo().getAllowBuy()){
                        buyBtn.setClickable(false);
                        buyBtn.setTextColor(Color.parseColor("#bbbbbb"));
                        buyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_buy_untouch);
                    }
                    if (!goodsDetail.getItemInfo().getBaseItemInfo().getShowCart()) {
                        addCartBtn.setClickable(false);
                        addCartBtn.setTextColor(Color.parseColor("#bbbbbb"));
                        addCartBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_cart_untouch);
                    }
                    // A timed sale goes to code 5, which starts the countdown; otherwise the item
                    // is treated as on sale.
                    if(goodsDetail.getItemInfo().getBaseItemInfo().getTimingSold()){
                        setGoodsStatus(5);
                    }else{
                        setGoodsStatus(0);
                        // These two lines must follow setGoodsStatus(0), which sets both buttons
                        // clickable unconditionally; they put back the allowBuy and showCart
                        // limits. The grey styling from above is kept, because case 0 does not
                        // touch colors.
                        buyBtn.setClickable(goodsDetail.getItemInfo().getBaseItemInfo().getAllowBuy());
                        addCartBtn.setClickable(goodsDetail.getItemInfo().getBaseItemInfo().getShowCart());
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * The buy button gets its active color and background back before the timing-sale check, even
     * if it was greyed out earlier.
     */
    private void startTimingSoldCountDown() {
        buyBtn.setTextColor(getResources().getColor(R.color.wdb_detail_shoporbuy_color));
        buyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_buy);
        if(GoodsDetailValidator.isValid(goodsDetail) && goodsDetail.getItemInfo().getBaseItemInfo().getTimingSold()){
            if(timingSoldTimer != null)
                timingSoldTimer.cancel();
            final String asap = "即将开售\n";
            // The duration is read as milliseconds and the timer ticks every 1000 ms.
            timingSoldTimer = new CountDownTimer(goodsDetail.getItemInfo().getBaseItemInfo().getTimingSoldDuration(), 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The button is disabled on every tick, so it stays unclickable for the whole
                    // countdown.
                    buyBtn.setClickable(false);
                    // For example, 65000 ms left gives 65 seconds to formatSeconds; integer
                    // division drops the partial second.
                    String countDownStr = asap +
                            TimeFormatUtils.formatSeconds(millisUntilFinished / 1000);
                    SpannableStringBuilder spanCountDownStr = new SpannableStringBuilder(countDownStr);
                    // The label and its newline get white text at 15 dip; the remaining time text
                    // gets the 0xfffecdc9 color at 12 dip. The second argument true makes the size
                    // dip-based.
                    spanCountDownStr.setSpan(new ForegroundColorSpan(0xffffffff), 0, asap.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanCountDownStr.setSpan(new AbsoluteSizeSpan(15, true), 0, asap.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanCountDownStr.setSpan(new ForegroundColorSpan(0xfffecdc9), asap.length(), countDownStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanCountDownStr.setSpan(new AbsoluteSizeSpan(12, true), asap.length(), countDownStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    buyBtn.setText(spanCountDownStr);
                }

                @Override
                public void onFinish() {
                    showUnavailableState(true, "");
                    buyBtn.setClickable(true);
                    addCartBtn.setClickable(true);
                    buyBtn.setTextColor(0xffffffff);
                    buyBtn.setTextSize(14);
                    buyBtn.setText("立即购买");
                    if(preCountDownFinishListener != null)
                        preCountDownFinishListener.onPreCountDownFinish();
                }
            };
            // The first onTick is delivered through the timer's handler after start returns, so
            // the same label is also built here from the full duration.
            timingSoldTimer.start();
            buyBtn.setClickable(false);
            String countDownStr = asap +
                    TimeFormatUtils.formatSeconds(goodsDetail.getItemInfo().getBaseItemInfo().getTimingSoldDuration() / 1000);
            SpannableStringBuilder spanCountDownStr = new SpannableStringBuilder(countDownStr);
            spanCountDownStr.setSpan(new ForegroundColorSpan(0xffffffff), 0, asap.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanCountDownStr.setSpan(new AbsoluteSizeSpan(15, true), 0, asap.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanCountDownStr.setSpan(new ForegroundColorSpan(0xfffecdc9), asap.length(), countDownStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanCountDownStr.setSpan(new AbsoluteSizeSpan(12, true), asap.length(), countDownStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            buyBtn.setText(spanCountDownStr);
        }
    }


    /**
     * When available is true, cart and buy are shown and the label is hidden; when false, it is
     * the reverse. The label text is always replaced, with an empty string in the available cases.
     */
    private void showUnavailableState(boolean available,String s) {
        int stateVisibility = available ? View.VISIBLE : View.GONE;
        int cannotBuyVisiable = available ? View.GONE : View.VISIBLE;
        cannotBuyBtn.setVisibility(cannotBuyVisiable);
        cannotBuyBtn.setText(s);
        addCartBtn.setVisibility(stateVisibility);
        buyBtn.setVisibility(stateVisibility);
    }


    public void setSkuEvent(SkuEvent skuEvent) {
        this.skuEvent = skuEvent;
    }

    /**
     * The casts assume the layout declares these ids with matching widget types.
     */
    private void bindViews() {
        imBtn = findViewById(R.id.wdb_im_btn);
        collectBtn = (Button) findViewById(R.id.wdb_collect_btn);
        enterShopBtn = (Button) findViewById(R.id.wdb_enter_shop_btn);
        addCartBtn = (TextView) findViewById(R.id.wdb_add_shopping_cart_btn);
        buyBtn = (TextView) findViewById(R.id.wdb_buy_btn);
        cannotBuyBtn = (TextView) findViewById(R.id.wdb_cannot_buy_btn);
    }

    private void setClickListeners() {
        imBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        enterShopBtn.setOnClickListener(this);
        addCartBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
    }


    /**
     * Only the cart and buy taps pass through the fast-click guard; IM, collect and shop taps run
     * on every click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wdb_im_btn:
                contactSeller(false);
                if (goodsUt != null){
                    goodsUt.trackImClick();
                }
                break;
            case R.id.wdb_collect_btn:
                this.toggleCollect();
                break;
            case R.id.wdb_enter_shop_btn:
                this.openShop();
                break;
            case R.id.wdb_add_shopping_cart_btn:
                if(!ClickUtils.isFastClick()) {
                    addToCart(false);
                    if (goodsUt != null) {
                        goodsUt.trackAddToCart();
                    }
                }
                break;
            case R.id.wdb_buy_btn:
                if(!ClickUtils.isFastClick()) {
                    addToCart(true);
                    if (goodsUt != null) {
                        goodsUt.trackBuyNow();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The tracking action is recorded before validation, so it is counted even when no data is
     * bound. A stock below 1 shows a toast, and the SKU dialog opens only when checkLogin returns
     * true.
     */
    public void addToCart(boolean buyRightNow) {
        if ((goodsUt != null)) {
            goodsUt.trackAction(1);
        }
        if(isDataValid()){
            long itemStock = goodsDetail.getItemInfo().getBaseItemInfo().getItemStock();
            if(itemStock < 1){
                TransactionUtils.showToast("库存不足，请选择其他商品");
            }else{
                if(AppUtil.checkLogin(getContext(),null)){
                    showSkuDialog(buyRightNow);
                }
            }
        }
    }

    /**
     * The mode string is "2" for buy now and "1" for add to cart. SKU info is shown only for a
     * non-null, non-empty SKU list, and the last argument is true only when isPointPrice equals 1.
     */
    private void showSkuDialog(boolean buyRightNow) {
        if(isDataValid()){
            Map<String, String> map = new HashMap<>();
            map.put("itemId",goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
            WDUT.commitClickEvent("sku_into",map);
            boolean showSkuInfo = goodsDetail.getItemInfo().getBaseItemInfo().getItemSkuList() != null && !goodsDetail.getItemInfo().getBaseItemInfo().getItemSkuList().isEmpty();
            TransactionHelper.showSkuDialog(goodsDetail.getItemInfo().getBaseItemInfo().getItemId(), buyRightNow ? "2" : "1", showSkuInfo, skuEvent ,
                    1 == goodsDetail.getItemInfo().getBaseItemInfo().getIsPointPrice());
        }
    }

    /**
     * The same shop id goes under "shop_id" for the route and under "shopId" for the click event.
     */
    public void openShop() {
        if(isDataValid()){
            Map<String, String> params = new HashMap<>();
            params.put("shop_id", goodsDetail.getShopInfo().getShopBaseInfo().getShopId());
            WDBRoute.shopDetail(getContext(), params);
            Map<String, String> shopParams = new HashMap<>();
            shopParams.put("shopId",goodsDetail.getShopInfo().getShopBaseInfo().getShopId());
            WDUT.commitClickEvent("item_jindian",shopParams);
        }
    }

    /**
     * isHeadBar picks the tracking action and, in startIMChat, which id is used to request the IM
     * id.
     */
    public void contactSeller(boolean isHeadBar) {
        if (goodsUt != null) {
            goodsUt.trackAction(isHeadBar ? 6 : 5);
        }
        startIMChat(isHeadBar);
    }

    private void startIMChat(boolean isHeadBar) {
        if(isDataValid()){
            WDUT.commitClickEvent("item_kefu");
            GetIMIDRequest request = new GetIMIDRequest();
            // The counselor's user id is used only when the call came from the header bar and
            // counselor info exists; in every other case the shop id goes into request.shopId.
            if (!hasItemCounselor() || !isHeadBar) {
                request.shopId = goodsDetail.getShopInfo().getShopBaseInfo().getShopId();
            } else {
                request.shopId = goodsDetail.getItemInfo().getItemAssistantInfo().getItemCounselorInfo().getCounselorUserId();
            }
            VapClient.getInstance().getSellerIMId(request,new BaseVapCallback() {
                @Override
                public void onResponse(Object o) {
                    handleImResult((IMResult) o);
                }

                @Override
                public void onError(Status status) {
                    WDBRoute.imChatList(AppUtil.getAppContext());
                }

                public void handleImResult(IMResult imResult) {
                    // A null result is ignored, and no chat opens.
                    if (imResult != null) {
                        openIMChatDetail(imResult.imId);
                    }
                }
            });
        }
    }

    /**
     * Base item info is not checked, even though callers then read getBaseItemInfo directly.
     */
    public boolean isDataValid(){
        return (goodsDetail != null && goodsDetail.getItemInfo() != null && goodsDetail.getShopInfo() != null);
    }

    private boolean hasItemCounselor() {
        return goodsDetail.getItemInfo().getItemAssistantInfo() != null && goodsDetail.getItemInfo().getItemAssistantInfo().getItemCounselorInfo() != null;
    }

    /**
     * Uses the application context rather than this view's, and needs shopExtendInfo to be
     * non-null even though none of its fields are read here.
     */
    private void openIMChatDetail(long imId) {
        Context context = AppUtil.getAppContext();
        if(isDataValid() && goodsDetail.getShopInfo().getShopExtendInfo()!=null){
            Map<String, String> params = new HashMap<>();
            params.put("key_title", goodsDetail.getItemInfo().getBaseItemInfo().getShopId());
            params.put("key_to_userid", "" + imId);
            params.put("productID", goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
            params.put("message_source_id", goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
            params.put("message_source_type", "2");
            params.put("productName", goodsDetail.getItemInfo().getBaseItemInfo().getItemName());
            params.put("productLink", RouteUtils.encodeStr(goodsDetail.getItemInfo().getItemExtendInfo().getItemShareUrl()));
            // The price is getItemLowPrice divided by 100d through NumberParser.parseDivision,
            // with the currency string in front.
            params.put("productPrice", context.getString(R.string.wdb_rmb) + NumberParser.parseDivision(goodsDetail.getItemInfo().getBaseItemInfo().getItemLowPrice(), 100d));
            params.put("productUrl", RouteUtils.encodeStr(goodsDetail.getItemInfo().getBaseItemInfo().getItemMainPic()));
            WDBRoute.imChatDetail(context, params, null);
        }
    }

    /**
     * The button's selected state stands for the current favorite state and decides whether this
     * is a collect or a cancel. The tracking runs before the login check, and the null check runs
     * only after login succeeds.
     */
    public void toggleCollect() {
        if(goodsUt!=null){
            goodsUt.trackAction(3);
        }
        if(AppUtil.checkLogin(getContext(),null)){
            boolean isFavor = collectBtn.isSelected();
            if(goodsDetail==null || goodsDetail.getItemInfo() == null){
                return;
            }
            if (isFavor) {
                CommodityCollectControlCenter.CommodityCollectParam params = new CommodityCollectControlCenter.CommodityCollectParam();
                List<String> productIds = new ArrayList<>();
                productIds.add(goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
                params.productIds = productIds;
                // The request is asynchronous. The button and count change only in the success
                // callback, while the click event below is committed at once, whatever the result.
                CommodityCollectControlCenter.getInstance().cancelCollect(params
                        , new BaseVapCallback() {
                            @Override
                            public void onResponse(Object o) {
                                handleCollectResult((CollectCommodityRecordBean) o);
                            }

                            @Override
                            public void onError(Status status) {
                                ToastManager.appDefaultToast(Globals.getApplication(), status);
                            }

                            public void handleCollectResult(CollectCommodityRecordBean response) {
                                updateFavoriteCount(false);
                            }
                        });
                Map<String, String> params1 = new HashMap<>();
                params1.put("itemId", goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
                params1.put("type", "normal");
                if(goodsUt!=null){
                    params1.put("spoor",goodsUt.getSpoor());
                }
                WDUT.commitClickEvent("item_collect_cancel", params1);
            } else {
                CommodityCollectControlCenter.CommodityCollectParam params = new CommodityCollectControlCenter.CommodityCollectParam();
                List<String> productIds = new ArrayList<>();
                productIds.add(goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
                params.productIds = productIds;
                CommodityCollectControlCenter.getInstance().collect(params
                        , new BaseVapCallback() {
                            @Override
                            public void onResponse(Object o) {
                                handleCollectResult((CollectCommodityRecordBean) o);
                            }

                            @Override
                            public void onError(Status status) {
                                ToastManager.appDefaultToast(Globals.getApplication(), status);
                            }

                            public void handleCollectResult(CollectCommodityRecordBean response) {
                                updateFavoriteCount(true);
                            }
                        });
                Map<String, String> params1 = new HashMap<>();
                params1.put("itemId", goodsDetail.getItemInfo().getBaseItemInfo().getItemId());
                if(goodsUt!=null){
                    params1.put("spoor",goodsUt.getSpoor());
                }
                params1.put("type","normal");
                WDUT.commitClickEvent("item_collect", params1);
            }
        }
    }

    /**
     * Changes the cached count locally by one instead of fetching it again; for example, 10
     * becomes 11 after a collect and 9 after a cancel. The button state is updated only when the
     * validator accepts the response.
     */
    private void updateFavoriteCount(boolean isFavored) {
        if(GoodsDetailValidator.isValid(goodsDetail)){
            try {
                long favoriteCount = goodsDetail.getItemInfo().getItemExtendInfo().getFavoriteCount();
                if(isFavored){
                    favoriteCount += 1;
                }else{
                    favoriteCount -= 1;
                }
                goodsDetail.getItemInfo().getItemExtendInfo().setFavoriteCount(favoriteCount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            setFavoriteStatus(isFavored);
        }
    }

    /**
     * The selected state set here is what the next toggleCollect reads to choose the request.
     */
    public void setFavoriteStatus(boolean isFavor) {
        if(isFavor){
            collectBtn.setSelected(true);
            collectBtn.setText(R.string.wdb_collected);
        }else{
            collectBtn.setSelected(false);
            collectBtn.setText(R.string.wdb_collect);
        }
    }

    /**
     * Does nothing when no countdown has been started.
     */
    public void cancelTimingSoldCountDown(){
        if(timingSoldTimer != null)
            timingSoldTimer.cancel();
    }

    /**
     * Called from the timer's onFinish after the buy button has been restored.
     */
    public interface OnPreCountDownFinishListener{
        void onPreCountDownFinish();
    }
}
