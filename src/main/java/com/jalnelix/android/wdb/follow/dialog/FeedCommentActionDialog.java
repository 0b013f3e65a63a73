/*
 * Shows an action sheet for one feed comment with reply, shield or unshield, delete and cancel
 * entries. `bindComment` stores the comment context and picks the visible entries from who the
 * viewer is: the feed's shop owner, the comment's author, or anyone else. For anyone else it skips
 * the sheet and goes straight to reply. Shield changes and deletions go through the feed API, and
 * their results are reported to the `CommentActionListener`. The fields set in `bindComment` are
 * read by the click handlers and the API callbacks, so `bindComment` must run before any entry is
 * tapped.
 */
package com.jalnelix.android.wdb.follow.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.follow.R;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.request.feed.DelFeedCommentRequest;
import com.jalnelix.android.wdb.follow.view.FeedCommentView;
import com.jalnelix.login.WdLogin;

import melrelor.feedapi.FeedApiProvider;

public class FeedCommentActionDialog extends FollowBaseToUpDialog implements View.OnClickListener {

	final private TextView replyView;
	final private TextView deleteView;
	final private TextView shieldView;
	final private View splitLine1;
	final private View splitLine2;
	final private Context context;

	private int position;
	private FeedCommentView.CommentActionListener commentListener;
	private FeedOneCommentBean comment;
	private boolean topLevel;
	private String feedAuthorId;

	public FeedCommentActionDialog(Context context) {
		super(context, R.layout.wdb_follow_dialog_feed_comment_reply_layout);
		this.context = context;

		replyView = findViewById(R.id.tv_to_reply);
		shieldView = findViewById(R.id.tv_to_shield);
		deleteView = findViewById(R.id.tv_to_del);
		replyView.setOnClickListener(this);
		shieldView.setOnClickListener(this);
		deleteView.setOnClickListener(this);

		// The cancel entry shares `onClick`, where no branch matches its id, so only
		// `super.onClick` runs for it.
		findViewById(R.id.tv_to_cancel).setOnClickListener(this);

		splitLine1 = findViewById(R.id.splite_line_1);
		splitLine2 = findViewById(R.id.splite_line_2);
	}


	/**
	 * Binds the comment and then shows the sheet, or routes straight to reply; a null comment
	 * leaves the dialog untouched and hidden.
	 */
	public void bindComment(final FeedOneCommentBean comment, String feedAuthorId, boolean topLevel,
							final FeedCommentView.CommentActionListener commentListener, final int position) {
		if(comment == null){
			return;
		}

		this.comment = comment;
		this.feedAuthorId = feedAuthorId;
		this.topLevel = topLevel;
		this.commentListener = commentListener;
		this.position = position;

        // Shop-owner view: reply is hidden for a shielded comment or the owner's own comment, and
        // delete is always offered.
        if (comment.isShopOwner(feedAuthorId)) {
            if (comment.isCommentShield() || comment.isCommentAuthor()) {
                setReplyVisible(false);
                splitLine1.setVisibility(View.GONE);
            } else {
                setReplyVisible(true);
                splitLine1.setVisibility(View.VISIBLE);
            }
			// Shield is hidden on the owner's own comment; otherwise its label reflects the
			// comment's current shield state.
			setShieldVisible(!comment.isCommentAuthor(), comment.isCommentShield());

            setDeleteVisible(true);
			splitLine2.setVisibility(View.VISIBLE);
		} else {
			// When the viewer wrote the comment (non-empty user id equal to the logged-in id),
			// only delete is offered and both dividers are hidden.
			if (!TextUtils.isEmpty(comment.authorInfo.userId) && comment.authorInfo.userId.equals(WdLogin.getInstance().getUserId())) {
				setReplyVisible(false);
				setShieldVisible(false, false);
				setDeleteVisible(true);
				splitLine1.setVisibility(View.GONE);
				splitLine2.setVisibility(View.GONE);
			} else {
				// Any other viewer gets no sheet; the reply action runs at once, and the `return`
				// skips `show()`.
				onReply();
				return;
			}
		}
		super.show();
	}

	private void setReplyVisible(boolean isVisiable) {
		if (isVisiable) {
			replyView.setVisibility(View.VISIBLE);
		} else {
			replyView.setVisibility(View.GONE);
		}
	}

	private void setShieldVisible(boolean isVisiable, boolean isShield) {
		if (isVisiable) {
			shieldView.setVisibility(View.VISIBLE);
			if (isShield) {
				shieldView.setText("解除屏蔽");
			} else {
				shieldView.setText("屏蔽");
			}
		} else {
			shieldView.setVisibility(View.GONE);
		}
	}

