/*
 * Shows a paged list of comments for one manicurist, filtered by a star type from the fragment's
 * arguments. Pull-down refresh and retry request page 1, and pull-up requests the page after the
 * last one loaded; each response comes back through onRequestSuccess or onRequestFail under
 * request number 1001. Success replaces or appends adapter rows and hands the summary counts to a
 * host activity that implements CommentCallback. page holds the page being requested and
 * currentPage the last one loaded, and currentPage moves only on a successful non-null response.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CommentAdapter;
import com.fenvolin.qualator.buyer.request.comment.CommentListRequest;
import com.fenvolin.qualator.buyer.request.comment.CommentListResponse;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentFragment extends BaseFragment implements OnRetryListener, LoadListener {

    @InjectView(2131296408)
    PullAndAutoLoadListView listView;

    @InjectView(R.id.loadingInfoView)
    LoadingInfoView mLoadingView;

    private CommentAdapter adapter = new CommentAdapter();
    /**
     * Set only when the host activity implements CommentCallback; otherwise summary counts are not
     * passed on.
     */
    private CommentCallback callback;

    /**
     * Last page loaded successfully; 0 means none yet.
     */
    private int currentPage = 0;
    /**
     * Page of the request in flight; a value of 1 tells the handlers a refresh is running rather
     * than a next-page load.
     */
    private int page = 1;

    private String manicuristCode;

    /**
     * Both values travel in the arguments Bundle so they are restored with the fragment, and
     * onCreate reads them back.
     */
    public static CommentFragment newInstance(int type, String code) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("manicurist", code);
        fragment.setArguments(args);
        return fragment;
    }

    private int starType = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CommentCallback) {
            callback = (CommentCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments leave starType at 0 and manicuristCode null.
            starType = arguments.getInt("type", 0);
            manicuristCode = arguments.getString("manicurist");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(2130903069, null);
        ButterKnife.inject(this, views);
        return views;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setLoadListener(this);
        listView.setAdapter(adapter);
        mLoadingView.setOnRetryListener(this);
        // On a new fragment currentPage is 0, so page becomes 1 and the first response is handled
        // as a first page.
        page = currentPage + 1;
        listView.setRefreshing(false);
    }

    /**
     * 加载评论信息
     */
    private void loadComments(int currentPage) {
        // The full loading view is used only while the list has no rows; later loads rely on the
        // list's own indicators.
        if (adapter != null && adapter.getCount() == 0) {
            showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("manicuristCode", manicuristCode);
        params.put("starType", String.valueOf(starType));
        params.put("currentPage", String.valueOf(currentPage));
        // Pages hold 15 comments each and are numbered from 1.
        params.put("pageSize", String.valueOf(15));
        // Request number 1001 on the message is how the response handlers below recognise this
        // request.
        Message message = requestHandler.obtainMessage(1001);
        CommentListRequest request = new CommentListRequest(getActivity(), params, message);
        request.execute();
    }

    private void loadNextPage() {
        // Counted from the last successful page, so after a failed load-more the same page is
        // asked for again; for example currentPage 2 requests page 3 until it succeeds.
        page = currentPage + 1;
        loadComments(page);
    }

    @Override
    protected void onRequestSuccess(int requestNo, Object response) {
        super.onRequestSuccess(requestNo, response);
        if (requestNo == 1001) {
            showListView();
            CommentListResponse result = (CommentListResponse) response;
            if (result != null) {
                //转交数据给Activity
                if (callback != null) {
                    callback.onCommentSummary(result.getTotalCount(), result.getGoodCount(), result.getMediumCount(), result.getBadCount());
                }
                //处理列表数据
                ArrayList list = result.getComments();
                // The empty view appears only when nothing is shown yet and this response has no
                // rows, so an empty later page keeps the existing list.
                if ((adapter == null || adapter.getCount() == 0)
                        && (list == null || list.size() == 0)) {
                    //没有数据
                    showEmptyView();
                    return;
                } else if (page == 1) {
                    //第一页有数据
                    adapter.setComments(list);
                    listView.completeRefresh();
                } else {
                    //翻页
                    adapter.addComments(list);
                    if (list == null || list.size() > 0) {
                        listView.completeRefresh();
                    } else {
                        listView.setNoMoreData();
                    }
                }
                // Recorded only after a non-null result is applied, so loadNextPage counts from
                // it.
                currentPage = page;
            } else {
                //没有返回数据
                if (adapter != null && adapter.getCount() != 0) {
                    if (page == 1) {
                        listView.completeRefresh();
                    } else {
                        listView.failLoadMore();
                    }
                } else {
                    showEmptyView();
                }
            }
        }
    }

    @Override
    protected void onRequestFail(int requestNo, NetError error) {
        super.onRequestFail(requestNo, error);
        if (requestNo == 1001) {
            // With rows already shown, a failure only stops the list's indicator and the old rows
            // stay.
            if (adapter != null && adapter.getCount() != 0) {
                if (listView != null) {
                    if (page == 1) {
                        listView.completeRefresh();
                    } else {
                        listView.failLoadMore();
                    }
                }
            } else {
                // Error view with a retry button; retry goes through onRetry back to page 1.
                showErrorView();
            }
        }
    }

    @Override
    public void onRetry() {
        // Retry always restarts from page 1, so a success replaces any rows.
        page = 1;
        loadComments(page);
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoading();
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showMessageWithImage(getString(2131361873), R.drawable.wdb_no_data);
    }

    private void showErrorView() {
        listView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showError(true, new String[]{});
    }

    @Override
    public void onPullDownRefresh(PullToRefreshBase refreshView) {
        page = 1;
        loadComments(page);
    }

    @Override
    public void onPullUpLoadMore(PullToRefreshBase refreshView) {
        loadNextPage();
    }
}
