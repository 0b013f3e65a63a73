/*
 * Binds one full-span feed card (author header, recommendation tag, time, title, expandable text,
 * image grid and praise state) into a RecyclerView row, and handles taps on the header, the images
 * and the praise area. bind copies the card's id, type, praised flag and count into fields that
 * the praise path reads later. togglePraise flips those fields and the views at once, then sends
 * one of four Thor requests chosen by feedType. Each request keeps the card that was bound when it
 * was sent, so a failure reverts that card's model even if the holder has since been rebound. A
 * praise toggle happens only after the login check in onTweetClicked passes.
 */
package melrelor.feedcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.FeedImagePreviewActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BaseFeedActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsItemFeedActivity;
import com.jalnelix.android.wdb.buyertip.bean.request.BackUserPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserCancelPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.view.BuyerTweetAnimationView;
import com.jalnelix.android.wdb.buyertip.view.NineImageView;
import com.jalnelix.android.wdb.buyertip.view.ShrinkTextView;
import com.qualator.wdimage.imagelib.fetch.FetchImgForAnimateCall;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.api6.BuyerTipsApi;
import melrelor.buyertip.AppUtil2;
import melrelor.buyertip.BuyerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners set up in the constructor read feedCard, which only bind assigns, so they rely on
 * bind having run for this row first.
 */
public class FeedTipsViewHolder extends FeedCardHolder {
    private WdImageView headImage;

    private TextView authorName;

    private TextView authorTag;

    private TextView createTime;

    private TextView contentTitle;

    private ShrinkTextView contentText;

    private View highQualityTag;

    private NineImageView imageGrid;

    private WdImageView praiseIcon;

    private TextView praiseText;

    private BuyerTweetAnimationView tweetAnimationView;

    /**
     * The card most recently bound; revertPraise compares a request's captured card against it to
     * decide whether the views still show that card.
     */
    private ItemFeedCardFullSpan feedCard;

    // for sending api
    private long feedId;

    // 1: buyer tips (experience), 2: back user saying
    private int feedType = 1;

    /**
     * Mirrors feedCard.praised; togglePraise flips it before any request returns and revertPraise
     * restores it.
     */
    private boolean praised;

    /**
     * Working copy of the card's count; a decrement can take it to zero or below, which the text
     * shows as the prompt instead of a number.
     */
    private long praiseCount;

