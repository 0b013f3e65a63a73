/*
 * A goods picker that starts from the IDs passed in the intent and shows the anchor's goods in a
 * paged list. The first load runs through the loading layout's listener. Scrolling, search
 * actions, selection and the bottom buttons are handled by separate listener classes. Each
 * listener receives this activity and reaches its package-private fields and the static
 * startSearch bridge. Queries go through LiveApi, with a result callback for the initial load, for
 * load-more and for search.
 */
package com.jalnelix.live.push.activity;

import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.live.base.tools.DrawableTinter;
import com.jalnelix.live.base.tools.LiveLoadingLayout;
import com.jalnelix.live.push.LiveEnvProvider;
import com.jalnelix.live.push.R;
import com.jalnelix.live.push.adapter.GoodsAdapter;
import com.jalnelix.live.push.api.LiveApi;
import com.jalnelix.live.push.bean.req.ReqGoodsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品选择页面
 */
public class ChooseGoodsActivity extends LiveBaseActivity {

  /**
   * mShowType starts as LOAD_DATA; nothing in this class changes it.
   */
  enum ShowType {
    SEARCH,
    LOAD_DATA
  }

  private Toolbar mToolbar;
  /**
   * This same list is given to the adapter in initList, and its size drives the initial count
   * badge.
   */
  private List<String> mSelectedIds = new ArrayList<>();  // 已选商品ID
  int mSelectedCount; // 已选商品个数

  TextView mGoodsNumText;
  EditText mSearchEdit;
  private TextView mSearchButton;
  private RecyclerView mRecyclerView;
  LinearLayoutManager mLayoutManager;
  GoodsAdapter mGoodsAdapter;
  LiveLoadingLayout mLoadingLayout;
  private TextView mCancelButton;
  TextView mSureButton;
  ViewGroup mBottomBar;

  // 分页
  int mCurrentPage = 1;
  /**
   * Set to true when a load-more request starts; nothing in this class clears it.
   */
  boolean mLoadingMore = false;

  ShowType mShowType = ShowType.LOAD_DATA;

  /**
   * 供监听类调用私有的搜索方法
   */
  static void startSearch(ChooseGoodsActivity activity, String keyword) {
    activity.searchGoods(keyword);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.live_push_activity_choose_goods);

    // The IDs must be read before initList, which hands the list to the adapter and checks it to
    // enable the confirm button.
    readSelectedIds();
    initToolbar();
    initViews();
    initList();

    // No query is sent directly here; the first goods load is left to the listener given to the
    // loading layout.
    mLoadingLayout.showLoading(new GoodsLoadListener(this));

  }

  private void initToolbar() {
    mToolbar = findView(R.id.toolbar);
    setSupportActionBar(mToolbar);
    TextView titleView = findView(R.id.tv_title);
    titleView.setTextColor(LiveEnvProvider.getInstance().getThemeColor());
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
      mToolbar.setNavigationIcon(
          DrawableTinter.tint(
              getResources().getDrawable(R.drawable.live_push_icon_back),
              LiveEnvProvider.getInstance().getThemeColor()
          )
      );
      mToolbar.setNavigationOnClickListener(new ChooseGoodsBackClickListener(this));
    }
  }

  private void initViews() {
    mLoadingLayout = findView(R.id.loading_layout);
    mSearchEdit = findView(R.id.edt_search);
    mSearchButton = findView(R.id.tv_search);
    mRecyclerView = findView(R.id.recycler_view);
    mCancelButton = findView(R.id.tv_cancel);
    mSureButton = findView(R.id.tv_sure);
    mGoodsNumText = findView(R.id.tv_goods_num);
    mBottomBar = findView(R.id.layout_bottom_bar);
    mBottomBar.setVisibility(View.GONE);
  }



  private void readSelectedIds() {
    // A missing or empty extra leaves the list empty and the count at 0.
    List<String> ids = getIntent().getStringArrayListExtra("selected_goods_ids");
    if (ids != null && !ids.isEmpty()) {
      mSelectedIds.clear();
      mSelectedIds.addAll(ids);
      mSelectedCount = mSelectedIds.size();
    }
  }

  /**
   * 初始化列表
   */
  private void initList() {
    mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mGoodsAdapter = new GoodsAdapter();
    mGoodsAdapter.setSelectedIds(mSelectedIds);
    mRecyclerView.setAdapter(mGoodsAdapter);
    mRecyclerView.addOnScrollListener(new GoodsScrollListener(this));

    // Only when IDs were passed in is the confirm button enabled and the count shown; otherwise
    // both stay as the layout defines them.
    if (!mSelectedIds.isEmpty()) {
      mSureButton.setTextColor(Color.parseColor("#222222"));
      mSureButton.setEnabled(true);
      mGoodsNumText.setVisibility(View.VISIBLE);
      mGoodsNumText.setText(String.valueOf(mSelectedIds.size()));
    }

    mGoodsAdapter.setGoodsSelectListener(new GoodsSelectListener(this));

    mCancelButton.setOnClickListener(new GoodsCancelClickListener(this));

    mSureButton.setOnClickListener(new GoodsSureClickListener(this));

    mSearchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

    mSearchButton.setOnClickListener(new SearchClickListener(this));
  }

  /**
   * 加载初始商品列表
   */
  final void loadGoods() {

    mCurrentPage = 1;
    ReqGoodsBean bean = new ReqGoodsBean();
    bean.setAnchorId(LiveEnvProvider.getInstance().getAnchorId());
    bean.setCurrentPage(mCurrentPage);
    // Normal loads use pages of 20, while a search asks for one page of 100 and does not touch
    // mCurrentPage.
    bean.setPageSize(20);
    LiveApi.getInstance().queryGoods(bean, new GoodsLoadCallback(this, this));
  }

  /**
   * 加载更多商品
   */
  final void loadMoreGoods() {
    mLoadingMore = true;
    ReqGoodsBean bean = new ReqGoodsBean();
    bean.setAnchorId(LiveEnvProvider.getInstance().getAnchorId());
    bean.setCurrentPage(mCurrentPage);
    bean.setPageSize(20);
    LiveApi.getInstance().queryGoods(bean, new GoodsLoadMoreCallback(this, this));
  }

  /**
   * 搜索商品
   */
  private void searchGoods(String keyword) {
    ReqGoodsBean bean = new ReqGoodsBean();
    bean.setAnchorId(LiveEnvProvider.getInstance().getAnchorId());
    bean.setKeyword(keyword);
    bean.setCurrentPage(1);
    bean.setPageSize(100);
    LiveApi.getInstance().queryGoods(bean, new GoodsSearchCallback(this, this));
  }

}
