/*
 * Shows the comments of one video feed in a slide-in dialog, loading them a page of 10 at a time
 * from HomeThorApi with up to 3 sub-comments each. newInstance stores the video bean and its
 * comment count in the arguments; onCreate reads them back; onViewCreated wires the views, slides
 * the panel in, and either shows the empty state and opens the input or starts the first page. The
 * fields page, topCommentId and lastRequestTime are shared between refresh, loadComments and its
 * success callback: page moves forward after each good page, and lastRequestTime keeps the request
 * time the server returned. Every response updates the count header and the listener, and
 * showDialog and onDismiss send exposure and close events.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FeedCommentsBean;
import com.jalnelix.android.wdb.homepage.model.FeedCommentsRequest;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.homepage.util.CommentInputManager;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.SpeedLinearLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;

import java.util.HashMap;
import java.util.Map;

import melrelor.api3.HomeThorApi;
import melrelor.feed2.CommentListAdapter;

/**
 * 视频评论
 */
public class VideoCommentFragment extends PushPopDialogFragment {

    private static final String FEED_VIDEO_BEAN_KEY = "feedVideoBean";
    private static final String COMMENT_COUNT_KEY = "commentCount";

    private WDLoadingLayout loadingLayout;
    private TextView commentCountView;
    private WdRecyclerView recyclerView;
    /**
     * Created with the fragment but only attached to the recycler, this fragment and the video
     * bean in setupRecyclerView.
     */
    private CommentListAdapter commentAdapter = new CommentListAdapter();
    private FeedVideoBean videoBean;
    private long commentCount;
    private CommentCountListener listener;

    /**
     * Sent only with a page 1 request, so the chosen comment can be placed first.
     */
    public String topCommentId;
    /**
     * Zero means unset; it is left out of the request until a response provides one.
     */
    public long lastRequestTime = 0;
    /**
     * Next page to request, starting at 1 and advanced only after a successful response with
     * comments.
     */
    public int page = 1;

    /**
     * Sent in the close event; set to 1 when the close button is tapped and left at 2 for any
     * other dismissal.
     */
    private int closeType = 2;

    public VideoCommentFragment() {
    }

