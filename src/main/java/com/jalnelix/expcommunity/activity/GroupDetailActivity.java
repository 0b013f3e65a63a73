/*
 * Shows one community group's page: a collapsing header over a tab pager of topic lists. On
 * creation it reads the group id, tag id and tab type from the launch params and requests the
 * group's first page of topics. The response then builds two default tabs plus one tab per group
 * label. The activity registers itself as each tab fragment's tag, refresh, head-view and scroll
 * listener, and those callbacks update the header, the membership controls and the unread count.
 * Image and comment results from other screens are uploaded or broadcast and routed to a
 * GroupCommentListener chosen by list position. A LabelEvent on the bus clears the tab state and
 * repeats the request.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.GroupPagerAdapter;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.dialog.InviteDialog;
import com.jalnelix.expcommunity.dialog.ReleaseDialog;
import com.jalnelix.expcommunity.fragment.CommunityGroupFragment;
import com.jalnelix.expcommunity.listener.GroupCommentListener;
import com.jalnelix.expcommunity.listener.GroupHeadViewListener;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.listener.GroupActionListener;
import com.jalnelix.expcommunity.listener.RefreshListener;
import com.jalnelix.expcommunity.listener.GroupTagListener;
import com.jalnelix.expcommunity.model.LabelEvent;
import com.jalnelix.expcommunity.model.ReleaseBean;
import com.jalnelix.expcommunity.model.ShareBean;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.FileUtils2;
import com.jalnelix.expcommunity.utils.MediaUtils;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.utils.DensityUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.grouppage.CommunityGroupAllData;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupShareBean;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupListAll;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.expcommunity.view.UnreadMsgCountView;
import com.jalnelix.expcommunity.view.messageGroup.GroupListHeadView;
import com.jalnelix.expcommunity.widget.ForbidSlideViewPager;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollableLayout;
import com.jalnelix.lib.pulltorefresh.base.WdViewContainer;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.UploadResult;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the fragment, header, refresh and pull-to-refresh callback interfaces so the tab
 * fragments and the refresh container can call straight back into this screen.
 */
