/*
 * Binds a seller-note card: author name and avatar, relative time, the feed's own text or a fixed
 * fallback label, a view count, and a reference block with an optional image and an icon-prefixed
 * text. Tapping anywhere on the item tracks a click and opens the reference's target URL as an H5
 * page, reading the model that bind stored last. The more button opens a bottom dialog whose first
 * action reads as delete for the host and report otherwise. The delete path sends the request
 * through deleteFeed, and a successful response hands the model to the FeedEventListener.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BottomAction;
import com.jalnelix.android.wdb.homepage.model.DeleteFeedRes;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.model.SellerNotesFeedModel;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.PraiseIconSpan;
import com.jalnelix.android.wdb.homepage.view.BottomDialog;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.api3.HomeThorApi;
import melrelor.feed2.FeedEventListener;

public class SellerNotesViewHolder extends CardViewHolder<SellerNotesFeedModel> {
    private ImageView moreButton;


    private WdImageView avatarView;
    private TextView titleView;
    private TextView timeView;
    private WdImageView imageView;
    private TextView viewCountView;
    private View actionView;
    private TextView feedContentView;
    private TextView referenceTextView;
    FeedEventListener callback;

    /**
     * Set by bind and read later by openSellerShop, so the item click acts on the most recently
     * stored model.
     */
    private SellerNotesFeedModel model;

    public SellerNotesViewHolder(View itemView, FeedEventListener callback) {
        super(itemView);
        this.callback = callback;
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        avatarView = itemView.findViewById(R.id.iv_user_icon);
        titleView = itemView.findViewById(R.id.tv_user_title);
        timeView = itemView.findViewById(R.id.tv_time);
        moreButton = itemView.findViewById(R.id.iv_more);
        feedContentView = itemView.findViewById(R.id.feed_content);
        viewCountView = itemView.findViewById(R.id.tv_view_num);
        actionView = itemView.findViewById(R.id.ll_action);
        referenceTextView = itemView.findViewById(R.id.praise_content);
        imageView = itemView.findViewById(R.id.praise_image);
        // Attached once for the holder's life; it reads the model field at click time instead of
        // capturing a model.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellerShop();
            }
        });
    }

    @Override
    public void bind(int i, View view, ViewGroup viewGroup, final SellerNotesFeedModel model) {
        // A missing feed or referenceInfo stops binding before the model field is updated.
        if (model.feed == null) return;

        if (model.feed.referenceInfo == null) return;
        this.model = model;
        setPosition(i);
        setIndexes(model.frontType, model.cardId);

        final PersonalCommonFeedBean feed = model.feed;
        // An empty feed text is replaced by a fixed label, so this view is never blank.
        if (TextUtils.isEmpty(feed.feedContent)) {
            feedContentView.setText("发布了店长笔记");
        } else {
            feedContentView.setText(feed.feedContent);
        }
        // The action row is hidden on every bind, and nothing in this holder shows it.
        actionView.setVisibility(View.GONE);

        final PersonalCommonFeedBean.ReferenceInfo referenceInfo = feed.referenceInfo;
        if (TextUtils.isEmpty(referenceInfo.imgUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.load(referenceInfo.imgUrl);
        }

        Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_shop_note);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        PraiseIconSpan iconSpan = new PraiseIconSpan(drawable);
        // The leading character is a placeholder that the icon span covers from 0 to 1, and the
        // space sets the icon apart: content "abc" gives "图 abc", with the icon at 0, the space at
        // 1 and the text at 2 to 4.
        String builderString = "图 " + referenceInfo.content;
        SpannableString praiseSpan = new SpannableString(new StringBuilder(builderString));
        praiseSpan.setSpan(iconSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        referenceTextView.setText(praiseSpan);
        // The listener is replaced on each bind, so the dialog receives the model bound now.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog(model);
            }
        });
        // A zero or negative count hides the label; otherwise formatCount's result is followed by
        // a fixed suffix.
        if (feed.viewCount > 0) {
            viewCountView.setVisibility(View.VISIBLE);
            viewCountView.setText(String.format("%s次浏览", HomeUiUtil.formatCount(feed.viewCount)));
        } else {
            viewCountView.setVisibility(View.GONE);
        }

        if (feed.showTime != 0) {
            long showTime = feed.showTime;
            long currentTime = System.currentTimeMillis();
            timeView.setText(HomeUiUtil.getRelativeTime(currentTime, showTime));
        } else {
            timeView.setText("");
        }


        // Without authorInfo, the name and avatar are left untouched.
        if (model.feed.authorInfo != null) {
            titleView.setText(model.feed.authorInfo.userName);
            avatarView.load(model.feed.authorInfo.userLogo);
        }

    }

    /**
     * Both first-action variants use type 1, so the label alone tells them apart; type 2 has an
     * empty label. The cast needs the item view's context to be a FragmentActivity.
     */
    private void showMoreDialog(final SellerNotesFeedModel model) {
        List<BottomAction> actions = new ArrayList<>();
        if (model.isHost) {
            actions.add(new BottomAction("删除", 1));
        } else {
            actions.add(new BottomAction("举报", 1));
        }
        actions.add(new BottomAction("", 2));
        final BottomDialog dialog = new BottomDialog();
        dialog.setActions(actions);
        dialog.show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), "bottomDialog");
        dialog.setCallback(new BottomDialog.ActionListener() {
            @Override
            public void onActionClick(BottomAction action, int actionType) {
                // Apart from the delete branch, every action only closes the dialog.
                if (action.action == "删除") {
                    deleteFeed(model);
                }
                dialog.dismiss();
            }

            @Override
            public void onDismissed() {

            }
        });
    }

    /**
     * Sends feedId and authorId. A response with success set passes the model to
     * callback.onFeedItem without a toast, success false shows a failure toast, and a request
     * failure toasts the exception message.
     */
    private void deleteFeed(final SellerNotesFeedModel dataModel) {
        Map<String, String> params = new HashMap<>(2);
        params.put("feedId", dataModel.feed.feedId);
        params.put("authorId", dataModel.feed.authorId);
        ThorManager.getInstance()
                .getService(HomeThorApi.class)
                .deleteFeed(params, new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Object object) {
                        handleDeleteResult(thorStatus, (DeleteFeedRes) object);
                    }

                    public void handleDeleteResult(ThorStatus status, DeleteFeedRes res) {
                        if (res.success) {
                            callback.onFeedItem(dataModel);
                        } else {
                            ToastManager.appDefaultToast(Globals.getApplication(), "删除失败");
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastManager.appDefaultToast(Globals.getApplication(), e.getMessage());
                    }
                });
    }



    /**
     * Does nothing until a model with a feed and referenceInfo has been bound. The tracking key
     * authorId carries the feed's shopId; a JSONException is only printed, and the event is still
     * sent before the H5 page for targetUrl opens.
     */
    private void openSellerShop() {
        if (model == null || model.feed == null || model.feed.referenceInfo == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("authorId", model.feed.shopId);
            object.put("feedId", model.feed.feedId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("seller_icon_note",object);
        HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.referenceInfo.targetUrl);
    }
}
