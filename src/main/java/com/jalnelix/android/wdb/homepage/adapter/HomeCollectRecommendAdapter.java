/*
 * Shows a list of similar users as recommendation cards, each with a name, one tag line, an avatar
 * and a follow button. The adapter passes itself to every view holder as the
 * RecommendActionListener, so close and follow events from a card come back to onCloseClick and
 * onCollectChanged. Holders turn their adapter position into a data index by subtracting
 * getHeaderCount() before they call back. Closing the last remaining card posts
 * EVENT_SHOW_SIMILAR_USERS before the card is removed.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.result.SimilarUserResponse;
import com.jalnelix.android.wdb.homepage.view.RecommendActionListener;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeCollectRecommendAdapter extends BaseQuickAdapter implements RecommendActionListener {

    @Override
    protected void convert(BaseViewHolder holder, Object item, int pos) {
        // Every data item must be a SimilarUserResponse.SimilarUser; any other type makes this
        // cast throw ClassCastException.
        convertUser(holder, ((SimilarUserResponse.SimilarUser) item), pos);
    }

    protected void convertUser(final BaseViewHolder holder, final SimilarUserResponse.SimilarUser user, int pos) {
        // The cast holds because onCreateDefViewHolder builds only CollectRecommendVH instances.
        CollectRecommendVH vh = (CollectRecommendVH) holder;
        vh.bind(user);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int i) {
        // Every view type uses the same card layout, and the adapter itself is passed in as the
        // holder's action listener.
        return new CollectRecommendVH(getItemView(R.layout.wdb_homepage_head_item_collect_recommend, viewGroup), this);

    }



    /**
     * Empties the backing list in place and redraws everything, with no per-item animation.
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onCloseClick(String userId, int position) {
        // The tracking event carries an empty parameter map.
        WDUT.trackClickEvent("recommend_close",new HashMap<String, String>(1));
        // The size is checked before removal, so a size of 1 means this close empties the list.
        // For example, with one card left, the event is posted and then the card is removed.
        if(getData().size() <= 1) {
            WDMessager.getInstance().post("EVENT_SHOW_SIMILAR_USERS",1);
        }
        // position is already a data index, because the holder subtracted the header count.
        remove(position);
    }

    /**
     * Keeps the model in step with the button, so a recycled holder shows the right follow state
     * when it rebinds. position must be a data index inside getData().
     */
    @Override
    public void onCollectChanged(int position, boolean follow, SimilarUserResponse.SimilarUser user) {
        ((SimilarUserResponse.SimilarUser)getData().get(position)).collected = follow;
    }

    @Override
    public int getHeaderCount() {
        // Holders subtract this from getAdapterPosition() to get an index into getData().
        return getHeaderLayoutCount();
    }



    /**
     * Caches the card's views once, and keeps the last bound user for the close-button callback.
     */
    public static class CollectRecommendVH extends BaseViewHolder {

        ImageView closeButton;
        WdImageView headImage;
        TextView nameText;
        TextView talentText;
        WdImageView tagImage;
        CommonCollectBtn collectBtn;
        ImageView collectText;

        RecommendActionListener listener;
        SimilarUserResponse.SimilarUser user;

        public CollectRecommendVH(View v,RecommendActionListener listener) {
            super(v);

            this.listener = listener;
            closeButton = (ImageView) v.findViewById(R.id.iv_close);
            headImage = (WdImageView) v.findViewById(R.id.iv_recommend_head);
            nameText = (TextView) v.findViewById(R.id.tv_recommend_name);
            talentText = (TextView) v.findViewById(R.id.tv_recommend_des);
            tagImage = (WdImageView) v.findViewById(R.id.iv_user_tag);
            collectBtn = (CommonCollectBtn) v.findViewById(R.id.collect_btn);
            collectText = (ImageView) v.findViewById(R.id.collect_txt);

        }

        /**
         * Holders are reused, so each bind resets every view and replaces the follow-button, item
         * and close-button listeners. That way no callback still refers to an earlier user.
         */
        public void bind(final SimilarUserResponse.SimilarUser similarUser) {
            this.user = similarUser;
            nameText.setText(similarUser.userName);
            bindTag(similarUser);
            headImage.load(similarUser.userHead);

            // Tells the follow button which user its follow and unfollow requests are for.
            collectBtn.setUserId(similarUser.userId);

            // Both the button and the text image take the selected state from the model's
            // collected flag.
            if (similarUser.collected) {
                // 已关注
                collectBtn.setSelected(true);
                collectText.setSelected(true);
            } else {
                // 未关注
                collectBtn.setSelected(false);
                collectText.setSelected(false);
            }
            collectBtn.setCollectStatusListener(new CommonCollectBtn.CollectStatusServerListener() {
                @Override
                public void onServerCallbackFailure(String userId, boolean isFollow, ThorException tx) {
                    // A failure toast is shown only when the exception carries a non-empty
                    // description. Otherwise the failure is silent.
                    if (tx != null && !TextUtils.isEmpty(tx.getDescription())) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), tx.getDescription());
                    }

                }

                @Override
                public void onUiCallback(String userId, boolean isFollow) {
                    // Selection changes here right away, before the server answers, and is not
                    // rolled back in onServerCallbackFailure.
                    collectBtn.setSelected(isFollow);
                    collectText.setSelected(isFollow);
                    // ut
                    JSONObject params = new JSONObject();
                    try {
                        // followType is "0" when following and "1" when unfollowing.
                        params.put("followType", isFollow?"0":"1");
                        params.put("userId", similarUser.userId);
                        params.put("actionName","go_follow");
                    } catch (JSONException e) {
                        // A JSONException is only printed, and the event is still tracked with
                        // whatever parameters were set.
                        e.printStackTrace();
                    }
                    WDUT.trackClickEvent("recommend_follow", params);

                }

                @Override
                public void onServerCallback(String userId, boolean isFollow) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), isFollow ? "关注成功" : "取消关注成功");
                    // A negative adapter position means the holder is no longer attached to a
                    // bound item, so there is no data entry to update.
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // Converts the adapter position to a data index. For example, with one header,
                    // adapter position 3 becomes index 2.
                    listener.onCollectChanged(getAdapterPosition()-listener.getHeaderCount(),isFollow,user);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // similarUser is the item captured at this bind, not the holder's user field.
                    if(similarUser != null){
                        JSONObject params = new JSONObject();
                        try {
                            params.put("userId", similarUser.userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        WDUT.trackClickEvent("protraitClick", params);

                        HashMap<String, String> map = new HashMap<>(1);
                        map.put("userId", similarUser.userId);
                        // Opens the seller_profile route with the user's id as its only parameter.
                        RouteUtils.route(collectText.getContext(), RouteUtils.getRouteURL("seller_profile", map));
                    }

                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the holder's last bound user and its data index, found by subtracting
                    // the header count.
                    listener.onCloseClick(user.userId,getAdapterPosition()-listener.getHeaderCount());
                }
            });
        }

        /**
         * Only the first non-empty field of userTalent, userMark and userIntroduction is shown, in
         * that order; with none, both are hidden. The talent text and the tag image are never made
         * visible together.
         */
        private void bindTag(SimilarUserResponse.SimilarUser similarUser) {
            if (!TextUtils.isEmpty(similarUser.userTalent)) {
                talentText.setVisibility(View.VISIBLE);
                tagImage.setVisibility(View.GONE);

                talentText.setText(similarUser.userTalent);
                // Only the talent text gets the account icon, drawn to the left of the text.
                talentText.setCompoundDrawablesWithIntrinsicBounds(talentText.getContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_account), null, null, null);
            } else if (!TextUtils.isEmpty(similarUser.userMark)) {
                tagImage.setVisibility(View.VISIBLE);
                talentText.setVisibility(View.GONE);



                WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithString(similarUser.userMark);
                // The aspect ratio is read from the mark URL through WdImageUrl and set before
                // loading, so the view is sized for the image.
                float ratio = WdImageUrl.from(similarUser.userMark).getRatioInPath(.25f);
                tagImage.setAspectRatio(ratio);
                tagImage.load(fetcherBuilder);
            } else if (!TextUtils.isEmpty(similarUser.userIntroduction)) {
                talentText.setVisibility(View.VISIBLE);
                tagImage.setVisibility(View.GONE);

                talentText.setText(similarUser.userIntroduction);
                // Clears any icon a recycled holder may still have from an earlier talent bind.
                talentText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                talentText.setVisibility(View.GONE);
                tagImage.setVisibility(View.GONE);
            }
        }


    }

}