public class GroupDetailActivity extends BaseActivity
        implements View.OnClickListener, CommunityGroupFragment.ScrollCallback,
        GroupHeadViewListener, RefreshListener, GroupTagListener, OnRefreshListener {
	/**
	 * Pull-to-refresh wrapper: pulling down calls onPullDownToRefresh, onRefreshSuccess ends the
	 * spinner, and updateVerticalOffset feeds it the combined scroll position.
	 */
	private WdViewContainer refreshContainer;

	private ScrollableLayout scrollableLayout;
	private GroupListHeadView headView;
	private WdImageView headBgImage;
	private PagerSlidingTabStrip tabStrip;
	private ForbidSlideViewPager viewPager;
	private View statusBar;
	private View loadingView, headContent, headDivider;
	private LinearLayout errorLayout;
	private ImageView backIcon;
	private TextView titleView;
	private TextView applyButton;
	/**
	 * Static so the static clearUnReadMessageNum can reach it; onDestroy clears it only while it
	 * still holds this instance's view, so a newer instance's view is kept.
	 */
	private static UnreadMsgCountView msgCountView;
	private ImageView addTopicButton;
	private Button reloadButton;
	private ProgressBar progressBar;
	/**
	 * Latest data handed over by a fragment refresh; read for the invite share data, the blacklist
	 * check and the admin flag when publishing.
	 */
	private CommunityGroupAllData allData;
	/**
	 * Listener from the latest refresh, passed to every join, share and publish check so they can
	 * report back.
	 */
	private ApplyListener refreshCallback;
	private ImageView shareButton;
	/**
	 * Group labels from the list response; label i becomes tab i + 2 and the list is also handed
	 * to the publish dialog.
	 */
	private List<LabelBean> labels;

	GroupPagerAdapter pagerAdapter;

	private LinearLayout applyLayout;
	//小组主页获取到的数据
	CommunityGroupAllData groupData;
	/**
	 * Overwritten from the "groupId" param when params exist, and parsed as an int when the
	 * request is built.
	 */
	public static String mGroupId = "7";
	private final String latestTabTitle = "最新话题";
	private final String essenceTabTitle = "精华话题";
	private final int typeLatest = 0;
	private final int typeEssence = 1;

	private int topOffset = 0;
	/**
	 * Comment listeners keyed by list position; the "position" extra of a returned result, or
	 * positionCamera, picks which one receives the upload or selection.
	 */
	public Map<Integer, GroupCommentListener> mapListener = new HashMap<>();
	/**
	 * -10 means no position was returned; onActivityResult only delivers to a listener when the
	 * value differs from it.
	 */
	int resultPosition = -10;

	/**
	 * Request codes dispatched in onActivityResult: camera, picture, comment and quit group.
	 */
	public  final static int REQUEST_CODE_PICTURE = 2;
	public  final static int REQUEST_CODE_CAMERA = 1;
	public  final static int REQUEST_CODE_COMMENT = 3;
	public  final static int REQUEST_CODE_QUIT_GROUP = 10;
	/**
	 * Target position for the next camera upload; -10 means none, and it returns to -10 once a
	 * camera upload has been delivered.
	 */
	public int positionCamera = -10;

	/**
	 * Height given to the status-bar spacer on API 21 and above; stays 0 below that.
	 */
	private int headHeight = 0;
	/**
	 * Kept in step with tabTitles: index i holds the fragment and title of tab i, which is also
	 * its type (0 and 1 defaults, then labels from 2).
	 */
	private ArrayList<CommunityGroupFragment> fragments = new ArrayList<>();
	private List<String> tabTitles = new ArrayList<>();
	/**
	 * Membership code from the last refresh: 0 shows the message area and the add-topic button and
	 * allows sharing, 1 shows the apply layout, 2 relabels the apply button.
	 */
	private int memberStatus = 0;
	int verifyType;
	String verifyQuestion;

	/**
	 * Reload callbacks keyed by tab type; pull-down refresh and a login change call the one for
	 * currentType.
	 */
	Map<Integer, GroupActionListener> detailListeners = new HashMap<>();
	private String groupName = "";

	/**
	 * Selected tab index, also sent as the request type; updated by page selection and by a
	 * matching tag id in the response.
	 */
	private int currentType = 0;//所有话题的类型

	/**
	 * Starts at -1 and falls by one on each CONTENT_MSG_LESS; three such events pass -1, -2, then
	 * -3 to the header. Reset to -1 on each refresh success.
	 */
	private int msgPosition = -1;
	/**
	 * Last Y reported by the outer scrollable layout, added to the selected fragment's own offset
	 * in updateVerticalOffset.
	 */
	public int _currentY = 0;
	/**
	 * Tag id from the "tagId" param; when it matches a label id, that label's tab opens first.
	 */
	String topicTagId = null;
	/**
	 * Snapshot of currentType at response time, so only the first-shown fragment receives the
	 * already fetched data.
	 */
	private int preloadedType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		progressBar = findViewById(R.id.progress);
		initViews();
	}

	@Override
	protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
		super.onLoginStatusChanged(status);
		// After a login, the current tab reloads through its registered listener so its content
		// reflects the signed-in user.
		if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS && detailListeners != null && detailListeners.get(currentType) != null) {
			detailListeners.get(currentType).onGroupChanged(currentType);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners hold positions from this screen only, so they are dropped here; the bus
		// registration made in initViews is released below.
		mapListener.clear();
		if (msgCountView == findViewById(R.id.msg_area)) {
			msgCountView = null;
		}
		ToastUtils2.release();
		EventBus.getDefault().unregister(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Views must be bound before readArguments, because the response callback fills the pager, the
	 * tab strip and the share button.
	 */
	private void initViews() {
		refreshContainer = findViewById(R.id.view_container);
		scrollableLayout = findViewById(R.id.scrollableLayout);
		headView = findViewById(R.id.view_head);
		headBgImage = findViewById(R.id.group_head_bg);
		tabStrip = findViewById(R.id.pagerStrip);
		viewPager = findViewById(R.id.viewpager);
		statusBar = findViewById(R.id.status);
		loadingView = (View) findViewById(R.id.loading);
		errorLayout = findViewById(R.id.error);
		backIcon = findViewById(R.id.goback_icon);
		msgCountView = findViewById(R.id.msg_area);
		titleView = findViewById(R.id.group_title);
		applyButton = findViewById(R.id.apply_btn);
		headContent = (View) findViewById(R.id.head_content);
		headDivider = (View) findViewById(R.id.head_divider);
		addTopicButton = findViewById(R.id.group_detail_add_topic_btn);
		shareButton = findViewById(R.id.share_group);
		applyLayout = findViewById(R.id.apply_layout);
		findViewById(R.id.goback).setOnClickListener(this);
		reloadButton = findViewById(R.id.reload_btn);
		msgCountView.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		addTopicButton.setOnClickListener(this);
		applyLayout.setOnClickListener(this);
		refreshContainer.setOnRefreshListener(this);
		shareButton.setOnClickListener(this);
		// Setting even a null listener marks the view clickable, so touches on the header bar are
		// consumed instead of reaching the list beneath it.
		headContent.setOnClickListener(null);

		// params is not declared in this class; when present, its "groupId" replaces the static
		// default.
		if (params != null) {
			mGroupId = params.get("groupId");
		}

		// The status-bar spacer is sized only on API 21 and above, which also adds its height to
		// topOffset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			applyStatusBarHeight();
		}

		loadingView.setVisibility(View.VISIBLE);
		tabStrip.setVisibility(View.VISIBLE);

		// The top padding is the status-bar height plus a 50dp title bar; for example, 72px plus
		// 50dp at density 3 (150px) gives 222px.
		topOffset += DensityUtils2.dip2px(this, 50.0F);
		scrollableLayout.setPadding(0, topOffset, 0, 0);
		scrollableLayout.setHasList(true);

		// The first load reads tag and type from params; reloads pass true and keep the values
		// resetState left.
		readArguments(false);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPullDownToRefresh() {
		// Pull-down refresh is delegated to the current tab's listener; the spinner stops when
		// onRefreshSuccess runs.
		if (detailListeners != null && detailListeners.get(currentType) != null) {
			detailListeners.get(currentType).onGroupChanged(currentType);
		}

	}

	@Override
	public void onPullUpToRefresh() {

	}

	@Override
	public void onScrollPageView(int vttype) {
		// vttype is used directly as the tab index; a failure to switch is swallowed and the
		// current tab stays.
		try {
			int needType = vttype;
			viewPager.setCurrentItem(needType);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefreshHeadView(RefreshWhat refreshId) {
		// A CONTENT_MEMBER_LESS event passes (-1, 0) to the header; a CONTENT_MSG_LESS event
		// passes msgPosition, then lowers it so the next event passes one less.
		if (headView != null) {
			switch (refreshId) {
				case CONTENT_MEMBER_LESS:
					headView.updateCounts(-1, 0);
					break;
				case CONTENT_MSG_LESS:
					headView.updateCounts(0, msgPosition);
					msgPosition--;
					break;
			}
		}
	}

	/**
	 * Keeps the first listener for each id; later ones and null are ignored until resetState
	 * clears the map.
	 */
	public void setDetailGroupRefreshListener(GroupActionListener downloadProjectListener, int id) {
		if (detailListeners.get(id) == null && downloadProjectListener != null) {
			detailListeners.put(id, downloadProjectListener);
		}
	}

	// 每次进入重请求allData
	private void requestGroupData() {
		try {
			// Always asks for page 1 with 10 items for the current type; -1 is sent as the tag id
			// when no tag was given.
			ReqGroupListAll req = new ReqGroupListAll();
			req.setType(currentType);
			if (!TextUtils.isEmpty(topicTagId)) {
				req.setTopicTagId(Long.parseLong(topicTagId));
			} else {
				req.setTopicTagId(-1L);
			}
			// A non-numeric group id or tag id throws here, the outer catch handles it, no
			// request is sent and the error view is shown.
			req.setGroupId(Integer.parseInt(mGroupId));
			req.setPage(1);
			req.setPageSize(10);
			// The callback is tied to this activity, so the response and error handlers below run
			// against its views.
			VapClient.getInstance().getService(CommunityService.class).getGroupListAll(req, new ActivityVapCallback(GroupDetailActivity.this) {

				@Override
				protected void onActivityResponse(Object respObj) {
					handleGroupData((CommunityGroupAllData) respObj);
				}

				protected void handleGroupData(CommunityGroupAllData serverGroupAllData) {
					// A null response or one without group info changes nothing, so the loading
					// view stays shown.
					if (serverGroupAllData != null && serverGroupAllData.getGroupInfo() != null) {
						groupData = serverGroupAllData;
						labels = groupData.getGroupStateTag();
						// Label i is tab i + 2; for example, a tagId equal to the id of labels[1]
						// sets currentType to 3. With no match, the type from params stays.
						for (int i = 0; i < labels.size(); i++) {
							if (!TextUtils.isEmpty(topicTagId)) {
								// label tabs follow the two default tabs
								if (TextUtils.equals(topicTagId, "" + labels.get(i).id)) {
									currentType = i + 2;
								}
							}
						}
						// Mold 1 hides the share button; any other value shows it.
						if (serverGroupAllData.getGroupInfo().getMold() == 1) {
							shareButton.setVisibility(View.GONE);
						} else {
							//小组分享
							shareButton.setVisibility(View.VISIBLE);
						}

						//设置slectLabel
						preloadedType = currentType;
						// Default tabs must be added before the label tabs, so each fragment's
						// list index equals the type it was given.
						addDefaultTabs();
						for (int i = 0; i < labels.size(); i++) {
							addLabelFragment(new CommunityGroupFragment(), labels.get(i), i + 2);
						}
						setupListeners();
						setupViewPager();
						// The tabs are ready, so both the loading and error views are hidden.
						updateLoadingState(1);
					}
				}

				@Override
				protected void onActivityError(Status errStatus) {
					// Any error shows its description and the error view; code 1000 also opens the
					// login screen.
					ToastUtils2.showToast(GroupDetailActivity.this, errStatus.getDescription() + "", Toast.LENGTH_SHORT);
					updateLoadingState(-1);

					if (errStatus.getCode() == 1000) {
						ToastUtils2.toLogin(GroupDetailActivity.this);
					}
				}
			});
		} catch (Exception e) {
			// Parse failures or any exception while building or sending the request end in the
			// error view.
			updateLoadingState(-1);
		}
	}

	@Override
	public void onRefreshSuccess(final CommunityGroupAllData data, final ApplyListener listener) {
		allData = data;
		refreshCallback = listener;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// Stored for onClick and shareGroup, which branch on it.
				memberStatus = data.getMemberStatus();
				if (headView != null) {
					headView.setGroupIdAndRole(mGroupId, memberStatus, listener);
					headView.setData(data);
				}
				// Starts the unread decrement sequence again from -1 against the fresh counts.
				msgPosition = -1;
				refreshContainer.onRefreshComplete();
				addTopicButton.setVisibility(View.VISIBLE);
				if (data.getGroupInfo() != null) {
					verifyQuestion = data.getGroupInfo().getVerifyQuestion();
					verifyType = data.getGroupInfo().getVerify();
				}
				// Non-zero status swaps the message area for the apply button and hides add-topic;
				// status 1 also shows the apply layout, status 2 relabels the button.
				if (data.getMemberStatus() != 0) {
					setHeaderVisibility(View.GONE, View.VISIBLE);
					if (data.getMemberStatus() == 1) {
						applyLayout.setVisibility(View.VISIBLE);
						applyButton.setVisibility(View.GONE);
					} else if (data.getMemberStatus() == 2) {
						applyButton.setText("审核中");
						applyLayout.setVisibility(View.GONE);
					}

					addTopicButton.setVisibility(View.GONE);
				} else {
					setHeaderVisibility(View.VISIBLE, View.GONE);
					applyLayout.setVisibility(View.GONE);
					addTopicButton.setVisibility(View.VISIBLE);
				}

				// The background is only set when the group has a name; a missing background falls
				// back to a fixed default image.
				if (data.getGroupInfo() != null && !TextUtils.isEmpty(data.getGroupInfo().getName())) {
					groupName = data.getGroupInfo().getName();
					if (!TextUtils.isEmpty(data.getGroupInfo().getBackground())) {
						headBgImage.showImgWithUri(data.getGroupInfo().getBackground());
					} else {
						headBgImage.showImgWithUri("https://cdn.example/hz_img_0ad00000015b65419cea0a02685e_480_480_unadjust.png");
					}
				}
				setNewMsgNum(data.getUnreadMessageCount());
			}
		}, 100);

	}

	@Override
	public void onRefreshFailure() {
		// A fragment's failed refresh shows the same error view as a failed group request.
		updateLoadingState(-1);
	}

	/**
	 * Static so code without a reference to this screen can zero the badge; it does nothing when
	 * no view is held.
	 */
	public static void clearUnReadMessageNum() {
		if (msgCountView != null) {
			msgCountView.setUnreadMsgCountGroup(0);
		}

	}

	public void setNewMsgNum(int num) {
		if (msgCountView != null) {
			msgCountView.setUnreadMsgCountGroup(num);
		}
	}

	/**
	 * Callers pass opposite values, so the message area and the apply button are never shown
	 * together.
	 */
	private void setHeaderVisibility(int msgVisibility, int applyVisibility) {
		if (msgCountView != null) {
			msgCountView.setVisibility(msgVisibility);
		}
		applyButton.setVisibility(applyVisibility);
	}

	/**
	 * Reads the height from ToastUtils2, applies it to the spacer and adds it to topOffset before
	 * initViews adds the 50dp title bar.
	 */
	private void applyStatusBarHeight() {
		ViewGroup.LayoutParams params = statusBar.getLayoutParams();
		int statusbarHeight = ToastUtils2.getStatusBarHeight(GroupDetailActivity.this);
		params.height = statusbarHeight;
		headHeight = params.height;
		statusBar.setLayoutParams(params);
		topOffset += params.height;
	}

	// 1: loaded, 0: loading, -1: failed
	private void updateLoadingState(int state) {
		switch (state) {
			case 1:
				errorLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				break;

			case 0:
				errorLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				break;
			case -1:
				try {
					// Failure switches to the same back icon the scroll listener uses once past
					// half the range; a missing drawable is ignored.
					Drawable drawable = getResources().getDrawable(R.drawable.wdb_btn_back);
					backIcon.setImageDrawable(drawable);
				} catch (Exception e) {
				}
				errorLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Types 0 and 1 are the two default topic tabs, ahead of any labels.
	 */
	private void addDefaultTabs() {
		addTabFragment(0, "最新话题");
		addTabFragment(1, "精华话题");
	}

	/**
	 * Only the default tabs get the retry button; each fragment reports back to this activity
	 * through the four listeners.
	 */
	private void addTabFragment(int position, String title) {
		CommunityGroupFragment fragment = new CommunityGroupFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", position);
		if (preloadedType == position) {
			bundle.putBoolean("isNonRefresh", true);
			bundle.putSerializable("allData", groupData);
		}
		fragment.setArguments(bundle);
		fragment.bindRetryButton(reloadButton);
		fragment.setTagListener(this);
		fragment.setRefreshListener(this);
		fragment.setHeadViewListener(this);
		fragment.setScrollCallback(this);

		fragments.add(fragment);
		tabTitles.add(title);
	}

	/**
	 * Label tabs also carry the label id as "tagId", and receive the preloaded data only when
	 * their position equals preloadedType.
	 */
	private void addLabelFragment(CommunityGroupFragment fragment, LabelBean labelBean, int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", position);
		bundle.putLong("tagId", labelBean.id);
		if (preloadedType == position) {
			bundle.putBoolean("isNonRefresh", true);
			bundle.putSerializable("allData", groupData);
		}
		fragment.setArguments(bundle);
		fragment.setTagListener(this);
		fragment.setRefreshListener(this);
		fragment.setHeadViewListener(this);
		fragment.setScrollCallback(this);

		fragments.add(fragment);
		tabTitles.add(labelBean.name);
	}

	/**
	 * On reload the params are skipped, so after resetState the request uses type 0 and no tag and
	 * opens the first tab.
	 */
	private void readArguments(boolean isReload) {
		if (!isReload) {
			if (params != null && !TextUtils.isEmpty(params.get("tagId"))) {
				topicTagId = params.get("tagId");
			}

			if (params != null && !TextUtils.isEmpty(params.get("type"))) {
				// A non-numeric "type" param throws here, before the request's own error handling.
				currentType = Integer.parseInt(params.get("type"));
			}
		}
		requestGroupData();
	}

	/**
	 * Swiping is disabled, so tabs change only through the tab strip or onScrollPageView.
	 */
	private void setupViewPager() {
		viewPager.setCanScroll(false);
		viewPager.setVisibility(View.VISIBLE);

		// The adapter is reused across calls; resetState nulls it so a reload builds a new one.
		if (pagerAdapter == null) {
			pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
		}

		pagerAdapter.setFragments(fragments);
		pagerAdapter.setTitles(tabTitles);
		viewPager.setAdapter(pagerAdapter);
		// The scroll helper is bound before the strip is attached so the initial tab drives the
		// collapsing header.
		bindScrollHelper(currentType);
		tabStrip.setViewPager(viewPager);
		tabStrip.setCurrentPosition(currentType);
		tabStrip.updateTabStyle(1, 0, currentType);
		viewPager.setCurrentItem(currentType);
	}

	/**
	 * Uses the fragment manager's list by index and makes that fragment the scrollable container;
	 * nothing changes when the list has no entry at that index.
	 */
	private void bindScrollHelper(int position) {
		if (this.getSupportFragmentManager().getFragments() != null && this.getSupportFragmentManager().getFragments().size() > position &&
				(CommunityGroupFragment) this.getSupportFragmentManager().getFragments().get(position) != null) {
			scrollableLayout.getHelper().setCurrentScrollableContainer((CommunityGroupFragment) this.getSupportFragmentManager().getFragments().get(position));
		}
	}

	private void setupListeners() {
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int i) {
				// Rebinds the header scroll to the new tab before updating currentType, then logs
				// the tab name.
				bindScrollHelper(i);
				currentType = i;
				if (tabTitles != null && !TextUtils.isEmpty(tabTitles.get(i))) {
					HashMap<String, String> map = new HashMap<>();
					map.put("name", tabTitles.get(i));
					WDUT.commitClickEvent("group_tab", map);
				}

				tabStrip.setCurrentPosition(i);
				tabStrip.updateTabStyle(1, 0, i);
				// The refresh offset depends on the selected fragment's own scroll, so it is
				// recomputed for the new tab.
				updateVerticalOffset();
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		// Fades the header: below half the range it shows light icons and no title; above it, a
		// white bar with dark icons and the group name.
		scrollableLayout.setOnScrollListener(new ScrollableLayout.ScrollListener() {
			@Override
			public void onScroll(int currentY, int maxY) {
				float alpha;
				_currentY = currentY;
				updateVerticalOffset();
				if (currentY <= maxY / 2) {
					// The dividend uses a double half but the divisor an int half; with maxY 400
					// and currentY 50, alpha = (200 - 50) / 200 = 0.75.
					alpha = (float) ((maxY / 2.0 - currentY) / (maxY / 2));//1-->0
					backIcon.setImageDrawable(getResources().getDrawable(R.drawable.community_group_btn_back));
					shareButton.setImageDrawable(getResources().getDrawable(R.drawable.lib_group_share_icon));
					msgCountView.msgIcon.setImageDrawable(getResources().getDrawable(R.drawable.wb_lib_exp_wdb_ic_message_selector));
					titleView.setText("");
					titleView.setTextColor(Color.parseColor("#FFFFFF"));
					applyButton.setTextColor(Color.parseColor("#FFFFFF"));
					statusBar.setBackgroundColor(Color.TRANSPARENT);
					headContent.setBackgroundColor(Color.TRANSPARENT);
					headContent.setAlpha(alpha);
					headDivider.setAlpha(0);
				} else {
					// With maxY 400 and currentY 300, alpha = (300 - 200) / 200 = 0.5, so the bar,
					// status bar and divider are half visible.
					alpha = (float) ((currentY - maxY / 2.0) / (maxY / 2)); //0-->1
					backIcon.setImageDrawable(getResources().getDrawable(R.drawable.wdb_btn_back));
					shareButton.setImageDrawable(getResources().getDrawable(R.drawable.lib_group_share_black_icon));
					msgCountView.msgIcon.setImageDrawable(getResources().getDrawable(R.drawable.wb_lib_exp_wdb_ic_message_black));
					titleView.setText(groupName);
					titleView.setTextColor(Color.parseColor("#FF424242"));
					applyButton.setTextColor(Color.parseColor("#FF424242"));

					statusBar.setBackgroundColor(0xff000000);
					headContent.setBackgroundColor(0xffffffff);
					headContent.setAlpha(alpha);
					statusBar.setAlpha(alpha);
					headDivider.setAlpha(alpha);
				}
			}
		});
	}

	/**
	 * The refresh container needs the combined offset: the outer layout's Y plus the current
	 * fragment's inner scroll. It is skipped when currentType has no fragment.
	 */
	private void updateVerticalOffset() {
		if (fragments != null && currentType < fragments.size() && fragments.get(currentType) != null) {
			refreshContainer.setVerticalOffset(_currentY + fragments.get(currentType).getScrollOffset());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {

		// Only successful results are handled; the "position" extra, when present, picks the
		// listener, and any exception while handling is swallowed.
		if (resultCode == RESULT_OK) {
			if (result != null) {
				resultPosition = result.getIntExtra("position", -10);
			}
			try {
				switch (requestCode) {
					case REQUEST_CODE_CAMERA:
						// Uploads the photo at the path MediaUtils keeps for camera images;
						// delivery uses positionCamera rather than resultPosition.
						String tmpPath = MediaUtils.getFilePath(MediaUtils.CAMERA_IMAGE);
						if (!TextUtils.isEmpty(tmpPath)) {
							Uri photo = Uri.fromFile(new File(tmpPath));
							String picPath = photo.getPath();
							Bitmap bitmap = FileUtils2.decodeBitmap(GroupDetailActivity.this, picPath);
							uploadImage(bitmap, "group_comment_camera");
						}
						break;
					case REQUEST_CODE_PICTURE://从相册选择图片
						// The upload sends the full decoded bitmap, while a 480 x 800 compressed
						// copy is kept as a preview in the ReleaseBean.
						String picPath = result.getStringExtra("choose_image_url");
						if (!TextUtils.isEmpty(picPath)) {
							progressBar.setVisibility(View.VISIBLE);
							final ReleaseBean releaseBean = new ReleaseBean();
							Bitmap bitmap = FileUtils2.decodeBitmap(GroupDetailActivity.this, picPath);
							releaseBean.pressBitmap = FileUtils2.compressBitmap(picPath, 480.0f, 800.0f);
							releaseBean.isShowDelete = true;
							releaseBean.isAddBtn = false;

							final String action = "group_comment";
							UploadManager.getInstance(GroupDetailActivity.this).upload(bitmap, new UploadCallback<UploadResult>() {
								@Override
								public void onSuccess(UploadResult uploadResult) {
									releaseBean.imgUrl = uploadResult.getSchemeUrl();
									Intent intent = new Intent();
									intent.setAction(action);
									intent.putExtra("imgUrl", releaseBean.imgUrl);
									sendBroadcast(intent);
									progressBar.setVisibility(View.GONE);
									// On success, the URL is broadcast under "group_comment" and
									// passed to the listener at resultPosition as a photo comment;
									// a missing listener is ignored.
									if (resultPosition != -10) {
										try {
											mapListener.get(resultPosition).onGroupComment(GroupCommentListener.GroupCommentWhat.GROUP_COMMENT_PHOTO, releaseBean.imgUrl);
										} catch (Exception e) {
										}
									}
								}

								@Override
								public void onFailure(com.qualator.upload.model.Status status, Throwable throwable) {
									ToastUtils2.showToast(GroupDetailActivity.this, ToastUtils2.getAppContext().getResources().getString(R.string.community_server_default_error_toast), Toast.LENGTH_SHORT);
									progressBar.setVisibility(View.GONE);
								}

								@Override
								public void onProgress(long bytesWritten, long totalSize, boolean isFinished) {
								}
							});
						}
						break;
					case REQUEST_CODE_COMMENT:
						// A returned comment selection notifies the listener at that position with
						// empty text, then broadcasts "group_comment_select".
						if (resultPosition != -10 && mapListener.get(resultPosition) != null) {
							mapListener.get(resultPosition).onGroupComment(GroupCommentListener.GroupCommentWhat.GROUP_COMMENT_SELECT, "");
						}
						Intent intent = new Intent();
						intent.setAction("group_comment_select");
						sendBroadcast(intent);
						break;
					case REQUEST_CODE_QUIT_GROUP:
						// Leaving the group closes this screen.
						finish();
						break;
				}
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, result);
	}

	/**
	 * Broadcasts the uploaded URL under the given action, then notifies the camera listener and
	 * resets positionCamera so a later upload cannot reach the same listener. Failure only shows a
	 * toast.
	 */
	private void uploadImage(Bitmap bitmap, final String action) {
		progressBar.setVisibility(View.VISIBLE);
		UploadManager.getInstance(GroupDetailActivity.this).upload(bitmap, new UploadCallback<UploadResult>() {
			@Override
			public void onSuccess(UploadResult uploadResult) {
				String imageUrl = uploadResult.getSchemeUrl();
				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtra("imgUrl", imageUrl);
				sendBroadcast(intent);
				progressBar.setVisibility(View.GONE);
				if (positionCamera != -10) {
					if (mapListener.get(positionCamera) != null) {
						mapListener.get(positionCamera).onGroupComment(GroupCommentListener.GroupCommentWhat.GROUP_COMMENT_CAMERA, imageUrl);
					}
					positionCamera = -10;
				}
			}

			@Override
			public void onFailure(com.qualator.upload.model.Status status, Throwable throwable) {
				ToastUtils2.showToast(GroupDetailActivity.this, ToastUtils2.getAppContext().getResources().getString(R.string.community_server_default_error_toast), Toast.LENGTH_SHORT);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize, boolean isFinished) {
			}
		});
	}

	private void shareGroup() {
		// A non-zero status only shows a toast; status 0 still has to pass the share check, and
		// the invite dialog opens only when share data was loaded.
		if (memberStatus != 0) {
			ToastUtils2.showToast(ToastUtils2.getAppContext(), "加入小组，解锁更多功能", Toast.LENGTH_SHORT);
		} else {
			if (ToastUtils2.checkMemberForShare(this, mGroupId + "", memberStatus, refreshCallback, verifyQuestion, verifyType)) {
				if (allData != null && allData.getGroupInviteShare() != null) {
					GroupShareBean shareData = allData.getGroupInviteShare();
					Bundle args = new Bundle();
					ShareBean shareBean = new ShareBean();
					shareBean.jumpUrl = shareData.getInviterH5Url();
					shareBean.title = shareData.getTitle();
					shareBean.desc = shareData.getContent();
					shareBean.imageUrl = shareData.getInviterLogo();
					args.putSerializable("wx_bean", shareBean);
					args.putString("groupId", mGroupId + "");
					args.putString("groupName", groupName + "");
					InviteDialog inviteDialog = new InviteDialog();
					inviteDialog.setArguments(args);
					showDialog(inviteDialog);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each click is dispatched by view id; the apply button and apply layout act only for
		// status 1.
		if (v.getId() == R.id.goback) {
			finish();
		} else if (v.getId() == R.id.msg_area) {
			//小组消息按钮点击的UT 统计
			WDUT.commitClickEvent(KeyboardUtils.TrackEvent.GROUP_MESSAGE);
			GroupNavigator.openGroupMessage(this);
		} else if (v.getId() == R.id.apply_btn) {
			WDUT.commitClickEvent("group_join");
			if (memberStatus == 1) {
				ToastUtils2.showJoinTip(this, mGroupId, memberStatus, "组长通过申请后，就能参与互动啦", refreshCallback, verifyQuestion, verifyType);
			}
		} else if (v.getId() == R.id.group_detail_add_topic_btn) {
			// Blacklisted users see the reason and stop before the publish check.
			if (allData.isBlackUser()) {
				ToastUtils2.showToast(GroupDetailActivity.this, allData.getBlackUserDesc(), 1);
				return;
			}

			if (ToastUtils2.checkMemberForPublish(GroupDetailActivity.this, mGroupId, memberStatus, refreshCallback, verifyQuestion, verifyType)) {
				Bundle args = new Bundle();
				args.putString("groupId", mGroupId);
				args.putBoolean("isGroupLeader", allData.isWhetherAdmin());
				ReleaseDialog fragment = new ReleaseDialog();
				fragment.setArguments(args);
				showDialog(fragment);
				//设置群标签
				if (labels != null) {
					fragment.setGroupLabels(labels);
				}
			}
		} else if (v.getId() == R.id.apply_layout) {
			if (memberStatus == 1) {
				ToastUtils2.showJoinTip(this, mGroupId, memberStatus, "组长通过申请后，就能参与互动啦", refreshCallback, verifyQuestion, verifyType);
			}
		} else if (v.getId() == R.id.share_group) {
			WDUT.commitClickEvent("group_share");
			shareGroup();
		}
	}

	private void showDialog(DialogFragment inviteDialog) {
		// Tagged with the class name, so at most one dialog of each class is added;
		// commitAllowingStateLoss commits even after state is saved.
		if (!inviteDialog.isAdded() && getSupportFragmentManager().findFragmentByTag(inviteDialog.getClass().toString()) == null) {
			FragmentTransaction ft = GroupDetailActivity.this.getSupportFragmentManager().beginTransaction();
			ft.add(inviteDialog, inviteDialog.getClass().toString());
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected boolean shouldUseTransparentStatusBar() {
		return true;
	}

	@Override
	public void scroll() {
		// When the helper reports the top position, the outer layout scrolls down 500px to
		// collapse the header.
		if (scrollableLayout.getHelper().isTop()) {
			scrollableLayout.scrollBy(0, 500);
		}
	}

	private void resetState() {
		// Clears the tab state so the next response rebuilds tabs, listeners and adapter from
		// scratch.
		currentType = 0;
		topicTagId = null;
		detailListeners.clear();
		fragments.clear();
		tabTitles.clear();
		pagerAdapter = null;
	}

	private void reloadData() {
		resetState();
		readArguments(true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshLabel(LabelEvent event) {
		if (event.getType() == 2 || event.getType() == 4) {
			reloadData();
		} else {
			if (event.getType() == 0) {
				reloadData();
			} else if (event.getType() == 3) {
				reloadData();
			}
		}
	}
}
