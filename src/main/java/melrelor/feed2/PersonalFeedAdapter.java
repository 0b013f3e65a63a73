package melrelor.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonModel;
import com.jalnelix.android.wdb.homepage.model.PersonalForwardFeedModel;
import com.jalnelix.android.wdb.homepage.model.PersonalImageFeedModel;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModelV2;
import com.jalnelix.android.wdb.homepage.model.SellerNotesFeedModel;
import com.jalnelix.android.wdb.homepage.model.SellerSharePraiseModel;
import com.jalnelix.android.wdb.homepage.model.SellerUpdateFeedModel;
import com.jalnelix.android.wdb.homepage.viewholder.BuyerTipsViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.PersonalForwardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.PersonalImageFeedViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.PersonalInteractViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.PersonalTextFeedViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.PersonalVideoViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.RepeatCustomerViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.SellerNotesViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.SellerSharePraiseViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.SellerUpdateViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.SellerVideoViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.ShortVideoCardViewHolder;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.model.FeedDetailTemplateModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for a person's feed. It maps each item type to a layout and holder, opens the share
 * panel for a feed, and listens on WDMessager for deleted content.
 */
public class PersonalFeedAdapter extends BaseQuickAdapter<HomeBaseFeedBean> implements FeedEventListener {

    public static final String PERSON_EMPTY_EVENT = "PERSON_EMPTY_CONTENT";
    protected SparseIntArray layoutIds;
    private String userId;
    private boolean loaded;

