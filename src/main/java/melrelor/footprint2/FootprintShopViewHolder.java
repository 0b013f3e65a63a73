/*
 * Shop row in the footprint list. bind fills the name, logo, grade icons, update badge, detail
 * line, special logo and follow button from a shop bean, and shows either the follow button or the
 * selection box depending on the callback's span mode. In normal mode a tap opens the shop page
 * and a long press offers a delete dialog. In edit mode a tap flips the check box, and its
 * listener reports the selection. Indexes given to the callback are adapter positions minus the
 * header count.
 */
package melrelor.footprint2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.FootprintShopResponse;
import com.jalnelix.android.wdb.footprint.view.AttentionButton;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 足迹 店铺型
 */

public class FootprintShopViewHolder extends FootprintBaseViewHolder<FootprintShopResponse.ShopResultBean> {
	/**
	 * Values matched against getGradeType() to pick the icon. LEVEL_NONE, or any unlisted value,
	 * leaves the grade layout visible but empty.
	 */
	private static final int LEVEL_NONE = 0;
	private static final int LEVEL_RED = 1;
	private static final int LEVEL_BLUE = 2;
	private static final int LEVEL_CAP = 3;
	private static final int LEVEL_CROWN = 4;

	private LinearLayout newBadgeLayout;
	private TextView newBadgeText;
	private WdImageView specialLogo;
	private TextView shopNameText;
	private TextView detailText;
	private WdImageView avatar;
	private LinearLayout gradeLayout;
	private Button actionButton;
	private AttentionButton careButton;
	private AppCompatCheckBox checkBox;
	private FrameLayout selectLayout;
	private LinearLayout contentLayout;

	// 数据
	private FootprintShopResponse.ShopResultBean shopBean;

	public FootprintShopViewHolder(View itemView, FootprintCallback callback) {
		super(itemView, callback);
		newBadgeLayout = itemView.findViewById(R.id.llayout_foot_print_shop_new);
		newBadgeText = itemView.findViewById(R.id.tv_foot_print_shop_new);
		specialLogo = itemView.findViewById(R.id.wimg_foot_print_shop_special_logo);
		shopNameText = itemView.findViewById(R.id.txt_foot_print_shop_name);
		detailText = itemView.findViewById(R.id.txt_foot_print_shop_detail);
		avatar = itemView.findViewById(R.id.wimg_foot_print_shop_avatar);
		careButton = itemView.findViewById(R.id.btn_foot_print_shop_care);
		gradeLayout = itemView.findViewById(R.id.llayout_foot_print_shop_grade);
		selectLayout = itemView.findViewById(R.id.flayout_foot_print_select);
		checkBox = itemView.findViewById(R.id.checkbox_foot_print_checked);
		contentLayout = itemView.findViewById(R.id.llayout_shop_content);


		itemView.setClickable(true);

		// This fires for user toggles and also when bind changes the checked state, so the owner
		// can get onItemSelected during binding. The event is logged only for a check.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (getCallback() == null) {
					return;
				}

				int headerCount = getCallback().getHeaderCount();
				int index = getAdapterPosition() - headerCount;
				// An unbound holder or a header position gives a negative index, and the change is
				// ignored.
				if (index <= -1) {
					return;
				}
				getCallback().onItemSelected(getAdapterPosition() - headerCount, isChecked, shopBean);

