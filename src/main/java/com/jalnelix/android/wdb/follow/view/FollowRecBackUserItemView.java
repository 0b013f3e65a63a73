/*
 * Renders one fixed-size card of a recommendation carousel, made of a shop header with logo, name
 * and follow button, up to three commodity thumbnails, and a user's saying with avatar and
 * description. bindData stores the beans and then fills the shop header, the thumbnails and the
 * saying, in that order. A section whose data is null clears its views, so a reused card does not
 * show leftover content. The click handlers commit a WDUT click event built from spoor and
 * levelIndex, then route to shop detail, goods detail or the back-user list, so bindData must have
 * run before any click.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BackUserFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowRecommendBackUserBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class FollowRecBackUserItemView extends LinearLayout {
    /**
     * Both this count and PIC_ITEM_IDS hold three slots, and the lookup loop in initViews stops at
     * the shorter of the two.
     */
    private static final int PIC_ITEM_COUNT = 3;
    private static final int[] PIC_ITEM_IDS = {
            R.id.wdb_item_one,
            R.id.wdb_item_two,
            R.id.wdb_item_three
    };

    private WdImageView userIcon;
    private TextView userName;
    private TextView userDesc;
    private TextView toShopTv;
    private TextView content;
    private RelativeLayout userInfoLayout;
    private WdImageView avatarIcon;
    private TextView shopName;
    private FollowMessageCollectBtn collectBtn;
    private FollowWeiShopUpdateDiscountView picArea;
    /**
     * Filled in initViews in PIC_ITEM_IDS order, so slot i shows topItems entry i.
     */
    private final FollowPicItem[] picItems = new FollowPicItem[PIC_ITEM_COUNT];

    /**
     * Set only by the two-argument constructor and 0 otherwise. bindData checks it against the
     * size of familiarRecommends, and every tracking event sends it.
     */
    private int levelIndex;

    /**
     * Kept as fields so the click listeners made in the setup methods can read spoor, adsk,
     * actionId and the saying id when they fire.
     */
    private FollowRecommendBackUserBean backUserBean;
    private FollowRecommendBackUserBean.FollowBackUserContentBean sayingBean;
    private String indexText;

    public FollowRecBackUserItemView(Context context) {
        super(context);
        initViews();
    }

    public FollowRecBackUserItemView(Context context, int levelIndex) {
        super(context);
        this.levelIndex = levelIndex;
        initViews();
    }

    public FollowRecBackUserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this view and looks up the children. It must run before any setup
     * method, because those methods use the looked-up views without null checks.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_rec_back_user_item, this);
        userIcon = (WdImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        userDesc = (TextView) findViewById(R.id.user_desc);
        toShopTv = (TextView) findViewById(R.id.to_shop_tv);
        content = (TextView) findViewById(R.id.content);
        userInfoLayout = (RelativeLayout) findViewById(R.id.user_info_layout);
        avatarIcon = (WdImageView) findViewById(R.id.avatar_icon);
        shopName = (TextView) findViewById(R.id.shop_name);
        collectBtn = (FollowMessageCollectBtn) findViewById(R.id.wdb_dynamic_collect_tv);
        // The follow button is set to show neither its icon nor its text.
        collectBtn.setEnabledIcon(false).setTextVisible(false);
        picArea = (FollowWeiShopUpdateDiscountView) findViewById(R.id.wdb_shop_commodity_pic_area);
        for (int i = 0; i < picItems.length && i < PIC_ITEM_IDS.length; i++) {
            picItems[i] = (FollowPicItem) findViewById(PIC_ITEM_IDS[i]);
        }
        // With clipping off, the 3dp side padding and 8dp top and bottom padding leave room for
        // the elevation shadow of the first child.
        setClipToPadding(false);
        int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3.0F);
        int paddingTB = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 8.0F);
        setPadding(padding, paddingTB, padding, paddingTB);
        // On API 21 and later the shadow follows the outline of the first child's background,
        // drawn at 30% alpha. This needs that child to have a background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getChildAt(0).setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    view.getBackground().getOutline(outline);
                    outline.setAlpha(0.3f);
                }
            });
        }
        // ViewCompat makes this call a no-op below API 21, so older devices show no shadow.
        ViewCompat.setElevation(getChildAt(0), AppUtil.DensityUtil.dip2px(getContext(), 4.0F));
    }

    /**
     * The parent's specs are ignored and the card is always 331dp wide and 1.013 times as tall.
     * For example, if dip2px yields 662 px, the height is (int) 670.606, which is 670.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 331.0F);
        int height = (int) (width * 1.013);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Returns without touching any view when the bean, its feed or familiarRecommends is null, or
     * when the list has no entry at levelIndex. For example, levelIndex 2 needs a size of at least
     * 3. In that case the earlier content stays on screen. The feed is cast to
     * FollowBackUserContent, and sayingBean is dereferenced directly, so callers pass a non-null
     * one.
     */
    public void bindData(int index, FollowRecommendBackUserBean backUserBean, FollowRecommendBackUserBean.FollowBackUserContentBean sayingBean) {
        if (backUserBean == null || backUserBean.feed == null || ((FollowRecommendBackUserBean.FollowBackUserContent) backUserBean.feed).familiarRecommends == null
                || ((FollowRecommendBackUserBean.FollowBackUserContent) backUserBean.feed).familiarRecommends.size() <= levelIndex) {
            return;
        }
        this.indexText = String.valueOf(index);
        this.backUserBean = backUserBean;
        this.sayingBean = sayingBean;
        // The fields are assigned before the setup calls because the listeners those calls create
        // read them.
        setupShopInfo(sayingBean.shopInfo);
        setupContentImg(sayingBean.shopInfo);
        setupSayingInfo(sayingBean.saying, sayingBean.shopInfo);
    }

    /**
     * When shopInfo is null the header is cleared and its click is removed, but the visibility of
     * collectBtn and toShopTv stays as the previous bind left it.
     */
    private void setupShopInfo(final FollowRecommendBackUserBean.FollowBackUserShopInfo shopInfo) {
        if (shopInfo == null) {
            userInfoLayout.setOnClickListener(null);
            avatarIcon.setImageDrawable(null);
            shopName.setText("");
            return;
        }
        shopName.setText(shopInfo.shopName);
        userInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopDetail(shopInfo);
            }
        });
        // A null or empty logo URL falls back to the default avatar drawable.
        if (!TextUtils.isEmpty(shopInfo.shopLogo)) {
            avatarIcon.load(shopInfo.shopLogo);
        } else {
            avatarIcon.load(R.drawable.wdb_follow_default_user_avatar);
        }
        // A shop already followed shows toShopTv in place of the follow button. Otherwise the
        // button gets a listener and a target built from shopId and the current collected state.
        if (shopInfo.isCollected()) {
            collectBtn.setVisibility(GONE);
            toShopTv.setVisibility(VISIBLE);
        } else {
            toShopTv.setVisibility(GONE);
            collectBtn.setVisibility(VISIBLE);
            collectBtn.setCollectListener(new FollowMessageCollectBtn.CollectListener() {
                @Override
                public void onCollectStarted(boolean collected) {

                }

                @Override
                public void onCollectChanged(boolean collected) {
                    // Writes the new state back into the bean, so binding the same bean again
                    // shows the follow result.
                    shopInfo.isCollectShop = collected ? 1 : 0;
                    Map<String, String> extras = new NullMap<>();
                    extras.put("shopId", shopInfo.shopId);
                    if (sayingBean.saying != null) {
                        extras.put("backtalkId", sayingBean.saying.id + "");
                    }
                    extras.put("spoor", backUserBean.spoor);
                    extras.put("levelIndex", levelIndex + "");
                    extras.put("followType", "0");
                    WDUT.commitClickEvent("saying_follow", extras);
                    // Only a follow swaps in toShopTv. An unfollow leaves the button showing.
                    if (collected) {
                        collectBtn.setVisibility(GONE);
                        toShopTv.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onCollectFinished(boolean finished) {

                }
            }, FollowMessageCollectBtn.CollectTarget.create(shopInfo.shopId, shopInfo.isCollected()));
        }
    }

    /**
     * Hides the picture area when there are no top items. Otherwise at most three are shown: 5
     * items give size 3, filling slots 0 to 2, and 2 items fill slots 0 and 1 and hide slot 2.
     */
    private void setupContentImg(final FollowRecommendBackUserBean.FollowBackUserShopInfo shopInfo) {
        if (shopInfo == null || shopInfo.topItems == null || shopInfo.topItems.isEmpty()) {
            picArea.setVisibility(View.GONE);
            return;
        }
        if (picArea.getVisibility() == View.GONE) {
            picArea.setVisibility(View.VISIBLE);
        }
        picArea.setVisibility(View.VISIBLE);
        picArea.setGap(2);
        int count = shopInfo.topItems.size();
        if (count > PIC_ITEM_IDS.length) {
            count = PIC_ITEM_IDS.length;
        }
        picArea.setSize(count);
        picArea.setPolicy(FollowWeiShopUpdateDiscountView.Policy.MULTIPLE_TEST_C, false);
        // Visits all three slots, so slots past count are hidden even if an earlier bind had shown
        // them.
        for (int i = 0; i < PIC_ITEM_IDS.length; i++) {
            if (i < count) {
                final FollowCommodityBean bean = shopInfo.topItems.get(i);
                // A null entry hides its slot and drops the listener an earlier bind set.
                if (bean != null) {
                    picItems[i].bindPriceOnlyCommodity(bean, i);
                    picItems[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail(shopInfo, bean);
                        }
                    });
                    picItems[i].setVisibility(View.VISIBLE);
                } else {
                    picItems[i].setOnClickListener(null);
                    picItems[i].setVisibility(View.GONE);
                }
            } else {
                picItems[i].setVisibility(View.GONE);
            }
        }
    }


    /**
     * When exper is null the saying section is cleared and its click removed. Otherwise its click
     * opens the back-user list with this saying as topSayingId, but only when shopInfo is
     * non-null.
     */
    private void setupSayingInfo(final BackUserFeedFlowBean.BackUserExper exper, final FollowRecommendBackUserBean.FollowBackUserShopInfo shopInfo) {
        if (exper == null) {
            findViewById(R.id.back_user_layout).setOnClickListener(null);
            userIcon.clear();
            userName.setText("");
            userDesc.setText("");
            content.setText("");
            return;
        }
        userName.setText(exper.getUserName(50));
        findViewById(R.id.back_user_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopInfo == null) {
                    return;
                }
                NullMap<String, String> map = new NullMap<>();
                map.put("shopId", shopInfo.shopId);
                map.put("backtalkId", exper.id + "");
                map.put("spoor", backUserBean.spoor);
                map.put("levelIndex", levelIndex + "");
                WDUT.commitClickEvent("saying_content", map);
                // The capacity of 2 matches the two parameters put in.
                Map<String, String> params = new HashMap<String, String>(2);
                params.put("shopId", shopInfo.shopId);
                params.put("topSayingId", exper.id + "");
                WDBRoute.backUserList(getContext(), params);
            }
        });
        if (exper.authorInfo != null && !TextUtils.isEmpty(exper.authorInfo.userHeadUrl)) {
            userIcon.load(exper.authorInfo.userHeadUrl);
        } else {
            userIcon.load(R.drawable.wdb_follow_default_user_avatar);
        }
        // userDesc changes only when authorInfo exists, so without it the text from an earlier
        // bind remains. The span from 0 to 5 colors just the five-character prefix gray, and the
        // appended description keeps the default color.
        if (exper.authorInfo != null) {
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#646A7D"));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("推荐 - ").append(exper.authorInfo.userDesc);
            builder.setSpan(color, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            userDesc.setText(builder);
        }
        content.setText(exper.text);
    }

    /**
     * The tracking map keys the shop as shopId but the route expects shop_id. The route is opened
     * with the application context, not the view's context.
     */
    private void openShopDetail(FollowRecommendBackUserBean.FollowBackUserShopInfo shopInfo) {
        NullMap<String, String> map = new NullMap<>();
        map.put("shopId", shopInfo.shopId);
        map.put("spoor", backUserBean.spoor);
        if (this.sayingBean.saying != null) {
            map.put("backtalkId", this.sayingBean.saying.id + "");
        }
        map.put("levelIndex", levelIndex + "");
        WDUT.commitClickEvent("saying_shop", map);
        Map<String, String> params = new NullMap<>();
        params.put("shop_id", shopInfo.shopId);
        params.put("spoor",backUserBean.spoor);
        params.put("adsk",backUserBean.adsk);
        params.put("actionId",backUserBean.actionId);
        WDBRoute.shopDetail(AppUtil.getAppContext(), params);
    }

    /**
     * The item's own spoor overrides the card's when non-empty, so an empty bean.spoor falls back
     * to backUserBean.spoor. The chosen value goes into both the event and the route, and the
     * route is marked with isOfficialRec "1".
     */
    private void openGoodsDetail(FollowRecommendBackUserBean.FollowBackUserShopInfo shopInfo, FollowCommodityBean bean) {
        String spoor = backUserBean.spoor;
        if (!TextUtils.isEmpty(bean.spoor)) {
            spoor = bean.spoor;
        }
        NullMap<String, String> map = new NullMap<>();
        map.put("shopId", shopInfo.shopId);
        map.put("spoor", spoor);
        if (this.sayingBean.saying != null) {
            map.put("backtalkId", this.sayingBean.saying.id + "");
        }
        map.put("itemId", bean.itemId);
        map.put("levelIndex", levelIndex + "");
        WDUT.commitClickEvent("saying_item", map);
        Map<String, String> params = new NullMap<>();
        params.put("product_id", bean.itemId);
        params.put("spoor", spoor);
        params.put("isOfficialRec","1");
        params.put("adsk",backUserBean.adsk);
        params.put("actionId",backUserBean.actionId);
        WDBRoute.goodsDetail(getContext(), params);
    }
}
