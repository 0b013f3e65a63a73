/*
 * Binds one buyer-tips feed card into a recycled list row. bind accepts only a
 * BuyerTipsFeedCardBean, then fills the cover image, title, author, praise state and
 * recommendation line, and attaches the click handlers. A tap on the row records a click event and
 * opens the tips page; a tap on the praise area runs the login check and then toggles the praise.
 * The toggle changes the holder's praised and praiseCount fields, the views and the bound card
 * together before sending the request for the card's type, so a later rebind of the same card
 * shows the toggled state.
 */
package melrelor.feedcard;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BaseFeedActivity;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BackUserPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserCancelPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.qualator.wdimage.imagelib.fetch.FetchImgForAnimateCall;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.Map;

import melrelor.api6.BuyerTipsApi;
import melrelor.buyertip.AppUtil2;
import melrelor.buyertip.BuyerUtils;

/**
 * 买手心得 卡片
 */
public class BuyerTipsCardHolder2 extends FeedCardHolder {

    private WdImageView coverImage;
    private TextView recReason;

    private WdImageView userLogo;
    private TextView userName;

    private TextView tipsTitle;
    private TextView tipsContent;
    private WdImageView praiseIcon;
    private TextView praiseText;

    /**
     * Card currently bound. bind sets it before any other method reads it, so click handlers and
     * praise requests act on the latest bound item.
     */
    private BuyerTipsFeedCardBean card;

    /**
     * Local copy of the praise state, seeded by bindPraise and flipped by togglePraise, kept in
     * step with card.praised and card.praiseCount.
     */
    private boolean praised;
    private long praiseCount;

    /**
     * Looks up the child views once per row; every id must exist in the inflated layout, or
     * findViewById leaves that field null.
     */
    public BuyerTipsCardHolder2(View itemView) {
        super(itemView);
        coverImage = itemView.findViewById(R.id.image);
        recReason = itemView.findViewById(R.id.tips_rec_reason);

        userLogo = itemView.findViewById(R.id.user_logo);
        userName = itemView.findViewById(R.id.user_name);

        tipsTitle = itemView.findViewById(R.id.tips_title);
        tipsContent = itemView.findViewById(R.id.tips_content);

        praiseIcon = itemView.findViewById(R.id.praise_icon);
        praiseText = itemView.findViewById(R.id.praise_text);
    }

    @Override
    public void bind(ItemFeedCardType item) {
        // Items of any other type are ignored, leaving the views and card from the previous bind
        // in place.
        if (item instanceof BuyerTipsFeedCardBean) {
            this.card = (BuyerTipsFeedCardBean) item;
            bindData();
            bindClickListeners();
        }
    }

