/*
 * Fills a personal-video card from the model's feed and opens that feed when the card is tapped.
 * For the cover it uses the GIF cover turned into a URL when there is one, and the plain cover URL
 * otherwise. The image's aspect ratio is held between 0.6 and 1.4. bindData keeps the model in a
 * field that the click handler reads later, so a tap acts on whatever model was bound last. A tap
 * logs a tracking event and then opens either a circle web page, when the feed has a circle id, or
 * the feed-detail route.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModel;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.ImageUtil2;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalVideoViewHolder extends CardViewHolder<PersonalVideoModel> {

    private WdImageView coverImage;
    private WdImageView userLogo;
    private TextView titleText;
    private TextView userName;
    private TextView viewNumText;
    private View itemRoot;

    /**
     * Set only in bindData, after the model and its feed are known to be non-null; openFeedDetail
     * still checks it in case no tap-ready model was ever bound.
     */
    private PersonalVideoModel model;

    public PersonalVideoViewHolder(View itemRoot) {
        super(itemRoot);
        initViews(itemRoot);
    }

    @Override
    public void initViews(View itemRoot) {
        coverImage = itemRoot.findViewById(R.id.image);
        titleText = itemRoot.findViewById(R.id.title);
        this.itemRoot = itemRoot.findViewById(R.id.item_root);
        userLogo = itemRoot.findViewById(R.id.user_logo);
        userName = itemRoot.findViewById(R.id.user_name);
        viewNumText = itemRoot.findViewById(R.id.view_num);
    }

    @Override
    public void bindData(int position, View itemRoot, ViewGroup root, PersonalVideoModel data) {
        // An empty model returns before anything is set, so a recycled holder keeps showing the
        // card it was last bound to.
        if (data == null || data.feed == null) {
            return;
        }
        this.model = data;
        setPosition(position);
        setIndexes(data.frontType,data.cardId);
        String coverStr = "";
        if (!TextUtils.isEmpty(data.feed.gifCover)) {
            coverStr = ImageUtil2.toUrl(data.feed.gifCover);
        } else {
            coverStr = data.feed.coverUrl;
        }
        // The ratio comes from the same string the image loads, so the cell is sized before the
        // image arrives.
        coverImage.setAspectRatio(getCoverRatio(coverStr));
        coverImage.load(coverStr);
        // The video description, with its whitespace removed, is the preferred title; the item
        // name is used when the description is empty or null.
        if (!TextUtils.isEmpty(data.feed.videoDescription)) {
            titleText.setText(HomeUiUtil.removeWhitespace(data.feed.videoDescription));
        } else {
            titleText.setText(data.feed.itemName);
        }
        userLogo.load(data.feed.getFinalLogoStr());
        userName.setText(data.feed.getFinalNameStr());
        viewNumText.setText(String.format("%s", HomeUiUtil.formatCount(data.feed.videoPlayNum)));

        this.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackVideoClick();
                openFeedDetail();
            }
        });
    }

    /**
     * Keeps the aspect ratio reported for the cover within [0.6, 1.4]. For example, 2.0 becomes
     * 1.4, 0.5 becomes 0.6, and 1.0 is returned as it is.
     */
    private float getCoverRatio(String coverUrl) {
        float ratio = ImageUtil2.getAspectRatio(coverUrl);
        if (ratio > 1.4f) {
            ratio = 1.4f;
        } else if (ratio < 0.6f) {
            ratio = 0.6f;
        }
        return ratio;
    }

    private void openFullVideoList() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "personal");
        bundle.putSerializable("top_video_bean", model.feed);
        WDBRoute.fullVideoList(AppUtil.getAppContext(), bundle);
    }

    private void openFeedDetail() {
        // A non-empty referenceId is needed on both paths, even though the circle page below takes
        // its feed id from feed.id.
        if (model == null || model.feed == null || TextUtils.isEmpty(model.feed.referenceId)) {
            return;
        }
        // A non-zero circleId sends the tap to the circle web page, with circleId, feedId and,
        // when known, authorId added as query parameters.
        if (model.feed.circleId != 0) {
            StringBuffer urlbuffer = new StringBuffer();
            urlbuffer.append("https://h5.shop.example/m/circle-h5/?showTitle=0&transparentStatusBar=1&x5webview=0#/feed-detail?showCircleEntryCard=true").append("&");
            urlbuffer.append("circleId=").append(model.feed.circleId).append("&");
            urlbuffer.append("feedId=").append(model.feed.id);
            if (model.feed.videoAuthorId != null) {
                urlbuffer.append("&").append("authorId=").append(model.feed.videoAuthorId);
            }
            Nav.from(AppUtil.getAppContext()).toUri(urlbuffer.toString());
        } else {
            // Outside circles the route gets feedId from referenceId, and authorId only when it is
            // non-null.
            HashMap<String, String> params = new HashMap<>();
            if (model.feed.videoAuthorId != null) {
                params.put("authorId", model.feed.videoAuthorId);
            }
            params.put("feedId", model.feed.referenceId);
            WDBRoute.navToFeedDetail(AppUtil.getAppContext(), params);
        }
    }

    /**
     * Reads model.feed without a check; this is only called from the listener that bindData
     * installs after it has stored a model with a feed. If put throws, the event is still sent
     * with the keys already added.
     */
    private void trackVideoClick() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("videoId", model.feed.videoId);
            jsonObject.put("entityId", model.feed.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("video_tab_video", jsonObject);
    }
}
