/*
 * Shows one saying, picked by the "sayingId" parameter, with its comment list, a favour toggle and
 * an optional share action. onCreate sends the detail request and the first comment page request
 * one after the other, and each fills the screen when its answer arrives. bindDetail stores the
 * detail response and the shop id, permission flags, favour state and favour list that the click
 * handlers read later. Favour and unfavour change the local count and list, redraw the header and
 * post "backuser_praise_finish". Comments are paged by the shared page field.
 */
package com.jalnelix.android.wdb.backuser;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.utils.ToastUtils;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelPraiseResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserDetailRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserDetailResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserFavourInfo;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPermissionRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPermissionResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseResponse;
import com.jalnelix.android.wdb.backuser.event.PraiseEvent;
import com.fenvolin.qualator.buyer.backuser.view.BackUserDetailHeadView;
import com.jalnelix.android.wdb.backuser.view.CommentInputDialog;
import com.jalnelix.android.wdb.backuser.view.CommentPopupHelper;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;
import melrelor.backuser.CommentAdapter;
import melrelor.api.BackUserService;
import melrelor.share.ActivityFinder;
import com.qualator.android.lib.navcpt.LoginChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks on the write-comment text and the favour layout come through onClick; taps and long
 * presses on comment rows come through the listener set in bindDetail.
 */
public class BackUserDetailActivity extends DefaultActivity implements View.OnClickListener {

	/**
	 * REFRESH_MODE resets page to 1 and replaces the adapter data; LOAD_MORE_MODE advances page
	 * and appends to it.
	 */
	private static final int REFRESH_MODE = 0;
	private static final int LOAD_MORE_MODE = 1;

	protected static final Logger LOG = Logger.getLogger("backuser-detail");

	private WdRecyclerView recyclerView;
	private WDLoadingLayout loadingLayout;
	private CommonTitlebar titlebar;
	private BackUserDetailHeadView headView;
	private CommentAdapter commentAdapter;

	private LinearLayout praiseLayout;
	private ImageView praiseIcon;
	private TextView writeCommentText;
	private TextView praiseCount;

	/**
	 * Parsed once in onCreate and sent with every detail, comment, favour and add-comment request.
	 */
	private long sayingId;
	/**
	 * Starts from saying.favourNum and then changes only locally, +1 on a successful favour and -1
	 * on a successful unfavour; it is never re-read from the server.
	 */
	private int favourCount;
	/**
	 * Starts as an empty list, is replaced by the server's favours when those are non-null, and is
	 * changed in place by praise and cancelPraise.
	 */
	private List<BackUserFavourInfo> favourList = new ArrayList<BackUserFavourInfo>();
	/**
	 * Set from the detail response and overwritten by the permission refresh in loginHandler; the
	 * click handlers read the current value.
	 */
	private boolean canAddComment;
	private boolean canAddFavour;
	private boolean hasFavoured;
	private BackUserDetailResponse detailResponse;
	private BackUserCommentResponse commentResponse;
	/**
	 * Holds the comment dialog's text between openings and is cleared only after a comment is
	 * added, so a failed submit keeps the text.
	 */
	private String commentDraft;
	/**
	 * 1-based number of the last comment page requested.
	 */
	private int page;
	/**
	 * Null until bindDetail runs, so an onResume that runs before the detail arrives reports no
	 * shop id.
	 */
	private String shopId;
	private String shareUrl;