    public static VideoCommentFragment newInstance(FeedVideoBean feedVideoBean) {
        Bundle args = new Bundle();
        args.putSerializable(FEED_VIDEO_BEAN_KEY, feedVideoBean);
        // The count is stored apart from the bean so the header can show it before any response
        // arrives.
        args.putLong(COMMENT_COUNT_KEY, feedVideoBean.getCommentCount());
        VideoCommentFragment focusFragment = new VideoCommentFragment();
        focusFragment.setArguments(args);
        return focusFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments videoBean stays null and commentCount stays 0, so onViewCreated takes
        // the empty branch and makes no request.
        if (getArguments() == null) {
            return;
        }
        videoBean = (FeedVideoBean) getArguments().getSerializable(FEED_VIDEO_BEAN_KEY);
        commentCount = getArguments().getLong(COMMENT_COUNT_KEY);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = view.findViewById(R.id.loading);
        commentCountView = view.findViewById(R.id.comment_layout);
        recyclerView = view.findViewById(R.id.comment_list);

        setupRecyclerView();
        setupClickListeners();
        slideIn();

        // A zero count makes no request: the empty view is shown and the input opens after a 500
        // ms delay posted on the header view.
        if (commentCount == 0) {
            commentCountView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentAdapter.openCommentInput();
                }
            }, 500);

            showEmptyView();
        } else {
            loadingLayout.showLoading();
            loadComments();
        }
        // A listener set before this point is also told the starting count.
        updateCommentCount(commentCount);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching; the parent dialog adds the view itself.
        return inflater.inflate(R.layout.wdb_homepage_comment_dialog, container, false);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new SpeedLinearLayoutManager(getContext()));
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.openPreLoading();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {

            }

            @Override
            public void onPullUpToRefresh() {
                loadComments();
            }
        });
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScroll(ViewGroup v, int initX, int initY) {
                ReportRecycleView reportRecycleView = (ReportRecycleView) recyclerView.getContentView();
                // canScrollVertically(-1) is false when the list is at its top, which collapses
                // the layout; any scroll away from the top expands it.
                if (!reportRecycleView.canScrollVertically(-1)) {
                    collapseLayout();
                } else {
                    expandLayout();
                }
            }

            @Override
            public void onScrollStateChanged(ViewGroup v, int state) {

            }
        });

        recyclerView.setAdapter(commentAdapter);
        // The adapter is attached after it is set on the recycler, with this fragment as host.
        commentAdapter.attach(recyclerView, this, videoBean);

    }

    private void setupClickListeners() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeType = 1;
                slideOut();
            }
        });
        getView().findViewById(R.id.txt_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentAdapter.openCommentInput();
            }
        });

        // Any touch on the root dismisses the comment input; returning false lets the touch reach
        // other handlers.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                CommentInputManager.getInstance().dismissCommentDialog(getActivity());
                return false;
            }
        });
    }

    private void updateCommentCount(long commentCount) {
        // Zero shows a plain label and collapses the layout; any other count shows the number
        // followed by a suffix text.
        if (commentCount == 0) {
            commentCountView.setText("评论");
            collapseLayout();
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(String.valueOf(commentCount));
            // Both drawing and measuring are overridden so the number uses the app typeface; the
            // span covers only the digits, and because its end is exclusive the suffix appended
            // afterwards keeps the default font.
            ssb.setSpan(new TypefaceSpan("") {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setTypeface(AppUtil.getWDTypeface(1));
                }

                @Override
                public void updateMeasureState(TextPaint ds) {
                    ds.setTypeface(AppUtil.getWDTypeface(1));
                }
            }, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ssb.append("条评论");
            commentCountView.setText(ssb);
        }
        // The listener hears every update, including zero.
        if (listener != null) {
            listener.onCommentCountChanged(commentCount);
        }
    }

    public void showDialog(Context context) {
        super.show(context, "VideoCommentFragment");

        // The exposure event is sent only when a bean was supplied; feedId is sent as a string
        // here but as its raw value in the close event.
        if (videoBean != null) {
            //曝光
            Map<String, Object> params = new HashMap<>(2);
            params.put("videoId", videoBean.getVideoId());
            params.put("feedId", String.valueOf(videoBean.getFeedId()));
            UTEventInfo.Builder eventBuilder = UTEventInfo.newBuilder();
            eventBuilder.setEventId(2201);
            eventBuilder.setArg1("comment_expose");
            eventBuilder.setPage("video_flow");
            eventBuilder.setArgs(params);
            WDUT.trackEvent(eventBuilder.build());
        }
    }

    /**
     * 从第一页重新加载评论，可指定置顶的评论
     */
    public void refresh(String topCommentId) {
        loadingLayout.showLoading();
        // Each refresh restarts at page 1; lastRequestTime is kept when a top comment is given and
        // cleared when it is empty.
        this.topCommentId = topCommentId;
        page = 1;
        if (TextUtils.isEmpty(topCommentId)) {
            lastRequestTime = 0;
        }

        // The load runs after a 200 ms delay, and the list is then scrolled to the top.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadComments();
                recyclerView.smoothScrollToPosition(0);
            }
        }, 200);
    }

    public void loadComments() {
        FeedCommentsRequest request = new FeedCommentsRequest();
        try {
            request.page = page;
            request.limit = 10;
            request.subCommentNum = 3;
            request.feedAuthorId = videoBean.getAuthorId();
            request.feedId = videoBean.getFeedId();
            // The top comment goes only with the first page, so later pages never repeat it.
            if (!TextUtils.isEmpty(topCommentId) && page == 1) {
                request.topCommentId = topCommentId;
            }
            request.orderType = 1;
            if (lastRequestTime != 0) {
                request.lastReqTime = lastRequestTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback reads page, topCommentId and lastRequestTime when the response arrives, not
        // when the request was sent.
        ThorManager.getInstance().getService(HomeThorApi.class).getFeedComments(request, new ThorCallback<FeedCommentsBean>() {
            @Override
            public void onSuccess(ThorStatus status, FeedCommentsBean bean) {
                handleComments(status, bean);
            }

            public void handleComments(ThorStatus status, FeedCommentsBean bean) {
                // A missing bean or comment list returns at once, leaving the view, the refresh
                // indicator and page as they were.
                if (bean == null || bean.comments == null) {
                    return;
                }
                updateCommentCount(bean.totalNum);
                // A zero total shows the empty view without advancing page.
                if (bean.totalNum == 0) {
                    showEmptyView();
                    return;
                }

                loadingLayout.showNormal();

                // The time is taken from the first response, or from every response when there is
                // no top comment; after refresh("abc") an earlier non-zero time is kept, while
                // refresh("") resets it to 0 and takes the new one.
                if (lastRequestTime == 0 || TextUtils.isEmpty(topCommentId)) {
                    lastRequestTime = bean.requestTime;
                }
                // Page 1 replaces the adapter's comments; later pages are appended.
                if (page == 1) {
                    commentAdapter.setComments(bean);
                } else {
                    commentAdapter.appendComments(bean);
                }
                recyclerView.onRefreshComplete();
                page++;
            }

            @Override
            public void onFailure(ThorException e) {
                // Every failure shows a toast and ends the refresh indicator, but the error view
                // replaces the content only on page 1.
                ToastManager.appDefaultToast(getContext(), e.getDescription());
                recyclerView.onRefreshComplete();
                showErrorView();
            }
        });
    }

    private void showEmptyView() {
        // Guarded because the response may arrive after the fragment is detached.
        if (getContext() == null) {
            return;
        }
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_homepage_video_comment_empty, null);
        ImageView emptyIcon = emptyView.findViewById(R.id.ic_empty);
        emptyIcon.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_no_message);
        loadingLayout.showCustomView(emptyView);
    }

    private void showErrorView() {
        if (getContext() == null) {
            return;
        }
        // On later pages the loaded comments stay visible; retry calls refresh("") and so clears
        // the top comment and lastRequestTime.
        if (page == 1) {
            View errorView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_homepage_video_comment_error, null);
            ImageView errorIcon = errorView.findViewById(R.id.ic_error);
            errorIcon.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_error);
            errorView.findViewById(R.id.comment_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh("");
                }
            });
            loadingLayout.showCustomView(errorView);
        }
    }

    public void setListener(CommentCountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The comment input is dismissed before the dialog's own dismiss handling, then the close
        // event is sent with closeType.
        CommentInputManager.getInstance().dismissCommentDialog(getActivity());
        super.onDismiss(dialog);

        if (videoBean != null) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("videoId", videoBean.getVideoId());
            params.put("feedId", videoBean.getFeedId());
            params.put("closeType", closeType);
            WDUT.trackClickEvent("close_comment", params);
        }
    }

    public interface CommentCountListener {
        void onCommentCountChanged(long commentCount);
    }
}
