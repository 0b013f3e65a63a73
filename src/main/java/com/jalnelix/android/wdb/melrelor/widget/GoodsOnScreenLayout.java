/*
 * Goods overlay for a live stream that switches between a short announcement and a lasting
 * selected item. show binds the goods as a big card or a short list, and after 5 seconds a Handler
 * callback hides it and shows the selection again through setSelectedGoods. While showingCard is
 * true, setSelectedGoods only stores the item, and taps on the card report the first announced
 * goods instead. hide resets this state and cancels the pending callback, and clearState decides
 * whether a selection shown later stays hidden.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.List;

public class GoodsOnScreenLayout extends LinearLayout {
    private View bigCardView;
    private WdImageView bigCardImageView;
    private TextView bigCardNameView, bigCardPriceView, bigCardLabelView;
    private LinearLayout explainingBadgeLayout;
    private WdImageView explainingImageView;

    private LinearLayout listContainer;
    private RecyclerView goodsListView;
    private TextView moreButton;

    private Context context;
    private GoodsClickListener listener = null;
    /**
     * Goods passed to the latest non-empty show; set to null by hide.
     */
    private List<LiveGoodsBean> goodsList = null;
    private LiveGoodsBean selectedGoods = null;
    /**
     * True from show until the timeout or hide; it drives both the routing of taps and whether
     * setSelectedGoods may redraw the card.
     */
    private boolean showingCard = false;
    /**
     * When true, setSelectedGoods binds the card but leaves the whole view GONE. hide sets it, and
     * only setClearState clears it.
     */
    private boolean clearState = false;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the view.
     */
    private Handler handler = new Handler();

    private LiveGoodsAdapter goodsAdapter;

    public GoodsOnScreenLayout(Context context) {
        super(context);
        initViews(context);
    }

    public GoodsOnScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GoodsOnScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_goods_onscreen, this);
        // set big card
        bigCardView = findViewById(R.id.big_card);
        bigCardImageView = findViewById(R.id.big_card_img);
        bigCardImageView.setCornersRadius(42, 42, 0, 0);
        bigCardNameView = (TextView) findViewById(R.id.big_card_name);
        bigCardLabelView = (TextView) findViewById(R.id.big_card_label);
        bigCardPriceView = (TextView) findViewById(R.id.big_card_price);
        explainingBadgeLayout = findViewById(R.id.big_card_explaining_badge);
        explainingImageView = findViewById(R.id.big_card_explaining_iv);

        // set goods list
        listContainer = findViewById(R.id.list_container);
        goodsListView = findViewById(R.id.goods_list);
        moreButton = findViewById(R.id.more_btn);
        goodsAdapter = new LiveGoodsAdapter();
        goodsListView.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Every item except the first gets a 4 dp top gap, converted to pixels; at density
                // 3.0 that is 12 px.
                if (position > 0) {
                    outRect.top = (int) (4 * getResources().getDisplayMetrics().density);
                }
            }
        };
        goodsListView.addItemDecoration(itemDecoration);
        goodsListView.setAdapter(goodsAdapter);
        goodsAdapter.setItemClickListener(liveGoodsBean -> notifyGoodsClick(liveGoodsBean));

        bigCardPriceView.setOnClickListener(v -> onPriceClick(v));
        bigCardImageView.setOnClickListener(v -> onImageClick(v));
        moreButton.setOnClickListener(v -> onMoreClick(v));
    }

    private void notifyGoodsClick(LiveGoodsBean goods) {
        if (listener != null) {
            listener.onGoodsClick(goods);
        }
    }

    private void onPriceClick(View v) {
        if (listener == null) {
            return;
        }
        // During the announcement a tap reports the first goods of the shown list, otherwise it
        // reports the selection. With neither, nothing is sent.
        if (showingCard && goodsList != null && goodsList.size() > 0 ) {
            listener.onGoodsClick(goodsList.get(0));
            return;
        }
        if (!showingCard && selectedGoods != null) {
            listener.onGoodsClick(selectedGoods);
            return;
        }
    }

    private void onImageClick(View v) {
        if (listener == null) {
            return;
        }
        // Routes taps the same way as onPriceClick.
        if (showingCard && goodsList != null && goodsList.size() > 0) {
            listener.onGoodsClick(goodsList.get(0));
            return;
        }
        if (!showingCard && selectedGoods != null) {
            listener.onGoodsClick(selectedGoods);
            return;
        }
    }

    private void onMoreClick(View v) {
        if (listener != null) {
            listener.onMoreClick();
        }
    }

    /**
     * Drops the list and the selection and cancels the pending timeout, so the callback cannot
     * show the view again. clearState stays true, so later selections remain hidden until
     * setClearState(false).
     */
    public void hide() {
        clearState = true;
        selectedGoods = null;
        goodsList = null;
        showingCard = false;
        bigCardView.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
        setVisibility(View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    public void show (final List<LiveGoodsBean> goodsList, int itemCount) {
        // A null or empty list hides the view, keeps the stored list and leaves any pending
        // timeout in place.
        if (goodsList == null || goodsList.size() <= 0) {
            setVisibility(GONE);
            showingCard = false;
            return;
        }
        this.showingCard = true;
        this.goodsList = goodsList;
        // show for 5 seconds, then fall back to the selected goods
        setVisibility(View.VISIBLE);
        bindGoodsList(goodsList, itemCount);
        // Cancels an earlier timeout so each show gets a full 5 seconds. The callback uses
        // whatever selection and clearState hold when it fires.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public synchronized void run() {
                showingCard = false;
                setVisibility(View.GONE);
                setSelectedGoods(selectedGoods, clearState);
            }
        }, 5000L);
    }

    /**
     * Only reached with at least one goods, so the default branch sees sizes of four or more.
     */
    private void bindGoodsList(List<LiveGoodsBean> goodsList, int itemCount) {
        int size = goodsList.size();
        switch (size) {
            case 1:
                // 只有一个商品 显示大卡
                bigCardView.setVisibility(View.VISIBLE);
                bindBigCard(goodsList.get(0));
                // The announcement card never shows the explaining badge; only setSelectedGoods
                // binds it.
                hideExplainingBadge();
                listContainer.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                // 2个或3个商品 显示列表卡 列表显示2个或3个商品
                bigCardView.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                goodsAdapter.setGoods(goodsList);
                moreButton.setText("查看商品");
                moreButton.setVisibility(View.VISIBLE);
                break;
            default:
                if (size >= 4) {
                    bigCardView.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                    // Lists only the first three goods, while the button shows itemCount from the
                    // caller; for example, itemCount 12 gives 12个商品.
                    goodsAdapter.setGoods(goodsList.subList(0, 3));
                    moreButton.setText(itemCount + "个商品");
                    moreButton.setVisibility(View.VISIBLE);
                }
        }
    }

    private void bindBigCard (LiveGoodsBean goods) {
        // bind image
        bigCardImageView.load(goods.getImgHead());
        // bind goods name
        bigCardNameView.setText(goods.getItemName());
        // bind label
        if (!TextUtils.isEmpty(goods.getPromotionTag())) {
            bigCardLabelView.setText(goods.getPromotionTag());
            bigCardLabelView.setVisibility(View.VISIBLE);
        } else {
            bigCardLabelView.setVisibility(View.GONE);
        }

        // bind price
        String priceStr = formatPrice(goods);
        bigCardPriceView.setText(priceStr);
    }

    private void bindExplainingBadge(LiveGoodsBean goods){
        // States 1 and 2 show the badge and any other state hides it. Only state 1 loads the res
        // URI built from the drawable id, so for state 2 the image view keeps its current content.
        if (1 == goods.getItemExplainState() || 2 == goods.getItemExplainState()) {
            explainingBadgeLayout.setVisibility(View.VISIBLE);
            if (1 == goods.getItemExplainState()) {
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.wdb_live_big_card_explaining)).build();
                explainingImageView.load(uri);
            }
        } else {
            explainingBadgeLayout.setVisibility(View.GONE);
        }
    }

    private void hideExplainingBadge(){
            explainingBadgeLayout.setVisibility(View.GONE);
    }

    /**
     * Strips trailing zeros and avoids exponent notation, so 12.50 becomes ¥12.5 and 10.00 becomes
     * ¥10. A non-empty value that BigDecimal cannot parse throws NumberFormatException; a null or
     * empty value gives the ¥--- placeholder.
     */
    public String formatPrice (LiveGoodsBean goods) {
        if (!TextUtils.isEmpty(goods.getPromotionPriceFormat())) {
            return "\u00A5" + new BigDecimal(goods.getPromotionPriceFormat()).stripTrailingZeros().toPlainString();
        }
        return "\u00A5---";
    }

    /**
     * Always stores goods, even null, but redraws only for non-null goods while no announcement is
     * showing. The timeout calls this again, so a selection made during the announcement appears
     * once it ends.
     */
    public void setSelectedGoods(LiveGoodsBean goods, boolean clear) {
        this.selectedGoods = goods;
        if (goods != null && !showingCard) {
            bigCardView.setVisibility(View.VISIBLE);
            bindBigCard(goods);
            bindExplainingBadge(goods);
            listContainer.setVisibility(View.GONE);
            setVisibility(clear ? View.GONE:View.VISIBLE);
        }
    }

    public void removeGoodsById(String itemId) {
        // itemId must be non-null because equals is called on it. If no selection remains the view
        // is hidden; otherwise it is made visible without rebinding.
        if(selectedGoods != null && itemId.equals(selectedGoods.getItemId()))  {
            selectedGoods = null;
        }

        if (selectedGoods == null) {
            hideExplainingBadge();
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public void setClearState(boolean clearState) {
        this.clearState = clearState;
    }

    public boolean hasSelectedGoods() {
        return selectedGoods != null;
    }

    public void setGoodsClickListener(FragmentActivity activity, final GoodsClickListener listener) {
        this.listener = listener;
    }

    public interface GoodsClickListener {
        void onMoreClick();

        void onGoodsClick(LiveGoodsBean goods);
    }
}
