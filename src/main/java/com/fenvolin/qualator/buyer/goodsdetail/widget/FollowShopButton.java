/*
 * A TextView that shows whether the user follows a shop, flips that state on click and sends the
 * change to the collect API. A click first calls AppUtil.checkLogin with loginHandler; only when
 * it returns true does the state flip, the listener hear the new value, the text, background and
 * color change, and follow or unfollow run for the stored shopId. Any message reaching
 * loginHandler instead forces the followed state and calls follow. A failed follow request rolls
 * the look back through setFollow(false), while a failed unfollow only shows a toast. setShopId
 * should be called before the first click, because String.valueOf on a null shopId sends the text
 * "null".
 */
package com.fenvolin.qualator.buyer.goodsdetail.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.network.collect.CollectApi;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.vap.android.Status;

public class FollowShopButton extends TextView {

	/**
	 * Label shown in the followed state; unfollowedText is shown otherwise, including right after
	 * init.
	 */
	private static String followedText = "已收藏";
	private static String unfollowedText = "+ 收藏店铺";
	/**
	 * Local view state, changed before the server answers, so the button shows the new state while
	 * the request is still running.
	 */
	private boolean isFollowed = false;

	private String shopId;
	private OnFollowChangeListener followListener;

	public interface OnFollowChangeListener {
		void onClick(boolean isFollow);
	}

	// Invoked after a successful login triggered by a click: marks the shop as followed.
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The listener always hears true here, whatever the state was before the message
			// arrived.
			if (followListener != null) {
				followListener.onClick(true);
			}
			isFollowed = true;
			setText(followedText);
			// isFollowed was just set to true, so these conditionals always pick the followed
			// drawable and the grey text, the same look setFollow(true) gives.
			setBackgroundDrawable(isFollowed ? FollowShopButton.this.getResources().getDrawable(
					R.drawable.wdb_bg_follow_btn_success) : FollowShopButton.this.getResources()
					.getDrawable(R.drawable.wdb_goods_bg_shop_btn));
			setTextColor(isFollowed ? Color.parseColor("#999999") : Color.parseColor("#FF333333"));
			follow(shopId);
		}
	};

	public FollowShopButton(Context context) {
		super(context);
		init();
	}

	public FollowShopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FollowShopButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public FollowShopButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void setCallback(OnFollowChangeListener l) {
		followListener = l;
	}

	/**
	 * Changes state and look only, without calling the listener or the network; the follow error
	 * path uses it to roll back. The unfollowed look here uses a different drawable and color from
	 * the one init sets.
	 */
	public void setFollow(boolean followed) {
		isFollowed = followed;
		setText(isFollowed ? followedText : unfollowedText);
		setBackgroundDrawable(isFollowed ? getResources().getDrawable(R.drawable.wdb_bg_follow_btn_success)
				: getResources().getDrawable(R.drawable.wdb_goods_bg_shop_btn));
		setTextColor(isFollowed ? Color.parseColor("#999999") : Color.parseColor("#FF333333"));
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	private void init() {
		// Initial look: unfollowed text, its own background drawable and red text, set before any
		// call to setFollow.
		setText(unfollowedText);
		setCompoundDrawablePadding(4);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_bg_follow_btn));
		setPadding(24, 16, 24, 16);
		setTextColor(Color.parseColor("#FE5A4C"));
		setTextSize(14);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When checkLogin returns false nothing changes here, and the follow can only
				// happen later through loginHandler.
				if (AppUtil.checkLogin(v.getContext(), loginHandler)) {

					if (followListener != null) {
						// The listener gets the new value, computed before isFollowed flips.
						followListener.onClick(!isFollowed);
					}
					isFollowed = !isFollowed;
					setText(isFollowed ? followedText : unfollowedText);
					setBackgroundDrawable(isFollowed ? getResources().getDrawable(
							R.drawable.wdb_bg_follow_btn_success) : getResources().getDrawable(
							R.drawable.wdb_goods_bg_shop_btn));
					setTextColor(isFollowed ? Color.parseColor("#999999") : Color.parseColor("#FF333333"));
					// The request matches the state just shown, so a second click before the first
					// answer sends the opposite request.
					if (isFollowed) {
						follow(shopId);
					} else {
						unfollow(shopId);
					}
				}
			}
		});
	}

	private void follow(String shopId) {
		UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
		request.shopId = String.valueOf(shopId);

		CollectApi.getInstance().collectShop(request, new BaseVapCallback() {
			@Override
			public void onResponse(Object obj) {
				handleFollowResponse((MoveClassifyResponse) obj);
			}

			public void handleFollowResponse(MoveClassifyResponse response) {
				if (!response.hasCollect) {
					if (response.success) {
					}
				}
			}

			// Calls super first, then restores the unfollowed look without telling the listener,
			// and shows the error status as a toast.
			@Override
			public void onError(Status status) {
				super.onError(status);
				setFollow(false);
				ToastManager.appDefaultToast(Globals.getApplication(), status);
			}
		});
	}

	private void unfollow(String shopId) {
		CollectApi.getInstance().cancelCollectShop(String.valueOf(shopId), new BaseVapCallback() {
			@Override
			public void onResponse(Object obj) {
				handleUnfollowResponse((SimpleResponse) obj);
			}

			public void handleUnfollowResponse(SimpleResponse response) {
				if (response.success) {
				}
			}

			// Only a toast; the button keeps the unfollowed look it already shows.
			@Override
			public void onError(Status status) {
				ToastManager.appDefaultToast(Globals.getApplication(), status);
			}
		});
	}

}
