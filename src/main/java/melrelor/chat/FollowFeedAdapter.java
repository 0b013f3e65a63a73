/*
 * Lists feed entries from followed users, each showing an avatar, a nickname, the trimmed content,
 * a relative receive time and a follow toggle. Tapping the avatar or the name opens the sender's
 * profile. The adapter itself is the toggle's click listener and reads the entry from the
 * container's tag. A toggle tap logs an event and calls collectUser or cancelCollectUser depending
 * on item.follow. On success the flag flips, the row is redrawn and a user_collect event is posted
 * through WDMessager; a follow failure with code 14 posts a collected event as well.
 */
package melrelor.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.im.thor.model.SuccessResponse;
import com.jalnelix.android.wdb.im.thor.model.follow.FollowFeedItem;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.chatutil.CommonUtils2;

/**
 * 关注用户消息流
 */
public class FollowFeedAdapter extends BaseQuickAdapter implements View.OnClickListener {

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper, (FollowFeedItem) item, position);
    }

    /**
     * The tag is reset on every bind, so the one shared listener always reads the entry currently
     * shown in that row.
     */
    protected void bindItem(BaseViewHolder helper, FollowFeedItem item, int position) {
        FollowFeedHolder holder = (FollowFeedHolder) helper;
        holder.bindItem(helper, item, position);
        holder.followContainer.setTag(item);
        holder.followContainer.setOnClickListener(this);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new FollowFeedHolder(getItemView(R.layout.wdb_im_item_follow, parent));
    }

    /**
     * Caches the row views; its bindItem sets texts, images, profile clicks and the toggle's look.
     */
    static class FollowFeedHolder extends BaseViewHolder {
        WdImageView avatarView;
        TextView contentText;
        TextView dateText;
        TextView followText;
        View followContainer;
        TextView nameText;


        FollowFeedHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            avatarView = (WdImageView) itemView.findViewById(R.id.iv_head);
            followText = (TextView) itemView.findViewById(R.id.txt_follow);
            followContainer = itemView.findViewById(R.id.ll_follow);
        }

        /**
         * A null item returns early, which leaves the recycled row showing its previous content.
         */
        void bindItem(BaseViewHolder helper, final FollowFeedItem item, int position) {
            if (item == null) {
                return;
            }

            // New listeners are created on each bind so that they capture the current item; a null
            // senderInfo makes the tap do nothing.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.senderInfo == null) {
                        return;
                    }
                    Map<String, String> params = new HashMap<>(1);
                    params.put("userId", item.senderInfo.userId + "");
                    WDUT.commitClickEvent("usercard_icon", params);
                    // Logs the usercard_icon event, then opens the sender's profile by userId.
                    WDBRoute.personalProfile(v.getContext(), item.senderInfo.userId, "2");
                }
            });

            // The name tap behaves exactly like the avatar tap.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.senderInfo == null) {
                        return;
                    }
                    Map<String, String> params = new HashMap<>(1);
                    params.put("userId", item.senderInfo.userId + "");
                    WDUT.commitClickEvent("usercard_icon", params);
                    WDBRoute.personalProfile(v.getContext(), item.senderInfo.userId, "2");
                }
            });

            // The name is cleared when it is missing, so a recycled row never shows another user's
            // nickname.
            if (item.senderInfo != null && !TextUtils.isEmpty(item.senderInfo.userNickName)) {
                nameText.setText(item.senderInfo.userNickName);
            } else {
                nameText.setText("");
            }

            // Resets the content background to fully transparent on every bind.
            contentText.setBackgroundColor(0X00000000);
            // Content is set only when non-empty, and is trimmed of surrounding whitespace.
            if (!TextUtils.isEmpty(item.content)) {
                contentText.setText(item.content.trim());
            }

            // Falls back to the default avatar drawable when there is no sender or no head URL.
            if (item.senderInfo != null && !TextUtils.isEmpty(item.senderInfo.userHeadUrl)) {
                avatarView.load(item.senderInfo.userHeadUrl);
            } else {
                avatarView.load(R.drawable.wdb_im_default_user_avatar);
            }

            // Formats receiveTime relative to the current time; appending an empty string turns
            // the result into a String for setText.
            dateText.setText(CommonUtils2.formatRelativeTime(item.receiveTime, System.currentTimeMillis()) + "");
            // The followed state gets grey text and a grey background; the not-followed state gets
            // red text and a red background.
            if (item.follow) {
                followText.setText("已关注");
                followContainer.setBackgroundResource(R.drawable.wdb_im_follow_grey);
                followText.setTextColor(Color.parseColor("#c4c4c4"));
            } else {
                followText.setText("回粉");
                followText.setTextColor(Color.parseColor("#ff2651"));
                followContainer.setBackgroundResource(R.drawable.wdb_im_follow_red);
            }
        }
    }

    /**
     * Sets the view's aspect ratio to width divided by height, so an 800 by 400 image gives 2.0.
     * Null info is ignored, and a zero height gives Infinity under float division.
     */
    static void applyAspectRatio(ImageInfo imageInfo, WdImageView simpleDraweeView) {
        if (imageInfo != null) {
            float ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
            simpleDraweeView.setAspectRatio(ratio);
        }
    }

    @Override
    public void onClick(View v) {
        // Entries without a sender are ignored, because both requests need senderInfo.userId.
        FollowFeedItem item = (FollowFeedItem) v.getTag();
        if (item == null || item.senderInfo == null) {
            return;
        }
        // followType is "0" when the user is already followed, meaning this tap unfollows, and "1"
        // when it follows.
        Map ut = new HashMap(2);
        ut.put("userId", item.senderInfo.userId);
        if (item.follow) {
            ut.put("followType", "0");
        } else {
            ut.put("followType", "1");
        }
        ut.put("actionName", "go_follow");
        WDUT.trackClickEvent("buyer_follow", ut);
        // The current flag picks the request: a followed entry is unfollowed, any other is
        // followed.
        if (item.follow) {
            unfollowUser(item, v.getContext());
        } else {
            followUser(item, v.getContext());
        }
    }

    private void followUser(final FollowFeedItem item, Context context) {
        Map params = new HashMap(1);
        // The target user's id is sent under followedUser.
        params.put("followedUser", item.senderInfo.userId);
        ThorManager.getInstance().getService(AresService.class).collectUser(params, new ThorCallback<SuccessResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SuccessResponse response) {
                handleFollowResult(thorStatus, response);
            }

            public void handleFollowResult(ThorStatus status, SuccessResponse response) {
                // Only an explicit success flips the flag and redraws the row found by indexOf,
                // then broadcasts collected as true.
                if (response != null && response.success) {
                    item.follow = !item.follow;
                    notifyItemChanged(getData().indexOf(item));
                    UserCollectEvent event = new UserCollectEvent();
                    event.collected = true;
                    event.userId = item.senderInfo.userId;
                    WDMessager.getInstance().post("user_collect", event);
                }
            }

            @Override
            public void onFailure(ThorException t) {
                // A failure with code 14 still broadcasts collected as true, while item.follow and
                // the row stay unchanged.
                if (t.getCode() == 14) {
                    UserCollectEvent event = new UserCollectEvent();
                    event.collected = true;
                    event.userId = item.senderInfo.userId;
                    WDMessager.getInstance().post("user_collect", event);
                }
            }
        });
    }

    private void unfollowUser(final FollowFeedItem item, Context context) {
        // Same request shape as followUser, sent to the cancel endpoint.
        Map params = new HashMap(1);
        params.put("followedUser", item.senderInfo.userId);
        ThorManager.getInstance().getService(AresService.class).cancelCollectUser(params, new ThorCallback<SuccessResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SuccessResponse response) {
                handleUnfollowResult(thorStatus, response);
            }

            public void handleUnfollowResult(ThorStatus status, SuccessResponse response) {
                // On success the flag flips back and collected is broadcast as false.
                if (response != null && response.success) {
                    item.follow = !item.follow;
                    notifyItemChanged(getData().indexOf(item));
                    UserCollectEvent event = new UserCollectEvent();
                    event.collected = false;
                    event.userId = item.senderInfo.userId;
                    WDMessager.getInstance().post("user_collect", event);
                }
            }

            // Failures are ignored; the flag and the row keep their state.
            @Override
            public void onFailure(ThorException t) {
            }
        });
    }
}
