/*
 * Shows a horizontal strip of buyer comment cards, ending with a "more" card when the caller adds
 * an entry whose sourceType is -1. setData must run before binding, because the click handlers,
 * the network check and click tracking read the itemId, shopId, context, page fields and cardType
 * it stores. Binding a comment that has a videoId starts an asynchronous CommentService lookup.
 * Its VideoUrlCallback writes the URL back onto that comment object, and the video click handler
 * reads the field only when tapped. Clicks on either kind of card report an item_comment event
 * tagged by cardType.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.ScaleXSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.homepage.request.QueryVideoUrlRequest;
import com.jalnelix.android.wdb.goods.bean.response.ItemCommentsResponse;
import com.jalnelix.android.wdb.business.common.video.QueryVideoResultBean;
import com.jalnelix.android.wdb.goods.util.GoodsRouter;
import framework.link2.NetworkUtil;
import com.jalnelix.android.wdb.goods.util.ViewAnimUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.service.CommentService;

public class EvaluateHorizontalAdapter extends RecyclerView.Adapter {
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_MORE = 2;
    /**
     * Held by reference from setData, not copied. getItemCount and getItemViewType index it
     * directly, so it must be non-null while the adapter is attached.
     */
    private List<ItemCommentsResponse.ItemComment> comments = new ArrayList<>();
    private Context context;
    private String sourceFrom;
    private String pageSource;
    private String shopId;
    private String itemId;
    /**
     * Sets the commentType tracking value: 1 sends "0", 2 sends "1", and any other value sends the
     * event without that parameter.
     */
    private int cardType;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than the two constants falls back to the comment card layout.
        if (VIEW_TYPE_ITEM == viewType) {
            return new ItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_evaluate_horizontal_item, parent, false));
        } else if (VIEW_TYPE_MORE == viewType) {
            return new MoreViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_evaluate_horizontal_more_item, parent, false));
        }

        return new ItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_evaluate_horizontal_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the position, picks the bind path, so the type chosen in
        // getItemViewType decides whether a comment is read from the list at all.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(comments.get(position));
            ViewAnimUtil.applyAlpha(holder.itemView, 4, 0.4f);
        } else if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {

        // sourceType 0 and every other value except -1 get a comment card. -1 is the sentinel that
        // EvaluateModuleAdapter appends to the end of the list to show the "more" card.
        if (comments.get(position).sourceType == 0) {
            return VIEW_TYPE_ITEM;
        } else if (-1 == comments.get(position).sourceType) {
            return VIEW_TYPE_MORE;
        }

        return VIEW_TYPE_ITEM;
    }

    public class MoreViewHolder extends BaseViewHolder {

        public View moreView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            moreView = itemView;
        }

        public void bind() {
            // The listener is reattached on each bind and reads the adapter's fields at click
            // time, so a later setData changes where the click goes.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes empty strings for the comment id and both tag arguments, whereas a
                    // comment card passes its own commentId.
                    GoodsRouter.openCommentPage(itemId, shopId, "", "", "",
                            pageSource, sourceFrom);
                    trackCommentClick(cardType);
                }
            });
        }
    }

    public class ItemViewHolder extends BaseViewHolder {

        public WdImageView headImage;
        public TextView nameText;
        public TextView commentText;
        public RelativeLayout picView;
        public WdImageView contentPicImage;
        public TextView picNumText;
        public RelativeLayout videoView;
        public WdImageView videoCoverImage;
        public View rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_img);
            nameText = itemView.findViewById(R.id.name_tv);
            commentText = itemView.findViewById(R.id.comment_tv);
            picView = itemView.findViewById(R.id.pic_view);
            contentPicImage = itemView.findViewById(R.id.content_pic_img);
            picNumText = itemView.findViewById(R.id.pic_num_tv);
            videoView = itemView.findViewById(R.id.video_view);
            videoCoverImage = itemView.findViewById(R.id.video_view_img);
            this.rootView = itemView;
        }

        /**
         * Fills one card from a comment. The media area uses a priority order: a video if videoId
         * is set, otherwise the first image with a count, otherwise nothing.
         */
        public void bind(final ItemCommentsResponse.ItemComment comment) {
            headImage.load(comment.buyerHeadImage);
            nameText.setText(comment.buyerName);
            // Recommended comments get a badge. For commentText "nice", content becomes the
            // one-character placeholder, a space and "nice". Index 0 is replaced by the drawable
            // and the space at index 1 is stretched.
            if (comment.buyerRecommended) {
                String content = "图 " + comment.commentText;
                Drawable d = AppUtil.getAppContext().getResources().getDrawable(
                        R.drawable.wdb_goods_buyer_recommendation);
                // An ImageSpan needs bounds on its drawable. Intrinsic size keeps the badge at its
                // natural dimensions.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(is, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Doubling the horizontal scale of the single space at index 1 widens the gap
                // between the badge and the text.
                spannableString.setSpan(new ScaleXSpan(2f), 1, 2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                commentText.setText(spannableString);
            } else {
                commentText.setText(comment.commentText);
            }

            // The video branch wins even if images exist, and it hides the picture block so a
            // recycled holder doesn't show both.
            if (!TextUtils.isEmpty(comment.videoId)) {
                picView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoCoverImage.load(comment.videoCoverImg);
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // videoUrlByVideoId is read when tapped, not when bound, so a URL written
                        // later by VideoUrlCallback is used without rebinding.
                        GoodsRouter.playFullVideo(comment.videoUrlByVideoId, comment.videoCoverImg, itemId);
                    }
                });
                // Called on every bind. loadVideoUrl skips the request once the comment already
                // carries a URL.
                loadVideoUrl(comment.videoId, comment);
            } else {
                // A null or empty image list hides both media blocks. With 3 images, the first is
                // shown and the label reads 3 followed by the suffix character.
                if (comment.itemCommentImgs != null && comment.itemCommentImgs.size() > 0) {
                    picView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    contentPicImage.load(comment.itemCommentImgs.get(0));
                    picNumText.setText(comment.itemCommentImgs.size() + "图");
                } else {
                    picView.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                }
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only regular comments (sourceType 0) navigate to their comment. Any other
                    // non-sentinel type only records the click.
                    if (comment.sourceType == 0) {
                        GoodsRouter.openCommentPage(itemId, shopId, comment.commentId, "", "",
                                pageSource, sourceFrom);
                    }
                    trackCommentClick(cardType);
                }
            });
        }
    }

    /**
     * Replaces the list reference and stored fields without notifying. EvaluateModuleAdapter calls
     * setAdapter right afterwards, which makes the RecyclerView read the new data.
     */
    public void setData(List<ItemCommentsResponse.ItemComment> comments, String itemId, String shopId,
                        Context context, int cardType, String pageSource, String sourceFrom) {
        this.comments = comments;
        this.itemId = itemId;
        this.shopId = shopId;
        this.context = context;
        this.pageSource = pageSource;
        this.sourceFrom = sourceFrom;
        this.cardType = cardType;
    }

    /**
     * Builds the tracking map from the card style. For example, cardStyle 2 adds commentType "1"
     * before the event is sent.
     */
    private void trackCommentClick(int cardStyle) {
        Map<String, Object> params = new HashMap<>();
        if (cardStyle == 1) {
            params.put("commentType", "0");
        } else if (cardStyle == 2) {
            params.put("commentType", "1");
        }
        WDUT.trackClickEvent("item_comment", params);
    }

    /**
     * Fetches the playable URL for a video comment and caches it on the comment object.
     */
    public void loadVideoUrl(String videoId, ItemCommentsResponse.ItemComment itemComment) {
        // Uses the context stored by setData, so calling this before setData passes null to the
        // network check.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        // A URL already stored on the comment means an earlier request succeeded, so rebinding the
        // same comment doesn't query again.
        if (!TextUtils.isEmpty(itemComment.videoUrlByVideoId)) {
            return;
        }
        QueryVideoUrlRequest request = new QueryVideoUrlRequest();
        request.id = videoId;
        // Each request gets its own callback bound to one comment, so a response always updates
        // the comment that asked for it, even if the holder has since been recycled.
        final VideoUrlCallback callback = new VideoUrlCallback(videoId, itemComment);
        ThorManager.getInstance()
                .getService(CommentService.class)
                .queryVideoUrl(request, callback);
    }

    /**
     * Keeps the videoId and the target comment for a single queryVideoUrl request.
     */
    private class VideoUrlCallback extends ThorCallback {
        String videoId;
        ItemCommentsResponse.ItemComment comment;

        public VideoUrlCallback(String videoId, ItemCommentsResponse.ItemComment itemComment) {
            this.videoId = videoId;
            this.comment = itemComment;
        }

        @Override
        public void onSuccess(ThorStatus thorStatus, Object o) {
            // The service result arrives as Object and is cast to QueryVideoResultBean before the
            // null checks.
            QueryVideoResultBean resultBean = (QueryVideoResultBean) o;
            onVideoUrlResult(thorStatus, resultBean);
        }

        public void onVideoUrlResult(ThorStatus thorStatus, QueryVideoResultBean resultBean) {
            // A null bean or null videos leaves the comment's URL unchanged, so a later bind will
            // request it again.
            if (resultBean == null || resultBean.videos == null) {
                return;
            } else {
                comment.videoUrlByVideoId = resultBean.videos.getVideoUrl();
            }
        }

        @Override
        public void onFailure(ThorException e) {

        }
    }
}
