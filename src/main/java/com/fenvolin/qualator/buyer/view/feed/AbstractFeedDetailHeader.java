/*
 * Renders the header of a feed detail screen from a SupportTweetFeedBeanVap. The constructors
 * inflate a fixed layout and cache its child views. bindVap is the single entry point: it stores
 * the item, then fills the content, delete, share, like, collect and time widgets in a fixed
 * order. Items are told apart by frontType: 0 is cast to ReferenceFeedFlowBeanVap and 6 to
 * DiscountAndUpdateFeedFlowBeanVap, and the matching inner feed is cached in flowFeed or
 * discountFeed for later share, like and time handling. Subclasses supply the picture area through
 * createHeaderView and bindFeed, and like and unlike change the cached count and widget locally
 * after a bind.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SupportTweetFeedBeanVap;
import com.fenvolin.qualator.buyer.model.feed.TweetUserInfoBean;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.fenvolin.qualator.buyer.tracker.FeedEventTracker;
import com.fenvolin.qualator.buyer.util.AppUtil;
import melrelor.buyertip.AppUtil2;
import com.qualator.share.view.SharePanel;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Feed详情头部的抽象基类
 */
public abstract class AbstractFeedDetailHeader<T extends SupportTweetFeedBeanVap> extends RelativeLayout implements View.OnClickListener, SharePanel.OnShareItemClickListener {

    /**
     * Item from the latest accepted bindVap; the click, share, like and unlike handlers
     * dereference it, so they need a bindVap to have run first.
     */
    private T currentVap;

    /**
     * 用户头像
     */
    private WdImageView avatarView;
    /**
     * 用户名
     */
    private TextView userNameView;
    /**
     * 发布时间
     */
    private TextView publishTimeView;
    /**
     * 删除消息按钮
     */
    private TextView deleteButton;
    /**
     * 分享和点赞按钮
     */
    private DynamicMessageShareAndZan shareAndZanView;
    /**
     * 收藏按钮
     */
    private DynamicMessageCollectBtn collectButton;
    /**
     * 图片区域容器
     */
    private RelativeLayout picArea;
    /**
     * 宝宝更新信息
     */
    private TextView babyDescView;
    private TextView newDescView;
    private TextView discountDescView;
    /**
     * bindContent toggles these container views, not the text views inside them, to show or hide
     * each count row.
     */
    private View newDescLayout;
    private View discountLayout;
    SharePanel.OnShareItemClickListener shareListener = this;

    /**
     * Called by bindVap only while picArea has no children, with picArea as parent; the returned
     * View is ignored, so the implementation must attach its view to the parent itself.
     */
    protected abstract View createHeaderView(Context context, ViewGroup parent);

    /**
     * Called on every bindVap after bindContent; headerView is picArea, not the view
     * createHeaderView returned.
     */
    protected abstract void bindFeed(T data, View headerView);
    //以上需要子类实现

    private VapFlowFeedBean flowFeed = null;
    private VapDiscountAndUpdateFeedFlowBean discountFeed = null;

    // Never runs; only keeps a reference to Predicate.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Every constructor ends in initViews, so the cached views are looked up before any bind call
     * can reach them.
     */
    public AbstractFeedDetailHeader(Context context) {
        super(context);
        initViews(context);

    }

