/*
 * Builds a share dialog that slides up from the bottom and shows one tile per share target. A
 * static table maps each share-type code to an icon and label, and the entries depend on
 * ShareUtil.APP_NAME. Every constructor picks an item list and calls initDialog, which inflates
 * the layout, sets up the window, adds one ShareView per item tagged with its type, and caps the
 * grid's columns. When a tile is clicked, onClick reads the tag and checks connectivity for
 * targets that need it. It then reports the type to the listener and dismisses. ShareUtil.shareR
 * holds the app's resource ids: index 0 is the dialog layout, index 1 is the tile layout, and
 * higher indices are icons.
 */
package com.qualator.share.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualator.share.GridLayout;
import com.qualator.share.R;
import com.qualator.share.util.ShareUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareDialog extends Dialog implements View.OnClickListener {
	/**
	 * Column cap used when a constructor takes no maxColumns; initDialog lowers it further to the
	 * number of tiles actually added.
	 */
	private static final int DEFAULT_COUNT = 4;
	/**
	 * Filled once in the static block and keyed by share type, with insertion order kept.
	 * getShareItem returns null for any type not registered under the current app name, and
	 * initDialog skips those nulls.
	 */
	private static final Map<Integer, ShareItem> ITEMS = new LinkedHashMap<>();

	/**
	 * The codes are only compared, used as map keys and used as view tags, so each must stay
	 * distinct; they are not numbered in declaration order.
	 */
	public static final int SHARE_TYPE_WEIXIN_FRIEND = 1;//微信好友（分享连接）
	public static final int SHARE_TYPE_WEIXIN_FRIENDGROUP = 2;//微信朋友圈（分享连接）
	public static final int SHARE_TYPE_QQ = 3;//QQ好友（分享连接）
	public static final int SHARE_TYPE_QQ_ZONE = 4;//QQ空间（分享连接）
	public static final int SHARE_TYPE_SINA = 5;//新浪微博（分享连接）
	public static final int SHARE_TYPE_ALBUMS = 6;//保存图片

	public static final int SHARE_TYPE_COPYURL = 7;//复制链接
	public static final int SHARE_TYPE_REPORT = 8;//举报

	public static final int SHARE_TYPE_COPYURL_ADD_TITLE = 9;//链接 + 标题

	public static final int SHARE_TYPE_QR_CODE = 12;//二维码
	public static final int SHARE_TYPE_JALNELIX_FRIEND = 16;//店内好友

	public static final int SHARE_TYPE_WEIXIN_FRIEND_IMAGE = 10;//微信好友图片(shareimage)
	public static final int SHARE_TYPE_WEIXIN_FRIENDGROUP_IMAGE = 11;//微信朋友圈图片(shareimage)

	public static final int SHARE_TYPE_WEIXIN_FRIEND_VIDEO = 13;//微信好友(微信视频分享)
	public static final int SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO = 17;//微信朋友圈(微信视频分享)

	public static final int SHARE_TYPE_QQ_IMAGE = 14;//QQ好友(shareimage）
	public static final int SHARE_TYPE_QQ_ZONE_IMAGE = 15;//QQ空间（shareimage）


	/**
	 * May stay null; onClick checks it before calling.
	 */
	protected OnShareListener mListener;
	private Context mContext;
	private GridLayout gridLayout;
	private Animation animation;
	/**
	 * Null when the inflated layout has no cps_share_view; setJumpUrl checks for that.
	 */
	private LinearLayout cpsShareView;

	static {
		/** wdbuyer 应用使用替换的分享图标 */
		if (ShareUtil.APP_NAME.equals("wdbuyer")) {
			// This branch reads indices up to 12, so the array is reloaded when it is missing or
			// holds fewer than 13 entries.
			if (ShareUtil.shareR == null || ShareUtil.shareR.length < 13) {
				ShareUtil.shareR = ShareUtil.readRList();
			}
			ITEMS.put(SHARE_TYPE_SINA, new ShareItem(SHARE_TYPE_SINA, ShareUtil.shareR[2], "微博"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND, ShareUtil.shareR[3], "微信好友"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP, ShareUtil.shareR[4], "朋友圈"));
			ITEMS.put(SHARE_TYPE_QQ, new ShareItem(SHARE_TYPE_QQ, ShareUtil.shareR[5], "QQ好友"));
			ITEMS.put(SHARE_TYPE_QQ_ZONE, new ShareItem(SHARE_TYPE_QQ_ZONE, ShareUtil.shareR[6], "QQ空间"));
			ITEMS.put(SHARE_TYPE_COPYURL, new ShareItem(SHARE_TYPE_COPYURL, ShareUtil.shareR[7], "复制链接"));
			ITEMS.put(SHARE_TYPE_ALBUMS, new ShareItem(SHARE_TYPE_ALBUMS, ShareUtil.shareR[8], "保存图片"));
			ITEMS.put(SHARE_TYPE_QR_CODE,new ShareItem(SHARE_TYPE_QR_CODE, ShareUtil.shareR[9], "二维码分享"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND_VIDEO, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND_VIDEO, ShareUtil.shareR[10], "微信好友"));
			ITEMS.put(SHARE_TYPE_JALNELIX_FRIEND, new ShareItem(SHARE_TYPE_JALNELIX_FRIEND, ShareUtil.shareR[11], "商城好友"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO, ShareUtil.shareR[12], "朋友圈"));
			/** tuwen 应用同样使用替换的分享图标 */
		} else if (ShareUtil.APP_NAME.equals("tuwen")) {
			// This branch reads indices up to 9, so it needs at least 10 entries.
			if (ShareUtil.shareR == null || ShareUtil.shareR.length < 10) {
				ShareUtil.shareR = ShareUtil.readRList();
			}
			ITEMS.put(SHARE_TYPE_SINA, new ShareItem(SHARE_TYPE_SINA, ShareUtil.shareR[2], "微博"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND, ShareUtil.shareR[3], "微信好友"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP, ShareUtil.shareR[4], "朋友圈"));
			ITEMS.put(SHARE_TYPE_QQ, new ShareItem(SHARE_TYPE_QQ, ShareUtil.shareR[5], "QQ好友"));
			ITEMS.put(SHARE_TYPE_QQ_ZONE, new ShareItem(SHARE_TYPE_QQ_ZONE, ShareUtil.shareR[6], "QQ空间"));
			ITEMS.put(SHARE_TYPE_COPYURL, new ShareItem(SHARE_TYPE_COPYURL, ShareUtil.shareR[7], "复制链接"));
			ITEMS.put(SHARE_TYPE_ALBUMS, new ShareItem(SHARE_TYPE_ALBUMS, ShareUtil.shareR[8], "保存图片"));
			ITEMS.put(SHARE_TYPE_QR_CODE, new ShareItem(SHARE_TYPE_QR_CODE, ShareUtil.shareR[9], "二维码分享"));
			// The image variants reuse the link icons at indices 3 and 4.
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND_IMAGE, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND_IMAGE, ShareUtil.shareR[3], "微信"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP_IMAGE, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP_IMAGE, ShareUtil.shareR[4], "朋友圈"));
		} else {
			// Only this branch uses the bundled drawables. It is also the only one that registers
			// SHARE_TYPE_REPORT, SHARE_TYPE_COPYURL_ADD_TITLE and the two QQ image types.
			ITEMS.put(SHARE_TYPE_SINA, new ShareItem(SHARE_TYPE_SINA, R.drawable.share_icon_sina, "新浪微博"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND, R.drawable.share_icon_weixin, "微信好友"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP, R.drawable.share_icon_weixin_friend, "朋友圈"));
			ITEMS.put(SHARE_TYPE_QQ, new ShareItem(SHARE_TYPE_QQ, R.drawable.share_icon_qq, "QQ好友"));
			ITEMS.put(SHARE_TYPE_QQ_ZONE, new ShareItem(SHARE_TYPE_QQ_ZONE, R.drawable.share_icon_qzone, "QQ空间"));
			ITEMS.put(SHARE_TYPE_COPYURL, new ShareItem(SHARE_TYPE_COPYURL, R.drawable.share_icon_copy_link, "复制链接"));
			ITEMS.put(SHARE_TYPE_ALBUMS, new ShareItem(SHARE_TYPE_ALBUMS, R.drawable.share_icon_save_pic, "保存图片"));
			ITEMS.put(SHARE_TYPE_REPORT, new ShareItem(SHARE_TYPE_REPORT, R.drawable.share_icon_report, "举报"));
			ITEMS.put(SHARE_TYPE_COPYURL_ADD_TITLE, new ShareItem(SHARE_TYPE_COPYURL_ADD_TITLE, R.drawable.share_icon_copyurl_add_title, "复制链接+标题"));
			ITEMS.put(SHARE_TYPE_QR_CODE, new ShareItem(SHARE_TYPE_QR_CODE, R.drawable.share_icon_save_pic, "二维码分享"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND_IMAGE, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND_IMAGE, R.drawable.share_icon_weixin, "微信"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP_IMAGE, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP_IMAGE, R.drawable.share_icon_weixin_friend, "朋友圈"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIEND_VIDEO, new ShareItem(SHARE_TYPE_WEIXIN_FRIEND_VIDEO, R.drawable.share_icon_save_pic, "微信视频"));
			ITEMS.put(SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO, new ShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP_VIDEO, R.drawable.share_icon_save_pic, "朋友圈视频"));

			ITEMS.put(SHARE_TYPE_QQ_IMAGE, new ShareItem(SHARE_TYPE_QQ_IMAGE, R.drawable.share_icon_qq, "QQ图片"));
			ITEMS.put(SHARE_TYPE_QQ_ZONE_IMAGE, new ShareItem(SHARE_TYPE_QQ_ZONE_IMAGE, R.drawable.share_icon_qzone, "QQ空间图片"));
		}
	}

	public void setListener(OnShareListener mListener) {
		this.mListener = mListener;
	}

	public ShareDialog(Context context) {
		// Under the two app names checked above, SHARE_TYPE_COPYURL_ADD_TITLE resolves to null and
		// is skipped, so only five tiles appear.
		this(context, null, new ShareItem[]{getShareItem(SHARE_TYPE_WEIXIN_FRIEND), getShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP),   getShareItem(SHARE_TYPE_SINA), getShareItem(SHARE_TYPE_QQ), getShareItem(SHARE_TYPE_QQ_ZONE), getShareItem(ShareDialog.SHARE_TYPE_COPYURL_ADD_TITLE)}, null, null);
	}

	public ShareDialog(Context context, ShareItem[] items) {
		this(context, null, items, null, null);
	}

	public ShareDialog(Context context, OnShareListener listener) {
		// SHARE_TYPE_REPORT is registered only in the default branch, so under the other app names
		// this list yields five tiles.
		this(context, null, new ShareItem[]{getShareItem(SHARE_TYPE_SINA), getShareItem(SHARE_TYPE_WEIXIN_FRIEND), getShareItem(SHARE_TYPE_WEIXIN_FRIENDGROUP), getShareItem(SHARE_TYPE_COPYURL), getShareItem(SHARE_TYPE_ALBUMS), getShareItem(SHARE_TYPE_REPORT)}, null, listener);
	}

	public ShareDialog(Context context, ShareItem[] items, OnShareListener listener) {
		this(context, null, items, null, listener);
	}

	public ShareDialog(Context context, ShareItem[] items, OnShareListener listener, int maxColumns) {
		this(context, null, items, null, listener, maxColumns);
	}

	public ShareDialog(Context context, String title, ShareItem[] items, OnShareListener listener) {
		this(context, title, items, null, listener);
	}

	public ShareDialog(Context context, String title, ShareItem[] items, ShareItem[] extraItems, OnShareListener listener) {
		// Falls through to the full constructor with the DEFAULT_COUNT column cap.
		this(context, title, items, null, listener, DEFAULT_COUNT);
	}

	/**
	 * Every other constructor ends here. The dialog style is applied by super before initDialog
	 * inflates content into the window.
	 */
	public ShareDialog(Context context, String title, ShareItem[] items, ShareItem[] extraItems, OnShareListener listener, int maxColumns) {
		super(context, R.style.ShareDialogStyle);
		initDialog(context, title, items, extraItems, listener, maxColumns);
	}

	/**
	 * Only ever shows the view, never hides it, so once a URL containing the marker is passed the
	 * view stays visible.
	 */
	public void setJumpUrl(String jumpUrl) {
		if (jumpUrl.contains("cps_share") && cpsShareView != null ) {
			cpsShareView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Must run after super so that getWindow and findViewById have a window to work on.
	 */
	private void initDialog(Context context, String title, ShareItem[] items, ShareItem[] extraItems, OnShareListener listener, int maxColumns) {
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.mContext = context;
		this.mListener = listener;

		// Reads ShareUtil.shareR[0] unconditionally, so the array must be non-null and non-empty.
		// A positive entry replaces the bundled layout.
		if (ShareUtil.shareR[0] > 0)
			setContentView(ShareUtil.shareR[0]);
		else
			setContentView(R.layout.share_dialog_wdb);

		// If the layout lacks this view, findViewById yields null and setVisibility throws. The
		// catch then leaves cpsShareView null.
		try {
			cpsShareView = findViewById(R.id.cps_share_view);
			cpsShareView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		// Anchors the window to the bottom edge at full screen width.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		// A non-zero resource id from ShareUtil overrides the plain white background.
		if (ShareUtil.getDialogBackgroundResId() != 0) {
			getWindow().setBackgroundDrawableResource(ShareUtil.getDialogBackgroundResId());
		} else {
			getWindow().setBackgroundDrawableResource(R.color.share_white);
		}

		gridLayout = findViewById(R.id.gridLayout);

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		TextView titleView = findViewById(R.id.title);
		// A null or empty title hides the title row.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}

		// Counts only non-null items, so missing types do not leave empty grid cells.
		int length = 0;
		if (items != null) {
			for (ShareItem item : items) {
				if (item != null) {
					ShareView shareView = new ShareView(getContext());
					shareView.setIconAndName(item.iconResId, item.name);
					// The type is stored as a boxed Integer, which onClick casts back.
					shareView.setTag(item.shareType);
					shareView.setOnClickListener(this);
					gridLayout.addView(shareView);

					length++;
				}
			}
		}

		// For example, six tiles with a cap of 4 give 4 columns, while three tiles give 3. An
		// empty or all-null item list gives 0.
		maxColumns = Math.min(maxColumns, length);
		gridLayout.setColumns(maxColumns);

		// 底部弹出动画
		if (ShareUtil.APP_NAME.equals("wdbuyer")) {
			animation = AnimationUtils.loadAnimation(context, R.anim.sm_push_bottom_in_view);
			// The grid stays hidden and then slides in 100 ms later, after the window has
			// appeared. This happens only for one app name.
			gridLayout.setVisibility(View.INVISIBLE);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					gridLayout.startAnimation(animation);
					gridLayout.setVisibility(View.VISIBLE);
				}
			}, 100);
		}
	}

	public static ShareItem getShareItem(int shareType) {
		return ITEMS.get(shareType);
	}

	@Override
	public void onClick(View v) {
		// Every tile receives an Integer tag in initDialog, so the cast holds for clicks coming
		// from the grid.
		int shareType = (Integer) v.getTag();
		boolean isPermission = true;
		// Saving an image and the two copy-link types work offline. Every other type needs a
		// network; without one, a toast appears, the listener is not called and the dialog stays
		// open.
		if(shareType != ShareDialog.SHARE_TYPE_ALBUMS && shareType != ShareDialog.SHARE_TYPE_COPYURL && shareType !=  ShareDialog.SHARE_TYPE_COPYURL_ADD_TITLE){
			if(!ShareUtil.hasNetWork(mContext)) {
				isPermission = false;
				ShareUtil.makeToast(mContext, ShareUtil.NONETWORKTOASTSTR, Toast.LENGTH_SHORT).show();
			}
		}
		if(isPermission){
			if (mListener != null)
				mListener.onShare(shareType);
			// Dismisses after a permitted click even when no listener is set.
			dismiss();
		}

	}

	public interface OnShareListener {
		void onShare(int shareType);
	}

	/**
	 * The share listener under the name that the older screens implement; it serves this dialog and
	 * the app's share panel (AppUtil.share) alike.
	 */
	public interface ShareListener extends OnShareListener, com.jalnelix.android.wdb.share.view.ShareDialog.OnShareListener {
	}

	/**
	 * Icon and label for one share type. Its private fields are read directly by initDialog, which
	 * the enclosing class allows.
	 */
	public static class ShareItem {
		private int shareType;
		private int iconResId;
		private String name;

		public ShareItem(int shareType, int iconResId, String name) {
			this.shareType = shareType;
			this.iconResId = iconResId;
			this.name = name;
		}
	}

}
