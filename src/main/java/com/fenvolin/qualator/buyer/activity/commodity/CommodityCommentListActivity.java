/*
 * Shows one item's buyer comments as a paged list, with an optional header of filter tabs.
 * onCreate reads itemId and count from intentParams, sets up the adapter, title count and footer
 * views, and requestComments then asks VapService for a page with a CommentListCallback bound to
 * this activity. Results are applied by onCommentListLoaded or onCommentLoadFailed, which switch
 * between the loading view, the list, and the empty or error footers. The adapter's page counter,
 * selectedTab and the tags list are shared by every request path; tab positions from 4 up index
 * into tags.
 */
package com.fenvolin.qualator.buyer.activity.commodity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.DefaultActivity;
import com.fenvolin.qualator.buyer.adapter.CommentListAdapter;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentItemStatus;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentTag;
import com.fenvolin.qualator.buyer.request.CommodityCommentRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.CommonTitlebar;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.ShrinkFlowLayout;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own retry, tab-selection and pull-refresh listener, so all three user actions end in
 * requestComments.
 */
public class CommodityCommentListActivity extends DefaultActivity implements LoadingInfoView.RetryListener, ShrinkFlowLayout.OnTabSelectedListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private CommentListAdapter commentAdapter;
    private ShrinkFlowLayout tagFlowLayout;
    LoadingInfoView loadingInfoView;
    View noBgStatusView;
    private CommonTitlebar titlebar;
    private LinearLayout errorView;
    private TextView emptyFooterView;
    private TextView titleCountView;
    private PullAndAutoLoadListView commentListView;
    private ImageView errorImageView;
    private TextView errorTextView;

    /**
     * Server tags in arrival order; a tab position p of 4 or more reads tags.get(p - 4), so tab 6
     * uses the third tag.
     */
    private List<CommodityCommentTag> tags = new ArrayList<CommodityCommentTag>();
    /**
     * Cleared after the first response that carries item status, so the tab strip and this.tags
     * are filled only once.
     */
    private boolean needTagInit = true;
    private String itemId;

    /**
     * Lets onRefresh send paginationType 0 on its first call and 1 afterwards.
     */
    private boolean initialLoadDone = false;
    /**
     * Taken from the intent's count only to label the title until a response supplies the status
     * total.
     */
    private int totalCount = 0;
    /**
     * Tabs 0 to 3 are sent as the request type with tagId 0; from 4 up, type is 0 and the tag id
     * comes from tags.
     */
    private int selectedTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_commodity_comment_list);
        commentListView = (PullAndAutoLoadListView) findViewById(R.id.wdb_comment_list);
        loadingInfoView = (LoadingInfoView) findViewById(R.id.status_view);
        noBgStatusView = findViewById(R.id.status_view_nobg);
        titlebar = (CommonTitlebar)findViewById(R.id.titlebar);

        errorView = (LinearLayout) View.inflate(this, R.layout.view_comment_error_view, null);
        errorImageView = (ImageView) errorView.findViewById(R.id.empty_img);
        errorTextView = (TextView) errorView.findViewById(R.id.empty_text);
        // Runs after the views are found because it attaches the adapter to commentListView; with
        // an empty itemId it shows the invalid-item state and leaves commentAdapter null.
        isNormalActivityFinish();
        copySpmToIntent();
    }

    private void copySpmToIntent() {
        // Formats the title with the intent count, or 0 when none was given.
        String count = getResources().getString(R.string.wdb_review_all_comments,totalCount);
        titleCountView = new TextView(this);
        titleCountView.setText(count);
        titleCountView.setTextSize(16);
        titleCountView.setTextColor(0xff212121);
        commentListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        titlebar.addViewItem(CommonTitlebar.Position.Middle,titleCountView,null);
        loadingInfoView.setRetryListener(this);

        // Built here but added as a list header only once a response reports more than ten
        // comments.
        tagFlowLayout = new ShrinkFlowLayout(this,2);
        tagFlowLayout.setOnTabSelectedListener(this);
        // Paging stays off until a page of six or more rows arrives.
        commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
        if(emptyFooterView == null){
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            final int paddingVert = AppUtil.DensityUtil.dpToPx(this,15);
            emptyFooterView = new TextView(this);
            emptyFooterView.setText(getResources().getString(R.string.no_data));
            emptyFooterView.setLayoutParams(params);
            emptyFooterView.setGravity(Gravity.CENTER);
            emptyFooterView.setTextSize(12);
            emptyFooterView.setPadding(0, paddingVert, 0, paddingVert);
            emptyFooterView.setTextColor(0xff9e9e9e);
        }
    }

    private void isNormalActivityFinish() {
        if (intentParams != null) {
            itemId = intentParams.get("itemId");
            // The count extra must be a decimal integer string for parseInt; when it is absent or
            // empty, totalCount stays 0.
            if(!TextUtils.isEmpty(intentParams.get("count"))){
                totalCount =Integer.parseInt(intentParams.get("count"));
            }
        }
        if (!TextUtils.isEmpty(itemId)) {
            commentAdapter = new CommentListAdapter(this);
            commentListView.setAdapter(commentAdapter);
            commentListView.setOnRefreshListener(this);
            commentListView.setScrollingWhileRefreshingEnabled(false);
        } else {
            showInvalidItem();
        }
    }

    @Override
    public void onRetry() {
        // Re-requests the adapter's current page with fromType 1, so a failure goes straight to
        // showError, and uses the full-screen loading style when that page is 1.
        requestComments(1, 0, 0, commentAdapter.getPage(), 0, 0);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if(selectedTab < 4)
        {
            // The flag flips right after the first request is sent, not when it succeeds.
            if(initialLoadDone){
                requestComments(0, 0, 1, commentAdapter.getPage(), selectedTab, 0);
            }else{
                requestComments(0, 0, 0, commentAdapter.getPage(), selectedTab, 0);
                initialLoadDone = true;
            }
        }else{
            requestComments(0, 0, 1, commentAdapter.getPage(), 0,  tags.get(selectedTab - 4).getTagId());
        }
    }

    private void requestComments(final int fromType, final int loadingStyle,final int paginationType, final int pageNum ,final int type, final int tagId) {
        // Only page 1 swaps in a loading state; later pages leave the visible views as they are.
        if (pageNum == 1) {
            toggleLoadingView(loadingStyle);
        }

        // A footer count above one is taken to mean the empty or error footer is attached, so both
        // are removed before a new load.
        if(commentListView.getRefreshableView().getFooterViewsCount() > 1) {
            commentListView.getRefreshableView().removeFooterView(emptyFooterView);
            commentListView.getRefreshableView().removeFooterView(errorView);
        }
        CommodityCommentRequest request = new CommodityCommentRequest();
        request.setPage(pageNum);
        // Twenty rows per page; pageNum comes from the adapter's page counter.
        request.setLimit(20);
        request.setItemId(itemId);
        request.setType(type);
        request.setTagId(tagId);

        // fromType and paginationType travel with the callback, while type, tagId and page travel
        // with the request.
        VapService.getAresServer().getItemCommentList(request, new CommentListCallback(this, this, fromType,paginationType));
    }

    final void onCommentListLoaded(int loadMode, List<CommodityCommentDetailBean> value, CommodityCommentItemStatus commentItemStatus, List<CommodityCommentTag>tags) {
        // The server total replaces the intent count in the title on every response that has
        // status.
        if(commentItemStatus != null){
            titleCountView.setText(getResources().getString(R.string.wdb_review_all_comments,commentItemStatus.total));
        }

        if (commentItemStatus != null && needTagInit) {
            if(commentItemStatus.total > 10){
                commentListView.addHeaderView(tagFlowLayout,null,true);
            }
            List<String> strings = new ArrayList<String>();
            String good = "好评(" + commentItemStatus.getGood() + ")";
            String medium = "中评(" + commentItemStatus.getMedium() + ")";
            String bad = "差评(" + commentItemStatus.getBad() + ")";
            strings.add("全部");
            strings.add(good);
            strings.add(medium);
            strings.add(bad);
            // this.tags is appended to rather than replaced; needTagInit keeps this block from
            // running twice.
            if (tags != null && tags.size() > 0) {
                for (CommodityCommentTag tag : tags) {
                    strings.add(tag.getTagName() + "(" + tag.getTagNum() + ")");
                    this.tags.add(tag);
                }
            }
            needTagInit = false;
            tagFlowLayout.setTabs(strings);
        }

        if (value != null && value.size() > 0) {
            // For example, a page of 5 rows turns auto-load off, while a full page of 20 turns it
            // on.
            if(value.size() < 6){
                commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }else{
                commentListView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);
            }
            // On the first page, the loading and error views give way to the list and tag header.
            if (commentAdapter.getPage() == 1) {
                isNotInNavigation();
            }
            // loadMode 1 drops existing rows and restarts the page counter before the new rows are
            // added, so they replace rather than extend the list.
            if (loadMode == 1) {
                commentAdapter.clear();
                commentAdapter.resetPage();
            }

            commentAdapter.addData(value,tags);
            commentAdapter.nextPage();
            commentListView.onRefreshComplete();
            // After each appended page, auto-loading pauses until the list asks for more.
            if (commentAdapter.getPage() > 1){
                commentListView.pauseAutoLoading();
            }
        }else{
            // An empty page after the first marks the end: auto-loading stops, paging is disabled,
            // and the no-data footer is added unless a second footer is already present.
            if(commentAdapter.getPage() > 1){
                commentListView.onAutoLoadingFinish();
                commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
                if(commentListView.getRefreshableView().getFooterViewsCount() <= 1) {
                    commentListView.addFooterView(emptyFooterView,null,false);
                }
            }else{
                // An empty first page shows the no-comments state instead.
                commitBackFailedEvent();
            }
        }
    }

    final void onCommentLoadFailed(int fromType,int pageNum,Status status) {
        // fromType 0 (refresh and auto-load) shows the full error only on page 1; on later pages a
        // toast is shown and the rows already loaded stay in place. Any other fromType always goes
        // to showError.
        if (fromType == 0) {
            if (commentAdapter.getPage() == 1) {
                showError(status,pageNum);
            } else {
                AppUtil.appDefaultToast(status);
                if(commentListView.getCurrentMode() == PullToRefreshBase.Mode.AUTO_LOAD){
                    commentListView.pauseAutoLoading();
                }else{
                    commentListView.onRefreshComplete();
                }
            }
        } else {
            showError(status,pageNum);
        }
    }

    private void toggleLoadingView(int enterType) {
        // Style 0 hides the list behind the full loading view; any other style keeps the list
        // visible and shows noBgStatusView instead.
        if(enterType == 0){
            commentListView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingInfoView.setVisibility(View.VISIBLE);
            loadingInfoView.showLoading();
        }else{
            loadingInfoView.setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            noBgStatusView.setVisibility(View.VISIBLE);
        }
    }

    private void showError(Status status,int pageNum) {
        // pageNum 0 gives a full-screen status; any other page clears the rows and shows the error
        // as a list footer with paging disabled.
        if (pageNum == 0){
            commentListView.setVisibility(View.GONE);
            loadingInfoView.setVisibility(View.VISIBLE);
            loadingInfoView.showStatus(status);
        }else{
            showErrorByCode(status);
            commentListView.addFooterView(errorView,null,false);
            errorView.setVisibility(View.VISIBLE);
            loadingInfoView.setVisibility(View.GONE);
            noBgStatusView.setVisibility(View.GONE);
            commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
            commentListView.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorByCode(Status status) {
        commentAdapter.clear();
        if(commentListView.getRefreshableView().getFooterViewsCount() > 1) {
            commentListView.getRefreshableView().removeFooterView(emptyFooterView);
            commentListView.getRefreshableView().removeFooterView(errorView);
        }
        errorImageView.setVisibility(View.VISIBLE);
        // Only codes -1 and -100000 set their own image and text; any other code keeps whatever
        // image and text the error view held before.
        switch (status.getCode()) {
            case -1:
                errorImageView.setImageResource(R.drawable.comment_error_xitongleile);
                errorTextView.setText("系统有点累了");
                break;
            case -100000:
                errorImageView.setImageResource(R.drawable.comment_error_neterror);
                errorTextView.setText("网络不太顺畅哦");
                break;
            default:
                break;
        }
    }

    private void isNotInNavigation() {
        commentListView.setVisibility(View.VISIBLE);
        tagFlowLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.GONE);
        noBgStatusView.setVisibility(View.GONE);
    }

    /**
     * Empty state: clears the rows, reuses the error footer with the no-comments image and text,
     * and disables paging.
     */
    private void commitBackFailedEvent() {
        commentAdapter.clear();
        if(commentListView.getRefreshableView().getFooterViewsCount() > 1) {
            commentListView.getRefreshableView().removeFooterView(emptyFooterView);
            commentListView.getRefreshableView().removeFooterView(errorView);
        }
        commentListView.addFooterView(errorView,null,false);
        errorView.setVisibility(View.VISIBLE);
        errorTextView.setText("暂无评价");
        errorImageView.setImageResource(R.drawable.wdb_no_comment_img);
        noBgStatusView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.GONE);
        commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
        commentListView.setVisibility(View.VISIBLE);
    }

    /**
     * Used when no itemId was passed; the list is hidden and loadingInfoView shows its error
     * state.
     */
    private void showInvalidItem() {
        commentListView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(false);
    }

    @Override
    public void onTabSelected(int position) {
        // The page is reset before requestComments reads it back, so each tab switch starts from
        // the adapter's first page. It sends fromType 1, loadingStyle 1 and paginationType 1,
        // which keeps the list visible while loading.
        commentAdapter.resetPage();
        selectedTab = position;
        // the first four tabs are all/good/medium/bad, the rest map to the server's tags
        if(position < 4){
            requestComments(1, 1, 1, commentAdapter.getPage(), position, 0);
        }else{
            requestComments(1, 1, 1, commentAdapter.getPage(), 0, tags.get(position - 4).getTagId());
        }
    }
}
