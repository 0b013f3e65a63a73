/*
 * Renders one product card in the live goods list and handles clicks on it. bind stores the bean
 * and the live id in fields that the click listeners, the attach listener and the countdown read
 * later, so every action works on the row's latest bind. Button and row clicks go to an H5 page,
 * the detail page or the SKU dialog, and explain clicks go to the adapter's listener, with each
 * path reporting through LiveTracker. A promotion countdown reposts itself every second on a
 * single handler while the expiry is ahead. Detaching the view clears that handler, and
 * reattaching restarts the countdown.
 */
package com.jalnelix.android.wdb.melrelor.viewholder;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.jalnelix.android.wdb.melrelor.adapter.LiveGoodsListAdapter;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.SkuEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.Map;

import melrelor.listener.SafeClickListener;
import melrelor.admin.LiveRoomState;
import melrelor.util.GoodsManager;

import melrelor.admin.LiveNavigator;
import melrelor.admin.LiveTracker;
import melrelor.util.TimeFormatter;

/**
 * @description 直播列表视图holder
 */
public class LiveGoodsListViewHolder extends BaseViewHolder {

    WdImageView itemImage;

    TextView itemName;

    TextView goodsTag;

    TextView positionTime;

    TextView originalPrice;

    TextView price;

    TextView addCartButton;

    View dividerLine;

    /**
     * One handler per holder carries every countdown tick, so removeCallbacksAndMessages(null)
     * cancels all pending ticks at once. It is bound to the looper of the thread that builds the
     * holder.
     */
    Handler handler = new Handler();

    TextView positionText;

    WdImageView playingIcon;

    LinearLayout playingLayout;

    TextView explainText;

    /**
     * Null until the first bind, which is why every listener checks it before acting.
     */
    LiveGoodsBean goods;

    private LiveGoodsListAdapter.OnGoodsClickListener listener;

    /**
     * Read when a click happens, so tracking and the wfr value use the id from the latest bind.
     */
    private String liveId;  // 当前商品所属的直播id