	/**
	 * Receives the message LoginChecker sends through this handler and re-fetches comment and
	 * favour permissions for the saying's shop. It reads detailResponse.saying, so it does nothing
	 * until the detail has been bound.
	 */
	private Handler loginHandler = new Handler(new Handler.Callback() {
		@Override public boolean handleMessage(Message msg) {
			if (detailResponse == null || detailResponse.saying == null) {
				return true;
			}
			// The request needs the saying's shop id, which is why the null check above comes
			// first.
			final BackUserPermissionRequest permissionRequest = new BackUserPermissionRequest();
			permissionRequest.shopId = detailResponse.saying.shopId;
			ThorManager.getInstance().getService(BackUserService.class)
					.getPermission(permissionRequest, new ThorLifecycleCallback(BackUserDetailActivity.this) {
						@Override public void onSuccessWithLifecycle(ThorStatus s, Object o) {
							handlePermission(s, (BackUserPermissionResponse)o);
						}

						// On failure both permission flags keep their previous values.
						@Override public void onFailureWithLifecycle(ThorException e) {

						}

						// Overwrites both flags with whatever the server returned, even if the
						// user was already shown the other state.
						public void handlePermission(ThorStatus status, BackUserPermissionResponse response) {
							canAddComment = response.canAddComment;
							canAddFavour = response.canAddFavour;
						}
					});
			return true;
		}
	});


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_backuser_detail_activity);
		// A missing or empty id closes the screen before any view is set up or any request is
		// sent.
		String sayingIdString = mParams.get("sayingId");
		if (TextUtils.isEmpty(sayingIdString)) {
			finish();
			return;
		}
		sayingId = NumberUtils.toLong(sayingIdString);
		initViews();

		// The comment request does not wait for the detail, so comments can be bound before the
		// header and the permissions.
		loadDetail();
		loadComments(REFRESH_MODE);
	}

	@Override protected void onResume() {
		super.onResume();
		// Sent on every resume, so after the detail arrives later resumes report the real shop id.
		NullMap map = new NullMap();
		map.put("backtalkId", sayingId + "");
		map.put("shopId", shopId);
		WDUT.updatePageProperties(map);
	}

	private void initViews() {
		recyclerView = (WdRecyclerView)findViewById(R.id.recycler_view);
		loadingLayout = (WDLoadingLayout)findViewById(R.id.loading_layout);
		praiseIcon = (ImageView) findViewById(R.id.praise_icon);
		praiseCount = (TextView) findViewById(R.id.praise_count);
		titlebar = (CommonTitlebar)findViewById(R.id.titlebar);
		writeCommentText = (TextView) findViewById(R.id.write_comment_text);
		praiseLayout = (LinearLayout) findViewById(R.id.click_praise_layout);

		writeCommentText.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);

		commentAdapter = new CommentAdapter();
		recyclerView.setAdapter(commentAdapter);
		recyclerView.removeDefaultItemDecoration();
		// Only pulling from the end loads more, so onPullDownToRefresh below is left empty.
		recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
		recyclerView.openPreLoading(10);
		// Adds a 50-pixel blank footer, since LayoutParams sizes are in pixels, so the last
		// comment is not flush with the bottom.
		View endView = new View(this);
		endView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
		recyclerView.addFooterView(endView);
		recyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override public void onPullUpToRefresh() {
				loadComments(LOAD_MORE_MODE);
			}

			@Override public void onPullDownToRefresh() {

			}
		});
	}

	private void loadDetail() {
		BackUserDetailRequest request = new BackUserDetailRequest();
		request.sayingId = sayingId;
		ThorManager.getInstance().getService(BackUserService.class)
				.getDetail(request, new ThorLifecycleCallback(this) {
					@Override public void onSuccessWithLifecycle(ThorStatus s, Object o) {
						final BackUserDetailResponse response = (BackUserDetailResponse)o;
						handleDetail(s, response);
					}

					@Override public void onFailureWithLifecycle(ThorException e) {
						// Server code 8004 shows the empty-saying image with the server's
						// description; any other failure shows the no-network state.
						if (e.getCode() == 8004) {
							loadingLayout.showImageMessage(e.getDescription(),R.drawable.wdb_backuser_repursay_empty);
						} else {
							loadingLayout.showNoNetwork();
						}
					}

					public void handleDetail(ThorStatus status, final BackUserDetailResponse response) {
						loadingLayout.showNormal();
						bindDetail(response);
					}
				});
	}

	private void bindDetail(final BackUserDetailResponse response) {
		this.detailResponse = response;
		// A null response or saying is still stored, but nothing is bound and the permission flags
		// stay false.
		if (this.detailResponse == null || this.detailResponse.saying == null) {
			return;
		}
		// Must be set before bindHeader and the share widget, which read the saying from the
		// stored response.
		this.shopId = this.detailResponse.saying.shopId;
		bindHeader(this.detailResponse);

		hasFavoured = this.detailResponse.saying.hasFavoured;
		canAddComment = this.detailResponse.canAddComment;
		canAddFavour = this.detailResponse.canAddFavour;
		// A favoured saying shows the pressed icon and the highlight colour; otherwise the plain
		// icon and dark text.
		if (hasFavoured) {
			praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_press_icon);
			praiseCount.setTextColor(Color.parseColor("#FE5A4C"));
		} else {
			praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_icon);
			praiseCount.setTextColor(Color.parseColor("#333333"));
		}

		int favourNum = this.detailResponse.saying.favourNum;
		favourCount = favourNum;
		// A count of zero or less shows the "赞同" label instead of a number.
		if (favourNum <= 0) {
			praiseCount.setText("赞同");
		} else {
			praiseCount.setText(ActivityFinder.formatCount(favourNum));
		}

		hasFavoured = this.detailResponse.saying.hasFavoured;
		// When the server sends no favour list the previous list is kept, which on first bind is
		// the empty one.
		if (this.detailResponse.saying.favours != null) {
			favourList = this.detailResponse.saying.favours;
		}

		shareUrl = this.detailResponse.shareUrl;
		// The share icon is added only when the server sends a share URL.
		if (!TextUtils.isEmpty(shareUrl)) {
			titlebar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_backuser_share_icon, 18, 18, new View.OnClickListener() {
				@Override public void onClick(View v) {
					String shareImage = "";
					// Uses the first image of the saying, or a fixed default image if there are no
					// images or the first is empty.
					if (detailResponse.saying.imgList != null && detailResponse.saying.imgList.size() > 0) {
						shareImage = detailResponse.saying.imgList.get(0);
					}
					if (TextUtils.isEmpty(shareImage)) {
						shareImage = "https://images.example/share_default_150_150.png";
					}
					ActivityFinder.shareSaying(
							v.getContext(),
							"示例商城回头客·说",
							detailResponse.saying.text,
							shareImage,
							shareUrl,
							shareListener);
				}
			});
		}

		commentAdapter.setActionListener(new CommentAdapter.CommentActionListener() {
			@Override
			public void onCommentClick(String replyUserId, long replyId, String replyUserName) {
				// Replying needs a logged-in user who is not the author of the tapped comment; in
				// any other case the tap does nothing.
				if (WdLogin.getInstance().isLogin() && !WdLogin.getInstance().getUserId().equals(""+replyUserId)) {
					// Uses the canAddComment field, which a permission refresh may have changed.
					if (canAddComment) {
						showCommentInput(replyId, replyUserName);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						// The click event type is "0" when the current user wrote the saying, "1"
						// for other users and "2" when commenting is not allowed.
						if (WdLogin.getInstance().getUserId().equals(detailResponse.saying.authorInfo.userId)) {
							hashMap.put("type", "0");
						} else {
							hashMap.put("type", "1");
						}
						WDUT.commitClickEvent("shop_back_reply",hashMap);
					} else {
						// The server's reason is shown when present, otherwise a fixed reply
						// message.
						String reason = TextUtils.isEmpty(detailResponse.cannotCommentReason) ?
								"目前只有回头客才能回复哦" : detailResponse.cannotCommentReason;
						ToastManager.appDefaultToast(BackUserDetailActivity.this, reason);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("type", "2");
						WDUT.commitClickEvent("shop_back_reply",hashMap);
						LOG.i("comment_can_not");
					}
				}
			}

			@Override
			public void onCommentLongPress(final int position, final long commentId, View anchorView, boolean isSellerCmtOrMineCmt) {
				// The popup gets isSellerCmtOrMineCmt, and its delete callback below removes the
				// row.
				CommentPopupHelper.show(BackUserDetailActivity.this,anchorView, isSellerCmtOrMineCmt, new CommentPopupHelper.CommentDeleteListener() {
					@Override
					public void onDelete() {
						WDUT.commitClickEvent("comment_delete");
						// The row is removed from the adapter before the server answers; on
						// failure only a toast is shown and the row stays removed.
						commentAdapter.remove(position);
						commentAdapter.notifyDataSetChanged();
						BackUserCancelCommentRequest request = new BackUserCancelCommentRequest();
						request.commentId = commentId;
						ThorManager.getInstance().getService(BackUserService.class).cancelComment(request,
								new ThorLifecycleCallback(BackUserDetailActivity.this) {
									@Override public void onSuccessWithLifecycle(ThorStatus arg0, Object arg1) {
										BackUserCancelCommentResponse response = (BackUserCancelCommentResponse)arg1;
										handleCancelComment(arg0,response);
									}
									@Override public void onFailureWithLifecycle(ThorException arg0) {
										ToastManager.appDefaultToast(BackUserDetailActivity.this, "网络异常");
									}

									public void handleCancelComment(ThorStatus status, BackUserCancelCommentResponse response) {

									}
								});
					}
				});
			}
		});
	}

	private void loadComments(final int mode) {
		// Example: a refresh sets page to 1, two load-mores then ask for pages 2 and 3, and a
		// failed load-more moves it back by one.
		if (mode == REFRESH_MODE) {
			page = 1;
		} else {
			page++;
		}
		BackUserCommentRequest request = new BackUserCommentRequest();
		request.page = page;
		// Each request asks for 20 comments, but auto-loading is paused only when fewer than 10
		// come back. For example, 7 comments pause it and 20 end the refresh so more can load.
		request.limit = 20;
		request.sayingId = sayingId;
		ThorManager.getInstance().getService(BackUserService.class)
				.getComments(request, new ThorLifecycleCallback(this) {
					@Override public void onSuccessWithLifecycle(ThorStatus s, Object o) {
						BackUserCommentResponse response = (BackUserCommentResponse)o;
						handleComments(s, response);
					}

					public void handleComments(ThorStatus status, BackUserCommentResponse response) {
						// A null response or comment list leaves the adapter and the loading state
						// unchanged.
						if (response != null && response.comments != null) {
							if (mode == REFRESH_MODE) {
								commentAdapter.setNewData(response.comments);
							} else {
								commentAdapter.addData(response.comments);
							}
							if (response.comments.size() < 10) {
								recyclerView.pauseAutoLoading();
							} else {
								recyclerView.onRefreshComplete();
							}
						}
					}

					@Override
					public void onFailureWithLifecycle(ThorException e) {
						// Undoing the increment makes the next pull-up ask for the same page
						// again; a refresh needs no undo because it always sets page to 1.
						if (mode != REFRESH_MODE) {
							page--;
						}
						recyclerView.onRefreshComplete();
					}
				});
	}

	private void bindHeader(BackUserDetailResponse response) {
		// Clearing the headers first keeps a rebind from adding a second header; the header view
		// itself is created once and reused.
		recyclerView.removeAllHeadView();
		if (headView == null) {
			headView = new BackUserDetailHeadView(this);
		}
		headView.setData(response);
		// Reads the stored detailResponse rather than the parameter, which works because
		// bindDetail stores it before calling this method.
		headView.setFavours(detailResponse.saying.favours,detailResponse.saying.favourNum);
		headView.setOnDelectSayingListener(new BackUserDetailHeadView.DeleteSayingListener() {
			@Override
			public void onDeleteSaying() {
				// Deleting the saying from the header replaces the screen with the deleted
				// message.
				loadingLayout.showImageMessage("说说已被删除",R.drawable.wdb_backuser_repursay_empty);
			}
		});
		recyclerView.addHeaderView(headView);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.write_comment_text) {
			// Taps before the detail arrives are ignored, because the permission flags and the
			// author id come from it.
			if (detailResponse == null) {
				return;
			}
			// When the check fails the tap is dropped; the handler passed in is the one that
			// re-fetches permissions.
			if (!LoginChecker.check(this, loginHandler)) {
				return;
			}
			if (canAddComment) {
				// A replyId of -1 marks a top-level comment; submitComment sends no reply id for
				// it.
				showCommentInput(-1, "");
				HashMap<String, String> hashMap = new HashMap<String, String>();
				if (WdLogin.getInstance().getUserId().equals(detailResponse.saying.authorInfo.userId)) {
					hashMap.put("type", "0");
				} else {
					hashMap.put("type", "1");
				}
				WDUT.commitClickEvent("shop_back_reply",hashMap);
			} else {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("type", "2");
				WDUT.commitClickEvent("shop_back_reply",hashMap);
				String reason = TextUtils.isEmpty(detailResponse.cannotCommentReason) ?
						"目前只有回头客才能评论哦" : detailResponse.cannotCommentReason;
				ToastManager.appDefaultToast(this, reason);
				LOG.i("comment_can_not");
			}
		} else if (id == R.id.click_praise_layout) {
			if (!LoginChecker.check(this, loginHandler)) {
				return;
			}
			// Without favour permission the tap does nothing and shows no message.
			if (!canAddFavour) {
				return;
			}
			// The current favour state decides the direction: a favoured saying is unfavoured,
			// otherwise it is favoured.
			if (hasFavoured) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("type", "1");
				WDUT.commitClickEvent("shop_back_zan",hashMap);
				cancelPraise();
			} else {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("type", "0");
				WDUT.commitClickEvent("shop_back_zan",hashMap);
				praise();
			}
		}
	}

	private void showCommentInput(final long replyId, String replyUserName) {
		// A saved draft is shown as the dialog text with false as the second argument. Otherwise a
		// prompt is shown, the comment prompt when replyId is below 0 or "回复" plus the user name.
		// One draft is shared by all reply targets, and submit uses the current replyId.
		CommentInputDialog.getInstance().show(this, TextUtils.isEmpty(commentDraft) ? (replyId < 0 ? "请输入评论内容: " : "回复" + replyUserName + ":") : commentDraft,
				TextUtils.isEmpty(commentDraft),
				new CommentInputDialog.CommentInputListener() {
					@Override public void onSubmit(String comment) {
						submitComment(replyId, comment);
					}

					@Override
					public void onDraftChanged(String text) {
						commentDraft = text;
					}
				});
	}

	private void praise() {
		BackUserPraiseRequest request = new BackUserPraiseRequest();
		request.sayingId = sayingId;
		ThorManager.getInstance().getService(BackUserService.class)
				.praise(request, new ThorLifecycleCallback(this) {
					@Override public void onSuccessWithLifecycle(ThorStatus s, Object o) {
						BackUserPraiseResponse response = (BackUserPraiseResponse)o;
						handlePraise(s, response);
					}

					@Override public void onFailureWithLifecycle(ThorException e) {
						// Code 8006 sets the favoured state and the pressed look but leaves the
						// count and the favour list as they were.
						if (e.getCode() == 8006) {
							hasFavoured = true;
							praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_press_icon);
							praiseCount.setTextColor(Color.parseColor("#FE5A4C"));
						} else {
							ToastUtils.show(BackUserDetailActivity.this, e.getDescription());
						}
					}


					public void handlePraise(ThorStatus status, final BackUserPraiseResponse response) {
						hasFavoured = true;
						praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_press_icon);
						// Example: a count of 5 becomes 6 and is shown through formatCount.
						favourCount++;
						praiseCount.setText(ActivityFinder.formatCount(favourCount));
						praiseCount.setTextColor(Color.parseColor("#FE5A4C"));
						if (favourList == null) {
							favourList = new ArrayList<BackUserFavourInfo>();
						}
						// The new favour goes first in the list shown by the header.
						favourList.add(0,response.favour);
						headView.setFavours(favourList,favourCount);
						//发出点赞的消息，通知列表页的赞同也变
						PraiseEvent praiseEvent= new PraiseEvent();
						praiseEvent.praised = true;
						praiseEvent.sayingId = sayingId;
						praiseEvent.favour = response.favour;
						WDMessager.getInstance().post("backuser_praise_finish",praiseEvent);
					}
				});
	}

	private void cancelPraise() {
		BackUserPraiseRequest request = new BackUserPraiseRequest();
		request.sayingId = sayingId;
		ThorManager.getInstance().getService(BackUserService.class)
				.cancelPraise(request, new ThorLifecycleCallback(this) {
					@Override public void onSuccessWithLifecycle(ThorStatus s, Object o) {
						BackUserCancelPraiseResponse response = (BackUserCancelPraiseResponse)o;
						handleCancelPraise(s, response);
					}

					@Override public void onFailureWithLifecycle(ThorException e) {
						ToastUtils.show(BackUserDetailActivity.this, e.getDescription());
					}

					public void handleCancelPraise(ThorStatus status, final BackUserCancelPraiseResponse response) {
						hasFavoured = false;
						praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_icon);
						// Example: a count of 1 becomes 0, and the label replaces the number.
						favourCount--;
						if (favourCount <= 0) {
							praiseCount.setText("赞同");
						} else {
							praiseCount.setText(ActivityFinder.formatCount(favourCount));
						}
						praiseCount.setTextColor(Color.parseColor("#333333"));
						BackUserFavourInfo cancelFavourInfo = null;
						// Removes the first favour whose author id matches the logged-in user; the
						// break right after the removal keeps the for-each loop from going on over
						// the changed list.
						for (BackUserFavourInfo info : favourList) {
							if (WdLogin.getInstance().getUserId().equals(""+info.authorInfo.userId)) {
								favourList.remove(info);
								cancelFavourInfo = info;
								break;
							}
						}
						headView.setFavours(favourList, favourCount);
						//发出取消点赞的消息，通知列表页的赞同也变
						PraiseEvent praiseEvent= new PraiseEvent();
						praiseEvent.praised = false;
						praiseEvent.sayingId = sayingId;
						// Null when no matching favour was found in the local list.
						praiseEvent.favour = cancelFavourInfo;
						WDMessager.getInstance().post("backuser_praise_finish",praiseEvent);
					}
				});
	}

	private void submitComment(final long replyId, String comment) {
		final BackUserAddCommentRequest request = new BackUserAddCommentRequest();
		request.sayingId = sayingId;
		request.content = comment;
		// Only a positive id is sent as a reply target; -1 from the write-comment button, or 0,
		// sends null, and the null later picks the success toast.
		if (replyId > 0) {
			request.replyId = replyId;
		} else {
			request.replyId = null;
		}
		ThorManager.getInstance().getService(BackUserService.class)
				.addComment(request, new ThorLifecycleCallback(this) {
					@Override public void onSuccessWithLifecycle(ThorStatus s, Object o) {
						BackUserAddCommentResponse response = (BackUserAddCommentResponse)o;
						handleAddComment(s, response);
					}
					@Override
					public void onFailureWithLifecycle(ThorException e) {
						// The toast uses the application context, and a fixed failure text when
						// the server gives no description.
						if (TextUtils.isEmpty(e.getDescription())) {
							ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论失败");
						} else {
							ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
						}
					}

					public void handleAddComment(ThorStatus status, final BackUserAddCommentResponse response) {

						// The new comment is appended after all loaded comments, whatever page
						// they came from.
						commentAdapter.add(commentAdapter.getData().size(), response.comment);
						commentAdapter.notifyDataSetChanged();
						// Clearing the draft here means the next dialog shows a prompt instead of
						// the sent text.
						commentDraft = "";

						recyclerView.smoothScrollToPosition(commentAdapter.getData().size());
						if (request.replyId == null) {
							ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");
						} else {
							ToastManager.appDefaultToast(AppUtil.getAppContext(), "回复成功");
						}
					}
				});
	}

	@Override
	public void finish() {
		ActivityStore.detectAppTask(this);
		super.finish();
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		super.startActivities(intents, options);
		// ActivityStore records the start after super in these overrides, but before super in
		// startActivityIfNeeded.
		ActivityStore.recordStartNext(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		ActivityStore.recordStartNext(this);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		ActivityStore.recordStartNext(this);
		return super.startActivityIfNeeded(intent, requestCode, options);
	}


	/**
	 * Only share clicks are tracked; error, completion and cancel are ignored.
	 */
	private WDBShareManager.ShareResultListener shareListener = new WDBShareManager.ShareLifeListener() {

		@Override
		public void onShareError(int shareId, Map<String, Object> context, String error) {
		}

		@Override
		public void onShareComplete(int shareId, Map<String, Object> context) {
		}

		@Override
		public void onShareCancel(int shareId, Map<String, Object> context) {
		}

		@Override
		public void onShareClick(int shareId) {
			WDUT.trackClickEvent("shop_back_share");
		}
	};

}
