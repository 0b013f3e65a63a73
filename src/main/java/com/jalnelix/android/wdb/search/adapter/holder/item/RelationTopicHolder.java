/*
 * Binds one related-content search result into a card. bindData fills the author avatar and name,
 * the view count, a cover image and an emoji-aware description. It then sets three click
 * listeners: the card body opens the content's redirect or share page, the author area routes to a
 * seller profile, and the footer asks a hosting SearchResultActivity to switch to its saying tab
 * at this feed. Each tap reports a tracking event through trackClick with a number for the tapped
 * area.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.activity.SearchResultActivity;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeedContentBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

/**
 * 关联内容卡片
 */

public class RelationTopicHolder extends BaseSearchHolder {

    private WdImageView image;
    private TextView title;
    private View itemRoot;
    private WdImageView userLogo;
    private TextView userName;
    private TextView viewNum;
    private View userInfoArea;
    private ImageView videoPlayLogo;
    /**
     * Last item passed to bindData. The body listener and openSellerProfile read this field at tap
     * time rather than a captured copy, so they follow whatever item a recycled holder was most
     * recently bound to.
     */
    private SearchItem searchItem;
    private View goMoreContentLayout;
    private TextView goMoreContentText;

    public RelationTopicHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_single_content_feed_card, parent, false));
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        itemRoot = itemView.findViewById(R.id.item_root);
        userLogo = itemView.findViewById(R.id.user_logo);
        userName = itemView.findViewById(R.id.user_name);
        viewNum = itemView.findViewById(R.id.view_num);
        userInfoArea = itemView.findViewById(R.id.user_info_area);
        videoPlayLogo = itemView.findViewById(R.id.video_play_logo);
        ((VIcon) itemView.findViewById(R.id.vicon_eye)).setIconData("&#xe7d0;");
        ((VIcon) itemView.findViewById(R.id.vicon_arrow)).setIconData("&#xe739;");
        goMoreContentLayout = itemView.findViewById(R.id.linearlayout_go_more_content);
        goMoreContentText = itemView.findViewById(R.id.textView_go_more_content);

        FontUtils.changeViewFont(title, 1);
    }

    public void bindData(final SearchItem item) {
        searchItem = item;
        userLogo.load(item.getFinalHeadUrl());
        userName.setText(searchItem.getFinalName());
        // Guarded because findViewById returns null when the inflated layout has no such id. The
        // play badge shows only when viewType is 160.
        if (videoPlayLogo != null) {
            videoPlayLogo.setVisibility(searchItem.viewType == 160 ? View.VISIBLE : View.GONE);
        }
        // Without content the count is blanked, so a recycled view does not keep the previous
        // item's number.
        viewNum.setText(searchItem.content != null ? NumberFormatUtil.formatCount(searchItem.content.viewCount) : "");
        // Only viewType 159 takes its cover and description from buyerExper; every other type
        // reads them from content.
        boolean isBuyerExperienceSay = searchItem.viewType == 159;
        String _desc = "";
        String coverUrl = "";
        if (isBuyerExperienceSay) {//买手晒
            if (searchItem.buyerExper != null) {
                coverUrl = searchItem.buyerExper.pic;
                _desc = searchItem.buyerExper.description;
            }
        } else {
            if (searchItem.content != null) {
                _desc = searchItem.content.feedContent;
                // A GIF URL wins over the static pic when present. For example, an empty gifUrl
                // with pic set uses pic.
                if (!TextUtils.isEmpty(searchItem.content.gifUrl)) {
                    coverUrl = searchItem.content.gifUrl;
                } else {
                    coverUrl = searchItem.content.pic;
                }
            }
        }
        // Turns a null description into an empty string, so the emoji check and SpannableString
        // get a non-null value and the title renders blank.
        if (TextUtils.isEmpty(_desc)) {
            _desc = "";
        }
        SpannableString spannableString;
        // Emoji codes are turned into images sized to the title's text size so they line up with
        // the glyphs around them; text without emoji is wrapped unchanged.
        if (EmoticonDisplayUtil.Companion.hasEmojiContent(AppUtil.getAppContext(), _desc)) {
            spannableString = EmoticonDisplayUtil.Companion.getEmoticonContent(AppUtil.getAppContext(), _desc, 0, (int) title.getTextSize());
        } else {
            spannableString = new SpannableString(_desc);
        }
        title.setText(spannableString);
        image.load(coverUrl);

        // The redirect URL is preferred, and the share H5 URL is used when it is empty. Type 1 is
        // tracked even when content is null and nothing opens.
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RelationTopicHolder.this.searchItem.content == null) {
                    // Without content there is nothing to open.
                } else if (!TextUtils.isEmpty(RelationTopicHolder.this.searchItem.content.redirectUrl)) {
                    Nav.from(RelationTopicHolder.this.itemView.getContext()).toUri(RelationTopicHolder.this.searchItem.content.redirectUrl);
                } else {
                    Nav.from(RelationTopicHolder.this.itemView.getContext()).toUri(RelationTopicHolder.this.searchItem.content.shareH5Url);
                }
                trackClick(item, 1);
            }
        });
        // Type 3 is tracked whether or not openSellerProfile returned early for a missing author
        // id.
        userInfoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSellerProfile();
                trackClick(item, 3);
            }
        });
        // A keyword of 1 to 5 characters is quoted in the footer label, while an empty or longer
        // one falls back to 相关. For example, "shoes" (5) gives 去逛更多"shoes"内容, while "sneakers" (8)
        // gives 去逛更多相关内容.
        String keyword = "";
        if (!TextUtils.isEmpty(item.keyword)) {
            keyword = item.keyword;
        }
        String searchContent = (keyword.length() == 0 || keyword.length() > 5) ? "相关" : "\"" + keyword + "\"";
        goMoreContentText.setText("去逛更多" + searchContent + "内容");
        goMoreContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a SearchResultActivity host can switch tabs; in any other context the tap
                // is still tracked as type 2. Null content passes a null feed id.
                Context context = view.getContext();
                if (context instanceof SearchResultActivity) {
                    SearchResultActivity searchResultActivity = (SearchResultActivity) context;
                    FeedContentBean content = item.content;
                    searchResultActivity.goSayingTabByTopFeedId(content != null ? content.feedId : null);
                }
                trackClick(item, 2);
            }
        });
    }

    /**
     * Clamps the ratio from ImageRatioUtil into the range 3/4 to 4/3. For example, 2.0 becomes
     * 1.333, 0.5 becomes 0.75, and 1.0 passes through.
     */
    private float getAspectRatio(String imageUrl) {
        float ratio = ImageRatioUtil.getImageRatio(imageUrl);
        if (ratio > 4f / 3) {
            ratio = 4f / 3;
        } else if (ratio < 3f / 4) {
            ratio = 3f / 4;
        }
        return ratio;
    }

    /**
     * Returns without routing when no item is bound or the author id is missing. Otherwise it
     * builds a one-entry map with userId and routes to seller_profile through the application
     * context.
     */
    private void openSellerProfile() {
        if (searchItem == null || searchItem.authorInfo == null || searchItem.authorInfo.id == null) {
            return;
        }
        HashMap<String, String> data = new HashMap<>(1);
        data.put("userId", searchItem.authorInfo.id);
        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("seller_profile", data));
    }

    /**
     * Maps viewType to topicType as 160→2, 161→1 and 159→3, with anything else giving 0. For
     * example, a body tap on a 161 card sends cilckType 1, topicType 1 and its feed id. A missing
     * feed id is sent as an empty string. Any exception while building or sending the event is
     * caught and dropped.
     */
    private void trackClick(SearchItem item, int cilckType) {
        if (item == null) {
            return;
        }
        try {
            String feedId = item.content != null ? item.content.feedId : null;
            if (TextUtils.isEmpty(feedId)) {
                feedId = "";
            }
            int topicType = 0;
            if (item.viewType == 160) {
                topicType = 2;
            } else if (item.viewType == 161) {
                topicType = 1;
            } else if (item.viewType == 159) {
                topicType = 3;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("cilckType", cilckType);
            map.put("topicType", topicType);
            map.put("feedId", feedId);
            WDUT.trackClickEvent("relationTopicCard", map);
        } catch (Exception e) {
        }
    }
}
