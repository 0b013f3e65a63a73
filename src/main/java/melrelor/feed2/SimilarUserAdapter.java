/*
 * Shows recommended users as cards with an avatar, a name, a description or badge, a follow button
 * and a close button. The adapter is its own SimilarUserActionListener. Each SimilarUserViewHolder
 * turns its adapter position into a data index by subtracting getHeaderCount, then calls back
 * either to store a new follow state in the data or to remove a closed card. Follow changes arrive
 * through CommonCollectBtn callbacks, which update the button look, log tracking events and show a
 * toast. Tapping a card routes to the user's seller profile.
 */
package melrelor.feed2;

import android.graphics.drawable.Drawable;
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
import com.jalnelix.android.wdb.homepage.view.SimilarUserActionListener;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw adapter type, so items are plain Objects that are cast to SimilarUser when bound
 * and when updated.
 */
public class SimilarUserAdapter extends BaseQuickAdapter implements SimilarUserActionListener {
    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindUser(helper, (SimilarUserResponse.SimilarUser) item, position);
    }

    /**
     * bind user
     */
    protected void bindUser(BaseViewHolder holder, SimilarUserResponse.SimilarUser user, int position) {
        ((SimilarUserViewHolder) holder).bind(user);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new SimilarUserViewHolder(getItemView(R.layout.wdb_homepage_head_item_collect_recommend, parent), this);
    }

    /**
     * remove all data
     */
    public void clearAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onCloseClick(String userId, int position) {
        WDUT.trackClickEvent("recommend_close", new HashMap(1));
        // Closing the last remaining card first posts EVENT_SHOW_SIMILAR_USERS with value 1 on the
        // message bus, then the card is removed.
        if (getData().size() <= 1) {
            WDMessager.getInstance().post("EVENT_SHOW_SIMILAR_USERS", 1);
        }
        // position is a data index, already reduced by the header count in the holder.
        remove(position);
    }

    @Override
    public void onCollectStatusChanged(int position, boolean followed, SimilarUserResponse.SimilarUser user) {
        // Only the collected flag of the stored item changes, so a later rebind of this row shows
        // the new follow state. No notify is sent, since onUiCallback has already set the button
        // look.
        SimilarUserResponse.SimilarUser user1 = (SimilarUserResponse.SimilarUser) getData().get(position);
        user1.collected = followed;
    }

    @Override
    public int getHeaderCount() {
        // Lets holders convert adapter positions to data indices; with one header, adapter
        // position 3 is data index 2.
        return getHeaderLayoutCount();
    }

    /**
     * Caches the card's child views once in the constructor, while bind replaces every listener
     * for each new user.
     */
    public static class SimilarUserViewHolder extends BaseViewHolder {
        // close the view
        ImageView closeView;
        // avatar
        WdImageView headImage;
        // nickname view
        TextView nameText;
        //user badge
        WdImageView markImage;
        // description text
        TextView descText;
        // collect btn
        CommonCollectBtn collectBtn;
        /**
         * Second follow indicator whose selected state is kept in step with collectBtn.
         */
        ImageView collectTxt;

        // SimilarUser data
        SimilarUserResponse.SimilarUser user;
        // item action listener
        SimilarUserActionListener listener;


        public SimilarUserViewHolder(View itemView, SimilarUserActionListener actionListener) {
            super(itemView);
            listener = actionListener;
            closeView = itemView.findViewById(R.id.iv_close);
            headImage = itemView.findViewById(R.id.iv_recommend_head);
            nameText = itemView.findViewById(R.id.tv_recommend_name);
            descText = itemView.findViewById(R.id.tv_recommend_des);
            markImage = itemView.findViewById(R.id.iv_user_tag);
            collectBtn = itemView.findViewById(R.id.collect_btn);
            collectTxt = itemView.findViewById(R.id.collect_txt);
        }


        /**
         * bind data
         */
        public void bind(final SimilarUserResponse.SimilarUser user) {
            // Stored so the close and server callbacks read the user that is currently bound, not
            // an earlier one.
            this.user = user;

            nameText.setText(user.userName);

            bindTagView(user);
            headImage.load(user.userHead);
            collectBtn.setUserId(user.userId);
            // Both selected states are set in each branch because a recycled card keeps the
            // previous user's state.
            if (user.collected) {
                collectBtn.setSelected(true);
                collectTxt.setSelected(true);
            } else {
                collectBtn.setSelected(false);
                collectTxt.setSelected(false);
            }

            //---------------------------collect the listener setting--------------------///
            collectBtn.setCollectStatusListener(new CommonCollectBtn.CollectStatusServerListener() {
                @Override
                public void onServerCallbackFailure(String userId, boolean collectStatus, ThorException thorException) {
                    // A failure shows the server's description as a toast only when one is
                    // present; nothing else changes here.
                    if (thorException != null && !TextUtils.isEmpty(thorException.getDescription())) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.getDescription());
                    }

                }

                @Override
                public void onUiCallback(String userId, boolean collectStatus) {
                    //UI Update
                    collectBtn.setSelected(collectStatus);
                    collectTxt.setSelected(collectStatus);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // followType is "0" for a follow and "1" for an unfollow.
                        jsonObject.put("followType", collectStatus ? "0" : "1");
                        jsonObject.put("userId", user.userId);
                        jsonObject.put("actionName", "go_follow");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WDUT.trackClickEvent("recommend_follow", jsonObject);
                }

                @Override
                public void onServerCallback(String userId, boolean collectStatus) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), collectStatus ? "关注成功" : "取消关注成功");// collectStatus==true关注成功
                    // A negative adapter position means the holder is no longer bound to a row, so
                    // the data update is skipped after the toast has been shown.
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // Passes the data index so the adapter updates the right item even with
                    // headers above the list.
                    listener.onCollectStatusChanged(getAdapterPosition() - listener.getHeaderCount(), collectStatus, SimilarUserViewHolder.this.user);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userId", user.userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        WDUT.trackClickEvent("protraitClick", jsonObject);
                        HashMap<String, String> queries = new HashMap<>(1);
                        queries.put("userId", user.userId);
                        // Routes to the seller_profile page with the user id as its only query.
                        RouteUtils.route(collectTxt.getContext(), RouteUtils.getRouteURL("seller_profile", queries));
                    }
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the data index to onCloseClick, which removes that item.
                    listener.onCloseClick(SimilarUserViewHolder.this.user.userId, getAdapterPosition() - listener.getHeaderCount());
                }
            });
        }

        /**
         * Priority is talent, then mark, then introduction. If all three are empty, both the
         * description and the badge are hidden.
         */
        private void bindTagView(SimilarUserResponse.SimilarUser user) {

            // Each branch sets both visibilities, since a recycled card may have shown the other
            // view.
            if (!TextUtils.isEmpty(user.userTalent)) {
                descText.setVisibility(View.VISIBLE);
                markImage.setVisibility(View.GONE);
                descText.setText(user.userTalent);
                // The talent line gets the account icon on its left; the introduction branch
                // clears the icon so it does not carry over.
                Drawable drawable = descText.getContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_account);
                descText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (!TextUtils.isEmpty(user.userMark)) {
                markImage.setVisibility(View.VISIBLE);
                descText.setVisibility(View.GONE);
                WdFetcherBuilder fetcher;
                fetcher = WdFetcherBuilder.newBuilderWithString(user.userMark);
                WdImageUrl wdImageUrl = WdImageUrl.from(user.userMark);
                // The badge's aspect ratio is read from its URL through WdImageUrl before loading,
                // so the image view is sized to match the badge.
                markImage.setAspectRatio(wdImageUrl.getRatioInPath(1 / 4f));
                markImage.load(fetcher);
            } else if (!TextUtils.isEmpty(user.userIntroduction)) {
                descText.setVisibility(View.VISIBLE);
                markImage.setVisibility(View.GONE);
                descText.setText(user.userIntroduction);
                descText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                descText.setVisibility(View.GONE);
                markImage.setVisibility(View.GONE);
            }

        }
    }

}