    public LiveGoodsListViewHolder(final View itemView, LiveGoodsListAdapter.OnGoodsClickListener listener) {
        super(itemView);
        this.listener = listener;
        itemImage = (WdImageView) itemView.findViewById(R.id.item_img);
        itemName = (TextView) itemView.findViewById(R.id.item_name);
        goodsTag = (TextView) itemView.findViewById(R.id.goods_tag);
        positionTime = (TextView) itemView.findViewById(R.id.position_time);
        originalPrice = (TextView) itemView.findViewById(R.id.item_original_price);
        price = (TextView) itemView.findViewById(R.id.item_price);
        addCartButton = (TextView) itemView.findViewById(R.id.add_cart);
        dividerLine = itemView.findViewById(R.id.divide_line);
        positionText = (TextView) itemView.findViewById(R.id.position_tv);
        playingIcon = (WdImageView) itemView.findViewById(R.id.playing_iv);
        playingLayout = (LinearLayout) itemView.findViewById(R.id.playing_ll);
        explainText = (TextView) itemView.findViewById(R.id.play_good_explain_tv);

        // The precedence is a type 4 item with an H5 link first, then items flagged to jump to
        // detail, and otherwise the SKU dialog.
        addCartButton.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods == null) {
                    return;
                }
                // Checking getItemType() for null before comparing it with 4 prevents unboxing a
                // null Integer.
                if (goods.getItemType() != null && goods.getItemType() == 4 && !TextUtils.isEmpty(goods.getH5ItemUrl())) {
                    // 类型为4且带H5链接的商品直接打开链接
                    LiveTracker.getInstance().report();
                    LiveNavigator.openWebPost(AppUtil.getAppContext(), goods.getH5ItemUrl(), null, null);
                } else if (goods.isJumpDetail()) {
                    LiveTracker.getInstance().report();
                    openItemPage(goods.getItemId(), "");
                } else {
                    // Two click events are logged, one carrying only the item id and one also
                    // carrying the action name and live id, before the SKU dialog opens.
                    NullMap<String, Object> addCartsku = new NullMap<>(1);
                    addCartsku.put("itemId", goods.getItemId());
                    WDUT.trackClickEvent("itemcard_sku", addCartsku);

                    NullMap<String, Object> addCartparams = new NullMap<>(3);
                    addCartparams.put("actionName", "go_cart");
                    addCartparams.put("itemId", goods.getItemId());
                    addCartparams.put("liveId", liveId);
                    WDUT.trackClickEvent("addCart", addCartparams);

                    // The wfr argument is the resource format string filled with the current live
                    // id, the same value openItemPage passes.
                    WdTransaction.getInstance().showSkuDialog(goods.getItemId(), "0", true, new SkuEvent(), true, false, "", String.format(itemView.getResources().getString(R.string.wdb_live_buy_wfr), liveId));
                }
            }
        }));
        // Does nothing without an adapter listener. Otherwise it hands the bean over, tracks the
        // click, and records a start time only if none is set yet (a value of 0 or less), so later
        // clicks keep the first time.
        explainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods == null) {
                    return;
                }
                if (listener != null) {
                    listener.onGoodsClick(goods);
                    // 埋点
                    LiveTracker.trackWatchItemDetailClick(goods.getItemId());
                    if (LiveRoomState.getInstance().getStartTime() <= 0) {
                        LiveRoomState.getInstance().setStartTime(System.currentTimeMillis());
                    }
                    LiveTracker.getInstance().report();
                }
            }
        });
        // RecyclerView attaches and detaches rows as they scroll. Detaching drops all pending
        // ticks so off-screen rows stop updating, and attaching restarts the countdown only while
        // the bound promotion has time left.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (goods != null && goods.getPromotionExpire() - System.currentTimeMillis() > 0) {
                    scheduleCountdown();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
        // A row tap uses the same H5 rule as the button. Otherwise it submits a GoodsManager
        // request, reports, opens the detail page and tracks the tap, and never shows the SKU
        // dialog.
        itemView.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods == null) {
                    return;
                }
                if (goods.getItemType() != null && goods.getItemType() == 4 && !TextUtils.isEmpty(goods.getH5ItemUrl())) {
                    // 类型为4且带H5链接的商品直接打开链接
                    LiveTracker.getInstance().report();
                    LiveNavigator.openWebPost(AppUtil.getAppContext(), goods.getH5ItemUrl(), null, null);
                } else {
                    GoodsManager.getInstance().submit(GoodsManager.getInstance().createRequest("", 10));
                    LiveTracker.getInstance().report();
                    openItemPage(goods.getItemId(), "");
                    // 埋点
                    LiveTracker.trackGoodsClick(goods);
                }
            }
        }));
    }

    /**
     * isBottom hides the divider for the last row. The live id is stored first so that clicks
     * after this bind use it.
     */
    public void bind(LiveGoodsBean goodsBean, int position, boolean isBottom, String liveId) {
        if (goodsBean == null) {
            return;
        }
        this.liveId = liveId;

        this.goods = goodsBean;

        itemImage.load(goodsBean.getImgHead());
        itemName.setText(goodsBean.getItemName());
        positionText.setText(String.valueOf(goodsBean.getIndex()));
        // Status 1 splits on stock, so a positive stock shows the buy label and zero or less shows
        // sold out. Status 2 shows removed from shelf. Any other status falls back to the default
        // label and colour.
        if (goodsBean.getStatus() == 1) {
            if (goodsBean.getStock() > 0) {
                addCartButton.setText("马上抢");
                addCartButton.setBackgroundResource(R.drawable.wdb_live_add_card_bg_red);
            } else {
                addCartButton.setText("已售罄");
                addCartButton.setBackgroundResource(R.drawable.wdb_live_add_card_bg_grey);
            }
        } else if (goodsBean.getStatus() == 2) {
            addCartButton.setText("已下架");
            addCartButton.setBackgroundResource(R.drawable.wdb_live_add_card_bg_grey);
        } else {
            // The layout's own text and colour, as on a fresh row.
            addCartButton.setText("去购买");
            addCartButton.setBackgroundColor(0xFFE4393C);
        }

        // 商品价格显示
        SpannableStringBuilder priceStr = new SpannableStringBuilder();
        // The "￥" sign sits at index 0, so the price spans run from 1 to length+1. For "9.9" the
        // text is "￥9.9": the sign at 0 to 1 is 12dp and normal, and 1 to 4 is 14dp and bold.
        priceStr.append("￥");
        priceStr.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceStr.setSpan(new StyleSpan(Typeface.NORMAL), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        String price1 = goodsBean.getPromotionPriceFormat();
        priceStr.append(price1);
        priceStr.setSpan(new AbsoluteSizeSpan(14, true), 1, price1.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceStr.setSpan(new StyleSpan(Typeface.BOLD), 1, price1.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        price.setText(priceStr);
        // The original price appears only when it is non-empty and differs from the promotion
        // price string. BigDecimal then drops trailing zeros, so "20.00" shows as "￥20", struck
        // through across the whole text.
        if (!TextUtils.isEmpty(goodsBean.getOriginalPriceMinFormat()) && !TextUtils.equals(goodsBean.getOriginalPriceMinFormat(), goodsBean.getPromotionPriceFormat())) {
            StrikethroughSpan span = new StrikethroughSpan();
            SpannableStringBuilder orginPriceStr = new SpannableStringBuilder();
            orginPriceStr.append("￥");
            BigDecimal originPriceStr = new BigDecimal(goodsBean.getOriginalPriceMinFormat());
            orginPriceStr.append(originPriceStr.stripTrailingZeros().toPlainString());
            orginPriceStr.setSpan(span, 0, orginPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPrice.setText(orginPriceStr);
            originalPrice.setVisibility(View.VISIBLE);
        } else {
            originalPrice.setVisibility(View.GONE);
        }
        // 商品标签展示
        if (!TextUtils.isEmpty(goodsBean.getPromotionTag())) {
            goodsTag.setVisibility(View.VISIBLE);
            goodsTag.setText(goodsBean.getPromotionTag());
        } else {
            goodsTag.setVisibility(View.GONE);
        }

        // 剩余时间格式展示
        if (goodsBean.getPromotionExpire() - System.currentTimeMillis() > 0) {
            positionTime.setVisibility(View.VISIBLE);
            positionTime.setText(TimeFormatter.format(goodsBean.getPromotionExpire()));
            scheduleCountdown();
        } else {
            positionTime.setVisibility(View.GONE);
        }
        // Explain state 1 shows the playing animation and hides the explain entry, state 2 shows
        // only the explain entry, and any other value hides both.
        if (1 == goodsBean.getItemExplainState()) {
            playingLayout.setVisibility(View.VISIBLE);
            playingIcon.load("https://img.cdn.example/img-48af00000187e9f34a340a20e273-unadjust_24_24.gif");
            explainText.setVisibility(View.GONE);
        } else if (2 == goodsBean.getItemExplainState()) {
            playingLayout.setVisibility(View.GONE);
            explainText.setVisibility(View.VISIBLE);
        } else {
            playingLayout.setVisibility(View.GONE);
            explainText.setVisibility(View.GONE);
        }

        dividerLine.setVisibility(isBottom ? View.GONE : View.VISIBLE);
    }

    /**
     * 计时器
     */
    private void scheduleCountdown() {
        // 避免重复绑定时叠加多个计时任务
        handler.removeCallbacksAndMessages(null);
        // Each tick runs 1000 ms later and checks the expiry again. While time remains it updates
        // the label and calls scheduleCountdown, which clears the handler first, so at most one
        // tick is pending. Once time runs out it hides the label and stops rescheduling.
        handler.postDelayed(new Runnable() {
            @Override
            public synchronized void run() {
                if (goods != null && goods.getPromotionExpire() - System.currentTimeMillis() > 0) {
                    positionTime.setText(TimeFormatter.format(goods.getPromotionExpire()));

                    scheduleCountdown();
                } else {
                    positionTime.setVisibility(View.GONE);
                }
            }
        }, 1000);
    }

    /**
     * Builds the extras for the detail page: product id, the adsk value (both callers here pass
     * ""), and wfr formatted with the live id. The page is opened with the application context
     * rather than the row's context.
     */
    public void openItemPage(String itemId, String adsk) {
        Map<String, String> exInfo = new NullMap<>();
        exInfo.put("product_id", itemId);
        exInfo.put("adsk", adsk);
        exInfo.put("wfr", String.format(itemView.getContext().getResources().getString(R.string.wdb_live_buy_wfr), liveId));
        LiveNavigator.openGoodsDetail(AppUtil.getAppContext(), exInfo);
    }
}