    public FeedTipsViewHolder(View itemView) {
        super(itemView);
        headImage = itemView.findViewById(R.id.mp_tips_head_iv);
        authorName = itemView.findViewById(R.id.mp_feed_tips_author_name);
        authorTag = itemView.findViewById(R.id.mp_feed_tips_author_tag);
        createTime = itemView.findViewById(R.id.mp_feed_tips_create_time);
        contentTitle = itemView.findViewById(R.id.mp_feed_tips_content_title);
        contentText = itemView.findViewById(R.id.mp_feed_tips_content);
        highQualityTag = itemView.findViewById(R.id.mp_feed_tips_right_tag);
        imageGrid = itemView.findViewById(R.id.mp_img_nine_grid);
        praiseIcon = itemView.findViewById(R.id.praise_icon);
        praiseText = itemView.findViewById(R.id.praise_text);
        tweetAnimationView = itemView.findViewById(R.id.tweet_animation_view);

        // 左切，就是预览窗口位于右边
        tweetAnimationView.setPopBackground(R.drawable.wdb_buyer_tips_tweet_anima_bg_right);
        // The popup content is set to wrap its content width; the null check skips this when the
        // animation view has no child with that id.
        View contentContainer = tweetAnimationView.findViewById(R.id.content_container);
        if (contentContainer != null){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            contentContainer.setLayoutParams(params);
        }
        // head info layout
        itemView.findViewById(R.id.mp_tips_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only when the bound card has a creator with a non-empty
                // userId; otherwise the tap does nothing.
                if (feedCard.creator != null&&!TextUtils.isEmpty(feedCard.creator.userId)) {
                    BuyerUtils.openSellerProfile(v.getContext(), feedCard.creator.userId);
                }
            }
        });
        // 收缩文本状态变化
        contentText.setOnExpandStateChangeListener(new ShrinkTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean isExpand) {
                // The event is tracked only when the text is actually truncated, with spreadType 1
                // for expanded and 0 for collapsed.
                if (contentText.isTruncated()) {
                    NullMap<String, Object> params = new NullMap<>();
                    params.put("spreadType", String.valueOf(isExpand ? 1 : 0));
                    WDUT.trackClickEvent("experience_spread", params);
                }
            }
        });
        // 点赞按钮/整个tweet的layout
        itemView.findViewById(R.id.feed_tweet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTweetClicked();
            }
        });
    }

    /**
     * Hiding shrinks the row to 0 by 0 instead of removing it from the adapter, so adapter
     * positions do not change; showing restores wrap-content height and full width. The cast
     * requires the row to be attached with RecyclerView layout params.
     */
    public void setHidden(boolean hidden) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (hidden) {
            params.height = 0;
            params.width = 0;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        }
        itemView.setLayoutParams(params);
    }

    @Override
    public void bind(ItemFeedCardType data) {
        // Other card types are ignored, so the views keep whatever an earlier bind put in them.
        if (data instanceof ItemFeedCardFullSpan) {
            this.feedCard = (ItemFeedCardFullSpan) data;
            feedId = feedCard.id;
            feedType = feedCard.type;
            if (feedCard.creator != null) {
                headImage.load(feedCard.creator.headUrl);
                authorName.setText(feedCard.creator.nickName);
            }
            if(!TextUtils.isEmpty(feedCard.recRean) ){
                authorTag.setText(feedCard.recRean);
                authorTag.setVisibility(View.VISIBLE);
            }else{
                authorTag.setVisibility(View.GONE);
            }
            // This block sets the final tag state and overrides the one above. A reason with
            // non-space characters is shown trimmed. Otherwise buyItemNum is checked before
            // buyNum, so buyItemNum 3 gives "买过商品3次", buyItemNum 1 with buyNum 2 gives the shop
            // text, and both below 2 hide the tag.
            if(!TextUtils.isEmpty(feedCard.recRean) && !TextUtils.isEmpty(feedCard.recRean.trim())){
                authorTag.setText(feedCard.recRean.trim());
                authorTag.setVisibility(View.VISIBLE);
            }else {
                if (feedCard.buyItemNum >= 2){
                    authorTag.setText(String.format("买过商品%s次" , feedCard.buyItemNum));
                    authorTag.setVisibility(View.VISIBLE);
                }else if (feedCard.buyNum >= 2) {
                    authorTag.setText(String.format("在这家店买过%s次" , feedCard.buyNum));
                    authorTag.setVisibility(View.VISIBLE);
                } else {
                    authorTag.setText("");
                    authorTag.setVisibility(View.GONE);
                }
            }

            createTime.setText(feedCard.createTime);
            if (!TextUtils.isEmpty(feedCard.title)) {
                contentTitle.setText(feedCard.title);
                contentTitle.setVisibility(View.VISIBLE);
            } else {
                contentTitle.setVisibility(View.GONE);
            }

            // The card is marked high quality only by the flag; its tag view is shown or hidden on
            // every bind.
            contentText.setText(feedCard.description);
            if(feedCard.highQuality){
                highQualityTag.setVisibility(View.VISIBLE);
            }else {
                highQualityTag.setVisibility(View.GONE);
            }

            // 没有图片
            if (feedCard.pics == null || feedCard.pics.size() == 0) {
                imageGrid.setVisibility(View.GONE);
            } else {
                imageGrid.setVisibility(View.VISIBLE);
                List<String> imgData = feedCard.pics;
                // The grid passes each image as an Object; the overrides cast it to String because
                // pics is a List of String.
                NineImgAdapter adapter = new NineImgAdapter() {

                    @Override
                    public void ItemClick(Context context, WdImageView iv, int position, Object img) {
                        String imgUrl = (String) img;
                        openPreview(context, iv, position, imgUrl);
                    }

                    @Override
                    public void defineImg(Context context, WdImageView iv, Object img) {
                        String imgUrl = (String) img;
                        loadImage(context, iv, imgUrl);
                    }

                    public void loadImage(Context mContext, WdImageView mImageView, String imgUrl) {
                        mImageView.load(imgUrl);
                    }

                    public void openPreview(Context context, WdImageView view, int position, String pic) {
                        // The preview opens only inside a BaseFeedActivity, using the host's
                        // full-span list. It returns early when that list is empty, when its first
                        // card has no item info, or when the holder is detached (NO_POSITION), and
                        // those early returns also skip the click event below. A context of any
                        // other type still tracks the event.
                        if (context instanceof BaseFeedActivity) {
                            ArrayList<ItemFeedCardFullSpan> feedTipsList = ((BuyerTipsItemFeedActivity)context).getFullSpanTips();
                            if(feedTipsList == null || feedTipsList.size() == 0)
                                return;
                            if (feedTipsList.get(0).buyerExperienceItemInfo == null) {
                                return;
                            }
                            int adapterPosition = getAdapterPosition();
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", feedTipsList);
                            bundle.putString("itemId", feedTipsList.get(0).buyerExperienceItemInfo.itemId);
                            // The detail screen sends cardType 5 with the activity's saying id and
                            // type 1; other screens send cardType 3 with the first card's own id
                            // and type.
                            if (context instanceof BuyerTipsDetailActivity) {
                                bundle.putInt("cardType", 5);
                                bundle.putLong("id", ((BuyerTipsDetailActivity)context).getSayingId());
                                bundle.putInt("type",1);
                            } else {
                                bundle.putInt("cardType", 3);
                                bundle.putLong("id", feedTipsList.get(0).id);
                                bundle.putInt("type", feedTipsList.get(0).type);
                            }
                            bundle.putInt("innerPosition", position);
                            // the list has two header items before the cards
                            bundle.putInt("outerPosition", getAdapterPosition() - 2);
                            bundle.putInt("page", ((BaseFeedActivity)context).mPage);
                            Intent intent = new Intent(context, FeedImagePreviewActivity.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                        // feedCard here is the holder's current card at click time, not
                        // necessarily the one bound when this adapter was created.
                        NullMap<String, Object> params = new NullMap<>();
                        params.put("experienceId", feedCard.id);
                        params.put("contentType", String.valueOf(feedCard.type));
                        WDUT.trackClickEvent("content_pic", params);
                    }
                };
                imageGrid.setAdapter(adapter);
                imageGrid.setImgData(imgData);
            }

            //点赞部分UI
            praised = feedCard.praised;
            // The praised and unpraised colors set here are the same pair that togglePraise and
            // revertPraise use, so all three paths look alike.
            if (praised) {
                praiseIcon.setSelected(true);
                praiseText.setTextColor(Color.parseColor("#FE5A4C"));
            } else {
                praiseIcon.setSelected(false);
                praiseText.setTextColor(Color.parseColor("#989CA8"));
            }
            praiseCount = feedCard.praiseCount;
            // A count of 0 or below shows the prompt text; a positive count shows
            // AppUtil2.formatCount of it.
            String text = praiseCount <= 0 ? "觉得有用点个赞吧" : String.format("%s", AppUtil2.formatCount(praiseCount));
            praiseText.setText(text);
        }
    }

    private void onTweetClicked() {
        // 必须要登陆; 1001 marks the pending praise action
        boolean loggedIn = BuyerUtils.requireLoginWithPending(itemView.getContext(), 1001
                , getAdapterPosition());
        // If the check returns false, nothing is toggled here and the praise state stays as it is.
        if (loggedIn) {
            // login success,do favorite
            togglePraise();
        }
    }

    /**
     * The icon, text, count and card model all change at once, before any request returns. A
     * failed request puts them back.
     */
    public void togglePraise() {
        // The tracked praiseType is 1 for a cancel and 0 for a praise. For example, a praised card
        // with count 5 becomes unpraised with count 4, a cancel request goes out, and the text
        // shows formatCount(4).
        int type;
        if (praised) {
            type = 1;
            praised = false;
            praiseCount -= 1;
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#989CA8"));
            cancelPraise();
            feedCard.praised = false;
        } else {
            type = 0;
            praised = true;
            praiseCount += 1;
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
            sendPraise();
            playPraiseAnimation();
            feedCard.praised = true;
        }

        // The model is written here as well as the fields, so revertPraise can find a changed
        // state on the captured card and undo it.
        feedCard.praiseCount = praiseCount;
        String text = praiseCount <= 0 ? "觉得有用点个赞吧" : String.format("%s", AppUtil2.formatCount(praiseCount));
        praiseText.setText(text);

        NullMap<String, Object> params = new NullMap<>();
        params.put("praiseType", type);
        WDUT.trackClickEvent("experience_praise", params);
    }

    //点赞
    private void sendPraise() {
        // A feedType other than 1 or 2 sends no request, although the views and model have already
        // been flipped.
        if (feedType == 1) {
            sendBuyerTipsPraise();
        } else if (feedType == 2){
            sendBackUserPraise();
        }
    }

    //取消点赞
    private void cancelPraise() {
        if (feedType == 1){
            cancelBuyerTipsPraise();
        } else if (feedType == 2){
            cancelBackUserPraise();
        }
    }

    // 用户体验的点赞
    private void sendBuyerTipsPraise() {
        BuyerTipsPraiseRequest requestModel = new BuyerTipsPraiseRequest();
        requestModel.id = feedId;
        // The card is captured at send time so that the failure callback reverts that card even if
        // this holder has been rebound to another card by then.
        final ItemFeedCardFullSpan card = feedCard;

        ThorManager.getInstance().getService(BuyerTipsApi.class).praise(requestModel, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {
                handlePraise(thorStatus, buyerTipsPraiseResponse);
            }

            // Success needs no handling, since the views and model were already changed before the
            // request.
            public void handlePraise(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {
            }

            @Override
            public void onFailure(ThorException e) {
                // A failed praise restores the unpraised state.
                revertPraise(card, false);
            }
        });
    }

    //取消用户体验的点赞
    private void cancelBuyerTipsPraise(){
        BuyerTipsPraiseRequest requestModel = new BuyerTipsPraiseRequest();
        requestModel.id = feedId;
        final ItemFeedCardFullSpan card = feedCard;

        ThorManager.getInstance().getService(BuyerTipsApi.class).cancelPraise(requestModel, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {
                handlePraise(thorStatus, buyerTipsPraiseResponse);
            }

            public void handlePraise(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {
            }

            @Override
            public void onFailure(ThorException e) {
                // A failed cancel restores the praised state.
                revertPraise(card, true);
            }
        });
    }

    //用户动态的点赞
    private void sendBackUserPraise(){
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        // The same feedId is sent, but through the sayingId field of the second request type.
        request.sayingId = feedId;
        final ItemFeedCardFullSpan card = feedCard;

        ThorManager.getInstance().getService(BuyerTipsApi.class).addFavour(request, new ThorCallback<BackUserPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackUserPraiseResponse backUserPraiseResponse) {
                handleBackUserPraise(thorStatus, backUserPraiseResponse);
            }

            public void handleBackUserPraise(ThorStatus thorStatus, BackUserPraiseResponse backUserPraiseResponse) {
            }

            @Override
            public void onFailure(ThorException e) {
                revertPraise(card, false);
            }
        });
    }

    //取消用户动态的点赞
    private void cancelBackUserPraise(){
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = feedId;
        final ItemFeedCardFullSpan card = feedCard;

        ThorManager.getInstance().getService(BuyerTipsApi.class).cancelFavour(request, new ThorCallback<BackUserCancelPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackUserCancelPraiseResponse backUserCancelPraiseResponse) {
                handleCancelBackUserPraise(thorStatus,backUserCancelPraiseResponse);
            }

            public void handleCancelBackUserPraise(ThorStatus thorStatus, BackUserCancelPraiseResponse backUserCancelPraiseResponse){
            }

            @Override
            public void onFailure(ThorException e) {
                revertPraise(card, true);
            }
        });
    }

    private void revertPraise(ItemFeedCardFullSpan card, boolean wasPraised) {
        // Nothing is reverted when the card is null or already has the state being restored, for
        // example after another toggle has set it back.
        if (card == null || card.praised == wasPraised) {
            return;
        }
        card.praised = wasPraised;
        // For example, a card with praised false and count 4 reverted to praised true gets count
        // 5.
        card.praiseCount += wasPraised ? 1 : -1;
        // When the holder now shows a different card, only the captured model is fixed, because
        // these views belong to the other card.
        if (card != feedCard) {
            return;
        }
        praised = wasPraised;
        praiseCount = card.praiseCount;
        praiseIcon.setSelected(wasPraised);
        praiseText.setTextColor(Color.parseColor(wasPraised ? "#FE5A4C" : "#989CA8"));
        String text = praiseCount <= 0 ? "觉得有用点个赞吧" : String.format("%s", AppUtil2.formatCount(praiseCount));
        praiseText.setText(text);
    }

    // 点赞动画
    private void playPraiseAnimation() {
        // The animated image is set to play once and is loaded into praiseIcon. When it stops, the
        // icon is cleared and the tweet popup is shown.
        WdFetcherBuilder fetcherBuilder = WdFetcherBuilder
                .newBuilderWithString("https://static.example/img-735a0000016bb691d1200a21924a-unadjust_58_58.gif")
                .setAnimationLoopCount(1).setFetchBehavior(new FetchImgForAnimateCall(new FetchImgForAnimateCall.BaseAnimationCall() {
                    @Override
                    public void onAnimationStop(Animatable animatable) {
                        super.onAnimationStop(animatable);
                        praiseIcon.clear();
                        tweetAnimationView.show();
                    }
                }));
        praiseIcon.load(fetcherBuilder);
    }
}
