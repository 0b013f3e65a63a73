/*
 * Supplies a product page's comment section as one vlayout block. loadComments fetches the item's
 * comments through CommentService and stores the response, and the single CommentViewHolder
 * renders it. Binding chooses between an empty state, a header with no cards, and a header plus a
 * horizontal strip driven by EvaluateHorizontalAdapter. Before the strip is filled, a "more"
 * sentinel is appended to the response's own comment list. The header, the tag chips and the cards
 * all route to the comment page using the itemId, sellerId and page fields saved by loadComments,
 * so that call must come before binding.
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

import androidx.annotation.NonNull;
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
import com.jalnelix.android.wdb.goods.util.GoodsRouter;
import com.jalnelix.android.wdb.goods.widget.FloatLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.service.CommentService;

public class EvaluateModuleAdapter extends DelegateAdapter.Adapter {
    private Context context;
    /**
     * Assigned in the CommentViewHolder constructor, so it refers to the strip adapter made by the
     * most recently created holder.
     */
    private EvaluateHorizontalAdapter horizontalAdapter;
    private String itemId;
    private String sellerId;
    private String pageSource;
    private String sourceFrom;
    /**
     * Null until the first non-null service response. bind treats null the same as zero comments.
     */
    private ItemCommentsResponse commentsResponse;

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single layout helper matches the fixed item count of 1.
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_module_evaluate_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
        // The holder passes itself, so the itemViewHolder parameter and the holder's own fields
        // refer to the same views.
        commentViewHolder.bind(commentViewHolder);
    }

    /**
     * 初始化商品评论
     */
    public void loadComments(final String itemId, final String sellerId, Context context, final boolean skipNotify,
                             String pageSource, String sourceFrom) {
        // These fields are saved before the request is sent, so click handlers and createTagView
        // have what they need by the time the response triggers a bind.
        this.itemId = itemId;
        this.sellerId = sellerId;
        this.context = context;
        this.sourceFrom = sourceFrom;
        this.pageSource = pageSource;
        final ItemCommentsRequest request = new ItemCommentsRequest();
        request.setItemId(itemId);
        ThorCallback callback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleResponse(thorStatus, (ItemCommentsResponse) o);
            }

            // A null response is ignored and the previous response stays. A non-null one replaces
            // it.
            public void handleResponse(ThorStatus thorStatus, ItemCommentsResponse itemCommentsResponse) {
                if (itemCommentsResponse == null) {
                    return;
                }
                commentsResponse = itemCommentsResponse;
                // With skipNotify set, the response is stored without a redraw. It appears only on
                // the next bind, for example after the caller notifies.
                if (!skipNotify) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ThorException e) {

            }
        };
        ThorManager.getInstance()
                .getService(CommentService.class)
                .queryItemComments(request, callback);
    }

    public ItemCommentsResponse getCommentsResponse() {
        return commentsResponse;
    }

    /**
     * Builds a clickable chip whose label is the name with the count in parentheses. For tagName
     * "Fast" and tagNum 12 it reads "Fast(12)", and the same label is passed to the comment page
     * with the tag id.
     */
    private TextView createTagView(final String tagName, final long tagNum, final String tagId) {
        // Uses the context saved by loadComments, so chips can only be built after that call.
        final TextView textView = new TextView(context);
        textView.setText(tagName + "(" + tagNum + ")");
        textView.setBackgroundResource(R.drawable.wdb_goods_bg_comment_tag);
        textView.setTextColor(Color.parseColor("#FF333333"));
        textView.setTextSize(12f);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tagName", tagName);
                // The click event carries only the tag name, not its count or id.
                WDUT.commitClickEvent("item_comment_tag", params);
                GoodsRouter.openCommentPage(itemId, sellerId, "", tagName + "(" + tagNum + ")", tagId,
                        pageSource, sourceFrom);
            }
        });
        return textView;
    }

    @Override
    public int getItemCount() {
        // The block always occupies one slot, even before any response arrives. bind shows the
        // empty state in that case.
        return 1;
    }

    public final class CommentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout commentTouch;
        public TextView titleText;
        public TextView feedbackRateText;
        public RecyclerView contentRecycler;
        public View emptyView;
        public FloatLayout iconsLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            commentTouch = itemView.findViewById(R.id.comment_touch);
            titleText = itemView.findViewById(R.id.title_text);
            feedbackRateText = itemView.findViewById(R.id.tv_feedback_rate);
            emptyView = itemView.findViewById(R.id.empty_view);
            iconsLayout = itemView.findViewById(R.id.fl_evaluation_icons);
            iconsLayout.setMaxLines(1);
            contentRecycler = itemView.findViewById(R.id.recycler_content);
            // Draws the divider drawable between horizontally laid-out cards in the strip.
            final DividerItemDecoration itemDecoration = new DividerItemDecoration(AppUtil.getAppContext(), LinearLayoutManager.HORIZONTAL);

            itemDecoration.setDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_goods_off_item_bar_divider_bg));
            contentRecycler.addItemDecoration(itemDecoration);

            // Both methods ignore exposureAreaRate and return the first and last visible positions
            // of the strip.
            ExposurePartlyReportView partlyReportView = new ExposurePartlyReportView() {
                @Override
                public int getFirstPartVisibleVisiblePosition(float exposureAreaRate) {
                    return ExposureUtil.getFirstVisiblePosition(contentRecycler);
                }

                @Override
                public int getLastPartVisibleVisiblePosition(float exposureAreaRate) {
                    return ExposureUtil.getLastVisiblePosition(contentRecycler);
                }
            };

            ExposureRecyclerScrollListener scrollListener = new ExposureRecyclerScrollListener(partlyReportView);
            // The report commits the same exposure event with name "move_comment" whatever
            // positions are passed in.
            scrollListener.setTriggerRecycleToReport(new ExposureReportListener() {
                @Override
                public void triggerReport(int firstPosition, int lastPosition) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("name", "move_comment");
                    UTUtil.commitItemExposure(2201, params);
                }
            }, 500);

            contentRecycler.addOnScrollListener(scrollListener);

            // A new strip adapter is created per holder and stored in the outer field, which bind
            // then fills and attaches.
            horizontalAdapter = new EvaluateHorizontalAdapter();
        }

        public void bind(CommentViewHolder itemViewHolder) {
            // Layout params are reset on every bind so the block spans the full width and wraps
            // its content height.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemViewHolder.itemView.setLayoutParams(params);

            // Covers both a missing response and a zero or negative count. The header click is
            // cleared so the hidden row can't navigate.
            if (commentsResponse == null || commentsResponse.commentCount <= 0) {
                itemViewHolder.contentRecycler.setVisibility(View.GONE);
                itemViewHolder.commentTouch.setVisibility(View.GONE);
                itemViewHolder.iconsLayout.setVisibility(View.GONE);
                itemViewHolder.emptyView.setVisibility(View.VISIBLE);
                itemViewHolder.commentTouch.setOnClickListener(null);
            } else {
                //评论数
                itemViewHolder.titleText.setText("商品评价(" + commentsResponse.commentCount + ")");
                itemViewHolder.emptyView.setVisibility(View.GONE);
                // The rate line is shown only when positiveRate is non-empty. Otherwise it is set
                // to "" so a recycled view doesn't keep an old rate.
                if (commentsResponse.commentCount > 0 && !TextUtils.isEmpty(commentsResponse.positiveRate)) {
                    itemViewHolder.feedbackRateText.setText("好评" + commentsResponse.positiveRate);
                } else {
                    itemViewHolder.feedbackRateText.setText("");
                }

                //事件
                itemViewHolder.commentTouch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsRouter.openCommentPage(itemId, sellerId, "", "", "",
                                pageSource, sourceFrom);
                        WDUT.trackClickEvent("item_comment");
                    }
                });

                if (commentsResponse.itemCommentTagList != null && commentsResponse.itemCommentTagList.size() > 0) {
                    iconsLayout.setVisibility(View.VISIBLE);
                    // Removing old chips first keeps repeated binds from stacking duplicates. Each
                    // tag in the list then adds one chip.
                    iconsLayout.removeAllViews();
                    for (int i = 0; i < commentsResponse.itemCommentTagList.size(); i++) {
                        iconsLayout.addView(createTagView(commentsResponse.itemCommentTagList.get(i).tagName,
                                commentsResponse.itemCommentTagList.get(i).tagNum,
                                commentsResponse.itemCommentTagList.get(i).tagId));
                    }
                } else {
                    iconsLayout.setVisibility(View.GONE);
                }

                // With a count but no comment list, only the header row shows, fixed at 52dp tall
                // with no padding.
                if (commentsResponse.itemCommentList == null || commentsResponse.itemCommentList.size() == 0) {
                    itemViewHolder.commentTouch.setVisibility(View.VISIBLE);
                    itemViewHolder.contentRecycler.setVisibility(View.GONE);
                    itemViewHolder.commentTouch.setGravity(Gravity.CENTER_VERTICAL);
                    itemViewHolder.commentTouch.getLayoutParams().height = AppUtil.DensityUtil.dip2px(context, 52.0F);
                    itemViewHolder.commentTouch.setPadding(0, 0, 0, 0);
                } else {
                    itemViewHolder.commentTouch.setVisibility(View.VISIBLE);
                    itemViewHolder.contentRecycler.setVisibility(View.VISIBLE);

                    List<ItemCommentsResponse.ItemComment> itemComments = commentsResponse.itemCommentList;
                    // The sentinel is added to the response's own list, not a copy. Checking the
                    // last element keeps repeated binds from adding more than one. For example, 3
                    // comments become 4 with the sentinel at index 3, and a rebind leaves them at
                    // 4.
                    if (itemComments != null && itemComments.size() > 0
                            && -1 != itemComments.get(itemComments.size() - 1).sourceType) {
                        ItemCommentsResponse.ItemComment moreItem = new ItemCommentsResponse.ItemComment();
                        moreItem.sourceType = -1;
                        itemComments.add(moreItem);
                    }
                    // The same list, sentinel included, goes to the strip. The response's
                    // commentCardType drives its click tracking.
                    horizontalAdapter.setData(itemComments, itemId, sellerId, context,
                            commentsResponse.commentCardType, pageSource, sourceFrom);

                    // A fresh horizontal layout manager and setAdapter on each bind make the strip
                    // rebuild from the data just set.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(AppUtil.getAppContext());
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    itemViewHolder.contentRecycler.setLayoutManager(layoutManager);
                    itemViewHolder.contentRecycler.setAdapter(horizontalAdapter);
                }


            }
        }
    }
}
