/*
 * Binds one row of the live-room goods list and drives its buttons and a promotion countdown that
 * updates every second. bind stores the bean and live id in fields that the three click listeners
 * and the countdown read. It then sets the buy button from status and stock, and fills the prices,
 * tag, countdown and explain state. The countdown runs on a Handler owned by the holder. Bind,
 * attach and each tick clear or replace the queue before posting, so at most one chain of
 * one-second ticks is pending. The live id used for tracking, the SKU dialog and detail links
 * comes from bind, not from shared room state.
 */
package melrelor.holder3;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.SkuEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import melrelor.adapter2.GoodsAdapter;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.LiveNavigator;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;
import melrelor.admin.TimeUtils;
import melrelor.comment.DebouncedClickListener;

public class LiveGoodsHolder extends BaseViewHolder {
    WdImageView itemImage;
    TextView itemName;
    TextView originalPrice;//原价
    TextView price;//券后价
    TextView tagText;
    TextView addCartButton;//加入购物车
    WdImageView playingIcon;
    LinearLayout playingLayout;
    TextView explainButton;//开始讲解

    TextView positionText;
    TextView positionTime;
    View topBadge;
    TextView topNumberBadge;

    /**
     * The no-argument Handler uses the looper of the thread that builds the holder, and countdown
     * view updates run there.
     */
    Handler handler = new Handler();
    LiveGoodsBean goods;
    /**
     * May be null. In that case an explain tap does nothing.
     */
    private GoodsAdapter.GoodsSelectListener listener;
    private String liveId;
    public LiveGoodsHolder(View itemView, GoodsAdapter.GoodsSelectListener mlistener) {
        super(itemView);
        this.listener=mlistener;
        itemImage = itemView.findViewById(R.id.item_img);
        itemName = itemView.findViewById(R.id.item_name);
        tagText=itemView.findViewById(R.id.goods_tag);
        positionTime=itemView.findViewById(R.id.position_time);
        originalPrice = itemView.findViewById(R.id.item_original_price);
        price = itemView.findViewById(R.id.item_price);
        addCartButton = itemView.findViewById(R.id.add_cart);
        positionText = itemView.findViewById(R.id.position_tv);
        topBadge = itemView.findViewById(R.id.top_badge);
        topNumberBadge = itemView.findViewById(R.id.top_number_badge);

        playingIcon = itemView.findViewById(R.id.playing_iv);
        playingLayout = itemView.findViewById(R.id.playing_ll);
        explainButton = itemView.findViewById(R.id.play_good_explain_tv);
        // A type 4 item with an H5 URL opens the web page first. Otherwise isJumpDetail chooses
        // between the detail page and the SKU dialog, and the dialog gets the live id from the
        // latest bind.
        addCartButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods == null) return;
                // getItemType is checked for null before the == 4 comparison, which unboxes the
                // value.
                if (goods.getItemType()!= null && goods.getItemType() == 4 && !TextUtils.isEmpty(goods.getH5ItemUrl())) {
                    LiveDialogController.getInstance().dismissAll();
                    LiveNavigator.openWebPost(AppUtil.getAppContext(), goods.getH5ItemUrl(), (String) null, (HashMap) null);
                    return;
                }
                if (goods.isJumpDetail()) {
                    LiveDialogController.getInstance().dismissAll();
                    jumpToDetail(goods.getItemId(), "");
                } else {
                    NullMap<String, Object> map = new NullMap<>(1);
                    map.put("itemId", goods.getItemId());
                    WDUT.trackClickEvent("itemcard_sku", map);

                    NullMap<String, Object> addCartmap = new NullMap<>(3);
                    addCartmap.put("actionName", "go_cart");
                    addCartmap.put("itemId", goods.getItemId());
                    addCartmap.put("liveId", liveId);
                    WDUT.trackClickEvent("addCart", addCartmap);
                    WdTransaction.getInstance().showSkuDialog(goods.getItemId(), "0", true, new SkuEvent(),true,false,"",String.format(itemView.getResources().getString(R.string.wdb_live_buy_wfr), liveId));
                }
            }
        }));

        explainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始讲解
                if (goods == null) return;
                // A tap is forwarded with the bound bean, tracked, and closes dialogs. The room's
                // last timestamp is set only while it is still zero or negative, so later taps
                // keep the first time.
                if (listener != null) {
                    listener.onGoodsSelected(goods);
                    LiveTracker.trackWatchItemDetailClick(goods.getItemId());
                    if (LiveRoomState.getInstance().getLastTimestamp() <= 0) {
                        LiveRoomState.getInstance().setLastTimestamp(System.currentTimeMillis());
                    }
                    LiveDialogController.getInstance().dismissAll();
                }
            }
        });

        // The countdown stops when the row leaves the window and starts again when it returns.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Clearing first leaves a single tick chain when attach follows a bind that
                // already started one.
                handler.removeCallbacksAndMessages(null);
                // Restarts ticks only while the promotion still has time left. An expired row
                // stays as bind left it.
                if (goods != null && goods.getPromotionExpire() - System.currentTimeMillis() > 0) {
                    startPriceCountdown();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // With the queue empty, no tick updates the row while it is off screen.
                handler.removeCallbacksAndMessages(null);
            }
        });

        // Tapping the row: a type 4 item with an H5 URL opens the web page. Any other item sends a
        // message built by LiveMsgManager, closes dialogs, opens the detail page and logs the
        // click, in that order.
        itemView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods == null) return;
                if (goods.getItemType() != null && goods.getItemType() == 4 && !TextUtils.isEmpty(goods.getH5ItemUrl())) {
                    LiveDialogController.getInstance().dismissAll();
                    LiveNavigator.openWebPost(AppUtil.getAppContext(), goods.getH5ItemUrl(), (String) null, (HashMap) null);
                    return;
                }

                LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildTextMsg("", 10));
                LiveDialogController.getInstance().dismissAll();
                jumpToDetail(goods.getItemId(), "");
                LiveTracker.trackGoodsClick(goods);
            }
        }));
    }

    public void bind(LiveGoodsBean goods, int position, boolean isSelect, String liveId) {
        // Overload for rows that are never pinned. It passes false for isTopGoods.
        bind(goods, position, isSelect, liveId, false);
    }

    public void bind(LiveGoodsBean goods, int position, boolean isSelect, String liveId, boolean isTopGoods) {
        if (goods == null) return;
        this.liveId = liveId;
        this.goods = goods;
        itemImage.load(goods.getImgHead());
        itemName.setText(goods.getItemName());
        positionText.setText(String.valueOf(goods.getIndex()));
        // topBadge may be absent from the layout, so the pinned text is set only when it exists.
        // Example: index 3 pinned shows "3  置顶" and hides the plain position number.
        if (topBadge != null) {
            topNumberBadge.setText(goods.getIndex() + "  置顶");
            topBadge.setVisibility(isTopGoods ? View.VISIBLE : View.GONE);
        }
        positionText.setVisibility(isTopGoods ? View.GONE : View.VISIBLE);

        // A status other than 1 or 2 gets the layout's own text and colour, as on a fresh row.
        if (goods.getStatus() == 1) {//正常
            // With status 1, stock decides the label: a positive stock gets the red 马上抢 label, and
            // zero or less gets the grey 已售罄 label.
            if (goods.getStock() > 0) {//库存不为空
                addCartButton.setText("马上抢");
                addCartButton.setBackgroundResource(R.drawable.wdb_live_add_card_bg_red);
            } else {//售罄
                addCartButton.setText("已售罄");
                addCartButton.setBackgroundResource(R.drawable.wdb_live_add_card_bg_grey);
            }

        } else if (goods.getStatus() == 2) {//下架
            // Status 2 uses the grey background whatever the stock.
            addCartButton.setText("已下架");
            addCartButton.setBackgroundResource(R.drawable.wdb_live_add_card_bg_grey);
        } else {
            // setBackgroundColor replaces any drawable left on a recycled button with a plain ARGB
            // colour.
            addCartButton.setText("去购买");
            addCartButton.setBackgroundColor(0xFFE4393C);
        }

        // Same price layout as the goods card: a 12dp normal prefix at [0,1), then the price in
        // 14dp bold from index 1 to the end.
        SpannableStringBuilder rmbAmountText = new SpannableStringBuilder();
        rmbAmountText.append("\uffe5");
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);//按dp设置文字大小
        rmbAmountText.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);//设置字体样式（正常）
        rmbAmountText.setSpan(styleSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String showPriceMin = goods.getPromotionPriceFormat();
        rmbAmountText.append(showPriceMin);
        sizeSpan = new AbsoluteSizeSpan(14, true);
        rmbAmountText.setSpan(sizeSpan, 1, showPriceMin.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        styleSpan = new StyleSpan(Typeface.BOLD);//设置加粗
        rmbAmountText.setSpan(styleSpan, 1, showPriceMin.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        price.setText(rmbAmountText);

        // The struck original price appears only when it is non-empty and differs from the
        // promotion price as text. Because the comparison is by string, "10.0" against "10" still
        // shows both.
        if (!TextUtils.isEmpty(goods.getOriginalPriceMinFormat()) && !TextUtils.equals(goods.getOriginalPriceMinFormat(), goods.getPromotionPriceFormat())) {
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();//删除线
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            // stripTrailingZeros followed by toPlainString trims zeros without exponent form:
            // "12.50" becomes "12.5", and "100.00" becomes "100" instead of "1E+2".
            spannableString.append("\uffe5").append(new BigDecimal(goods.getOriginalPriceMinFormat()).stripTrailingZeros().toPlainString());
            // 33 is the value of Spannable.SPAN_EXCLUSIVE_EXCLUSIVE. The strike covers the whole
            // text, prefix included.
            spannableString.setSpan(strikethroughSpan, 0, spannableString.length(), 33);
            originalPrice.setText(spannableString);
            originalPrice.setVisibility(View.VISIBLE);
        } else {
            originalPrice.setVisibility(View.GONE);
        }

        // The tag is shown only when it is non-empty, and hidden otherwise so a recycled row drops
        // its old tag.
        if (!TextUtils.isEmpty(goods.getPromotionTag())) {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText(goods.getPromotionTag());
        } else {
            tagText.setVisibility(View.GONE);
        }

        // Dropping pending ticks before deciding keeps a rebound row from running the previous
        // chain beside a new one.
        handler.removeCallbacksAndMessages(null);
        // Example: with expiry 4.5 s ahead, the text shows now and ticks at 1, 2, 3 and 4 s
        // refresh it. The tick at 5 s finds no time left and hides the label.
        if (goods.getPromotionExpire() - System.currentTimeMillis() > 0) {
            positionTime.setVisibility(View.VISIBLE);
            positionTime.setText(TimeUtils.formatCountdown(goods.getPromotionExpire()));
            startPriceCountdown();
        } else {
            positionTime.setVisibility(View.GONE);
        }


        // Explain state 1 shows the playing indicator and hides the explain button. State 2 shows
        // only the button, and any other value hides both.
        if (1 == goods.getItemExplainState()) {
            playingLayout.setVisibility(View.VISIBLE);
            // The local drawable is passed as a res: URI whose path is its numeric id, so it goes
            // through the same load call as remote images.
            Uri iconUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.wdb_live_goods_playing_iv)).build();
            playingIcon.load(iconUri);
            explainButton.setVisibility(View.GONE);
        } else if (2 == goods.getItemExplainState()) {
            playingLayout.setVisibility(View.GONE);
            explainButton.setVisibility(View.VISIBLE);
        } else {
            playingLayout.setVisibility(View.GONE);
            explainButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts one tick a second later. Each tick either reschedules itself or hides the countdown
     * once time runs out. It reads the goods field when it runs, so after a rebind the ticks
     * follow the newest bean.
     */
    private void startPriceCountdown() {
        handler.postDelayed(new Runnable() {
            @Override
            public synchronized void run() {
                if (goods != null && goods.getPromotionExpire() - System.currentTimeMillis() > 0) {
                    positionTime.setText(TimeUtils.formatCountdown(goods.getPromotionExpire()));
                    startPriceCountdown();
                } else {
                    positionTime.setVisibility(View.GONE);
                }
            }
        }, 1000L);
    }

    /**
     * Takes the same parameters as the card's detail jump, but formats the wfr tag from the live
     * id of the latest bind.
     */
    public void jumpToDetail(String id, String adsk) {
        Map<String, String> openDetailParams = new NullMap<>();
        openDetailParams.put("product_id", id);
        openDetailParams.put("adsk", adsk);
        openDetailParams.put("wfr", String.format(itemView.getContext().getResources().getString(R.string.wdb_live_buy_wfr), liveId));
        LiveNavigator.openGoodsDetail(AppUtil.getAppContext(), openDetailParams);
    }
}
