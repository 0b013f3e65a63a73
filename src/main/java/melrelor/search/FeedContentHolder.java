/*
 * Binds one content-feed search result into a double-column card: cover image, title text with
 * emoticons, author avatar and name, view count and a video badge. bind stores the item in
 * searchItem and installs three click listeners, for the card body, the author area and a
 * more-content button. Each listener acts and then calls trackTopicClick with its own click type:
 * 1, 3 and 2. viewType 159 takes the picture and text from buyerExper, and other types take them
 * from content.
 */
package melrelor.search;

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
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class FeedContentHolder extends BaseSearchHolder {

    private WdImageView coverImage;
    private TextView titleView;
    private SearchItem searchItem;
    private View itemRoot;

    private WdImageView userLogo;
    private TextView userNameView;
    private TextView viewCountView;
    private View userInfoArea;
    private ImageView videoPlayIcon;
    private View moreContentLayout;
    private TextView moreContentText;

    public FeedContentHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_double_content_feed_card, parent, false));

        coverImage = itemView.findViewById(R.id.image);
        titleView = itemView.findViewById(R.id.title);
        itemRoot = itemView.findViewById(R.id.item_root);
        userLogo = itemView.findViewById(R.id.user_logo);
        userNameView = itemView.findViewById(R.id.user_name);
        viewCountView = itemView.findViewById(R.id.view_num);
        userInfoArea = itemView.findViewById(R.id.user_info_area);
        videoPlayIcon = itemView.findViewById(R.id.video_play_logo);
        moreContentLayout = itemView.findViewById(R.id.linearlayout_go_more_content);
        moreContentText = itemView.findViewById(R.id.textView_go_more_content);

        VIcon eye = itemView.findViewById(R.id.vicon_eye);
        eye.setIconData("&#xe7d0;");
        VIcon arrow = itemView.findViewById(R.id.vicon_arrow);
        arrow.setIconData("&#xe739;");
        FontUtils.changeViewFont(titleView, 1);
    }

    public void bind(final SearchItem item) {
        searchItem = item;
        userLogo.load(item.getFinalHeadUrl());
        userNameView.setText(searchItem.getFinalName());
        // Guarded against a missing badge view; only viewType 160 makes it visible, and every
        // other type hides it.
        if (videoPlayIcon != null) {
            videoPlayIcon.setVisibility(searchItem.viewType == 160 ? View.VISIBLE : View.GONE);
        }
        // A missing content object leaves the count blank instead of formatting a default.
        viewCountView.setText(searchItem.content != null ? NumberFormatUtil.formatCount(searchItem.content.viewCount) : "");
        // Buyer-experience items take the picture and text from buyerExper; other items take the
        // text from content and prefer gifUrl over pic when gifUrl is non-empty. If the chosen
        // source object is null, both stay empty strings.
        final boolean isBuyerExperience = searchItem.viewType == 159;
        String picUrl = "", content = "";
        if (isBuyerExperience) {
            if (searchItem.buyerExper != null) {
                picUrl = searchItem.buyerExper.pic;
                content = searchItem.buyerExper.description;
            }
        } else if (searchItem.content != null) {
            content = searchItem.content.feedContent;
            picUrl = !TextUtils.isEmpty(searchItem.content.gifUrl) ? searchItem.content.gifUrl : searchItem.content.pic;//优先使用动态图
        }
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        SpannableString title;
        // Emoticon conversion runs only when the text contains emoticon content, sized to the
        // title's current text size in pixels cast to int.
        if (EmoticonDisplayUtil.Companion.hasEmojiContent(AppUtil.getAppContext(), content)) {
            title = EmoticonDisplayUtil.Companion.getEmoticonContent(AppUtil.getAppContext(), content, 0, (int) titleView.getTextSize());
        } else {
            title = new SpannableString(content);
        }
        titleView.setText(title);

        coverImage.load(picUrl);
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty redirectUrl is used first, otherwise shareH5Url is passed as is.
                // With no content object nothing opens, yet the click is still tracked as type 1.
                if (searchItem.content == null) {
                    // Without content there is nothing to open.
                } else if (!TextUtils.isEmpty(searchItem.content.redirectUrl)) {
                    Nav.from(itemView.getContext()).toUri(searchItem.content.redirectUrl);
                } else {
                    Nav.from(itemView.getContext()).toUri(searchItem.content.shareH5Url);
                }
                trackTopicClick(item,1);
            }
        });
        userInfoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellerProfile();
                trackTopicClick(item,3);
            }
        });
        // Keywords of one to five characters are quoted in the button text, e.g. shoes (5
        // characters) gives "shoes". Empty or longer keywords fall back to the fixed 相关 text.
        String keyword = !TextUtils.isEmpty(item.keyword) ? item.keyword : "";
        boolean isSuitLength = keyword.length() != 0 && keyword.length() <= 5;
        String btnKeyword = isSuitLength ? ("\"" + keyword + "\"") : "相关";
        moreContentText.setText("去逛更多" + btnKeyword + "内容");
        moreContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The tab switch happens only when the card sits inside SearchResultActivity. It
                // passes the feed id, or null without content, and the click is tracked as type 2
                // either way.
                if (context instanceof SearchResultActivity) {
                    ((SearchResultActivity) context).goSayingTabByTopFeedId(item.content != null ? item.content.feedId :null);
                }
                trackTopicClick(item,2);
            }
        });
    }

    /**
     * Reads the image ratio from the URL and clamps it to the range 3/4 to 4/3, so 2.0 becomes
     * about 1.333 and 0.5 becomes 0.75; values inside the range pass through.
     */
    private float calcAspectRatio(String url) {
        float ratio = ImageRatioUtil.getImageRatio(url);
        if (ratio > 4f / 3f) {
            ratio = 4f / 3f;
        } else if (ratio < 3f / 4f) {
            ratio = 3f / 4f;
        }
        return ratio;
    }

    /**
     * Routes to the seller_profile page with the author's id as userId, and does nothing when the
     * item, its author info or the id is null.
     */
    private void openSellerProfile() {
        if (searchItem != null && searchItem.authorInfo != null && searchItem.authorInfo.id != null) {
            Map<String, String> pageParams = new HashMap<>(1);
            pageParams.put("userId", searchItem.authorInfo.id);
            RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("seller_profile", pageParams));
        }
    }

    /**
     * Sends the relationTopicCard event with the click type, a topic type taken from viewType (160
     * gives 2, 161 gives 1, 159 gives 3, anything else 0) and the feed id, or an empty string when
     * the id is missing. A null item sends nothing, and any exception while building or sending is
     * caught and dropped.
     */
    private void trackTopicClick(SearchItem item, int clickType) {
        if (item == null) {
            return;
        }

        try {
            String feedId = item.content != null ? item.content.feedId : null;
            if (TextUtils.isEmpty(feedId)) {
                feedId = "";
            }

            //按 viewType 区分话题类型
            int topicType = 0;
            if (item.viewType == 160) {
                topicType = 2;
            } else if (item.viewType == 161) {
                topicType = 1;
            } else if(item.viewType == 159){
                topicType = 3;
            }

            Map<String, Object> utMap = new HashMap<>();
            utMap.put("cilckType", clickType);
            utMap.put("topicType", topicType);
            utMap.put("feedId", feedId);

            WDUT.trackClickEvent("relationTopicCard", utMap);
        } catch (Exception e) {

        }
    }
}
