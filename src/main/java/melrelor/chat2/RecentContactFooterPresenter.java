/*
 * Loads pages of recommendation data for the footer under the recent-contact list and reports
 * which footer entries have been seen. A config flag read at construction picks the source:
 * recommended shops when it is true, guessed items when it is false or missing. loadPage sends the
 * page counter with a JSON summary of up to ten recent single-chat sellers. Its success callback
 * advances the page, decides hasMore and hands the list to the attached fragment. While a request
 * is in flight, the loading flag makes both attach methods skip a new one. Ranges passed to
 * startReportTimer are reported on a Handler after a delay, and each item is reported once until
 * reset or release.
 */
package melrelor.chat2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMGUFConversation;
import com.fenvolin.lib.im.ui.RecentContactFragment;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.qualator.configcenter.ConfigCenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import melrelor.chatutil.RecommendReporter;

/**
 * 最近联系人页面 - 底部推荐店铺和猜你喜欢
 */
public class RecentContactFooterPresenter {

    /**
     * On failure, hasMore stays true only when the request used firstLoadType, so a failed first
     * load can still be retried by paging while a failed load-more ends it.
     */
    public static int firstLoadType = 0; //首次加载时的加载类型
    public static int nextLoadType = 1; //首次加载完成后，上拉加载的类型

    private static final int REPORT_MESSAGE = 1001;
    private static final int REPORT_DELAY_MS = 500;

    private RecentContactFragment fragment;
    private boolean hasMore = true;
    /**
     * Set when loadPage starts and cleared only inside its callbacks; while it is true, the attach
     * methods swap the fragment but send no request.
     */
    private boolean loading = false;
    /**
     * The next page to request: it moves on after every success, empty ones included, and stays
     * put on failure, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Holds the range last passed to startReportTimer; a pending message reads it when it fires,
     * not when it was posted.
     */
    private int reportFirstIndex;
    private int reportCount;
    /**
     * Items already reported, matched with equals through contains; reset clears them, so entries
     * are reported again after a fresh attach.
     */
    private List<RecommendItemModel> reportedItems = new ArrayList<>();
    private List<RecommendShopResponse.ShopItemListBean> reportedShops = new ArrayList<>();
    private Handler reportHandler;
    /**
     * Boxed so that a missing config value stays null; loadPage treats null the same as false.
     */
    private Boolean guessLikeEnabled;

