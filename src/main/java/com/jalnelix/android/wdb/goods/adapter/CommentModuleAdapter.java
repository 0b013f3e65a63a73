/*
 * Provides the single comment section of a vlayout-based product page. loadComments fetches the
 * item's comment card asynchronously, and the one view holder renders the count, positive rate,
 * tags and a horizontal list of comments from the stored response. loadComments must be called
 * before binding so that the click handlers and tag views have the item, source and context
 * values. Until a response arrives, bind shows the empty state. The nested list is driven by a
 * CommentAdapter created in the holder's constructor, and a trailing "more" entry is appended to
 * the response's own comment list before that list is handed over.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jalnelix.android.lib.exposure.listener.ExposurePartlyReportView;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.request.ItemCommentsRequest;
import com.jalnelix.android.wdb.goods.bean.response.ItemCommentsResponse;
import com.jalnelix.android.wdb.goods.bean.response.ItemCommentsResponse.ItemComment;
import com.jalnelix.android.wdb.goods.util.GoodsRouter;
import com.jalnelix.android.wdb.goods.widget.FloatLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.api2.GoodsThorApi;

/**
 * 商品详情评价模块Adapter
 */
public class CommentModuleAdapter extends DelegateAdapter.Adapter {
    /**
     * Null until the first non-null successful response; each later one replaces it.
     */
    private ItemCommentsResponse commentResponse;
    private String itemId;
    private String itemTitle;
    private Context context;
    private String sourceId;
    private String sourcePage;
    /**
     * Created in the CommentModuleViewHolder constructor. A newly constructed holder replaces this
     * reference, so bind uses the most recently created adapter.
     */
    private CommentAdapter commentAdapter;

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single layout, since this section always has exactly one item.
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentModuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.wdb_goods_module_evaluate_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CommentModuleViewHolder moduleViewHolder = (CommentModuleViewHolder) holder;
        // The holder binds itself, and bind reads all views through the holder argument.
        moduleViewHolder.bind(moduleViewHolder);
    }

    @Override
    public int getItemCount() {
        // Always 1, so the section, including its empty state, is shown even before data arrives.
        return 1;
    }

    public void loadComments(String itemId, String itemTitle, Context context, final boolean isInit,
                             String sourcePage, String sourceId) {
        this.itemId = itemId;
        this.itemTitle = itemTitle;
        this.context = context;
        this.sourcePage = sourcePage;
        this.sourceId = sourceId;

        ItemCommentsRequest request = new ItemCommentsRequest();
        request.setItemId(itemId);
        // Only the item id is sent; the other arguments are kept for click handlers and binding.
        ThorManager.getInstance().getService(GoodsThorApi.class).getItemCommentCard(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object data) {
                ItemCommentsResponse response = (ItemCommentsResponse) data;
                handleResponse(status, response);
            }

            @Override
            public void onFailure(ThorException e) {

            }

            public void handleResponse(ThorStatus status, ItemCommentsResponse response) {
                // A null response is ignored, and the previous response is kept.
                if (null != response) {
                    commentResponse = response;
                    // When isInit is true, no refresh is posted here and the new data appears only
                    // on the next bind. When it is false, the section is rebound right away.
                    if (!isInit) {
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * May return null before a response arrives.
     */
    public ItemCommentsResponse getCommentResponse() {
        return commentResponse;
    }

    /**
     * Builds one clickable tag. The label and the tag text passed to the comment page both take
     * the form name(count); for example, a tag "fast" with 12 gives "fast(12)".
     */
    private TextView createTagView(final String tagName, final long tagNum, final String tagId) {
        // Uses the context stored by loadComments, so that method must have been called first.
        TextView tagView = new TextView(context);
        tagView.setText(tagName + "(" + tagNum + ")");
        tagView.setBackgroundResource(R.drawable.wdb_goods_bg_comment_tag);
        tagView.setTextColor(Color.parseColor("#FF333333"));
        tagView.setTextSize(12);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> args = new HashMap<>();
                args.put("tagName", tagName);
                // Tracks the click before opening the comment page filtered by this tag.
                WDUT.commitClickEvent("item_comment_tag", args);
                GoodsRouter.openCommentPage(itemId, itemTitle, "", tagName + "(" + tagNum + ")", tagId, sourcePage, sourceId);
            }
        });
        return tagView;
    }

    public final class CommentModuleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView feedbackRateText;
        public FloatLayout evaluationIcons;
        public RecyclerView contentRecycler;
        public View emptyView;
        public LinearLayout commentTouchArea;

        public CommentModuleViewHolder(View itemView) {
            super(itemView);
            commentTouchArea = itemView.findViewById(R.id.comment_touch);
            titleText = itemView.findViewById(R.id.title_text);
            feedbackRateText = itemView.findViewById(R.id.tv_feedback_rate);
            emptyView = itemView.findViewById(R.id.empty_view);
            evaluationIcons = itemView.findViewById(R.id.fl_evaluation_icons);
            // Caps the tag row at one line.
            evaluationIcons.setMaxLines(1);
            contentRecycler = itemView.findViewById(R.id.recycler_content);
            // Draws a divider between horizontally laid-out comment cards.
            DividerItemDecoration horizontalDivider = new DividerItemDecoration(AppUtil.getAppContext(),
                    DividerItemDecoration.HORIZONTAL);
            horizontalDivider.setDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(),
                    R.drawable.wdb_goods_off_item_bar_divider_bg));
            contentRecycler.addItemDecoration(horizontalDivider);

            // 曝光上报
            ExposurePartlyReportView partlyReportView = new ExposurePartlyReportView() {
                @Override
                public int getFirstPartVisibleVisiblePosition(float threshold) {
                    return ExposureUtil.getFirstVisiblePosition(contentRecycler);
                }

                @Override
                public int getLastPartVisibleVisiblePosition(float threshold) {
                    return ExposureUtil.getLastVisiblePosition(contentRecycler);
                }
            };
            ExposureRecyclerScrollListener scrollCallBack = new ExposureRecyclerScrollListener(partlyReportView);
            // The reported positions are ignored, and each trigger sends the same exposure event
            // named move_comment.
            scrollCallBack.setTriggerRecycleToReport(new ExposureReportListener() {
                @Override
                public void triggerReport(int firstRecyclePosition, int lastRecyclePosition) {
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("name", "move_comment");
                    UTUtil.commitItemExposure(2201, extra);
                }
            }, 500);
            contentRecycler.addOnScrollListener(scrollCallBack);

            // Assigned to the outer field rather than kept in the holder.
            commentAdapter = new CommentAdapter();
        }

        public void bind(CommentModuleViewHolder holder) {
            //列表设置
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Resets the item to full width and wrap height on every bind.
            holder.itemView.setLayoutParams(params);

            // A null response or a count of zero or less shows only the empty view. The touch
            // area's listener is cleared as well.
            if (commentResponse == null || commentResponse.commentCount <= 0) {
                holder.contentRecycler.setVisibility(View.GONE);
                holder.commentTouchArea.setVisibility(View.GONE);
                holder.evaluationIcons.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.commentTouchArea.setOnClickListener(null);
                return;
            }

            holder.titleText.setText("商品评价(" + commentResponse.commentCount + ")");
            holder.emptyView.setVisibility(View.GONE);
            // The rate text is cleared when missing, so a recycled holder does not keep an old
            // rate.
            if (commentResponse.commentCount > 0 && !TextUtils.isEmpty(commentResponse.positiveRate)) {
                holder.feedbackRateText.setText("好评" + commentResponse.positiveRate);
            } else {
                holder.feedbackRateText.setText("");
            }

            // Tapping the area opens the unfiltered comment page.
            holder.commentTouchArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsRouter.openCommentPage(itemId, itemTitle, "", "", "", sourcePage, sourceId);
                    //埋点
                    WDUT.trackClickEvent("item_comment");
                }
            });

            //处理标签
            if (commentResponse.itemCommentTagList != null && commentResponse.itemCommentTagList.size() > 0) {
                holder.evaluationIcons.setVisibility(View.VISIBLE);
                // Cleared first so that rebinding does not add duplicate tags.
                holder.evaluationIcons.removeAllViews();
                TextView tagView;
                for (int i = 0; i < commentResponse.itemCommentTagList.size(); i++) {
                    tagView = createTagView(commentResponse.itemCommentTagList.get(i).tagName,
                            commentResponse.itemCommentTagList.get(i).tagNum,
                            commentResponse.itemCommentTagList.get(i).tagId);
                    holder.evaluationIcons.addView(tagView);
                }
            } else {
                holder.evaluationIcons.setVisibility(View.GONE);
            }

            // When the count is positive but no comments are listed, only the touch area is shown,
            // as a fixed 52dp row with padding removed.
            if (commentResponse.itemCommentList == null || commentResponse.itemCommentList.size() == 0) {
                holder.commentTouchArea.setVisibility(View.VISIBLE);
                holder.contentRecycler.setVisibility(View.GONE);
                holder.commentTouchArea.setGravity(Gravity.CENTER_VERTICAL);
                holder.commentTouchArea.getLayoutParams().height = AppUtil.DensityUtil.dip2px(context, 52);
                holder.commentTouchArea.setPadding(0, 0, 0, 0);
                return;
            } else {
                holder.commentTouchArea.setVisibility(View.VISIBLE);
                holder.contentRecycler.setVisibility(View.VISIBLE);
            }

            List<ItemComment> tempComents = commentResponse.itemCommentList;
            // Appends the more entry (sourceType -1) to the response's own list unless the last
            // entry already is one, so repeated binds add it only once. For example, 3 comments
            // become 4 entries, and CommentAdapter renders the fourth as the more card.
            if (tempComents != null && tempComents.size() > 0 && -1 != tempComents.get(tempComents.size() - 1).sourceType) {
                ItemComment itemComment = new ItemComment();
                itemComment.sourceType = -1;
                tempComents.add(itemComment);
            }

            // bindData does not notify; the setAdapter call below makes the list read the new
            // data.
            commentAdapter.bindData(tempComents, itemId, itemTitle,
                    context, commentResponse.commentCardType, sourcePage, sourceId);
            // A new horizontal layout manager is created on each bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppUtil.getAppContext());
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            holder.contentRecycler.setLayoutManager(linearLayoutManager);
            holder.contentRecycler.setAdapter(commentAdapter);
        }
    }
}
