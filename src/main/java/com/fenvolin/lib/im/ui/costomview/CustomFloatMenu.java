/*
 * Builds a popup menu of text rows that reports taps by item id and places itself beside a touch
 * point. Callers add rows with addItem or addItemList, with clearAllItem to empty them, set a
 * listener, then call showAtLocation(parent, x, y). That method measures the content and picks
 * which side of the point to open on. It records the choice in showAtVertical and
 * showAtOrientation, which setAutoFitStyle reads to pick a matching animation. Rows must be added
 * before showing, because a menu with no rows is not shown.
 */
package com.fenvolin.lib.im.ui.costomview;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.util.others.DensityUtil;

import java.util.List;

public class CustomFloatMenu extends PopupWindow {

	/**
	 * The four SHOW_ON_* values are only compared with each other; they record where the menu
	 * opened so setAutoFitStyle can match the animation.
	 */
	private static final int SHOW_ON_LEFT = 17;
	private static final int SHOW_ON_RIGHT = 18;
	private static final int SHOW_ON_UP = 19;
	private static final int SHOW_ON_DOWN = 20;

	private Context mContext;
	private View mContentView;
	private LinearLayout mItemContainer;
	private OnFloatMenuItemClickListener listener;

	/**
	 * Counts rows added since the last clearAllItem; while it is zero, showAtLocation(View, int,
	 * int) returns without showing anything.
	 */
	private int mItemCount = 0;
	private int mItemVerticalPadding = 0;
	private int mItemHorizontalPadding = 0;

	private int showAtOrientation;
	private int showAtVertical;

	public CustomFloatMenu(Context context) {
		super(context);

		this.mContext = context;

		initPopWindow();
	}

	private void initPopWindow() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mContentView = inflater.inflate(R.layout.lib_im_layout_msg_long_float_menu, null);
		mItemContainer = mContentView.findViewById(R.id.layout_item_container);

		setContentView(mContentView);

		// 默认 上下间距 12dp, 左右间距 16dp
		mItemVerticalPadding = DensityUtil.dip2px(mContext, 12f);
		mItemHorizontalPadding = DensityUtil.dip2px(mContext, 16f);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setElevation(DensityUtil.dip2px(mContext, 4f));
		}
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 宽度
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 高度
		// Focusable and outside-touchable, together with the background drawable set below, let a
		// touch outside the menu dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
		setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.lib_im_shape_chat_dialog_bg));
	}

	/**
	 * Example: screen 1920 px tall, menu 300 px tall, y = 1700; only 220 px remain below, so the
	 * menu opens upward at y = 1400. Horizontally it opens to the right only if it fits and x is
	 * within the left three fifths of the width. For a 1080 px width the limit is 1080/5*3 = 648
	 * (integer division first), so x = 700 shifts the menu left by its width.
	 */
	public void showAtLocation(View parent, int x, int y) {
		if (mItemCount == 0) {
			return;
		}

		int screenHeight = DensityUtil.getScreenHeight(mContext);
		int screenWidth = DensityUtil.getScreenWidth(mContext);

		// A spec of 0 is UNSPECIFIED with size 0, so the content reports its natural wrap-content
		// size before the popup exists.
		mContentView.measure(0, 0);
		int menuHeight = mContentView.getMeasuredHeight();
		int menuWidth = mContentView.getMeasuredWidth();

		if (screenHeight - y < menuHeight) {
			y = y - menuHeight;
			showAtVertical = SHOW_ON_UP;
		} else {
			showAtVertical = SHOW_ON_DOWN;
		}

		if ((screenWidth - x >= menuWidth) && x<= screenWidth/5*3) {
			showAtOrientation = SHOW_ON_RIGHT;
		} else {
			x = x - menuWidth;
			showAtOrientation = SHOW_ON_LEFT;
		}
		setAutoFitStyle(true);
		// This is PopupWindow's four-argument overload; with NO_GRAVITY, x and y are absolute
		// window coordinates.
		showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * Each of the four side combinations maps to its own animation style. If this runs before any
	 * placement, both fields are still 0 and no style is set; passing false changes nothing.
	 */
	public void setAutoFitStyle(boolean isAutoFit) {
		if (!isAutoFit) {
			return;
		}

		if (showAtOrientation == SHOW_ON_RIGHT && showAtVertical == SHOW_ON_UP) {
			setAnimationStyle(R.style.LibIMFloatMenuAnimationLB);
		}
		if (showAtOrientation == SHOW_ON_RIGHT && showAtVertical == SHOW_ON_DOWN) {
			setAnimationStyle(R.style.LibIMFloatMenuAnimationLT);
		}

		if (showAtOrientation == SHOW_ON_LEFT && showAtVertical == SHOW_ON_UP) {
			setAnimationStyle(R.style.LibIMFloatMenuAnimationRB);
		}
		if (showAtOrientation == SHOW_ON_LEFT && showAtVertical == SHOW_ON_DOWN) {
			setAnimationStyle(R.style.LibIMFloatMenuAnimationRT);
		}
	}

	public void clearAllItem() {
		mItemContainer.removeAllViews();
		mItemCount = 0;
	}

	public void addItemList(List<ItemBean> itemList) {
		for (ItemBean item : itemList) {
			addItem(item);
		}
	}

	public void addItem(ItemBean item) {
		TextView textView = new TextView(mContext);
		// The row's view id is the item id that the click listener reports back, so two items with
		// the same id report the same value.
		textView.setId(item.itemId);
		textView.setText(item.itemTitle);

		textView.setPadding(mItemHorizontalPadding, mItemVerticalPadding, mItemHorizontalPadding,
				mItemVerticalPadding);

		textView.setTextColor(ContextCompat.getColor(mContext, R.color.im_light_black));

		textView.setBackgroundResource(R.drawable.lib_im_item_selector);

		mItemContainer.addView(textView);

		mItemCount++;

		setItemClick(textView);
	}

	private void setItemClick(TextView textView) {
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so it may be set before or after items are
				// added; with none set, taps do nothing.
				if (listener != null) {
					listener.onFloatMenuItemClick(view.getId());
				}
			}
		});
	}

	public void setOnFloatMenuItemClickListener(OnFloatMenuItemClickListener listener) {
		this.listener = listener;
	}

	public static interface OnFloatMenuItemClickListener {
		void onFloatMenuItemClick(int itemId);
	}

	public static class ItemBean {
		public int itemId;
		public String itemTitle;

		public ItemBean(int id, String title) {
			this.itemId = id;
			this.itemTitle = title;
		}
	}

}