    /**
     * The finally block makes sure the messager registration happens even if layout registration
     * throws. Without it, deleteFeed would never receive the delete route.
     */
    public PersonalFeedAdapter(Context context) {
        try {
            loaded = false;
            mContext = context;
            registerLayouts();
            // 9999 is the fallback layout used for any view type not registered above.
            registerLayout(9999, R.layout.wdb_homepage_empty_card);
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    private void registerLayouts() {
        // 4103 and 4110 share one layout but are bound by different holders.
        registerLayout(4103, R.layout.wdb_homepage_personal_video_card);
        registerLayout(1029, R.layout.wdb_homepage_card_feed_image_);
        registerLayout(1045, R.layout.wdb_homepage_text_feed);
        registerLayout(1033, R.layout.wdb_homepage_update_feed_v2);
        registerLayout(1034, R.layout.wdb_homepage_video_feed);
        registerLayout(1035, R.layout.wdb_homepage_notes_feed);
        registerLayout(1036, R.layout.wdb_homepage_share_praise);
        registerLayout(4105, R.layout.wdb_homepage_buyer_tips_card);
        registerLayout(1030, R.layout.wdb_homepage_card_interact);
        registerLayout(4110, R.layout.wdb_homepage_personal_video_card);
        registerLayout(4106, R.layout.wdb_homepage_backcustomer_card);
        registerLayout(1051, R.layout.wdb_homepage_forward_feed);
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public HomeBaseFeedBean getFeed(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public HomeBaseFeedBean getItem(int position) {
        return getFeed(position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The item type is used as the view type, so every value a feed can return needs a case
        // below or it gets the empty card.
        return mData.get(position).getItemType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 1033:
                holder = new SellerUpdateViewHolder(getItemView(layoutIds.get(viewType), parent), this);
                break;
            case 1036:
                holder = new SellerSharePraiseViewHolder(getItemView(layoutIds.get(viewType), parent), this);
                break;
            case 1035:
                holder = new SellerNotesViewHolder(getItemView(layoutIds.get(viewType), parent), this);
                break;
            case 1034:
                holder = new SellerVideoViewHolder(getItemView(layoutIds.get(viewType), parent), this);
                break;
            case 1029:
                holder = new PersonalImageFeedViewHolder(getItemView(layoutIds.get(viewType), parent), this);
                break;
            case 1045:
                holder = new PersonalTextFeedViewHolder(getItemView(layoutIds.get(viewType), parent), this);
                break;
            case 1030:
                holder = new PersonalInteractViewHolder(getItemView(layoutIds.get(viewType), parent), this);
                break;
            case 4110:
                holder = new ShortVideoCardViewHolder(getItemView(layoutIds.get(viewType), parent));
                break;
            case 4103:
                holder = new PersonalVideoViewHolder(getItemView(layoutIds.get(viewType), parent));
                break;
            case 4105:
                holder = new BuyerTipsViewHolder(getItemView(layoutIds.get(viewType), parent));
                break;
            case 4106:
                holder = new RepeatCustomerViewHolder(getItemView(layoutIds.get(viewType), parent));
                break;
            case 1051:
                holder = new PersonalForwardViewHolder(getItemView(layoutIds.get(viewType), parent), this);
                break;
            default:
                // Unknown types get a plain BaseViewHolder. It is not a CardViewHolder, so
                // bindViewHolder leaves it unbound.
                holder = new BaseViewHolder(getItemView(layoutIds.get(9999), parent));
                break;
        }
        return holder;
    }

    /**
     * The map is created on first use, because registration runs from the constructor.
     */
    protected void registerLayout(int viewType, int layoutId) {
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        layoutIds.put(viewType, layoutId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, HomeBaseFeedBean baseFeedBean, int position) {
        bindViewHolder(baseViewHolder, baseFeedBean, position);
    }

    protected void bindViewHolder(BaseViewHolder holder, HomeBaseFeedBean data, int position) {
        if (holder instanceof CardViewHolder) {
            CardViewHolder feedViewHolder = (CardViewHolder) holder;
            feedViewHolder.bind(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
        }
    }

    @Override
    public void onFeedItem(HomeBaseFeedBean item) {
        // The item is looked up by equality within the current data.
        int pos = getData().indexOf(item);
        remove(pos);
        // Once the last card is gone, listeners are told the tab is empty, keyed by the removed
        // item's tabType.
        if (getData().size() < 1) {
            WDMessager.getInstance().post(PERSON_EMPTY_EVENT, item.tabType);
        }
    }

    @Override
    public void onFeedAction(String url, String text,
                             String imageUrl, int itemType, String sellerAvatar, String shopName,
                             String userId, String videoId, String feedId, long fans, int feedStatus,
                             boolean ownerForbidden, String client, String forwardUrl) {
        // Without a link there is nothing to share, so no panel opens and no click is tracked.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!canShare(feedStatus, ownerForbidden)) {
            return;
        }

        ShareDO shareDO = new ShareDO();
        //1.长链分享
        ShareLinkPanelBean shareLinkPanelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
        linkPanel.desc = TextUtils.isEmpty(text) ? "这个人很有意思哦，推荐给你" : text;
        linkPanel.url = url;
        linkPanel.title = "我在微店发现了个高手，快来看看";
        StringBuilder builder = new StringBuilder();
        // This item-type set is repeated in step 7. Both checks must list the same types, or the
        // longer scene list and the extension info will disagree.
        if ((itemType == 0 || itemType == 61
                || itemType == 101 || itemType == 104
                || itemType == 105) && !TextUtils.isEmpty(forwardUrl)) {
            builder.append("20_1_2_3_4_5_18_15_102_6");
        } else {
            builder.append("1_2_3_4_5_15_102_6");
        }
        linkPanel.scene = builder.toString();
        linkPanel.imageUrl = imageUrl;
        shareLinkPanelBean.content = linkPanel;
        shareLinkPanelBean.panelType = 1;

        //2.海报
        SharePosterPanelBean posterPanelBean = new SharePosterPanelBean();
        SharePosterPanelBean.PosterPanel posterPanel = new SharePosterPanelBean.PosterPanel();

        JSONArray jsonArray = new JSONArray();
        FeedDetailTemplateModel feedDetailTemplateModel = new FeedDetailTemplateModel();
        FeedDetailTemplateModel.FeedDetailTemplateBean feedDetailTemplateBean =
                new FeedDetailTemplateModel.FeedDetailTemplateBean();
        feedDetailTemplateBean.headerUrl = sellerAvatar;
        feedDetailTemplateBean.nickName = shopName;
        feedDetailTemplateBean.tagName = "";
        // The fan count is formatted by NumberParser before the suffix is appended.
        feedDetailTemplateBean.descStr = String.format("%s粉丝", NumberParser.formatLong(fans));
        feedDetailTemplateBean.bigImageUrl = imageUrl;
        feedDetailTemplateBean.contentStr = TextUtils.isEmpty(text) ? "这个人很有意思哦，推荐给你" : text;
        // Item type 61 selects poster type 2. Every other type selects 1.
        feedDetailTemplateBean.type = itemType == 61 ? 2 : 1;
        feedDetailTemplateModel.content = feedDetailTemplateBean;
        feedDetailTemplateModel.postType = 6;
        jsonArray.add(feedDetailTemplateModel);
        posterPanel.postList = jsonArray;
        posterPanel.scene = "1_2_5_7";
        posterPanel.url = url;
        posterPanelBean.content = posterPanel;
        posterPanelBean.panelType = 2;

        //3.文案
        ShareTextPanelBean shareTextPanelBean = new ShareTextPanelBean();
        ShareTextPanelBean.TextPanel textPanel = new ShareTextPanelBean.TextPanel();
        textPanel.scene = "1_2_3_5";
        shareTextPanelBean.content = textPanel;
        shareTextPanelBean.panelType = 4;

        //4. add所有的面板
        JSONArray jsonArrayPanelList = new JSONArray();
        jsonArrayPanelList.add(shareLinkPanelBean);
        jsonArrayPanelList.add(posterPanelBean);
        jsonArrayPanelList.add(shareTextPanelBean);
        shareDO.panelList = jsonArrayPanelList;

        //5.是否调换title和content
        ShareDO.ShareUserInfo shareUserInfo = new ShareDO.ShareUserInfo();
        shareUserInfo.exchangeTitleAndContentForScene = "1_2_3_4_6";

        shareDO.userInfo = shareUserInfo;
        //6.分享面板样式
        shareDO.panelStyle = 1;

        //7.分享穿透
        if (itemType == 0 || itemType == 61
                || itemType == 101 || itemType == 105
                || itemType == 104) {
            HashMap<String, Object> extensionInfo = new HashMap<>();
            //穿透
            Map<String, Object> passPhaseMapInfo = new HashMap<>();
            //内容id
            passPhaseMapInfo.put("share_content_id", feedId);
            passPhaseMapInfo.put("type", itemType == 61 ? "passphase_feed_video" : "passphase_feed_image");
            Map<String, String> extendInfoMap = new HashMap<>();
            extendInfoMap.put("content_user_id", userId);
            // The video id key is added only when a video id is present.
            if (!TextUtils.isEmpty(videoId)) {
                extendInfoMap.put("content_video_id", videoId);
            }
            passPhaseMapInfo.put("extend_info", extendInfoMap);
            extensionInfo.put("passPhase", passPhaseMapInfo);

            //转发穿透
            if (!TextUtils.isEmpty(forwardUrl)) {
                Map<String, Object> forwardMapInfo = new HashMap<>();
                forwardMapInfo.put("forwardUrl", forwardUrl);
                extensionInfo.put("forwardShare", forwardMapInfo);
            }
            shareDO.extensionInfo = extensionInfo;
        }

        //9.弹窗
        WDBShareManager.jumpToSharePanel(AppUtil.getAppContext(), shareDO);

        //8.ut
        JSONObject ut = new JSONObject();
        try {
            ut.put("feedId", feedId);
            ut.put("cardType", client);
            ut.put("authorId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("share_card", ut);
    }

    /**
     * Status 0, 2, 3 and 5 block sharing and show a toast. For 2, 3 and 5 the text depends on
     * ownerForbidden. Status 1, 4 and any other value allow sharing.
     */
    private boolean canShare(int feedStatus, boolean ownerForbidden) {
        boolean flag = false;
        switch (feedStatus) {
            case 0:
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "动态不存在");
                break;
            case 2:
            case 3:
                flag = false;
                if (ownerForbidden) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "这条动态正在审核中，暂时不能分享哦");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "动态不存在");
                }
                break;
            case 5:
                flag = false;
                if (ownerForbidden) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "这条动态存在违规内容，已设为仅自己可见，不能分享哦");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "动态不存在");
                }
                break;
            case 1:
                flag = true;
                break;
            case 4:
                flag = true;
                break;
            default:
                flag = true;
                break;
        }
        return flag;
    }

