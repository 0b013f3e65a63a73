/*
 * Defines a grid card made of one big module and several small ones, parsed into a
 * HomeJiuGongGeModel. buildParams collects titles from the big module and from each small module,
 * and target URLs from their image cell lists. For each small module it also records a flag
 * showing whether its remind mark is still unread. A mark counts as unread when the module's
 * remindId differs from the id stored locally, through FileUtil, under a key built from the
 * module's cardId. getCardType returns "home_channel".
 */
package melrelor.feedcard2;

import android.text.TextUtils;
import android.view.View;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeJiuGongGeModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.NineGridViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NineGridCard extends CardDataModel {

    @Override
    public int  getLayoutId() {
        return R.layout.wdb_homepage_dynamic_card_layout;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        return new NineGridViewHolder(itemView,homeAdapterData.context);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        return JsonUtil2.fromJson(feedJson, HomeJiuGongGeModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean hmodel) {
        NullMap<String, String> nullMap = new NullMap<>();
        HomeJiuGongGeModel model = (HomeJiuGongGeModel) hmodel;
        // A null model or feed returns an empty map, without the title, url or type keys.
        if (model == null || model.feed == null){
            return nullMap;
        }
        HomeJiuGongGeModel.JiuGongGeFeedBean jiugongge = model.feed;
        List<String> titleList = new ArrayList<>();
        List<String> urlList = new ArrayList<>();
        //埋点参数：每个小卡片是否显示未读的小红点，"1"为显示，"0"为不显示
        List<String> smallRemindList = new ArrayList<>();
        if (jiugongge != null) {
            if (jiugongge.bigModelView != null) {
                // The big module's title is added first, so titles run big module first and then
                // the small modules in list order.
                titleList.add(jiugongge.bigModelView.typeDesc);
                if (jiugongge.bigModelView.feed != null && jiugongge.bigModelView.feed.itemImgList != null && jiugongge.bigModelView.feed.itemImgList.size() > 0) {
                    // Every cell's targetUrl is appended, the big module's cells first and then
                    // each small module's cells in turn.
                    for (HomeJiuGongGeModel.CellItem item : jiugongge.bigModelView.feed.itemImgList) {
                        urlList.add(item.targetUrl);
                    }
                }
            }
            if (jiugongge.smallModelViews != null && jiugongge.smallModelViews.size() > 0) {
                // Each small module adds exactly one title and one remind flag, so smallRemindList
                // has one entry per small module even when that module's feed is null.
                for (HomeJiuGongGeModel.HomeJiuGongGeChildModel itemModel : jiugongge.smallModelViews) {
                    titleList.add(itemModel.typeDesc);
                    boolean has_read_red = true;//用来标识用户是否已经读取过红点，
                    HomeJiuGongGeModel.HomeJiuGongGeChildModel.JiuGongGeFeedChildBean itemfeed = itemModel.feed;
                    if (itemfeed != null) {
                        try {
                            String remindImg = itemfeed.remindImg;//小标签的图片连接。
                            String remindId = itemfeed.remindId;//小标签的id
                            // The stored id is looked up under a per-card key, so each small
                            // module keeps its own last-seen remind id.
                            String key = "SMALL_MODEL_VIEW_CARD_CLICK_REMIND_ID_" + itemModel.cardId;
                            String localId = FileUtil.loadString(AppUtil.getAppContext(), key);
                            //判断小的红点是否已经已读了
                            if (!TextUtils.isEmpty(itemfeed.remindId) && !Objects.equals(localId, remindId)) {
                                if (!TextUtils.isEmpty(remindImg)) {
                                    has_read_red = false;
                                }
                            }
                        } catch (Throwable e) {
                            //如果出错，默认为红点已经被读取了
                        }
                    }
                    // has_read_red starts as true, so a module with no feed or no pending remind
                    // is reported as "0".
                    smallRemindList.add(has_read_red ? "0" : "1");
                    if (itemfeed != null && itemfeed.itemImgList != null && !itemfeed.itemImgList.isEmpty()) {
                        for (HomeJiuGongGeModel.CellItem item : itemModel.feed.itemImgList) {
                            urlList.add(item.targetUrl);
                        }
                    }
                }
            }
        }
        // The title list uses the default separator, while url and type are joined with "~".
        nullMap.put("title", TrackUtil.joinWithDefaultSeparator(titleList));
        nullMap.put("url", TrackUtil.joinNonEmpty(urlList, "~"));
        nullMap.put("type", TrackUtil.joinNonEmpty(smallRemindList,"~"));
        return nullMap;
    }

    @Override
    public String getCardType() {
        return "home_channel";
    }
}
