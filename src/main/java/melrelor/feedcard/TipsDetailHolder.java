/*
 * Binds the header card of a buyer-tips detail list: author row, swipeable picture pager with a
 * page counter, title and expandable text, up to two topic tags, the linked item with price and
 * tags, and the view count or private label. bind() stores the TipsDetailHead in fields first, and
 * the other render methods, click handlers and the picture adapter all read those fields, so it
 * must run before any of them is used. The holder is reused, so each render method resets the
 * views it touches. When the parent is a RecyclerView, a scroll listener moves the header block at
 * half the list's scroll speed.
 */
package melrelor.feedcard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil.DensityUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.FeedImagePreviewActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BaseFeedActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.ExpTagBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemPromotionBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ShopTagInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHead;
import com.jalnelix.android.wdb.buyertip.view.ShrinkTextView;
import com.jalnelix.android.wdb.buyertip.widget.PageRecyclerView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melrelor.buyertip.BuyerUtils;
import melrelor.buyertip.CountFormatter;

public class TipsDetailHolder extends FeedCardHolder {
    private PageRecyclerView picPager;
    private TextView indicatorTv;
    private TextView titleView;
    private ShrinkTextView contentView;
    private FlowLayout topicTagLayout;
    private FlowLayout itemTagLayout;
    private WdImageView shopTagImage;
    private TextView popularDescTv;
    private View detailTopLayout;
    private View itemLayout;
    private WdImageView itemImage;
    private TextView itemNameTv;
    private TextView itemPriceTv;
    private WdImageView userHeader;
    private TextView userName;
    private TextView userRecDesc;
    private TextView writeTipsCountTv;
    private CommonCollectBtn followBtn;
    private TextView createTimeTv;

    /**
     * Copied from the bound detail in bind() and sent with follow, tag and picture click tracking.
     */
    private long experienceId;
    /**
     * Reset to 1 on every bind and sent as contentType with picture click tracking.
     */
    private int contentType = 1;
    private String shopId;
    /**
     * Fraction of the list's scroll offset applied to the header as vertical translation.
     */
    private float parallaxRatio = 0.5f;
    /**
     * Bound model shared by the render methods, listeners and inner classes; it is also written
     * back to (follow state, current picture index) so a rebind restores them.
     */
    private TipsDetailHead detail;
    private AuthorInfo author;
    private String adTrackKey;

    private String itemId;
    /**
     * Kept so the next bind can remove this listener before adding a new one; otherwise each
     * rebind would stack another detach listener on the same pager.
     */
    private View.OnAttachStateChangeListener picAttachListener;

    /**
     * Bounds for the picture ratio read from an image URL, so the pager scale 1 / ratio stays
     * between 0.8 and 1.25.
     */
    private static final float MAX_RATIO = 1.25f;
    private static final float MIN_RATIO = 0.8f;