				if(isChecked){
					WDUT.commitClickEvent("footprint_edit_detail");
				}
			}
		});

		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing callback counts as normal mode (0).
				int spanMode = getCallback() != null ? getCallback().getSpanMode() : 0;

				if (spanMode == 1) {
					// In edit mode the tap only flips the check box; the check box listener does
					// the reporting.
					checkBox.setChecked(!checkBox.isChecked());
				} else {
					if (shopBean != null) {
						Map<String, String> params = new HashMap<>();
						params.put("shop_id", shopBean.getShopId());
						Map<String, String> utparams = new HashMap<>();
						// The same shop id is sent to routing under shop_id and to the click event
						// under shopId.
						utparams.put("shopId", String.valueOf(shopBean.getShopId()));
						WDUT.commitClickEvent("footprint_shop", utparams);
						WDBRoute.shopDetail(contextOf(v), params);
					}

				}
			}
		});

		contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				int spanMode = getCallback() != null ? getCallback().getSpanMode() : 0;
				// The dialog appears only in normal mode. Returning true in both modes consumes
				// the long press, so no click follows it.
				if (spanMode == 0) {
					final AlertDialog dialog = new AlertDialog.Builder(v.getContext()).create();
					dialog.getWindow().setDimAmount(0.4f);
					View view = LayoutInflater.from(v.getContext()).inflate(R.layout.wdb_footprint_item_dialog_delete, null);
					// The whole inflated layout is the tap target, so tapping anywhere in it
					// deletes the row.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getCallback() == null) {
								return;
							}
							int headerCount = getCallback().getHeaderCount();
							int index = getAdapterPosition() - headerCount;
							if (index <= -1) {
								return;
							}

							// Reports the delete with selected fixed to true. The dialog is
							// dismissed only after a report, so a missing callback or negative
							// index leaves it open.
							getCallback().onItemDelete(shopBean.getShopId(), getAdapterPosition() - headerCount, true, shopBean);
							dialog.dismiss();
						}
					});
					// Puts 40 pixels of horizontal spacing around the dialog content.
					dialog.setView(view, 40, 0, 40, 0);
					// A transparent decor background lets only the inflated layout's own
					// background show.
					dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
					dialog.show();
				}
				return true;
			}
		});
	}

	@Override
	public void bind(FootprintShopResponse.ShopResultBean data, int position) {
		this.shopBean = data;
		// A null bean stops binding and leaves every view as the previous bind set it.
		if (shopBean == null) {
			return;
		}
		// An empty name or logo clears the previous value on a reused row.
		if (!TextUtils.isEmpty(data.getShopName())) {
			shopNameText.setText(data.getShopName());
		} else {
			shopNameText.setText("");
		}
		if (!TextUtils.isEmpty(data.getShopLogo())) {
			avatar.load(data.getShopLogo());
		} else {
			avatar.setImageDrawable(null);
		}

		// Draws one icon per grade count; for example, a count of 3 with type LEVEL_BLUE adds
		// three blue icons. A count of 0 or less hides the grade row.
		int shopLevelCount = data.getGradeCount();
		if (shopLevelCount > 0) {
			gradeLayout.setVisibility(View.VISIBLE);
			// The layout is cleared first because the holder is reused; without this, icons from
			// earlier binds would pile up.
			gradeLayout.removeAllViews();
			switch (data.getGradeType()) {
				case LEVEL_NONE:
					break;
				case LEVEL_RED:
					addGradeIcons(R.drawable.wdb_footprint_shop_icon_red, shopLevelCount, gradeLayout);
					break;
				case LEVEL_BLUE:
					addGradeIcons(R.drawable.wdb_footprint_shop_icon_blue, shopLevelCount, gradeLayout);
					break;
				case LEVEL_CAP:
					addGradeIcons(R.drawable.wdb_footprint_shop_icon_cap, shopLevelCount, gradeLayout);
					break;
				case LEVEL_CROWN:
					addGradeIcons(R.drawable.wdb_footprint_shop_icon_crown, shopLevelCount, gradeLayout);
					break;
			}
		} else {
			gradeLayout.setVisibility(View.GONE);
		}

		int spanMode = getCallback() != null ? getCallback().getSpanMode() : 0;
		if (spanMode == 0) {
			// normal
			selectLayout.setVisibility(View.GONE);
			careButton.setVisibility(View.VISIBLE);
		} else {
			// edit
			selectLayout.setVisibility(View.VISIBLE);
			careButton.setVisibility(View.GONE);
		}

		// Restores the check state for this position. A change here also triggers onItemSelected
		// through the check box listener.
		if (getCallback() != null) {
			checkBox.setChecked(getCallback().isSelected(position));
		}

		if (shopBean.getShopUpdateNum() > 0) {
			newBadgeLayout.setVisibility(View.VISIBLE);
			newBadgeText.setText(newBadgeText.getContext().getString(R.string.wdb_footprint_shop_new, shopBean.getShopUpdateNum()));
		} else {
			newBadgeLayout.setVisibility(View.GONE);
		}

		StringBuffer detailTextBuffer = new StringBuffer();

		// 回头率
		if (!TextUtils.isEmpty(shopBean.getRepurRatePercent())) {
			try {
				// Strips "%" before parsing; for example, "35%" gives 35 and appends the rate text
				// using the original string. Zero, negative or unparseable values add nothing, and
				// the parse error is caught.
				int percent = Integer.parseInt(shopBean.getRepurRatePercent().replace("%", ""));
				if (percent > 0) {
					detailTextBuffer.append(detailText.getContext().getString(R.string.wdb_footprint_shop_huitou, shopBean.getRepurRatePercent()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (shopBean.getCollectNum() > 0) {
			// The separator is added only when the rate text was appended first.
			if (detailTextBuffer.length() > 0) {
				detailTextBuffer.append(" | ");
			}
			// Counts above 10000 are formatted by NumberParser.formatLong. Counts of 10000 and
			// below show as plain digits.
			if (shopBean.getCollectNum() > 10000) {
				detailTextBuffer.append(detailText.getContext().getString(R.string.wdb_footprint_shop_num, NumberParser.formatLong(shopBean.getCollectNum())));
			} else {
				detailTextBuffer.append(detailText.getContext().getString(R.string.wdb_footprint_shop_num, "" + shopBean.getCollectNum()));
			}
		}

		// An empty buffer clears detail text left by a previous bind.
		detailText.setText(detailTextBuffer.toString());

		//special logo
		if (!TextUtils.isEmpty(data.getShopSpecialLogo())) {
			specialLogo.load(data.getShopSpecialLogo());
			specialLogo.setVisibility(View.VISIBLE);
		} else {
			// The hidden special logo keeps its last loaded image.
			specialLogo.setVisibility(View.GONE);
		}


		// The listener is reattached on every bind with the current favour state and shop id. When
		// the button reports isCollected false, it logs enter_shop and opens the shop page.
		careButton.setState(new AttentionButton.OnCollectChangeListener() {
			@Override
			public void onCollectChanged(boolean isCollected) {
				if (!isCollected) {
					if (shopBean != null) {
						Map<String, Object> params = new HashMap<>();
						params.put("shopId", String.valueOf(shopBean.getShopId()));
						params.put("actionName", "go_shop");
						WDUT.trackClickEvent("enter_shop", params);

						Map<String, String> map = new HashMap<>();
						map.put("shop_id", shopBean.getShopId());
						WDBRoute.shopDetail(contextOf(careButton), map);
					}
				}
			}
		}, data.isFavour(), new AttentionButton.ShopInfo2(data.getShopId()));
	}

	/**
	 * Adds count icons of 12dp square, each with a 2dp right margin. A count of zero or less adds
	 * nothing.
	 */
	private void addGradeIcons(int resId, int count, ViewGroup parent) {
		Context context = parent.getContext();
		for (int i = 0; i < count; ++i) {
			ImageView itemView = new ImageView(context);
			itemView.setImageResource(resId);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.DensityUtil.dip2px(context, 12), AppUtil.DensityUtil.dip2px(context, 12));
			layoutParams.setMargins(0, 0, AppUtil.DensityUtil.dip2px(context, 2), 0);
			parent.addView(itemView, layoutParams);
		}
	}
}
