/*
 * Binds one video feed entry to a card that shows either a looping inline player or a still cover,
 * the poster's logo and name, a title, and a like control with a count. initViews finds the views
 * and then calls setupPlayer, so the player is configured once per holder. bindData runs for each
 * item, keeps the bean in video, and copies its like state into favored and favorNum. Tapping the
 * like area goes through onPraiseClick, which logs the tap and then calls togglePraise either at
 * once or later through a handler passed to LoginHelper.checkLogin. togglePraise updates the
 * views, reports the new state through VideoTweetPraiser and writes it back into the bean.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CommonVideoBean;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.VideoTweetPraiser;
import com.jalnelix.android.wdb.homepage.view.EmptyPanel;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for binding data to personal video card.
 */
public class PersonalVideoViewHolder2 extends CardViewHolder<PersonalVideoModel> {

    private TextView titleView;
    private RelativeLayout rootLayout;
    private WdImageView userLogo;
    private TextView userNameView;
    private WdImageView praiseIcon;
    private TextView praiseText;
    private CommonVideoView videoPlayer;
    private WdImageView coverImage;
    /**
     * Like state and count of the bound video, kept separately from the bean while the user
     * toggles and written back to it after each toggle.
     */
    private boolean favored;
    private long favorNum;
    private CommonVideoBean video;
    private Handler handler;
    /**
     * The video that was bound when the like area was last tapped; a delayed message compares it
     * by reference with the video bound now.
     */
    private CommonVideoBean praiseTarget;

    public PersonalVideoViewHolder2(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        videoPlayer = itemView.findViewById(R.id.video_player_view);
        titleView = itemView.findViewById(R.id.title);
        rootLayout = itemView.findViewById(R.id.item_root);
        userLogo = itemView.findViewById(R.id.user_logo);
        userNameView = itemView.findViewById(R.id.user_name);
        praiseIcon = this.itemView.findViewById(R.id.praise_icon);
        praiseText = this.itemView.findViewById(R.id.praise_text);
        coverImage = this.itemView.findViewById(R.id.image);
        // Runs after the lookups above because setupPlayer dereferences rootLayout and
        // videoPlayer.
        setupPlayer();
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent,
            final PersonalVideoModel model) {
        // A null model, or a model without a feed, leaves the holder showing whatever it was last
        // bound to.
        if (model == null || model.feed == null) {
            return;
        }
        setPosition(position);
        setIndexes(model.frontType, model.cardId);
        video = model.feed;
        // With a video URL the player gets both the video and its cover, and the separate cover
        // image is hidden; without one, only the static cover is shown.
        if (!TextUtils.isEmpty(video.videoUrl)) {
            videoPlayer.setDataSource(Uri.parse(video.videoUrl),
                    Uri.parse(video.coverUrl));
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.load(video.coverUrl);
        }
        // The description is preferred as the title; itemName is the fallback when the description
        // is null or empty.
        if (!TextUtils.isEmpty(video.videoDescription)) {
            titleView.setText(video.videoDescription);
        } else {
            titleView.setText(video.itemName);
        }
        userLogo.load(video.getFinalLogoStr());
        userNameView.setText(video.getFinalNameStr());
        favored = video.isFavorVideo;
        if (favored) {
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#F2263F"));
        } else {
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));
        }
        favorNum = video.videoFavorNum;
        // A count of zero or below shows no number, so a video with no likes has an empty label
        // rather than "0".
        String favourNum =
                favorNum <= 0 ? "" : String.format("%s", HomeUiUtil.formatCount(favorNum));
        praiseText.setText(favourNum);
        // Listeners are set again on every bind and read the video field, so a tap acts on the
        // item that is bound at that moment.
        itemView.findViewById(R.id.feed_tweet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClick();
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full video list route for this entry, adding the type from tabInfo
                // only when that object exists, and then logs the click with ids and optional adsk
                // and spoor.
                NullMap<String, String> params = new NullMap<>();
                params.put("videoEntityId", video.id);
                params.put("source", "video_community");
                if (video.tabInfo != null) {
                    params.put("type", video.tabInfo.type + "");
                }
                RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("full_video_list", params), null, null, null, null);

                JSONObject params1 = new JSONObject();
                try {
                    params1.put("videoId", video.videoId);
                    params1.put("video_url", video.videoUrl);
                    params1.put("itemId", video.itemId);
                    params1.put("entityId", video.id);
                    params1.put("shopId", video.shopId);
                    if (!TextUtils.isEmpty(video.adsk)) {
                        params1.put("adsk", video.adsk);
                    }
                    if (!TextUtils.isEmpty(video.spoor)) {
                        params1.put("spoor", video.spoor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("Video_location", params1);
            }
        });
    }

    private void setupPlayer() {
        // On Lollipop and later the root is clipped to the outline of its background drawable,
        // with the outline alpha set to 0.3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootLayout.setClipToOutline(true);
            rootLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    view.getBackground().getOutline(outline);
                    outline.setAlpha(0.3f);
                }
            });
        }
        // 循环播放
        videoPlayer.setLooping(true);
        // 同一时间只播放一个
        videoPlayer.getDefaultLogicController().setPlayUnique(true);
        // 取消操控面板点击事件
        EmptyPanel panel = new EmptyPanel(AppUtil.getAppContext());
        panel.setEnabled(false);
        videoPlayer.setMediaPanel(panel);
    }

    /**
     * 点赞按钮点击监听
     */
    private void onPraiseClick() {
        JSONObject params1 = new JSONObject();
        try {
            params1.put("videoId", video.videoId);
            params1.put("video_url", video.videoUrl);
            params1.put("entityId", video.id);
            params1.put("itemId", video.itemId);
            params1.put("shopId", video.shopId);
            // Logged before the toggle, so "0" means the tap is removing a like and "1" means it
            // is adding one.
            params1.put("type", favored ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("thumbs-up", params1);
        // Created once per holder and reused; a message toggles the like only while the tapped
        // video is still bound.
        praiseTarget = video;
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (praiseTarget == video) {
                        togglePraise();
                    }
                }
            };
        }
        // The toggle runs here only when the video has an id and checkLogin returns true;
        // otherwise only the handler path can still toggle it.
        if (!TextUtils.isEmpty(video.videoId) && LoginHelper
                .checkLogin(AppUtil.getAppContext(), handler)) {
            togglePraise();
        }
    }

    public void togglePraise() {
        // Flips the state and moves the count by one; for example, a liked video with 12 likes
        // becomes unliked with 11.
        if (favored) {
            // 当前点赞，取消赞
            favored = false;
            favorNum--;
            //进行取消赞的UI更新
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));
            uploadFavorState(false);
            video.isFavorVideo = false;
        } else {
            // 未点赞，进行赞
            favored = true;
            favorNum++;
            //进行赞的UI更新
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#F2263F"));
            uploadFavorState(true);
            video.isFavorVideo = true;
        }
        // Writing the state back into the bean keeps a later bindData of the same bean from
        // restoring the old state.
        video.videoFavorNum = favorNum;
        String favourNum =
                favorNum <= 0 ? "" : String.format("%s", HomeUiUtil.formatCount(favorNum));
        //设置赞的数字
        praiseText.setText(favourNum);
    }

    private void uploadFavorState(boolean favored) {
        VideoTweetPraiser.getInstance()
                .updateVideoTweet(favored, video.id, video.videoAuthorId);
    }
}
