/*
 * Shows a recommended feed card with a cover image, a title, the author and a view count, and
 * handles its clicks. bindFeed stores the RecFeedModel, pickCoverUrl and pickTitle choose fields
 * by the model's type, and getAspectRatio clamps the cover's shape. The click listeners read the
 * stored model to send analytics and to navigate to the content or to the author's profile.
 */
package com.jalnelix.android.wdb.search.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.RecFeedModel;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class RecFeedHolder extends SearchItemBaseHolder {

    private WdImageView coverView;
    private TextView titleView;
    private View itemRoot;
    private WdImageView userLogoView;
    private TextView userNameView;
    private TextView viewNumView;
    private View userInfoArea;
    private ImageView videoPlayLogo;

    private RecFeedModel feedModel;

    public RecFeedHolder(View itemView) {
        super(itemView);

        coverView = itemView.findViewById(R.id.image);
        titleView = itemView.findViewById(R.id.title);
        itemRoot = itemView.findViewById(R.id.item_root);
        userLogoView = itemView.findViewById(R.id.user_logo);
        userNameView = itemView.findViewById(R.id.user_name);
        viewNumView = itemView.findViewById(R.id.view_num);
        userInfoArea = itemView.findViewById(R.id.user_info_area);
        videoPlayLogo = itemView.findViewById(R.id.video_play_logo);
    }

    public void bindFeed(BaseFeedBean feed) {
        // Null or any other feed type returns without touching the views.
        if (feed == null || !(feed instanceof RecFeedModel)) {
            return;
        }
        feedModel = (RecFeedModel) feed;

        // The play icon may be missing from the layout, so it is checked for null; it is shown
        // only for type 123.
        if (videoPlayLogo != null) {
            videoPlayLogo.setVisibility(feedModel.getType() == 123 ? View.VISIBLE : View.GONE);
        }

        if (feedModel.authorInfo != null) {
            userLogoView.load(feedModel.authorInfo.headUrl);
            userNameView.setText(feedModel.authorInfo.name);
        } else {
            // Without an author, the avatar and name are cleared so a reused holder does not show
            // the previous author.
            userLogoView.load("");
            userNameView.setText("");
        }
        viewNumView.setText(feedModel.content != null ? NumberFormatUtil.formatCount(feedModel.content.viewCount) : "");

        String coverUrl = pickCoverUrl(feedModel.getType());
        titleView.setText(pickTitle(feedModel.getType()));
        coverView.setAspectRatio(getAspectRatio(coverUrl));
        coverView.load(coverUrl);
        // The listener reads the feedModel field when it is clicked. Type 101 sends the experience
        // event and every other type sends the video event; each tracker returns early on missing
        // data. Navigation then needs content and prefers redirectUrl, falling back to shareH5Url.
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedModel.getType() == 101){
                    trackExperienceClick();
                }else {
                    trackVideoClick();
                }

                if (feedModel.content == null) {
                    return;
                }
                if (!TextUtils.isEmpty(feedModel.content.redirectUrl)) {
                    Nav.from(itemView.getContext()).toUri(feedModel.content.redirectUrl);
                } else {
                    Nav.from(itemView.getContext()).toUri(feedModel.content.shareH5Url);
                }
            }
        });
        userInfoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSellerProfile();
            }
        });
    }

    private String pickTitle(int type) {
        String title = "";
        try {
            // Type 101 takes the experience text and other types take feedContent; any exception,
            // such as a null content or buyerExper, gives an empty title.
            title = 101 == type ? feedModel.content.buyerExper.content : feedModel.content.feedContent;
        } catch (Exception ignore) {}
        return title;
    }

    private String pickCoverUrl(int type) {
        String url = "";

        try {
            // Type 0 uses the first feed image, type 61 the gif, or the thumbnail when the gif is
            // empty, and type 101 the first experience picture. Other types, or any exception from
            // a null field or an empty list, give an empty URL.
            if (type == 0) {
                    return feedModel.content.feedImg.get(0).url;
            }

            if (61 == type) {
                return TextUtils.isEmpty(feedModel.content.gifUrl) ? feedModel.content.thumbnail : feedModel.content.gifUrl;
            }

            if (101 == type) {
                return feedModel.content.buyerExper.pics.get(0);
            }
        }catch (Exception ignore) {}
        return url;
    }

    private float getAspectRatio(String url) {
        float ratio = ImageRatioUtil.getImageRatio(url);
        // Clamps the ratio to the range 0.75 to 1.3333334: a ratio of 2.0 becomes 1.3333334, 0.5
        // becomes 0.75 and 1.0 stays unchanged.
        if (ratio > 1.3333334F) {
            ratio = 1.3333334F;
        }else if (ratio < 0.75F) {
            ratio = 0.75F;
        }
        return ratio;
    }

    private void trackExperienceClick() {
        // Content, buyerExper and authorInfo are all required before anything is sent. Keys put
        // after putBaseData replace any base keys with the same name. adsk and spoor are added
        // only when non-empty.
        if (feedModel.content == null
                || feedModel.content.buyerExper == null
                || feedModel.authorInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        putBaseData(params);
        params.put("itemId", feedModel.content.buyerExper.itemId);
        params.put("experienceId", feedModel.content.buyerExper.id);
        if (!TextUtils.isEmpty(feedModel.adsk)) {
            params.put("adsk", feedModel.adsk);
        }
        if (!TextUtils.isEmpty(feedModel.spoor)) {
            params.put("spoor", feedModel.spoor);
        }
        WDUT.commitClickEvent("exp_explist", params);
    }

    private void trackVideoClick() {
        if (feedModel == null
                || feedModel.content == null
                || TextUtils.isEmpty(feedModel.content.feedId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        putBaseData(params);
        // Type 123 is reported as "61" and every other type as "0". materialId is sent only when
        // it is non-zero and materialKey only when it is non-empty.
        params.put("type", feedModel.getType() == 123 ? "61" : "0");
        params.put("feedId", feedModel.content.feedId);
        params.put("videoId", feedModel.content.vid);
        if (!TextUtils.isEmpty(feedModel.adsk)) {
            params.put("adsk", feedModel.adsk);
        }
        if (!TextUtils.isEmpty(feedModel.spoor)) {
            params.put("spoor", feedModel.spoor);
        }
        params.put("scene", "0");
        if(feedModel.materialId != 0) {
            params.put("materialId", String.valueOf(feedModel.materialId));
        }
        if(!TextUtils.isEmpty(feedModel.materialKey)) {
            params.put("materialKey",  feedModel.materialKey);
        }
        WDUT.commitClickEvent("video_click", params);
    }

    private void openSellerProfile() {
        // Requires an author id. The same single-entry map serves as both the analytics parameters
        // and the route parameters.
        if (feedModel == null || feedModel.authorInfo == null || feedModel.authorInfo.id == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>(1);
        map.put("userId", feedModel.authorInfo.id);

        WDUT.commitClickEvent("enter_video_pages", map);

        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("seller_profile", map));
    }
}
