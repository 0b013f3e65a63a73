/*
 * Feeds a horizontal RecyclerView with comment cards plus a trailing "more" card, choosing the
 * card kind from each ItemComment's sourceType. bindData must run before the list is shown. It
 * supplies the list and the item, source and card-type values that the click handlers later pass
 * to GoodsRouter and to click tracking. Binding a comment that has a videoId starts an
 * asynchronous lookup whose callback writes the playable URL back onto that same ItemComment,
 * where a later tap on the video reads it. Both holder kinds are inner classes that read the
 * adapter's fields at click time, not at bind time.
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

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.homepage.request.QueryVideoUrlRequest;
import com.jalnelix.android.wdb.goods.bean.response.ItemCommentsResponse.ItemComment;
import com.jalnelix.android.wdb.business.common.video.QueryVideoResultBean;
import com.jalnelix.android.wdb.goods.util.GoodsRouter;
import com.jalnelix.android.wdb.goods.util.VideoPlayUtil;
import com.jalnelix.android.wdb.goods.util.ViewAnimUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.api2.GoodsThorApi;

public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so getItemCount returns 0 before bindData. bindData replaces it with the
     * caller's list object itself, so later changes the caller makes to that list show up here.
     */
    private List<ItemComment> comments = new ArrayList<>();
    private String itemId;
    private String itemTitle;
    private Context context;
    private String sourceId;
    private String sourcePage;
    /**
     * Card type from the response. trackCommentClick maps 1 and 2 to the reported commentType
     * values.
     */
    private int commentType;

    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_MORE = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types fall through to a comment card, matching the default in
        // getItemViewType.
        if (TYPE_COMMENT == viewType) {
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.wdb_goods_evaluate_horizontal_item, parent, false));
        } else if (TYPE_MORE == viewType) {
            return new MoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.wdb_goods_evaluate_horizontal_more_item, parent, false));
        }
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.wdb_goods_evaluate_horizontal_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(comments.get(position));
            // Only comment cards get this alpha treatment; the more card is bound without it.
            ViewAnimUtil.applyAlpha(holder.itemView, 4, (float) 0.4);
        } else if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).bindClick();
        }
    }

    @Override
    public int getItemCount() {
        // Includes the more card, since it sits in the same list as an entry with sourceType -1.
        return comments.size();
    }

    /**
     * 图类型: sourceType=0
     * 更多类型: sourceType=-1
     */
    @Override
    public int getItemViewType(int position) {
        // Any sourceType other than 0 and -1 also renders as a comment card; for example, 3
        // returns TYPE_COMMENT.
        if (comments.get(position).sourceType == 0) {
            return TYPE_COMMENT;
        } else if (-1 == comments.get(position).sourceType) {
            return TYPE_MORE;
        }
        return TYPE_COMMENT;
    }


    /**
     * Stores references only and does not notify. The caller must set or reattach the adapter
     * afterwards for the new data to appear.
     */
    public void bindData(List<ItemComment> data, String itemId, String itemTitle, Context context,
                         int commentType, String sourceId, String sourcePage) {
        this.comments = data;
        this.itemId = itemId;
        this.itemTitle = itemTitle;
        this.context = context;
        this.sourceId = sourceId;
        this.sourcePage = sourcePage;
        this.commentType = commentType;
    }

    public class CommentViewHolder extends BaseViewHolder {

        public WdImageView headImage;
        public TextView nameText;
        public TextView commentText;
        public RelativeLayout picView;
        public WdImageView contentPicImage;
        public TextView picNumText;
        public RelativeLayout videoView;
        public WdImageView videoViewImage;
        public View itemView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_img);
            nameText = itemView.findViewById(R.id.name_tv);
            commentText = itemView.findViewById(R.id.comment_tv);
            picView = itemView.findViewById(R.id.pic_view);
            contentPicImage = itemView.findViewById(R.id.content_pic_img);
            picNumText = itemView.findViewById(R.id.pic_num_tv);
            videoView = itemView.findViewById(R.id.video_view);
            videoViewImage = itemView.findViewById(R.id.video_view_img);

            // This public field shadows the base itemView but holds the same root view, and the
            // click listener in bind uses it.
            this.itemView = itemView;
        }

        /**
         * Every view is set on each call, including hidden ones, because holders are recycled
         * between comments.
         */
        public void bind(final ItemComment comment) {
            headImage.load(comment.buyerHeadImage);
            nameText.setText(comment.buyerName);

            // 买手推荐
            if (comment.buyerRecommended) {
                // 在最前面加入买手图标
                SpannableString spannableString = new SpannableString("图 " + comment.commentText);
                // The text starts with a one-character placeholder followed by a space. The
                // placeholder at index 0 is covered by this badge drawable, and the space at index
                // 1 is widened.
                Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_goods_buyer_recommendation);
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // ImageSpan sizes itself from the drawable's bounds, so without intrinsic bounds
                // the badge would take no space.
                drawable.setBounds(0, 0, width, height);
                // Aligns the badge's bottom with the text baseline.
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

                int start = 0;
                int end = 1;
                // Covers only the range [0,1), the placeholder character.
                spannableString.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // Doubles the width of the space at [1,2), which widens the gap between the badge
                // and the comment text.
                ScaleXSpan scaleXSpan = new ScaleXSpan((float) 2.0);
                //字与图之间空一空
                spannableString.setSpan(scaleXSpan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                commentText.setText(spannableString);
            } else {
                commentText.setText(comment.commentText);
            }

            // 视频
            if (!TextUtils.isEmpty(comment.videoId)) {
                // Video takes priority over images, so a comment with both shows only the video
                // cover.
                picView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoViewImage.load(comment.videoCoverImg);

                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads videoUrlByVideoId at tap time. A URL filled in by the lookup after
                        // binding is therefore used, but a tap before the lookup finishes passes
                        // whatever value is stored then.
                        GoodsRouter.playFullVideo(comment.videoUrlByVideoId, comment.videoCoverImg, itemId);
                    }
                });

                // 请求视频地址
                requestVideoUrl(comment.videoId, comment);
            } else if (comment.itemCommentImgs != null && comment.itemCommentImgs.size() > 0) {
                // Shows only the first image plus the total count; for example, three images give
                // the label "3图".
                picView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                contentPicImage.load(comment.itemCommentImgs.get(0));
                picNumText.setText(comment.itemCommentImgs.size() + "图");
            } else {
                // Both are hidden explicitly so a recycled holder drops the previous comment's
                // media.
                picView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
            }

            // Every card tap is tracked, but only sourceType 0 opens the comment page positioned
            // at this comment's id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.sourceType == 0) {
                        GoodsRouter.openCommentPage(itemId, itemTitle, comment.commentId, "", "", sourcePage, sourceId);
                    }
                    trackCommentClick(commentType);
                }
            });
        }
    }

    public class MoreViewHolder extends BaseViewHolder {

        public View moreButton;

        public MoreViewHolder(View btn) {
            super(btn);
            // The whole inflated view acts as the button.
            moreButton = btn;
        }

        public void bindClick() {

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsRouter.openCommentPage(itemId, itemTitle, "", "", "", sourcePage, sourceId);
                    trackCommentClick(commentType);
                }
            });
        }
    }

    /**
     * Maps card type 1 to "0" and 2 to "1". Any other value still sends the event, with empty
     * args.
     */
    private void trackCommentClick(int commentCardType) {
        Map<String, Object> args = new HashMap<>();
        if (commentCardType == 1) {
            args.put("commentType", "0");
        } else if (commentCardType == 2) {
            args.put("commentType", "1");
        }
        WDUT.trackClickEvent("item_comment", args);
    }

    /**
     * 请求视频地址
     */
    public void requestVideoUrl(String videoId, ItemComment comment) {
        // When the network check fails, no lookup is made and the URL stays unset, while the video
        // cover is still shown.
        if (!VideoPlayUtil.checkNetwork(context)) {
            return;
        }
        // A URL already on the comment means an earlier bind fetched it, so rebinding a recycled
        // card makes no second request.
        if(!TextUtils.isEmpty(comment.videoUrlByVideoId)) {
            return;
        }

        QueryVideoUrlRequest request = new QueryVideoUrlRequest();
        request.id = videoId;
        VideoUrlCallback thorCallBack = new VideoUrlCallback(videoId,comment);
        // Asynchronous; the result arrives in VideoUrlCallback.
        ThorManager.getInstance().getService(GoodsThorApi.class).queryVideoPublicUrl(request, thorCallBack);
    }

    /**
     * Keeps the comment it was created for, so the URL is written to that object even if the view
     * has since been rebound to another comment.
     */
    private class VideoUrlCallback extends ThorCallback{
        String videoId;
        ItemComment comment;

        public VideoUrlCallback(String videoId,ItemComment comment){
            this.videoId=videoId;
            this.comment=comment;
        }
        @Override
        public void onSuccess(ThorStatus status, Object data) {
            QueryVideoResultBean videoBean = (QueryVideoResultBean) data;
            handleVideoResult(status, videoBean);
        }

        @Override
        public void onFailure(ThorException e) {
        }

        public void handleVideoResult(ThorStatus status,
                                      QueryVideoResultBean resultBean) {
            // A null result or null videos leaves the comment unchanged; otherwise f0 is stored as
            // the video URL.
            if (resultBean != null && resultBean.videos != null) {
                comment.videoUrlByVideoId = resultBean.videos.f0;
            }
        }
    }
}