    public AbstractFeedDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AbstractFeedDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout with this view as root and attaches it, then caches children by id; the
     * bind methods later dereference most of these without null checks, so each id must exist in
     * the layout.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.wdb_feed_detail_layout, this);
        avatarView = findViewById(R.id.avatar_icon);
        userNameView = findViewById(R.id.user_name);
        publishTimeView = findViewById(R.id.publish_time);
        deleteButton = findViewById(R.id.wdb_delete_message);

        shareAndZanView = findViewById(R.id.wdb_function_btn);
        collectButton = findViewById(R.id.wdb_dynamic_message_shop_collect);
        picArea = findViewById(R.id.wdb_pic_area);
        babyDescView = findViewById(R.id.baby_desc);
        newDescView = findViewById(R.id.wdb_new_desc);
        discountDescView = findViewById(R.id.wdb_discount_desc);
        newDescLayout = findViewById(R.id.wdb_new_desc_layout);
        discountLayout = findViewById(R.id.wdb_discount_layout);

    }


    /**
     * 绑定数据-接入层API
     *
     * @param vap
     */
    public void bindVap(T vap) {
        // An item without authorInfo is ignored entirely and the previous binding stays on screen;
        // later steps dereference authorInfo.
        if (vap == null || vap.authorInfo == null) {
            return;
        }

        // Stored before any bind step because bindContent reads the item back through getVap.
        currentVap = vap;

        // frontType 0 caches the reference feed and sets picArea's left margin to
        // wdb_feed_userinfo_left, keeping the other three margins unchanged.
        if (vap.frontType == 0) {
            flowFeed = ((ReferenceFeedFlowBeanVap) vap).feed;
            RelativeLayout.LayoutParams picAreaLayoutParams = (RelativeLayout.LayoutParams) picArea.getLayoutParams();
            picAreaLayoutParams.setMargins((int) getResources().getDimension(R.dimen.wdb_feed_userinfo_left), picAreaLayoutParams.topMargin,
                    picAreaLayoutParams.rightMargin, picAreaLayoutParams.bottomMargin);
            picArea.setLayoutParams(picAreaLayoutParams);
        } else if (vap.frontType == 6) {
            // frontType 6 caches the discount feed and uses wdb_feed_content_left instead; any
            // other frontType leaves the margin and both cached feeds as they were.
            discountFeed = ((DiscountAndUpdateFeedFlowBeanVap) vap).feed;
            RelativeLayout.LayoutParams picAreaLayoutParams = (RelativeLayout.LayoutParams) picArea.getLayoutParams();
            picAreaLayoutParams.setMargins((int) getResources().getDimension(R.dimen.wdb_feed_content_left), picAreaLayoutParams.topMargin,
                    picAreaLayoutParams.rightMargin, picAreaLayoutParams.bottomMargin);
            picArea.setLayoutParams(picAreaLayoutParams);
        }

        // The subclass view is created only on the first bind; later binds reuse the children
        // already in picArea.
        if (picArea.getChildCount() <= 0) {
            createHeaderView(getContext(), picArea);
        }
        // Order matters: bindContent reads currentVap set above, and bindTime reads the flowFeed
        // or discountFeed cached above.
        bindContent(vap);
        bindFeed(vap, picArea);
        hideUserInfo(vap);
        bindDeleteButton(vap);
        bindShareAndZan(vap);
        bindLikeState(vap);
        hideCollect(vap);
        bindTime(vap);


    }

    /**
     * 获取当前数据
     *
     * @return
     */
    public T getVap() {
        return currentVap;
    }

    @Override
    public void onClick(View v) {
        // The avatar and user name both route to openEditPage with the bound item; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.avatar_icon:
            case R.id.user_name: {
                openEditPage(currentVap);
            }
        }
    }

    /**
     * Pairs with onCollectEnd, which hides the loading state whatever the success flag is.
     */
    public void onCollectStart(boolean collect) {
        if (collectButton != null) {
            collectButton.showLoading();
        }
    }

    public void onCollectEnd(boolean success) {
        if (collectButton != null) {
            collectButton.hideLoading();
        }
    }

    /**
     * 绑定内容数据
     *
     * @param vap
     */
    protected void bindContent(T vap) {

        // frontType 0 shows the feed text and hides both count rows.
        if (vap.frontType == 0) {
            ReferenceFeedFlowBeanVap vo = (ReferenceFeedFlowBeanVap) vap;
            babyDescView.setText(vo.feed.feedContent);
            babyDescView.setVisibility(VISIBLE);
            newDescLayout.setVisibility(GONE);
            discountLayout.setVisibility(GONE);
        } else if (vap.frontType == 6) {
            babyDescView.setVisibility(GONE);
            // Reads the item through getVap, which returns the same object bindVap just stored.
            DiscountAndUpdateFeedFlowBeanVap value = (DiscountAndUpdateFeedFlowBeanVap) getVap();
            // Each count row is shown only for a positive count. For example, newItemCount 3 is
            // formatted into wdb_new_string and its row shown, while 0 hides the row;
            // discountCount works the same way.
            if (value.feed.newItemCount > 0) {
                String newString = String.format(getContext().getResources().getString(R.string.wdb_new_string), value.feed.newItemCount);
                newDescView.setText(newString);
                newDescLayout.setVisibility(VISIBLE);
            } else {
                newDescLayout.setVisibility(GONE);
            }
            if (value.feed.discountCount > 0) {
                discountLayout.setVisibility(VISIBLE);
                String discountString = String.format(getContext().getResources().getString(R.string.wdb_discount_string), value.feed.discountCount);
                discountDescView.setText(discountString);
            } else {
                discountLayout.setVisibility(GONE);
            }

        }
    }


    /**
     * 不再显示另外的用户信息
     *
     * @param vap
     */
    protected void hideUserInfo(T vap) {
        // The base class hides both views on every bind regardless of the item.
        userNameView.setVisibility(GONE);
        avatarView.setVisibility(GONE);
    }

    /**
     * 显示和隐藏删除消息按钮
     *
     * @param vap
     */
    protected void bindDeleteButton(T vap) {
        // The delete button appears only when the stored user id equals the author id;
        // TextUtils.equals also returns true when both are null.
        if (TextUtils.equals(AccountStore.getUserId(deleteButton.getContext()), vap.authorInfo.authorId)) {
            deleteButton.setVisibility(View.VISIBLE);
            // A fresh listener per bind captures this header and the current item.
            deleteButton.setOnClickListener(new DeleteClickListener(this, vap));
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定分享与点赞按钮
     *
     * @param vap
     */
    protected void bindShareAndZan(T vap) {
        // ShareClickListener receives this header, which also implements OnShareItemClickListener
        // and gets the chosen share item.
        shareAndZanView.setShareBtnListener(new ShareClickListener(this));
    }

    /**
     * app端分享点击后的操作
     * @param item
     */
    @Override
    public void onShareItemClick(int item) {
        // Builds share data from the cached inner feed of the bound type. The author name is the
        // title, empty content falls back to wdb_share_default_desc, and the first image, if any,
        // becomes the share image. Other frontTypes share nothing.
        if (currentVap.frontType == 0) {
            String feedContent = flowFeed.feedContent;
            // 内容为空时使用默认的分享描述
            if (TextUtils.isEmpty(feedContent)) {
                feedContent = getResources().getString(R.string.wdb_share_default_desc);
            }
            String shareTitle = currentVap.authorInfo.authorName;
            // item is the chosen share target and is passed both to AppUtil.shareDesc and to
            // ShareManager.share.
            String desc = AppUtil.shareDesc(feedContent, shareTitle, item, 1);
            String image = null;
            if (flowFeed.feedImg != null && flowFeed.feedImg.size() > 0) {
                image = flowFeed.feedImg.get(0).url;
            }
            com.qualator.share.ShareManager.share(AppUtil.getAppContext(), shareTitle, desc,
                    image, flowFeed.shareH5Url, item, "dynamic", "", AppUtil.getFeedIdByFeed(currentVap));
        } else if (currentVap.frontType == 6) {

            String feedContent = discountFeed.feedContent;
            // 内容为空时使用默认的分享描述
            if (TextUtils.isEmpty(feedContent)) {
                feedContent = getResources().getString(R.string.wdb_share_default_desc);
            }
            String shareTitle = currentVap.authorInfo.authorName;
            String desc = AppUtil.shareDesc(feedContent, shareTitle, item, 1);
            String image = null;
            // The discount feed takes its image from the first item's itemImg rather than from a
            // feed image list.
            if (discountFeed.items != null && discountFeed.items.size() > 0) {
                image = discountFeed.items.get(0).itemImg;
            }
            com.qualator.share.ShareManager.share(AppUtil.getAppContext(), shareTitle, desc,
                    image, discountFeed.shareH5Url, item, "dynamic", "", AppUtil.getFeedIdByFeed(currentVap));
        }

    }

    /**
     * 绑定点赞状态与点赞数量
     *
     * @param vap
     */
    protected void bindLikeState(T vap) {
        // Only isLike == 1 shows the liked state; every other value shows not liked.
        if (vap.currentUserInfo.isLike == 1) {
            shareAndZanView.setTweetState(true);
        } else {
            shareAndZanView.setTweetState(false);
        }

        if (vap.frontType == 0) {
            ReferenceFeedFlowBeanVap vo = (ReferenceFeedFlowBeanVap) vap;
            // likeNum is cast to int for display.
            shareAndZanView.setTweetNum((int) vo.feed.likeNum);
        } else if (vap.frontType == 6) {
            DiscountAndUpdateFeedFlowBeanVap vo = (DiscountAndUpdateFeedFlowBeanVap) vap;
            shareAndZanView.setTweetNum((int) vo.feed.likeNum);
        }

        // A new LikeClickListener per bind holds this header and the item.
        shareAndZanView.setTweetBtnListener(new LikeClickListener(this, vap));
    }

    /**
     * 隐藏收藏按钮
     *
     * @param vap
     */
    protected void hideCollect(T vap) {
        // Hidden on every bind regardless of the item.
        collectButton.setVisibility(View.GONE);
    }

    /**
     * 处理显示的时间
     *
     * @param vap
     */
    protected void bindTime(T vap) {
        // frontType 0 and 6 both carry the numeric showTime of their feed. The text is set only
        // when time > 0 and systemTime is non-empty. A parse failure is logged and leaves the
        // previous text in place.
        try {
            long time = 0;
            if (vap.frontType == 0) {
                time = flowFeed.showTime;
            } else if (vap.frontType == 6) {
                time = discountFeed.showTime;
            }
            if (time > 0 && !TextUtils.isEmpty(vap.systemTime)) {
                // systemTime is a string and is parsed here, while showTime is already a number.
                long smtTime = Long.parseLong(vap.systemTime);
                // formatRelativeTime receives the system time first, then the feed time.
                publishTimeView.setText(AppUtil2.formatRelativeTime(smtTime, time));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Marks the bound item liked locally. It sets the widget state, sets isLike to 1 and adds one
     * to the cached feed's likeNum before showing it, so 41 becomes 42. Each call adds one
     * whatever isLike was, and a prior bindVap is required.
     */
    public void like() {
        TweetUserInfoBean info = new TweetUserInfoBean();
        info.userId = AccountStore.getUserId(AppUtil.getAppContext());
        info.userName = AccountStore.getUserInfo(AppUtil.getAppContext()).name;
        info.profileImageUrl = AccountStore.getUserInfo(AppUtil.getAppContext()).headUrl;
        shareAndZanView.setTweetState(true);
        currentVap.currentUserInfo.isLike = 1;
        if (currentVap.frontType == 0) {
            flowFeed.likeNum++;
            shareAndZanView.setTweetNum((int) flowFeed.likeNum);
        } else if (currentVap.frontType == 6) {
            discountFeed.likeNum++;
            shareAndZanView.setTweetNum((int) discountFeed.likeNum);
        }
    }
    /**
     * Mirror of like: isLike becomes 0 and likeNum drops by one, e.g. 42 to 41, on each call.
     */
    public void unlike() {
        TweetUserInfoBean info = new TweetUserInfoBean();
        info.userId = AccountStore.getUserId(AppUtil.getAppContext());
        info.userName = AccountStore.getUserInfo(AppUtil.getAppContext()).name;
        info.profileImageUrl = AccountStore.getUserInfo(AppUtil.getAppContext()).headUrl;
        shareAndZanView.setTweetState(false);
        currentVap.currentUserInfo.isLike = 0;
        if (currentVap.frontType == 0) {
            flowFeed.likeNum--;
            shareAndZanView.setTweetNum((int) flowFeed.likeNum);
        } else if (currentVap.frontType == 6) {
            discountFeed.likeNum--;
            shareAndZanView.setTweetNum((int) discountFeed.likeNum);

        }
    }

    /**
     * Reports an author click to FeedEventTracker with the author id and a tag made of a fixed
     * prefix plus the feed id from AppUtil.getFeedIdByFeed; it opens no page here.
     */
    private void openEditPage(T editVap) {
        String tagName = "FEED_HEAD_NORMAL_edit_" + AppUtil.getFeedIdByFeed(editVap);
        FeedEventTracker.onAuthorClick(AppUtil.getAppContext(), editVap.authorInfo.authorId, tagName, "", "");
    }

}