	private void setDeleteVisible(boolean isVisiable) {
		if (isVisiable) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.tv_to_reply) {
			onReply();
		} else if (id == R.id.tv_to_shield) {
			// Whether this blocks or unblocks is decided inside `shieldComment` from the comment's
			// current state.
			shieldComment(position, comment.commentId, feedAuthorId);
		} else if (id == R.id.tv_to_del) {
			// Delete asks for confirmation first; the left button confirms, and the request is
			// sent only if the network is available.
			CommonDialog.newInstance()
					.setBodyTextById(getContext(), R.string.wdb_follow_confirm_delete_comment)
					.setLeftButtonTextById(getContext(), R.string.wdb_follow_delete)
					.setCommonButtonTextById(getContext(), R.string.wdb_follow_cancel)
					.setLeftBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
								ToastManager.appDefaultToast(AppUtil.getAppContext());
								return;
							}
							deleteComment(position, comment.commentId, feedAuthorId);
						}
					}).showDialog(context);
		}
	}

	private void onReply() {
		// On a nested comment, reply is refused when the parent comment is shielded and the viewer
		// is not the comment's author.
		if (!topLevel && comment.isParentCommentShield() && !comment.isCommentAuthor()) {
			ToastManager.appDefaultToast(getContext(), "你对这条动态的发言已被屏蔽，暂不能回复其他人");
			return;
		}
		if (commentListener != null) {
			if (commentListener != null) {
				commentListener.onReplyClick(comment, position);
			}
		}
	}

	/**
	 * Blocking and unblocking both send a `DelFeedCommentRequest` carrying the comment id and the
	 * feed author id.
	 */
	private void shieldComment(final int position, long commentId, String feedAuthorId) {
		DelFeedCommentRequest request = new DelFeedCommentRequest();
		request.commentId = commentId;
		try {
			// The request takes the author id as a number; one that doesn't parse is left at 0.
			request.feedAuthorId = Long.parseLong(feedAuthorId);
		} catch (NumberFormatException e) {
		}
		if (comment.isCommentShield()) {//解除屏蔽
			FeedApiProvider.getFeedApi().unblockComment(request, new ThorCallback<Object>() {
				@Override
				public void onSuccess(ThorStatus thorStatus, Object o) {
					// The comment's state is changed in place before the listener is called, so
					// the listener sees the new state through `onDeleteClick`.
					comment.commentState = 0;
					if (commentListener != null) {
						commentListener.onDeleteClick(comment, position);
					}
					ToastManager.appDefaultToast(getContext(), "解除屏蔽成功");
				}

				@Override
				public void onFailure(ThorException e) {
					ToastManager.appDefaultToast(getContext(), "解除屏蔽失败，请稍后重试");
				}
			});
		} else {//屏蔽
			FeedApiProvider.getFeedApi().blockComment(request, new ThorCallback<Object>() {
				@Override
				public void onSuccess(ThorStatus thorStatus, Object o) {
					// Blocking writes -2 into the same field that unblocking resets to 0, and the
					// listener is notified the same way.
					comment.commentState = -2;
					if (commentListener != null) {
						commentListener.onDeleteClick(comment, position);
					}
					ToastManager.appDefaultToast(getContext(), "屏蔽成功");
				}

				@Override
				public void onFailure(ThorException e) {
					ToastManager.appDefaultToast(getContext(), "屏蔽失败，请稍后重试");
				}
			});
		}
	}

	private void deleteComment(final int position, long commentId, String feedAuthorId) {
		DelFeedCommentRequest request = new DelFeedCommentRequest();
		request.commentId = commentId;
		try {
			// The request takes the author id as a number; one that doesn't parse is left at 0.
			request.feedAuthorId = Long.parseLong(feedAuthorId);
		} catch (NumberFormatException e) {
		}
		// A successful deletion reports only the list position through `onPositionClick`; on
		// failure nothing changes locally apart from the toast.
		FeedApiProvider.getFeedApi().deleteComment(request, new ThorCallback<Object>() {
			@Override
			public void onSuccess(ThorStatus thorStatus, Object o) {
				if (commentListener != null) {
					commentListener.onPositionClick(position);
				}
				ToastManager.appDefaultToast(getContext(), "删除成功");
			}

			@Override
			public void onFailure(ThorException e) {
				ToastManager.appDefaultToast(getContext(), "删除失败，请稍后重试");
			}
		});
	}
}
