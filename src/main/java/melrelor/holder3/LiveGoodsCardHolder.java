/*
 * Renders one product card in a live-room goods strip and handles its cart button. bind stores the
 * bean in the goods field, which the button listener reads later. It also sets edge margins from
 * the adapter's item count, toggles a now-playing state and builds the styled price. The button
 * opens an H5 page, opens the detail page through jumpToDetail, or logs two click events and opens
 * the SKU dialog. The live-room tag for the detail page and the SKU dialog comes from the shared
 * LiveRoomState singleton.
 */
package melrelor.holder3;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.SkuEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.adapter2.GoodsAdapter2;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveNavigator;
import melrelor.admin.LiveRoomState;
import melrelor.comment.DebouncedClickListener;

public class LiveGoodsCardHolder extends BaseViewHolder {
    WdImageView itemImage;
    TextView itemName;
    TextView originalPrice;//原价
    TextView price;//券后价
    TextView promotionPriceText;
    ImageView addCartImage;//加入购物车
    WdImageView playingImage;
    LinearLayout playingLayout;
    View rightLayout;

    TextView positionText;
    TextView positionTime;

    /**
     * Used only for its item count, so the last card can get the wider right margin.
     */
    GoodsAdapter2 adapter;
    /**
     * Written by bind and read by the cart listener. Before the first bind it is null, and taps
     * are ignored.
     */
    LiveGoodsBean goods;
    public LiveGoodsCardHolder(View itemView, GoodsAdapter2 mAdapter) {
        super(itemView);
        adapter=mAdapter;
        itemImage = itemView.findViewById(R.id.item_img);
        itemName = itemView.findViewById(R.id.item_name);
        positionTime=itemView.findViewById(R.id.position_time);
        originalPrice = itemView.findViewById(R.id.item_original_price);
        price = itemView.findViewById(R.id.item_price);
        addCartImage = itemView.findViewById(R.id.add_cart);
        positionText = itemView.findViewById(R.id.position_tv);
        playingImage = itemView.findViewById(R.id.playing_iv);
        playingLayout = itemView.findViewById(R.id.playing_ll);

        rightLayout = itemView.findViewById(R.id.right_layout_rl);
        promotionPriceText = itemView.findViewById(R.id.img_good_price_tv);

        // The checks below pick exactly one action per tap, in this order: H5 page, detail page,
        // SKU dialog.
        addCartImage.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods == null) return;
                // A type 4 item with an H5 URL takes priority. Dialogs close, the web page opens,
                // and no tracking event is sent.
                if (goods.getItemType() == 4 && !TextUtils.isEmpty(goods.getH5ItemUrl())) {
                    LiveDialogController.getInstance().dismissAll();
                    LiveNavigator.openWebPost(AppUtil.getAppContext(), goods.getH5ItemUrl(), (String) null, (HashMap) null);
                    return;
                }
                // When isJumpDetail is true, the tap goes to the detail page instead of the SKU
                // picker and logs nothing.
                if (goods.isJumpDetail()) {
                    LiveDialogController.getInstance().dismissAll();
                    jumpToDetail(goods.getItemId(), "");
                } else {
                    // Each map is sized for the keys put next. Both events carry the item id, and
                    // the cart event also carries the room's wfr as its liveId.
                    NullMap<String, Object> map = new NullMap<>(1);
                    map.put("itemId", goods.getItemId());
                    WDUT.trackClickEvent("itemcard_sku", map);

                    NullMap<String, Object> addCartmap = new NullMap<>(3);
                    addCartmap.put("actionName", "go_cart");
                    addCartmap.put("itemId", goods.getItemId());
                    addCartmap.put("liveId", LiveRoomState.getInstance().getWfr());
                    WDUT.trackClickEvent("addCart", addCartmap);
                    // The last argument fills the buy-source string resource with the room's wfr.
                    // jumpToDetail uses the same format.
                    WdTransaction.getInstance().showSkuDialog(goods.getItemId(), "0", true, new SkuEvent(),true,false,"",String.format(itemView.getResources().getString(R.string.wdb_live_buy_wfr), LiveRoomState.getInstance().getWfr()));
                }
            }
        }));
    }

    public void bind(LiveGoodsBean goods, int position) {
        if (goods == null) return;
        // Margins change only when the params are RecyclerView's. The first card gets 12dp left and
        // 0 right. The last gets 6dp left and 45dp right. The others get 6dp left and 0 right.
        // Position 0 is checked first, so a lone card gets the first-card margin.
        if(itemView.getLayoutParams() instanceof RecyclerView.LayoutParams){
            // The existing params object is changed in place. The float from dpToPx is cast to
            // int, which drops any fraction.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)itemView.getLayoutParams();
            if(position==0){
                params.leftMargin= (int) DestinyUtil.dpToPx(itemView.getContext(),12);
                params.rightMargin= (int) DestinyUtil.dpToPx(itemView.getContext(),0);
            }else if(position==(adapter.getItemCount()-1)){
                // Example: with five cards, position 4 matches this branch and gets the 45dp
                // trailing gap.
                params.rightMargin= (int) DestinyUtil.dpToPx(itemView.getContext(),45);
                params.leftMargin= (int) DestinyUtil.dpToPx(itemView.getContext(),6);
            }else{
                params.leftMargin= (int) DestinyUtil.dpToPx(itemView.getContext(),6);
                params.rightMargin= (int) DestinyUtil.dpToPx(itemView.getContext(),0);
            }
        }

        // While playing, the badge and right-hand layout show and the separate promotion price
        // label hides. Otherwise the reverse holds, so a recycled card never shows both.
        if (goods.isPlaying) {
            playingLayout.setVisibility(View.VISIBLE);
            // A fixed animated image address is loaded on each bind in the playing state.
            playingImage.load("https://img.example/img-48af00000187e9f34a340a20e273-unadjust_24_24.gif");
            rightLayout.setVisibility(View.VISIBLE);
            promotionPriceText.setVisibility(View.GONE);
        } else {
            playingLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            promotionPriceText.setVisibility(View.VISIBLE);
        }

        // Set after the early null return, so the cart listener always sees the most recently
        // bound non-null bean.
        this.goods = goods;
        itemImage.load(goods.getImgHead());
        itemName.setText(goods.getItemName());
        positionText.setText(String.valueOf(goods.getIndex()));

        SpannableStringBuilder rmbAmountText = new SpannableStringBuilder();
        rmbAmountText.append("\uffe5");
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);//按dp设置文字大小
        rmbAmountText.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);//设置字体样式（正常）
        rmbAmountText.setSpan(styleSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String showPriceMin = goods.getPromotionPriceFormat();
        rmbAmountText.append(showPriceMin);
        sizeSpan = new AbsoluteSizeSpan(14, true);
        // The span end is the price length plus the one-character prefix, so it ends exactly at
        // the end of the builder.
        rmbAmountText.setSpan(sizeSpan, 1, showPriceMin.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        styleSpan = new StyleSpan(Typeface.BOLD);//设置加粗
        rmbAmountText.setSpan(styleSpan, 1, showPriceMin.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        price.setText(rmbAmountText);
        // The price is written to the separate label only when it is non-empty. That label is the
        // one visible while the card is not playing.
        if (!TextUtils.isEmpty(goods.getPromotionPriceFormat())){
            promotionPriceText.setText("\uffe5"+goods.getPromotionPriceFormat());
        }
    }

    /**
     * Opens the detail page with the product id, the adsk value passed in (always "" from this
     * class) and the formatted wfr tag. The application context is passed, not the view's context.
     */
    public void jumpToDetail(String id, String adsk) {
        Map<String, String> openDetailParams = new NullMap<>();
        openDetailParams.put("product_id", id);
        openDetailParams.put("adsk", adsk);
        openDetailParams.put("wfr", String.format(itemView.getContext().getResources().getString(R.string.wdb_live_buy_wfr), LiveRoomState.getInstance().getWfr()));
        LiveNavigator.openGoodsDetail(AppUtil.getAppContext(), openDetailParams);
    }
}
