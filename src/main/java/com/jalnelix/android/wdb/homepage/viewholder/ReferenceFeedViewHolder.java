/*
 * Binds one feed entry into a recycled card view: the author header, up to nine pictures, text
 * with a topic tag and product link, a linked product card, the like/share/comment bar and the
 * first comment. The constructor looks up every child view once through initViews. bindData then
 * calls setupPics, bindAuthorInfo (which ends with bindComments) and bindContent, in that order,
 * for each new bean. The bean is kept in feedBean, and click listeners, the share callback and
 * ItemLinkSpan read that field when they fire, so they act on the bean bound last. User actions
 * record click events through WDUT and open pages through WDBRoute, or post WDMessager messages
 * when pageType is 6.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.ImagePreviewInfo;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FeedOneCommentBean;
import com.jalnelix.android.wdb.homepage.model.FeedTweetEvent;
import com.jalnelix.android.wdb.homepage.model.ReferenceFeedFlowBeanVap;
import com.jalnelix.android.wdb.homepage.model.VapFeedFlowPicInfo;
import com.jalnelix.android.wdb.homepage.model.VapFeedShopInfoBean;
import com.jalnelix.android.wdb.homepage.model.VapFlowFeedBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.ShareDialogHelper;
import com.jalnelix.android.wdb.homepage.view.HomeCollectBtn;
import com.jalnelix.android.wdb.homepage.view.UpdateDiscountItem;
import com.jalnelix.android.wdb.homepage.view.WeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.homepage.widget.DynamicMessageZanTestB;
import com.jalnelix.android.wdb.homepage.widget.FeedCommentInListView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.feed2.FeedItemActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReferenceFeedViewHolder extends CardViewHolder<ReferenceFeedFlowBeanVap> implements ShareDialog.OnShareListener {
    /**
     * MAX_PICS sizes picItems, and PIC_IDS lists the nine slot view ids in grid order. setupPics
     * caps the picture count at PIC_IDS.length, so the two must stay the same length.
     */
    private static final int MAX_PICS = 9;
    private static final int[] PIC_IDS = {R.id.wdb_item_one, R.id.wdb_item_two, R.id.wdb_item_three, R.id.wdb_item_four, R.id.wdb_item_five, R.id.wdb_item_six, R.id.wdb_item_seven, R.id.wdb_item_eight, R.id.wdb_item_nine};

    private WdImageView avatarIcon;
    private WdImageView flagImage;
    private TextView userName;
    private MoreTextView descText;
    private DynamicMessageZanTestB actionButtons;
    private HomeCollectBtn collectBtn;
    private TextView subTitle;
    /**
     * Points at this holder, so onShare runs once a channel is picked in the dialog opened from
     * the share button.
     */
    private ShareDialog.OnShareListener shareListener = this;
    private WeiShopUpdateDiscountView picGrid;
    /**
     * Filled by initViews; slot i matches PIC_IDS[i] and the i-th picture of the feed.
     */
    private UpdateDiscountItem[] picItems = new UpdateDiscountItem[MAX_PICS];
    private View priceLayout;
    private TextView priceText;
    private TextView originPriceText;
    private WdImageView itemImage;
    private TextView locationText;
    private FeedCommentInListView commentView;

    private View userInfoView;
    private TextView itemNameText;
    private Context context;
    /**
     * Set by the most recent bindData. Listeners and spans read it at click time rather than
     * capturing it, so after recycling they use the new row's data.
     */
    private ReferenceFeedFlowBeanVap feedBean;
    /**
     * Fixed per holder by the constructor. True shows a relative post time in subTitle; false
     * shows repurchase rate and sales count.
     */
    private boolean showTimeMode = false;
    private FeedItemActionListener feedPresenter;
    /**
     * Rebuilt on every setupPics call from the non-null pictures; the picture click handler hands
     * this list to the preview screen.
     */
    private ArrayList<String> imageUrls;

    public ReferenceFeedViewHolder(View itemView, FeedItemActionListener feedPresenter, Context context, boolean showTimeMode) {
        super(itemView);
        this.feedPresenter = feedPresenter;
        this.context = context;
        this.showTimeMode = showTimeMode;
        // Views are looked up here once, so bindData can run again and again without searching the
        // view tree.
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        avatarIcon = itemView.findViewById(R.id.avatar_icon);
        flagImage = itemView.findViewById(R.id.img_global);
        userName = itemView.findViewById(R.id.user_name);
        descText = itemView.findViewById(R.id.baby_desc);
        actionButtons = itemView.findViewById(R.id.wdb_function_btn);
        collectBtn = itemView.findViewById(R.id.wdb_dynamic_collect_tv);
        subTitle = itemView.findViewById(R.id.sub_title);

        picGrid = itemView.findViewById(R.id.wdb_update_discount_view);
        // Walks the slot ids and stops at the shorter of the two arrays; both hold nine.
        for (int i = 0; i < picItems.length && i < PIC_IDS.length; i++) {
            picItems[i] = (UpdateDiscountItem) itemView.findViewById(PIC_IDS[i]);
        }

        priceLayout = itemView.findViewById(R.id.item_price_layout);
        priceText = itemView.findViewById(R.id.item_price);
        locationText = itemView.findViewById(R.id.wdb_location);

        userInfoView = itemView.findViewById(R.id.user_info);
        commentView = itemView.findViewById(R.id.ll_comment_in_feed);

        originPriceText = itemView.findViewById(R.id.origin_price);
        itemNameText = itemView.findViewById(R.id.item_name_price);
        itemImage = itemView.findViewById(R.id.item_img);
    }

    @Override
    public void bindData(int position, View sourceView, ViewGroup parent, final ReferenceFeedFlowBeanVap bean) {
        // A bean without author info is skipped entirely, so the views keep showing the previous
        // row's data.
        if(bean == null || bean.authorInfo == null) {
            return;
        }
        setPosition(position);
        final VapFlowFeedBean flow = bean.feed;
        // Must be set before the helpers below, because bindComments, bindContent and every
        // listener read feedBean instead of a parameter.
        feedBean = bean;

        //绑定九宫格图
        setupPics(flow);

        //设置作者信息
        bindAuthorInfo(bean, position);

        //设置内容
        bindContent(flow);
    }

    /**
     * Shows up to nine pictures, picks a layout policy from the count, and hides unused slots.
     * Each shown picture gets a click handler that records the tap and opens the image preview at
     * its own index.
     */
    private void setupPics(final VapFlowFeedBean flow) {
        if (flow.feedImg != null && flow.feedImg.size() > 0) {
            picGrid.setVisibility(View.VISIBLE);
            picGrid.setGap(3);

            int picCount = flow.feedImg.size();
            // Example: 12 pictures give picCount 9, so the policy is DISCOUNT_MULTI and all nine
            // slots are used.
            picCount = picCount > PIC_IDS.length ? PIC_IDS.length : picCount;
            picGrid.setSize(picCount);
            WeiShopUpdateDiscountView.Policy policy;
            // Only exactly one and exactly four pictures get their own layouts; counts 2, 3 and 5
            // to 9 share DISCOUNT_MULTI.
            switch (picCount) {
                case 1:
                    policy = WeiShopUpdateDiscountView.Policy.ONE;
                    break;
                case 4:
                    policy = WeiShopUpdateDiscountView.Policy.FOUR_GLORY;
                    break;
                default:
                    policy = WeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
                    break;
            }
            // A fresh list on each bind keeps URLs from an earlier row out of this row's preview.
            imageUrls = new ArrayList<>();
            picGrid.setPolicy(policy, false);

            for (int i = 0; i < PIC_IDS.length; i++) {
                if (i < picCount) {
                    final VapFeedFlowPicInfo picInfo = flow.feedImg.get(i);
                    if (null != picInfo) {
                        // Captured so the preview opens on the tapped picture; with four pictures,
                        // tapping the third opens at index 2.
                        final int index = i;
                        String url = picInfo.url;
                        imageUrls.add(url);
                        picItems[i].loadImage(url, i);
                        picItems[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //ut
                                Map<String, String> data = new HashMap<>();
                                // shopId here is the author id taken from feedBean when the tap
                                // happens, not when the slot was bound.
                                data.put("shopId", feedBean.authorInfo.authorId);
                                data.put("feedId", String.valueOf(flow.feedId));
                                data.put("isSug", feedBean.getFollowRecommendUt());
                                data.put("positionIndex", getPositionIndex());
                                WDUT.commitClickEvent("follow_tw_pic", data);

                                ImagePreviewInfo images = new ImagePreviewInfo();
                                // Product fields are copied only when the feed links an item;
                                // otherwise the preview gets the images alone.
                                if (flow.itemInfo != null) {
                                    images.itemPrice = flow.itemInfo.getItemPriceFormat();
                                    images.itemId = flow.itemInfo.itemId;
                                    images.itemName = flow.itemInfo.itemName;
                                    images.itemOriginalPrice = flow.itemInfo.getItemOriginalPriceFormat();
                                }
                                images.imageUrl = imageUrls;
                                images.index = index;
                                // Point price and point count are added only for items that report
                                // a point price.
                                if (flow.itemInfo != null && flow.itemInfo.hasPointPrice()) {
                                    images.itemPointPrice = flow.itemInfo.getPointPriceFormat();
                                    images.itemPoint = flow.itemInfo.getGoodsPoint() + "";
                                }

                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("imgs", images);
                                bundle.putString("shopId", feedBean.authorInfo.authorId);
                                bundle.putString("utKey", "follow_tw_pic_item");
                                bundle.putString("spoor", feedBean.spoor);
                                WDBRoute.dynamicImagePreview(context, bundle);
                            }
                        });
                        // A slot is shown only after its image and listener are set. A null entry
                        // in the list leaves that slot as it was after the previous bind.
                        picItems[i].setVisibility(View.VISIBLE);
                    }
                } else {
                    // Slots past picCount are hidden; with four pictures, slots five to nine are
                    // GONE.
                    picItems[i].setVisibility(View.GONE);
                }
            }
        } else {
            // A null or empty picture list hides the whole grid and leaves the slot views
            // untouched.
            picGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the header and the action bar: like state and count, shop flag, name, avatar, collect
     * button, location and subtitle, then the comment preview. The listeners capture bean and
     * position and write state changes back into the bean, so a later rebind shows the same state.
     */
    private void bindAuthorInfo(final ReferenceFeedFlowBeanVap bean, final int position) {
        if (bean.authorInfo == null) {
            avatarIcon.setOnClickListener(null);
            avatarIcon.setImageDrawable(null);
            userName.setText("");
        } else {
            //设置赞状态
            if (bean.currentUserInfo.isLike == 1) {
                actionButtons.setTweetState(true);
            } else {
                actionButtons.setTweetState(false);
            }
            // Only isLike equal to 1 counts as liked above. The count shown comes from
            // bean.feed.likeNum.
            actionButtons.setTweetNum(bean.feed.likeNum);

            //店铺标志url
            if (!TextUtils.isEmpty(bean.authorInfo.shopFlagUrl)) {
                flagImage.setVisibility(View.VISIBLE);
                // The flag's aspect ratio is set to the reciprocal of the returned ratio, so 0.5
                // gives 2; 0.31f is passed as the second argument.
                float ratio = WDBImageRadioUtils.getImageRatio(bean.authorInfo.shopFlagUrl, 0.31f);
                flagImage.setAspectRatio(1 / ratio);
                flagImage.showImgWithUri(bean.authorInfo.shopFlagUrl);
            } else {
                flagImage.setVisibility(View.GONE);
            }

            userName.setText(bean.authorInfo.authorName);
            // Caps the name at half the screen width, for example 540 px on a 1080 px wide screen.
            userName.setMaxWidth(Math.round(AppUtil.getScreenWidth(context) * 0.5f));
            userInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShop(bean.authorInfo, bean.feed);
                }
            });

            if (!TextUtils.isEmpty(bean.authorInfo.authorLogo)) {
                avatarIcon.load(bean.authorInfo.authorLogo);
            } else {
                avatarIcon.showImgWithResId(R.drawable.wdb_homepage_default_user_avatar);
            }
            avatarIcon.setVisibility(View.VISIBLE);
            userInfoView.setVisibility(View.VISIBLE);
            //设置是否不可见
            if (TextUtils.equals(AuthorityManager.getFenvolinToken(context), bean.authorInfo.authorId)) {
                // Hidden when the token from AuthorityManager equals this feed's author id;
                // otherwise shown with the bean's current collect state.
                collectBtn.setVisibility(View.GONE);
            } else {
                //设置收藏状态
                collectBtn.setVisibility(View.VISIBLE);
                collectBtn.setCollectState(new HomeCollectBtn.CollectListener() {
                    @Override
                    public void onCollectChanged(boolean willCollect) {
                        // Writes the new state into the bean so a rebind after recycling restores
                        // it, then records a follow or unfollow event.
                        bean.currentUserInfo.isCollectShop = willCollect ? 1 : 0;

                        //ut
                        Map<String, String> data = new HashMap<>();
                        data.put("shopId", bean.authorInfo.shopId);
                        data.put("feedId", String.valueOf(bean.feed.feedId));
                        data.put("isSug", bean.getFollowRecommendUt());
                        data.put("positionIndex", getPositionIndex());
                        if (willCollect) {
                            WDUT.commitClickEvent("follow_tw_follow", data);
                        } else {
                            WDUT.commitClickEvent("follow_tw_unfollow", data);
                        }
                    }
                }, bean.currentUserInfo.isCollectShop == 1, new HomeCollectBtn.CollectTarget(bean.authorInfo.shopId));
            }

            actionButtons.setFunctionBtnListener(new DynamicMessageZanTestB.ActionListener() {
                @Override
                public void onShareClick(View v) {
                    // Passes shareListener, so the chosen channel comes back to onShare on this
                    // holder.
                    ShareDialogHelper.showShareDialog(context, shareListener, false, false, false);
                }

                @Override
                public void onCommentClick(View v) {
                    openComments();
                }
            });

            actionButtons.setListeners(new DynamicMessageZanTestB.LikeStateListener() {
                @Override
                public void onLikeStateChanged(boolean isTweet) {
                    if (isTweet) {
                        // The presenter is told first. Then the bean's isLike is set to match and
                        // the count is redrawn from bean.feed.likeNum.
                        feedPresenter.addTweet(String.valueOf(bean.feed.feedId), position);
                        bean.currentUserInfo.isLike = 1;
                        actionButtons.setTweetNum(bean.feed.likeNum);
                    } else {
                        feedPresenter.deleteTweet(String.valueOf(bean.feed.feedId), position);
                        bean.currentUserInfo.isLike = 0;
                        actionButtons.setTweetNum(bean.feed.likeNum);
                    }

                    //ut
                    Map<String, String> data = new HashMap<>();
                    data.put("shopId", bean.authorInfo.shopId);
                    data.put("feedId", String.valueOf(bean.feed.feedId));
                    data.put("isSug", bean.getFollowRecommendUt());
                    data.put("positionIndex", getPositionIndex());
                    WDUT.commitClickEvent("follow_tw_zan", data);

                    // On pageType 6 the new like state and feed id are also posted as
                    // main_feed_tab_tweet_message.
                    if (bean.pageType == 6) {
                        FeedTweetEvent event = new FeedTweetEvent();
                        event.isTweet = isTweet;
                        event.feedId = bean.feed.feedId + "";
                        WDMessager.getInstance().post("main_feed_tab_tweet_message", event);
                    }
                }
            }, bean.currentUserInfo.isLike == 1, new DynamicMessageZanTestB.LikeTarget(String.valueOf(bean.feed.feedId), bean.authorInfo.authorId));

            //设置定位信息
            String locationInfo = bean.authorInfo.shopLocation;
            // An empty or null shop location hides the location line.
            if (!TextUtils.isEmpty(locationInfo)) {
                locationText.setVisibility(View.VISIBLE);
                locationText.setText(locationInfo);
            } else {
                locationText.setVisibility(View.GONE);
            }

            if (showTimeMode) {
                try {
                    // Needs a non-zero showTime and a non-empty server time string; otherwise the
                    // subtitle keeps its space but turns INVISIBLE.
                    if (bean.feed.showTime != 0 && !TextUtils.isEmpty(bean.systemTime)) {
                        long createTime = bean.feed.showTime;
                        // A non-numeric systemTime throws here and is caught below, leaving
                        // subTitle with the text and visibility from its previous bind.
                        long currentTime = Long.parseLong(bean.systemTime);
                        subTitle.setText(HomeUiUtil.getRelativeTime(currentTime, createTime));
                        subTitle.setVisibility(View.VISIBLE);
                    } else {
                        subTitle.setVisibility(View.INVISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Cleared first because the lines below only append.
                subTitle.setText("");
                // Any exception in this block, such as one from a null shopInfo, is swallowed and
                // keeps whatever text was appended so far.
                try {
                    // Example: repurRatePercent "35%" and payedTotal 120 give 回头率35%, then " | ",
                    // then the sold-number string and 人买过. With payedTotal 0 only the rate shows
                    // and no separator is added.
                    boolean hasSales = bean.shopInfo.payedTotal > 0;
                    if (!TextUtils.isEmpty(bean.shopInfo.repurRatePercent)) {
                        subTitle.append("回头率" + bean.shopInfo.repurRatePercent);
                        if (hasSales) {
                            subTitle.append(" | ");
                        }
                    }
                    if (hasSales) {
                        subTitle.append(StringUtil.getSoldNumString(bean.shopInfo.payedTotal) + "人买过");
                    }
                } catch (Exception ex) {
                }
            }
            // Runs last in the header; it sets the comment count on the action bar bound above.
            bindComments();
        }
    }

    /**
     * Always sets the comment count on the action bar, even when the preview below is hidden; the
     * preview shows only the first comment.
     */
    private void bindComments() {
        actionButtons.setCommentNum(feedBean.feed.commentNum);
        // pageType 6 hides the preview even when comments exist.
        if (feedBean.feed.comments == null || feedBean.feed.comments.isEmpty() || feedBean.pageType == 6) {
            commentView.setVisibility(View.GONE);
            return;
        }

        commentView.setVisibility(View.VISIBLE);
        if (feedBean.feed.comments == null || feedBean.feed.comments.isEmpty()) {
            return;
        }
        //第一条评论
        FeedOneCommentBean comment = feedBean.feed.comments.get(0);
        commentView.setComment(comment);
        // Tapping the preview does the same as the comment button.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });
    }

    /**
     * Called with the chosen channel type. Shares the feed text (or a default string when it is
     * empty), the author name, the first picture URL (or null when there are none) and the H5
     * link.
     */
    @Override
    public void onShare(int shareItemType) {
        String title = feedBean.feed.feedContent;
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.wdb_homepage_share_default_desc);
        }
        ShareJump.share(
                AppUtil.getAppContext(),
                feedBean.authorInfo.authorName,
                ShareDialogHelper.decorateTitle(title, feedBean.authorInfo.authorName, shareItemType, 1),
                feedBean.feed.feedImg != null && feedBean.feed.feedImg.size() > 0 ? feedBean.feed.feedImg.get(0).url : null, feedBean.feed.shareH5Url,
                shareItemType,
                "dynamic", "", String.valueOf(feedBean.feed.feedId));

        // The share event carries the same feed id under both dynamicId and feedId.
        Map<String, String> data = new HashMap<>(4);
        data.put("dynamicId", String.valueOf(feedBean.feed.feedId));
        data.put("spoor", feedBean.spoor);
        data.put("shopId", feedBean.authorInfo.shopId);
        data.put("feedId", String.valueOf(feedBean.feed.feedId));
        data.put("isSug", feedBean.getFollowRecommendUt());
        data.put("positionIndex", getPositionIndex());
        WDUT.commitClickEvent("follow_tw_share", data);
    }

    /**
     * Builds the description from an optional topic tag followed by the trimmed feed text. It adds
     * clickable spans for the tag and for the linked item, then binds the product card below.
     */
    private void bindContent(final VapFlowFeedBean flow) {
        // With neither text nor tag, the description is cleared and the stored collapse state is
        // left alone.
        if (TextUtils.isEmpty(flow.feedContent) && TextUtils.isEmpty(flow.tag)) {
            descText.getShowTextView().setText("");
        } else {
            final SpannableStringBuilder descBuilder = new SpannableStringBuilder();
            String tag = "";
            if (TextUtils.isEmpty(flow.tag)) {
                // The tag is empty here, so the check above guarantees feedContent is non-empty,
                // and therefore non-null, before trim.
                descBuilder.append(flow.feedContent.trim());
            } else {
                // The tag is wrapped by a string resource format. Its formatted length decides
                // where both spans start and end.
                tag = String.format(context.getResources().getString(R.string.wdb_homepage_reference_tag_text), flow.tag);
                descBuilder.append(tag).append(TextUtils.isEmpty(flow.feedContent) ? "" : flow.feedContent.trim());
            }

            // The item link span is applied only on API 23 and up, and only when the feed has item
            // info.
            if (feedBean != null && feedBean.feed != null && feedBean.feed.itemInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ItemLinkSpan span = new ItemLinkSpan();
                // The span covers the text after the tag; a 6-character tag followed by 20
                // characters spans 6 to 26. It is skipped when MoreTextView reports a web URL in
                // the text.
                if (!descText.hasWebUrl(descBuilder.toString())) {
                    descBuilder.setSpan(span, TextUtils.isEmpty(tag) ? 0 : tag.length(), descBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    descBuilder.removeSpan(span);
                }
            }

            // The tag span covers 0 to tag.length(), which is exactly where the item span begins,
            // so the two never overlap.
            if (!TextUtils.isEmpty(tag)) {
                TopicTagSpan span = new TopicTagSpan(flow.tag, context.getResources().getColor(R.color.wdb_homepage_tag_color), flow.feedId, feedBean.authorInfo.shopId, feedBean.getFollowRecommendUt(), getPositionIndex());
                descBuilder.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The collapse state lives on the bean, so a recycled row reopens the way the user
            // left it.
            descText.setText(descBuilder, feedBean.isCollsped);
            // LinkMovementMethod is what lets the ClickableSpans react to taps; long press is
            // turned off on the same view.
            descText.getShowTextView().setMovementMethod(LinkMovementMethod.getInstance());
            descText.getShowTextView().setLongClickable(false);
            descText.setOnExpandStateChangeListener(new MoreTextView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged(boolean isCollapsed) {
                    feedBean.isCollsped = isCollapsed;
                }
            });
            descText.changeCollapsed(feedBean.isCollsped);
        }

        VapFlowFeedBean feedInfo = flow;
        //价格
        if (feedInfo.itemInfo == null) {
            // Without item info the card is hidden and the method returns before image, name or
            // price are touched.
            priceLayout.setVisibility(View.GONE);
            return;
        }

        // An empty item id hides the card and drops its click, but image, name and price below are
        // still bound.
        if (!TextUtils.isEmpty(feedInfo.itemInfo.itemId)) {
            priceLayout.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads flow.itemInfo and feedBean.authorInfo when clicked, not when bound.
                    openItem(flow.itemInfo.itemId, feedBean.authorInfo);
                }
            };
            priceLayout.setOnClickListener(onClickListener);
        } else {
            priceLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(feedInfo.itemInfo.itemMainPic)) {
            itemImage.showImgWithUri(feedInfo.itemInfo.itemMainPic);
        } else {
            itemImage.showImgWithResId(R.drawable.wdb_homepage_default_place_holder);
        }
        // An empty name clears the text. Newlines are removed from a non-empty name.
        if(!TextUtils.isEmpty(feedInfo.itemInfo.itemName)) {
            itemNameText.setText(feedInfo.itemInfo.itemName.replace("\n", ""));
        } else {
            itemNameText.setText("");
        }

        // Hands HomeUiUtil both the regular and the point price strings, the goods point, the RMB
        // label and the hasPointPrice flag.
        HomeUiUtil.bindPriceText(priceText, originPriceText, feedInfo.itemInfo.getItemPriceFormat(), feedInfo.itemInfo.getItemOriginalPriceFormat(), feedInfo.itemInfo.getPointPriceFormat(), feedInfo.itemInfo.getGoodsPoint(), context.getString(R.string.wdb_homepage_rmb), feedInfo.itemInfo.hasPointPrice());
    }

    /**
     * Opens the shop detail page, then records the click. The route uses the key shop_id while the
     * event uses shopId, so each gets its own map.
     */
    private void openShop(VapFeedShopInfoBean shopInfo, VapFlowFeedBean flowBean) {
        Map<String, String> data;
        data = new HashMap<>(4);
        data.put("shop_id", shopInfo.shopId);
        WDBRoute.shopDetail(AppUtil.getAppContext(), data);

        //ut
        data = new HashMap<>(4);
        data.put("shopId", shopInfo.shopId);
        data.put("feedId", String.valueOf(flowBean.feedId));
        data.put("isSug", feedBean.getFollowRecommendUt());
        data.put("positionIndex", getPositionIndex());
        WDUT.commitClickEvent("follow_tw_shop", data);
    }

    /**
     * Opens the product page with the item id and the bean's spoor, then records the click with
     * shop, item and feed ids.
     */
    private void openItem(String itemId, VapFeedShopInfoBean shopInfo) {
        Map<String, String> data;
        data = new HashMap<>(4);
        data.put("product_id", itemId);
        data.put("spoor", feedBean.spoor);
        WDBRoute.goodsDetail(context, data);

        //ut
        data = new HashMap<>(4);
        data.put("shopId", shopInfo.shopId);
        data.put("itemId", itemId);
        data.put("feedId", String.valueOf(feedBean.feed.feedId));
        data.put("isSug", feedBean.getFollowRecommendUt());
        data.put("positionIndex", getPositionIndex());
        WDUT.commitClickEvent("follow_tw_item", data);
    }

    /**
     * On pageType 6 no page opens and no event is recorded; a feed_comment_call_reply message is
     * posted instead.
     */
    private void openComments() {
        if (feedBean.pageType != 6) {
            Map<String, String> data = new HashMap<>();
            data.put("shopId", feedBean.authorInfo.shopId);
            data.put("type", feedBean.frontType + "");
            data.put("feedId", String.valueOf(feedBean.feed.feedId));
            data.put("positionIndex", getPositionIndex());
            WDUT.commitClickEvent("follow_feed_comment", data);

            HashMap<String, String> params = new HashMap<>();
            // The route gets authorId as shop_id, while the click event above uses shopId.
            params.put("shop_id", feedBean.authorInfo.authorId);
            params.put("feed_id", "" + feedBean.feed.feedId);
            params.put("positionIndex", getPositionIndex());
            WDBRoute.feedCommentDetail(context, params);
        } else {
            WDMessager.getInstance().post("feed_comment_call_reply");
        }
    }

    /**
     * Static, so it holds copies of the values handed in at bind time rather than reading feedBean
     * when clicked.
     */
    private static class TopicTagSpan extends ClickableSpan {
        String tagName;
        int color;
        long feedId;
        String shopId;
        String sugFlag;
        String positionIndex;

        public TopicTagSpan(String tagName, int color, long feedId, String shopId, String sugFlag, String positionIndex) {
            this.tagName = tagName;
            this.color = color;
            this.feedId = feedId;
            this.shopId = shopId;
            this.sugFlag = sugFlag;
            this.positionIndex = positionIndex;
        }

        /**
         * Records the topic click, then opens the tag detail page for tagName using the
         * application context.
         */
        @Override
        public void onClick(View widget) {
            //ut
            NullMap data = new NullMap();
            data.put("feedId", String.valueOf(feedId));
            data.put("shopId", shopId);
            data.put("isSug", sugFlag);
            data.put("topicName", tagName);
            // String concatenation turns a null positionIndex into the text "null".
            data.put("positionIndex", "" + positionIndex);
            WDUT.commitClickEvent("follow_tw_topic", data);

            Bundle bundle = new Bundle();
            bundle.putString("tagName", tagName);
            WDBRoute.feedTagDetail(AppUtil.getAppContext(), bundle);
        }

        /**
         * Tag text is drawn bold, without underline, in the color from resources.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
            ds.setColor(color);
        }
    }

    /**
     * An inner class, so it reads feedBean when tapped and opens whatever item is bound at that
     * moment; the null checks cover an unbound holder.
     */
    private class ItemLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (feedBean != null && feedBean.feed != null && feedBean.feed.itemInfo != null) {
                openItem(feedBean.feed.itemInfo.itemId, feedBean.authorInfo);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // Drops the default link underline and color, so the text after the tag keeps a plain
            // gray look while staying tappable.
            ds.setColor(Color.parseColor("#999999"));
        }
    }
}