    @WDSubscribe(route = "user_delete_content_detail")
    public void deleteFeed(WDMessage message) {
        HashMap<String, Object> data = (HashMap<String, Object>) message.getValue();
        String authorId = String.valueOf(data.get("authorId"));
        String feedId = String.valueOf(data.get("feedId"));
        if (TextUtils.isEmpty(authorId)) {
            return;
        }
        if (TextUtils.isEmpty(feedId)) {
            return;
        }
        if (!userId.equals(authorId))
            return;
        List<HomeBaseFeedBean> datas = getData();
        // Only the first match is removed, then the method returns. Feed types not listed below
        // are never matched.
        for (int i = 0; i < datas.size(); i++) {
            HomeBaseFeedBean base = datas.get(i);
            if (base instanceof PersonalImageFeedModel) {
                PersonalImageFeedModel feed = (PersonalImageFeedModel) base;
                //过滤下非法数据
                if (feed == null || feed.feed == null) {
                    continue;
                }
                if (feed.feed.feedId.equals(feedId)) {
                    remove(i);
                    return;
                }
            } else if (base instanceof SellerUpdateFeedModel) {
                SellerUpdateFeedModel feed = (SellerUpdateFeedModel) base;
                //过滤下非法数据
                if (feed == null || feed.feed == null) {
                    continue;
                }
                if (feed.feed.feedId.equals(feedId)) {
                    remove(i);
                    return;
                }
            } else if (base instanceof PersonalVideoModelV2) {
                PersonalVideoModelV2 feed = (PersonalVideoModelV2) base;
                //过滤下非法数据
                if (feed == null || feed.feed == null) {
                    continue;
                }
                if (feed.feed.feedId.equals(feedId)) {
                    remove(i);
                    return;
                }
            } else if (base instanceof SellerNotesFeedModel) {
                SellerNotesFeedModel feed = (SellerNotesFeedModel) base;
                //过滤下非法数据
                if (feed == null || feed.feed == null) {
                    continue;
                }
                if (feed.feed.feedId.equals(feedId)) {
                    remove(i);
                    return;
                }
            } else if (base instanceof SellerSharePraiseModel) {
                SellerSharePraiseModel feed = (SellerSharePraiseModel) base;
                //过滤下非法数据
                if (feed == null || feed.feed == null) {
                    continue;
                }
                if (feed.feed.feedId.equals(feedId)) {
                    remove(i);
                    return;
                }
            } else if (base instanceof PersonalCommonModel) {
                PersonalCommonModel feed = (PersonalCommonModel) base;
                //过滤下非法数据
                if (feed == null || feed.feed == null) {
                    continue;
                }
                if (feed.feed.feedId.equals(feedId)) {
                    remove(i);
                    return;
                }
            } else if (base instanceof PersonalForwardFeedModel) {
                PersonalForwardFeedModel feed = (PersonalForwardFeedModel) base;
                //过滤下非法数据
                if (feed == null || feed.feed == null) {
                    continue;
                }
                if (feed.feed.feedId.equals(feedId)) {
                    remove(i);
                    return;
                }
            }

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