    public RecentContactFooterPresenter() {
        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // the presenter must be built on a thread that has one, and reports run on that thread.
        reportHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == REPORT_MESSAGE) {
                    reportVisibleItems();
                }
            }
        };
        loadConfig();
    }

    private void loadConfig() {
        guessLikeEnabled = ConfigCenter.getInstance().getConfigSync(Globals.getApplication(), "kWDIMGuessLikeRecommondShop", Boolean.class);
    }

    /**
     * Starts over by clearing paging and reported items, then requests page 1 with firstLoadType.
     * If a request is already in flight, only the fragment is swapped, and that request's callback
     * reaches the new fragment because it reads the field when it runs.
     */
    public void attachFragment(RecentContactFragment fragment) {
        this.fragment = fragment;
        if (!this.loading) {
            reset();
            loadPage(firstLoadType);
        }
    }

    /**
     * Continues from the current page without reset, using nextLoadType.
     */
    public void attachFragmentAndLoadMore(RecentContactFragment fragment) {
        this.fragment = fragment;
        if (!this.loading) {
            loadPage(nextLoadType);
        }
    }

    /**
     * Walks conversations in the order sort leaves them and keeps single chats whose participant
     * is an IMChatContact with a non-empty sid, stopping after ten are kept. Example: A (type 0,
     * sid s1), B (type 1), C (type 0, empty sid) and D (type 0, sid s2) give an object with keys
     * s1 and s2. Two conversations with the same sid both count toward the ten but leave one key,
     * holding the later one's time.
     */
    private String buildSellerInfo() {
        List<IMConversation> list = IMConversationManager.getAllConversation();
        IMConversationManager.sort(list);
        int counter = 0;
        JSONObject object = new JSONObject();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                IMConversation conversation = list.get(i);
                if (conversation.mChatType != 0) {
                    continue;
                }
                if (!(conversation.mParticipant instanceof IMChatContact) ||
                        TextUtils.isEmpty(((IMChatContact) conversation.mParticipant).mSid)) {
                    continue;
                }
                ++counter;
                IMChatContact contact = (IMChatContact) conversation.mParticipant;
                // 置顶会话使用当前时间
                boolean topped = conversation.mRecentContact.mTopStatus == 1;
                String time = formatTime(topped ? System.currentTimeMillis() : conversation.getLastMsgTime());
                object.put(contact.mSid, time);
                if (counter >= 10) {
                    break;
                }
            }
        }
        return object.toJSONString();
    }

    /**
     * Builds a new SimpleDateFormat on each call, since that class is not thread-safe, and formats
     * in the default time zone. A null argument fails on unboxing inside the try, so the method
     * returns an empty string.
     */
    public static String formatTime(Long time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Sets loading before sending; it does not check loading itself, so only the attach methods
     * keep requests from overlapping.
     */
    public void loadPage(final int loadType) {
        this.loading = true;

        final HashMap<String, Object> params = new HashMap<>(3);
        final HashMap attrs = new HashMap<>(1);
        attrs.put("sellerInfo", buildSellerInfo());
        params.put("source", "wd_message_glike");
        params.put("page", page);
        params.put("params", attrs);

        //配置开启时请求推荐店铺列表，否则请求猜你喜欢商品
        if (guessLikeEnabled != null && guessLikeEnabled) {
            ThorManager.getInstance()
                    .getService(AresService.class)
                    .simShopList(params, new ThorCallback<RecommendShopResponse>() {
                        @Override
                        public void onSuccess(ThorStatus status, RecommendShopResponse response) {
                            handleShopList(status, response);
                        }

                        // hasMore ends true only for a non-empty list that is not the last page;
                        // an empty list ends paging whatever lastPage says. Example: page 1
                        // returns 10 shops with lastPage false, so page becomes 2 and
                        // loadMoreComplete(true) is called.
                        public void handleShopList(ThorStatus status, RecommendShopResponse response) {
                            LogUtil.getLogger().e("-lz- chat bottom ads load success!");
                            page++;
                            hasMore = false;
                            if (response != null && !CollectionUtil.isEmpty(response.shopItemList)) {
                                if (!response.lastPage) {
                                    hasMore = true;
                                }
                                List list = new ArrayList<>(response.shopItemList);
                                List footerConversations = fragment.getFooterConversations();
                                // Before the first batch, an empty bean is put at index 0, so the
                                // fetched shops start at footer index 1.
                                if (CollectionUtil.isEmpty(footerConversations)) {
                                    list.add(0, new RecommendShopResponse.ShopItemListBean());
                                }
                                if (fragment != null) {
                                    fragment.addFooterData(list);
                                }
                            }
                            if (fragment != null) {
                                fragment.loadMoreComplete(hasMore);
                            }
                            // Cleared after the fragment is told, so an attach method called from
                            // inside loadMoreComplete still sees loading and sends nothing.
                            loading = false;
                        }

                        @Override
                        public void onFailure(ThorException exception) {
                            LogUtil.getLogger().e("-lz- chat bottom ads load failure!");
                            loading = false;
                            hasMore = loadType == firstLoadType;
                            fragment.loadMoreComplete(hasMore);
                        }
                    });
        } else {
            ThorManager.getInstance()
                    .getService(AresService.class)
                    .guessYouLikeNewest(params, new ThorCallback<RecommendResp>() {
                        @Override
                        public void onSuccess(ThorStatus status, RecommendResp response) {
                            handleGuessLikeList(status, response);
                        }

                        // Same rules as the shop callback, but reads items and puts an empty
                        // RecommendItemModel at index 0 when the footer is empty.
                        public void handleGuessLikeList(ThorStatus status, RecommendResp response) {
                            LogUtil.getLogger().e("-lz- chat bottom ads load success!");
                            page++;
                            hasMore = false;
                            if (response != null && !CollectionUtil.isEmpty(response.items)) {
                                if (!response.lastPage) {
                                    hasMore = true;
                                }
                                List list = new ArrayList<>(response.items);
                                List footerConversations = fragment.getFooterConversations();
                                if (CollectionUtil.isEmpty(footerConversations)) {
                                    list.add(0, new RecommendItemModel());
                                }
                                if (fragment != null) {
                                    fragment.addFooterData(list);
                                }
                            }
                            if (fragment != null) {
                                fragment.loadMoreComplete(hasMore);
                            }
                            loading = false;
                        }

                        @Override
                        public void onFailure(ThorException exception) {
                            LogUtil.getLogger().e("-lz- chat bottom ads load failure!");
                            loading = false;
                            hasMore = loadType == firstLoadType;
                            fragment.loadMoreComplete(hasMore);
                        }
                    });
        }
    }

    /**
     * Checks footer indexes from first to first+count-1 and stops at the end of the list; for
     * example, first 3 and count 4 with 5 rows checks rows 3 and 4 only. Each row is cast to
     * IMGUFConversation, and its data is reported by type, once per item.
     */
    private void reportVisibleItems() {
        if (fragment == null) {
            return;
        }

        LogUtil.getLogger().i("-lz- report first:" + reportFirstIndex + ", count:" + reportCount);

        List footerConversations = fragment.getFooterConversations();
        for (int i = reportFirstIndex; i < reportFirstIndex + reportCount; i++) {
            if (i >= footerConversations.size()) {
                return;
            }

            if (((IMGUFConversation) footerConversations.get(i)).getData() instanceof RecommendItemModel) {
                RecommendItemModel item = (RecommendItemModel) ((IMGUFConversation) footerConversations.get(i)).getData();
                if (item != null && !reportedItems.contains(item)) {
                    RecommendReporter.reportGlikeExpose(item);
                    reportedItems.add(item);
                }
            } else if (((IMGUFConversation) footerConversations.get(i)).getData() instanceof RecommendShopResponse.ShopItemListBean) {
                RecommendShopResponse.ShopItemListBean item = (RecommendShopResponse.ShopItemListBean) ((IMGUFConversation) footerConversations.get(i)).getData();
                if (item != null && !reportedShops.contains(item)) {
                    RecommendReporter.reportShopGuessLike(item);
                    reportedShops.add(item);
                }
            }
        }
    }

    public void startReportTimer(int first, int count) {
        LogUtil.getLogger().i("-lz- startReportTimer first:" + first + ", count:" + count);

        reportFirstIndex = first;
        reportCount = count;
        // Each call posts a new message without removing earlier ones, so several may be pending;
        // each fires after 500 ms and reads the latest range, while the reported lists keep an
        // item from being sent twice.
        reportHandler.sendEmptyMessageDelayed(REPORT_MESSAGE, REPORT_DELAY_MS);
    }

    public void stopReportTimer() {
        LogUtil.getLogger().i("-lz- stopReportTimer");

        // Removes every pending report message; the range and the reported lists are kept.
        reportHandler.removeMessages(REPORT_MESSAGE);
    }

    /**
     * Leaves loading alone, so a request still in flight completes and moves page on from 1.
     */
    public void reset() {
        hasMore = true;
        page = 1;
        if (reportHandler != null) {
            reportHandler.removeMessages(REPORT_MESSAGE);
        }
        if (reportedItems != null) {
            reportedItems.clear();
        }
        if (reportedShops != null) {
            reportedShops.clear();
        }
    }

    /**
     * Drops the handler and the lists. startReportTimer and stopReportTimer use the handler
     * without a null check, so they must not be called afterwards, while reset checks each field
     * and still runs.
     */
    public void release() {
        if (reportHandler != null) {
            reportHandler.removeMessages(REPORT_MESSAGE);
            reportHandler = null;
        }
        if (reportedItems != null) {
            reportedItems.clear();
            reportedItems = null;
        }
        if (reportedShops != null) {
            reportedShops.clear();
            reportedShops = null;
        }
    }
}