    private void bindData() {
        // Cover priority: the first entry of card.pics wins over the first item picture, and
        // itemMainPic is used only when both give nothing or an empty string. For example, empty
        // pics and itemPicList [a] give a, while pics [p] gives p in either case.
        String coverUrl = "";
        if (card.buyerExperienceItemInfo != null && card.buyerExperienceItemInfo.itemPicList != null && card.buyerExperienceItemInfo.itemPicList.size() > 0) {
            coverUrl = card.buyerExperienceItemInfo.itemPicList.get(0);
        }

        if (card.pics != null && card.pics.size() > 0) {
            coverUrl = card.pics.get(0);
        }

        if (TextUtils.isEmpty(coverUrl) && card.buyerExperienceItemInfo != null) {
            coverUrl = card.buyerExperienceItemInfo.itemMainPic;
        }
        loadImage(coverUrl);

        bindTitle(card.title, card.description);
        bindAuthor(card.creator);
        bindPraise(card.praised, card.praiseCount);

        //设置推荐文字
        if (card.recExptotalNum == 0) {
            recReason.setVisibility(View.GONE);
        } else {
            String szStr = String.format("商品还有%s篇心得", card.recExptotalNum);
            recReason.setText(szStr);
            recReason.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        // Listeners are set again on every bind and replace the previous ones; the handlers read
        // the card field at click time.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTipsPage();
            }
        });

        itemView.findViewById(R.id.feed_tweet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClick();
            }
        });
    }

    private void openTipsPage() {
        // Without item info the click does nothing at all, neither tracking nor navigation.
        if (card.buyerExperienceItemInfo != null) {

            Map<String, Object> parmes = new NullMap<>();
            parmes.put("shopId", card.buyerExperienceItemInfo.sellerId);
            parmes.put("itemId", card.buyerExperienceItemInfo.itemId);
            parmes.put("adsk", card.adsk);
            parmes.put("spoor", card.spoor);
            parmes.put("experienceId", card.id);
            parmes.put("contentType", card.type);
            WDUT.trackClickEvent("recitem_exp", parmes);

            // The recommend type comes from the hosting activity only when the context is a
            // BaseFeedActivity; otherwise it stays null and is left out of the link.
            String recommend = null;
            if (itemView.getContext() instanceof BaseFeedActivity) {
                recommend = ((BaseFeedActivity) itemView.getContext()).mRecommendType;
            }

            // Each query parameter is appended only when set: id and type when non-zero, the
            // strings when non-empty. A card with id 42, type 0 and no strings yields only id=42.
            Uri.Builder builder = Uri.parse("weidianbuyer://wdb/buyer_tips").buildUpon();
            if (card.id != 0) {
                builder.appendQueryParameter("id", String.valueOf(card.id));
            }

            if (card.type != 0) {
                builder.appendQueryParameter("type", String.valueOf(card.type));
            }

            if (!TextUtils.isEmpty(card.adsk)) {
                builder.appendQueryParameter("adsk", String.valueOf(card.adsk));
            }
            if (!TextUtils.isEmpty(recommend)) {
                builder.appendQueryParameter("recommend", recommend);
            }
            if (!TextUtils.isEmpty(card.spoor)) {
                builder.appendQueryParameter("spoor", card.spoor);
            }

            Nav.from(itemView.getContext()).toUri(builder.build());
        }
    }

    private void loadImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            WdImageUrl image = WdImageUrl.from(imageUrl);
            // When the ratio from the path equals the 1.0 fallback passed in, the w and h query
            // parameters are tried instead; width 600 and height 800 give 0.75, which
            // setImageRatio raises to 0.88.
            float ratio = image.getRatioInPath(1.0f);
            if (ratio == 1.0f) {
                Uri uri = Uri.parse(imageUrl);
                // A non-numeric w or h throws inside the try and is only printed, leaving the
                // ratio at 1.0.
                try {
                    String w = uri.getQueryParameter("w");
                    String h = uri.getQueryParameter("h");
                    if (w != null && h != null) {
                        float fw = Float.valueOf(w);
                        float fh = Float.valueOf(h);
                        ratio = fw / fh;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setImageRatio(ratio);
                coverImage.load(imageUrl);
            } else {
                setImageRatio(ratio);
                coverImage.load(imageUrl);
            }
        } else {
            // An empty URL still resets the ratio to square, so the ratio from a previous bind
            // does not carry over.
            setImageRatio(1.0f);
            coverImage.load("");
        }
    }

    private void bindTitle(String title, String desc) {
        // Without a title the description takes the title's place, with larger, darker text and an
        // 8dp top margin; with a title it is 12sp, lighter and 7dp below the title. Both branches
        // set every style, so a recycled row does not keep the other branch's look.
        if (TextUtils.isEmpty(title)) {
            tipsTitle.setVisibility(View.GONE);
            tipsContent.setText(desc);

            tipsContent.setTextSize(14.0f);
            tipsContent.setTextColor(Color.parseColor("#333333"));
            tipsContent.setLineSpacing(0, 1.3f);

            // The cast requires the content view to sit in a LinearLayout; any other parent throws
            // a ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tipsContent.getLayoutParams();
            lp.topMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 8);
        } else {
            tipsTitle.setText(title);
            tipsTitle.setVisibility(View.VISIBLE);
            tipsContent.setText(desc);

            tipsContent.setTextSize(12.0f);
            tipsContent.setTextColor(Color.parseColor("#646A7D"));
            tipsContent.setLineSpacing(0, 1.3f);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tipsContent.getLayoutParams();
            lp.topMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 7);
        }
    }

    private void bindAuthor(AuthorInfo author) {
        // A null author hides avatar and name, and the return skips the VISIBLE calls below, so
        // both stay hidden until a bind with an author.
        if (author == null) {
            userLogo.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            return;
        }
        userLogo.setVisibility(View.VISIBLE);
        userLogo.load(author.headUrl);

        userName.setVisibility(View.VISIBLE);
        // An empty or null nickname sets an empty string rather than leaving the previous row's
        // name.
        if (!TextUtils.isEmpty(author.nickName)) {
            userName.setText(author.nickName.trim());
        } else {
            userName.setText("");
        }
    }

    private void bindPraise(boolean praised, long count) {
        // Stores the state that togglePraise later flips; the icon's selected flag shows the state
        // and the text colour follows it.
        this.praised = praised;
        if (praised) {
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));
        }

        this.praiseCount = count;
        // Zero or negative counts show no number at all.
        String countStr = count <= 0 ? "" : String.format("%s", AppUtil2.formatCount(count));
        praiseText.setText(countStr);
    }

    private void setImageRatio(float ratio) {
        // Clamps to the range 0.88 to 1: 1.5 becomes 1, 0.75 becomes 0.88, and 0.9 stays.
        float finalRatio = ratio > 1 ? 1 : (ratio < 0.88f ? 0.88f : ratio);
        coverImage.setAspectRatio(finalRatio);
    }

    private void onPraiseClick() {
        // The toggle runs here only when the login check returns true; the request code and the
        // adapter position are passed to that check along with the context.
        if (BuyerUtils.requireLoginWithPending(itemView.getContext(), 1001, Integer.valueOf(getAdapterPosition()))) {
            togglePraise();
        }
    }

    /**
     * Optimistic toggle: the views, local fields and card change first, then the request is sent.
     * useType is 0 for a praise and 1 for a cancel and goes only into the tracking event. Public,
     * so callers outside this holder can also trigger a toggle.
     */
    public void togglePraise() {
        int useType = 1;
        if (praised) {
            this.praised = false;
            // Decrementing from 0 gives -1, which displays as no number.
            this.praiseCount -= 1;
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));

            requestCancelPraise();
            card.praised = false;
        } else {
            useType = 0;
            this.praised = true;
            this.praiseCount += 1;
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));

            requestPraise();
            // The animation plays only when praising, never on cancel.
            playPraiseAnimation();
            card.praised = true;
        }

        // Writing the count back to the card keeps a later bindPraise consistent with what the
        // user just saw.
        card.praiseCount = this.praiseCount;
        String countStr = this.praiseCount <= 0 ? "" : String.format("%s", AppUtil2.formatCount(this.praiseCount));
        praiseText.setText(countStr);

        Map<String, Object> params = new NullMap<>(2);
        params.put("experienceId", card.id);
        params.put("praiseType", useType);
        WDUT.trackClickEvent("experience_praise", params);
    }

    private void requestPraise() {
        // 点赞
        if (card.type == 1) {
            // 买手
            praiseBuyerTip();
        } else if (card.type == 2) {
            //下回吧
            praiseBackUser();
        }
    }

    private void requestCancelPraise() {
        if (card.type == 1) {
            // 买手
            cancelBuyerTipPraise();
        } else if (card.type == 2) {
            //下回吧
            cancelBackUserPraise();
        }
    }

    private void cancelBuyerTipPraise() {
        // The buyer-tip request carries only the card id in its id field.
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = card.id;
        BuyerTipsApi api = ThorManager.getInstance().getService(BuyerTipsApi.class);
        api.cancelPraise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse response) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    // 点赞买手心得
    private void praiseBuyerTip() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = card.id;
        BuyerTipsApi api = ThorManager.getInstance().getService(BuyerTipsApi.class);
        api.praise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse response) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    private void praiseBackUser() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        // The type 2 request carries the same card id, but in its sayingId field.
        request.sayingId = card.id;
        BuyerTipsApi api = ThorManager.getInstance().getService(BuyerTipsApi.class);
        api.addFavour(request, new ThorCallback<BackUserPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackUserPraiseResponse response) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    private void cancelBackUserPraise() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = card.id;
        BuyerTipsApi api = ThorManager.getInstance().getService(BuyerTipsApi.class);
        api.cancelFavour(request, new ThorCallback<BackUserCancelPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackUserCancelPraiseResponse response) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    private void playPraiseAnimation() {
        // Plays the praise animation once in the icon; when it stops, the base stop callback runs
        // first and then clear is called on the icon.
        WdFetcherBuilder builder = WdFetcherBuilder
                .newBuilderWithString("https://img.example/praise_58_58.gif")
                .setAnimationLoopCount(1)
                .setFetchBehavior(new FetchImgForAnimateCall(new FetchImgForAnimateCall.BaseAnimationCall() {
                    @Override
                    public void onAnimationStop(Animatable animatable) {
                        super.onAnimationStop(animatable);
                        praiseIcon.clear();
                    }
                }));

        praiseIcon.load(builder);
    }
}