    public TipsDetailHolder(ViewGroup parent, final View itemView) {
        super(itemView);
        bindViews(parent);
        setListeners();
        // The parallax listener needs a RecyclerView to attach to; any other parent gets no header
        // motion.
        if (!(parent instanceof RecyclerView)) return;
        // 详情头部随列表滚动做视差位移
        ((RecyclerView) parent).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (detailTopLayout == null) return;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // If the list's first visible child holds this holder's header, the real scroll
                // offset is used; otherwise the header has scrolled out, and its height is passed
                // so the translation branch is skipped.
                View child = layoutManager.getChildAt(0);
                View detailTL = child.findViewById(R.id.detail_top_layout);
                int offset = detailTL == detailTopLayout ? recyclerView.computeVerticalScrollOffset() : detailTopLayout.getHeight();
                applyScrollOffset(offset);
            }
        });
    }

    /**
     * Moves the header down by half the offset so it appears to scroll at half speed; e.g. offset
     * 200 with a 600px header gives translationY 100. At offsets equal to or above the height,
     * translationY is left at its last value.
     */
    private void applyScrollOffset(float offset) {
        Log.e("off", offset + "");
        float translation = offset * parallaxRatio;
        if (offset < detailTopLayout.getHeight()) {
            detailTopLayout.setTranslationY(translation);
        } else if (offset < detailTopLayout.getHeight()) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, translation, translation);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(0);
            detailTopLayout.startAnimation(translateAnimation);
        }
    }

    /**
     * Looks up every child view once; the pager is also wired to the parent list so that drags on
     * it can be told apart from list scrolling, using a 0.9 ratio.
     */
    private void bindViews(ViewGroup parent) {
        detailTopLayout = itemView.findViewById(R.id.detail_top_layout);
        userHeader = itemView.findViewById(R.id.user_header);
        followBtn = itemView.findViewById(R.id.user_follow);
        userName = itemView.findViewById(R.id.user_name);
        userRecDesc = itemView.findViewById(R.id.user_rec_desc);
        writeTipsCountTv = itemView.findViewById(R.id.user_write_tips_count_tv);
        picPager = itemView.findViewById(R.id.feed_iv_vp);
        picPager.getRollViewInterruptHelper().setInterruptRatio(0.9f);
        picPager.getRollViewInterruptHelper().bindParent(parent);
        indicatorTv = itemView.findViewById(R.id.indicator_tv);

        titleView = itemView.findViewById(R.id.feed_title);
        contentView = itemView.findViewById(R.id.feed_content);
        topicTagLayout = itemView.findViewById(R.id.topic_tag_flow_layout);
        itemTagLayout = itemView.findViewById(R.id.item_tag_flow_layout);
        shopTagImage = itemView.findViewById(R.id.item_shop_tag);
        itemLayout = itemView.findViewById(R.id.feed_item_layout);
        itemImage = itemView.findViewById(R.id.feed_item_img);
        itemNameTv = itemView.findViewById(R.id.feed_item_name);
        itemPriceTv = itemView.findViewById(R.id.feed_item_price);
        popularDescTv = itemView.findViewById(R.id.popular_desc);
        createTimeTv = itemView.findViewById(R.id.feed_content_time);
    }

    /**
     * Installs the click and callback handlers once per holder; they read the current fields at
     * click time, so they work for whatever detail was bound last.
     */
    private void setListeners() {
        // Opens the goods detail page for the bound item id and ad key, then tracks the click.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> param = new NullMap<>(2);
                param.put("product_id", itemId);
                param.put("adsk", adTrackKey);
                WDBRoute.goodsDetail(v.getContext(), param);
                WDUT.trackClickEvent("itemcard_item");
            }
        });

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClick();
            }
        });

        // The UI callback only tracks the new follow state (1 followed, 0 not); the server
        // callback records the result in the model.
        followBtn.setCollectStatusListener(new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String requestTag, boolean curCollectStatus) {
                NullMap<String, Object> param = new NullMap<>(3);
                param.put("followType", curCollectStatus ? 1 : 0);
                param.put("userId", author.userId);
                param.put("experiencetId", experienceId);
                WDUT.trackClickEvent("usercard_follow", param);
            }

            @Override
            public void onServerCallback(String requestTag, boolean curCollectStatus) {
                if (author != null && !TextUtils.isEmpty(author.userId) && !TextUtils.isEmpty(requestTag)) {
                    // Storing the server result in the model makes a later rebind show the same
                    // follow state.
                    detail.follow = curCollectStatus;
                    // After an unfollow the button is shown again, since bindAuthor hides it for
                    // followed authors.
                    if (!curCollectStatus) {
                        followBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        itemView.findViewById(R.id.user_card_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (author == null) return;
                BuyerUtils.openSellerProfile(v.getContext(), author.userId);
                NullMap<String, Object> param = new NullMap<>();
                param.put("userId", author.userId);
                WDUT.trackClickEvent("usercard_icon", param);
            }
        });

        contentView.setOnExpandStateChangeListener(new ShrinkTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean isExpand) {
                // Tracks expand and collapse only when the text is actually cut off, so short
                // texts send no event.
                if (!contentView.isTruncated()) return;
                NullMap<String, Object> param = new NullMap<>(1);
                param.put("spreadType", isExpand ? String.valueOf(1) : String.valueOf(0));
                WDUT.trackClickEvent("experience_spread", param);
            }
        });
    }

    @Override
    public void bind(ItemFeedCardType item) {
        if (!(item instanceof TipsDetailHead)) return;
        detail = (TipsDetailHead) item;
        experienceId = detail.id;
        adTrackKey = detail.adsk;
        shopId = String.valueOf(detail.sellerId);
        if (detail.buyerExperienceItemInfo != null) {
            itemId = detail.buyerExperienceItemInfo.itemId;
        }
        contentType = 1;

        author = detail.creator;
        bindAuthor(detail.creator, detail.buyItemNum, detail.follow);
        renderPics();
        bindTitleAndContent(detail.title, detail.description);
        renderTopicTags(detail.expTagList);
        bindItem(detail.buyerExperienceItemInfo, detail.popularUserList, detail.shopTagInfoList);
    }

    /**
     * Rebuilds the tag row as bold blue "#name" chips, each opening its jumpUrl on click and
     * tracking the tag with shop, item and experience ids. With no tags the row is hidden without
     * clearing it.
     */
    private void renderTopicTags(List<ExpTagBean> expTagList) {
        if (expTagList == null || expTagList.size() == 0) {
            topicTagLayout.setVisibility(View.GONE);
            return;
        }
        topicTagLayout.removeAllViews();
        for (int i = 0; i < expTagList.size(); i++) {
            final String tagName = expTagList.get(i).tagName;
            TextView tagTV = new TextView(itemView.getContext());
            tagTV.setText(String.format("#%s", tagName));
            tagTV.setTextColor(itemView.getResources().getColor(R.color.wdb_buyer_tips_blue02));
            tagTV.setTextSize(12);
            tagTV.setTypeface(Typeface.DEFAULT_BOLD);
            tagTV.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout tagContainer = new LinearLayout(itemView.getContext());
            tagContainer.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_blue_round11);
            tagContainer.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams tagTVParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tagContainer.addView(tagTV, tagTVParams);

            // 点击跳转标签页
            final String jumpUrl = expTagList.get(i).jumpUrl;
            final String clickedTagName = expTagList.get(i).tagName;
            tagContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NullMap<String, Object> param = new NullMap<>(4);
                    param.put("tagName", clickedTagName);
                    param.put("shopId", shopId);
                    param.put("itemId", itemId);
                    param.put("experienceId", experienceId);
                    WDUT.trackClickEvent("experience_tag", param);
                    Nav.from(v.getContext()).toUri(jumpUrl);
                }
            });
            ViewGroup.LayoutParams tagContainerParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            topicTagLayout.addView(tagContainer, tagContainerParams);
            // Caps the row at two tags; e.g. a list of five shows only the first two.
            if (topicTagLayout.getChildCount() == 2) {
                break;
            }
        }
        topicTagLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the author row. buyItemNum 1 shows "买过", 2 or more shows e.g. "买过3次", and 0 or less
     * hides the label. A followed author has the follow button hidden.
     */
    private void bindAuthor(AuthorInfo author, long buyItemNum, boolean follow) {
        if (author != null) {
            userHeader.load(author.headUrl);
            userName.setText(author.nickName);
        }

        // 买过、买过N次
        if (buyItemNum == 1) {
            userRecDesc.setText("买过");
            userRecDesc.setVisibility(View.VISIBLE);
        } else if (buyItemNum >= 2) {
            userRecDesc.setText(String.format("买过%s次", buyItemNum));
            userRecDesc.setVisibility(View.VISIBLE);
        } else {
            userRecDesc.setText("");
            userRecDesc.setVisibility(View.GONE);
        }

        followBtn.setUserId(author != null ? author.userId : null);
        if (follow) {
            followBtn.setStatus(true);
            followBtn.setVisibility(View.GONE);
        } else {
            followBtn.setStatus(false);
            followBtn.setVisibility(View.VISIBLE);
        }

        boolean isLogin = WdLogin.getInstance().isLogin();
        // Read from the model rather than the author parameter, so the model must already be set;
        // bind() passes the same object for both.
        AuthorInfo authorInfo = detail.creator;
        // Enters this branch when nobody is logged in or the author is another user; for the
        // logged-in user's own post, or a logged-in view with no author, both the extra line and
        // the follow button are hidden.
        if (!isLogin || (authorInfo != null && !WdLogin.getInstance().getUserId().equals(authorInfo.userId))) {
            // 简介 > 自己的动态条数
            if (authorInfo != null && authorInfo.introduction != null && !TextUtils.isEmpty(authorInfo.introduction.trim())) {
                writeTipsCountTv.setText(authorInfo.introduction);
                writeTipsCountTv.setTextColor(Color.parseColor("#979BA8"));
                writeTipsCountTv.setVisibility(View.VISIBLE);
            } else if (detail.feedNum > 1) {
                writeTipsCountTv.setText(String.format("Ta还有%s条动态", CountFormatter.formatCount(detail.feedNum - 1)));
                writeTipsCountTv.setTextColor(Color.parseColor("#8E7872"));
                writeTipsCountTv.setVisibility(View.VISIBLE);
            } else {
                writeTipsCountTv.setVisibility(View.GONE);
            }

            // 引导关注作者逻辑
            if (itemView.getContext() instanceof BuyerTipsDetailActivity) {
                boolean autoFollow = ((BuyerTipsDetailActivity) itemView.getContext()).mAutoFollow;
                if (!detail.follow && autoFollow) {
                    followBtn.handleFollow();
                }
            }

        } else {
            writeTipsCountTv.setVisibility(View.GONE);
            followBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the post pictures, or the item's main picture alone when there are none; with neither
     * nothing is rebound. The first picture's ratio sets the pager scale, and a fresh adapter is
     * made on each bind.
     */
    private void renderPics() {
        List<String> urls = detail.pics;
        if ((urls == null || urls.size() == 0) && detail.buyerExperienceItemInfo != null) {
            urls = new ArrayList<>();
            urls.add(detail.buyerExperienceItemInfo.itemMainPic);
        }
        if (urls == null || urls.size() == 0) return;
        // 设置比例
        float ratio = WdImageUrl.from(urls.get(0)).getRatioInPath(1);
        if (ratio > MAX_RATIO) {
            ratio = MAX_RATIO;
        } else if (ratio < MIN_RATIO) {
            ratio = MIN_RATIO;
        }
        picPager.requestDisallowInterceptTouchEvent(true);
        picPager.setScale(1 / ratio);

        ImageAdapter adapter = new ImageAdapter();
        picPager.setAdapter(adapter);
        adapter.setImages(urls);
        final int count = urls.size();
        // A single picture, including the item-picture fallback, has no page counter.
        if (urls.size() == 1) {
            indicatorTv.setVisibility(View.GONE);
        } else {
            indicatorTv.setVisibility(View.VISIBLE);
            updatePageIndicator(detail.pictureIndex, count);
        }
        // Restores the page saved in the model when the pager last detached, so scrolling the card
        // away and back keeps the same picture.
        picPager.setCurrentItem(detail.pictureIndex);

        picPager.removeOnAttachStateChangeListener(picAttachListener);
        picAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                detail.pictureIndex = picPager.getCurrentPosition();
            }
        };
        picPager.addOnAttachStateChangeListener(picAttachListener);
        // On each page change the scale is recomputed from that picture's ratio with the same
        // clamp. It reads detail.pics only, so the item-picture fallback never changes scale here,
        // and indexes past the list end are ignored.
        picPager.setPageChangeListener(new PageRecyclerView.PageScrollListener() {
            @Override
            public void onPageSelected(int currentItem) {
                if (detail.pics == null) return;
                if (detail.pics.size() <= currentItem) return;
                float ratio = WdImageUrl.from(detail.pics.get(currentItem)).getRatioInPath(1);
                if (ratio > MAX_RATIO) {
                    ratio = MAX_RATIO;
                } else if (ratio < MIN_RATIO) {
                    ratio = MIN_RATIO;
                }
                picPager.setScale(1 / ratio);
                updatePageIndicator(currentItem, count);
            }
        });
    }

    /**
     * Writes "current / size" with the first character at 16sp and the rest at 11sp; e.g. index 2
     * of 5 gives "3 / 5". A negative index or fewer than two pages hides the counter. The
     * displayed total comes from detail.pics, not from the total argument.
     */
    private void updatePageIndicator(int current, int total) {
        if (current < 0 || total < 2) {
            indicatorTv.setVisibility(View.GONE);
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(String.valueOf(current + 1));
        sb.append(" / ");
        sb.append(String.valueOf(detail.pics.size()));
        sb.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new AbsoluteSizeSpan(11, true), 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        indicatorTv.setText(sb);
    }

    /**
     * With no title the text moves up to a 0dp top margin; with a title it sits 9dp below it. The
     * text is set in both cases.
     */
    private void bindTitleAndContent(String title, String content) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) contentView.getLayoutParams()).topMargin = DensityUtil.dip2px(itemView.getContext(), 0);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) contentView.getLayoutParams()).topMargin = DensityUtil.dip2px(itemView.getContext(), 9);
        }
        contentView.setText(content);
    }

    /**
     * Shows the linked item card, hidden when there is no item, and then fills the time and
     * view-count line, which is done even without an item.
     */
    private void bindItem(ItemInfoBean item, List<AuthorInfo> popularUserList, List<ShopTagInfoBean> shopTagList) {
        if (item == null) {
            itemLayout.setVisibility(View.GONE);
        } else {
            if (item.itemMainPic != null) {
                itemImage.load(item.itemMainPic);
            }
            itemNameTv.setText(item.itemName);
            bindShopTags(shopTagList, item.itemPromotionList);
            // The price starts with a 14sp normal-weight "￥"; the amount after it is a discount
            // price, a points price, or the origin price, checked in that order.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append("￥");
            sb.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_MARK_MARK);
            sb.setSpan(new StyleSpan(Typeface.NORMAL), 0, 1, Spanned.SPAN_MARK_MARK);
            if (item.hasDiscountPrice) {
                sb.append(item.getDiscountPrice());
            } else if (item.pointItem) {
                sb.append(String.format("%s+%s积分", item.getItemPrice(), item.itemPoint));
                // Shrinks the trailing "积分" to 12sp. Its start is 1 (￥) + price length + 1 (+) +
                // points length; e.g. price "9.9" and points "100" give "￥9.9+100积分", a span from
                // 8 to 10.
                sb.setSpan(new AbsoluteSizeSpan(12, true),
                        1 + item.getItemPrice().length() + 1 + item.itemPoint.length(),
                        1 + item.getItemPrice().length() + 1 + item.itemPoint.length() + 2, Spanned.SPAN_MARK_MARK);
                sb.setSpan(new StyleSpan(Typeface.NORMAL),
                        1 + item.getItemPrice().length() + 1 + item.itemPoint.length(),
                        1 + item.getItemPrice().length() + 1 + item.itemPoint.length() + 2, Spanned.SPAN_MARK_MARK);
            } else {
                sb.append(item.getOriginPrice());
            }
            itemPriceTv.setText(sb);
            itemLayout.setVisibility(View.VISIBLE);
        }
        // A private post shows "仅自己可见" instead of the view count.
        if (detail.privacy) {
            createTimeTv.setText(detail.createTime);
            popularDescTv.setVisibility(View.VISIBLE);
            popularDescTv.setText("仅自己可见");
        } else {
            createTimeTv.setText(detail.createTime);
            // The view count shows only from 6 views; below that it is INVISIBLE, so the row keeps
            // its height.
            popularDescTv.setVisibility(detail.popularCount >= 6 ? View.VISIBLE : View.INVISIBLE);
            popularDescTv.setText(String.format("浏览%s", CountFormatter.formatCount(detail.popularCount)));
        }
    }

    /**
     * Clears both tag views first, because the holder is reused, then shows only the first shop
     * tag's logo and the first promotion's title, each only when present.
     */
    private void bindShopTags(List<ShopTagInfoBean> shopTagList, List<ItemPromotionBean> promotionList) {
        itemTagLayout.removeAllViews();
        shopTagImage.setVisibility(View.GONE);
        itemTagLayout.setVisibility(View.GONE);
        if (shopTagList != null && shopTagList.size() > 0) {
            String logo = shopTagList.get(0).logo;
            if (!TextUtils.isEmpty(logo)) {
                WdImageUrl url = WdImageUrl.from(logo);
                int h = url.getHeightInPath();
                int w = url.getWidthInPath();
                // Logo width is 13dp times the width/height taken from its URL; e.g. 60x20 gives
                // ratio 3 and a 39dp-wide image.
                float ratio = 1.0f * w / h;
                LinearLayout.LayoutParams shopTagLp = (LinearLayout.LayoutParams) shopTagImage.getLayoutParams();
                shopTagLp.width = (int) (DensityUtil.dip2px(itemView.getContext(), 13) * ratio);
                shopTagLp.rightMargin = DensityUtil.dip2px(itemView.getContext(), 3);
                shopTagImage.load(logo);
                shopTagImage.setVisibility(View.VISIBLE);
            }
        }
        if (promotionList != null && promotionList.size() > 0) {
            String title = promotionList.get(0).title;
            TextView tagTV = new TextView(itemView.getContext());
            tagTV.setText(title);
            tagTV.setTextColor(itemView.getResources().getColor(R.color.wdb_buyer_tips_red00));
            tagTV.setTextSize(11);
            tagTV.setGravity(Gravity.CENTER_VERTICAL);
            tagTV.setBackgroundResource(R.drawable.wdb_buyer_tips_tag_red_stroke_shape);
            // Negative top and bottom padding pulls the text slightly into the red outline so the
            // chip stays compact.
            tagTV.setPadding(
                    DensityUtil.dip2px(itemView.getContext(), 3),
                    -DensityUtil.dip2px(itemView.getContext(), 1),
                    DensityUtil.dip2px(itemView.getContext(), 3),
                    -DensityUtil.dip2px(itemView.getContext(), 1)
            );
            ViewGroup.LayoutParams tagTVParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            itemTagLayout.addView(tagTV, tagTVParams);
            itemTagLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one pager picture. A tap opens the full-screen preview, but only inside a
     * BaseFeedActivity; the click is tracked in every case.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private WdImageView contentImage;
        private ArrayList<String> picUrls;

        public ImageViewHolder(View itemView) {
            super(itemView);
            contentImage = itemView.findViewById(R.id.content_img);
        }

        public void bindImage(String url, List<String> urls) {
            picUrls = new ArrayList<>();
            picUrls.addAll(urls);
            // A non-empty URL without an http: or https: prefix gets "https:" in front, so a URL
            // starting with "//" becomes an https one.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
                url = "https:" + url;
            }
            contentImage.load(url);
            contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder no longer in the adapter reports a negative position, and its tap
                    // is ignored.
                    if (getAdapterPosition() < 0) return;
                    if (v.getContext() instanceof BaseFeedActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("needFetchMore", false);
                        // The preview gets a one-card list built from the outer holder's current
                        // detail, starts at the tapped picture, and is told not to fetch more
                        // cards.
                        bundle.putSerializable("data", buildPreviewList(getOuter().detail));
                        bundle.putInt("innerPosition", getAdapterPosition());
                        Intent intent = new Intent(v.getContext(), FeedImagePreviewActivity.class);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    }
                    Map<String, Object> param = new NullMap<>(2);
                    param.put("experienceId", experienceId);
                    param.put("contentType", contentType);
                    WDUT.trackClickEvent("content_pic", param);
                }
            });
        }

        /**
         * Copies the detail's display fields into one full-span card of type 1 for the preview
         * screen. When the post has no pictures it uses the item's main picture, as renderPics
         * does; this path needs the item info to be present.
         */
        private ArrayList<ItemFeedCardFullSpan> buildPreviewList(final TipsDetailHead detail) {
            ArrayList<ItemFeedCardFullSpan> list = new ArrayList<>();
            ItemFeedCardFullSpan nextCard = new ItemFeedCardFullSpan();
            nextCard.buyerExperienceItemInfo = detail.buyerExperienceItemInfo;
            nextCard.id = detail.id;
            nextCard.authorLastTopicCount = detail.authorLastTopicCount;
            nextCard.adsk = detail.adsk;
            nextCard.type = 1;
            nextCard.buyItemNum = detail.buyItemNum;
            nextCard.buyNum = detail.buyNum;
            nextCard.createTime = detail.createTime;
            nextCard.creator = detail.creator;
            nextCard.description = detail.description;
            nextCard.follow = detail.follow;
            if (detail.pics == null || detail.pics.size() == 0) {
                List<String> pics = new ArrayList<>();
                pics.add(detail.buyerExperienceItemInfo.itemMainPic);
                nextCard.pics = pics;
            } else {
                nextCard.pics = detail.pics;
            }
            nextCard.popularCount = detail.popularCount;
            nextCard.praiseCount = detail.praiseCount;
            nextCard.praised = detail.praised;
            nextCard.privacy = detail.privacy;
            nextCard.recommendValue = detail.recommendValue;
            nextCard.sellerId = detail.sellerId;
            nextCard.shopTagInfoList = detail.shopTagInfoList;
            list.add(nextCard);
            return list;
        }

        /**
         * Gives the holder access to the enclosing card holder's bound detail.
         */
        final TipsDetailHolder getOuter() {
            return TipsDetailHolder.this;
        }
    }

    /**
     * Pager adapter backed by its own list of picture URLs; each row inflates the banner item
     * layout and binds one URL.
     */
    public class ImageAdapter extends RecyclerView.Adapter {
        public ArrayList<String> imageUrls;

        public ImageAdapter() {
            imageUrls = new ArrayList<>();
        }

        /**
         * A null or empty list keeps the previous URLs, but the adapter is notified either way.
         */
        public void setImages(List<String> urls) {
            if (urls != null && urls.size() > 0) {
                imageUrls.clear();
                imageUrls.addAll(urls);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_banner_item,
                    parent, false);
            return new ImageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).bindImage(imageUrls.get(position), imageUrls);
            }
        }

        @Override
        public int getItemCount() {
            return imageUrls.size();
        }
    }

    /**
     * Does nothing without an author id. requireLoginWithPending gets request code 1004 and this
     * card's position, and the follow runs at once only when it returns true.
     */
    public void onFollowClick() {
        if (author == null || TextUtils.isEmpty(author.userId)) {
            return;
        }
        if (BuyerUtils.requireLoginWithPending(itemView.getContext(), 1004,
                getAdapterPosition())) {
            follow();
        }
    }

    /**
     * Uses the follow button's selected state as the follow flag.
     */
    public boolean isFollowing() {
        return followBtn.isSelected();
    }

    /**
     * Sends the follow action through the button, which then reports back through the status
     * listener set in setListeners().
     */
    public void follow() {
        followBtn.handleFollow();
    }
}
