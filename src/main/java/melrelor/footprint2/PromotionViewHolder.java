package melrelor.footprint2;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.FootprintPromotionResponse;
import com.jalnelix.android.wdb.footprint.view.FootprintPriceView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.footprint.FootprintAdapter2;

/**
 * A visited goods row that is on promotion now, its discount text beside the price. Out of edit
 * mode a tap opens the goods and "find similar" asks the page to show similar goods; in edit mode
 * a tap toggles the row's selection.
 */
public class PromotionViewHolder extends FootprintBaseViewHolder<FootprintPromotionResponse.ItemPromotionFooterListBean> {
	private final WdImageView imageView;
	private final TextView nameView;
	private final FootprintPriceView priceView;
	private final View similarButton;
	private final View selectLayout;
	private final AppCompatCheckBox checkBox;
	private final View divider;
	private FootprintAdapter2.FootprintActionListener actionListener;
	private FootprintPromotionResponse.ItemPromotionFooterListBean goods;

	public PromotionViewHolder(View itemView, FootprintCallback callback) {
		super(itemView, callback);
		imageView = itemView.findViewById(R.id.wimg_foot_print_goods);
		nameView = itemView.findViewById(R.id.txt_foot_print_goods_name);
		priceView = itemView.findViewById(R.id.view_foot_print_goods_price);
		similarButton = itemView.findViewById(R.id.btn_foot_print_goods_similar);
		selectLayout = itemView.findViewById(R.id.flayout_foot_print_select);
		checkBox = itemView.findViewById(R.id.checkbox_foot_print_checked);
		divider = itemView.findViewById(R.id.view_foot_print_divider);
		checkBox.setClickable(false);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRowClick(v);
			}
		});
		similarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null && goods != null) {
					WDUT.trackClickEvent("footprint_similar");
					actionListener.onDelete(goods.getItemId());
				}
			}
		});
	}

	public void setActionListener(FootprintAdapter2.FootprintActionListener actionListener) {
		this.actionListener = actionListener;
	}

	private void onRowClick(View v) {
		if (goods == null) {
			return;
		}
		FootprintCallback callback = getCallback();
		if (callback != null && callback.getSpanMode() != 0) {
			int index = getAdapterPosition() - callback.getHeaderCount();
			if (index < 0) {
				return;
			}
			checkBox.setChecked(!checkBox.isChecked());
			callback.onItemSelected(index, checkBox.isChecked(), goods);
			return;
		}
		Map<String, String> params = new HashMap<>(2);
		params.put("itemId", goods.getItemId());
		WDBRoute.goodsDetail(contextOf(v), params);
	}

	@Override
	public void bind(FootprintPromotionResponse.ItemPromotionFooterListBean data, int position) {
		bind(data, position, true);
	}

	/** hasNext draws the divider to the next goods of the same day. */
	public void bind(FootprintPromotionResponse.ItemPromotionFooterListBean data, int position, boolean hasNext) {
		goods = data;
		imageView.load(data.itemMainPic);
		nameView.setText(data.itemName);
		priceView.setDiscountPrice(data.discount == null ? "" : data.discount, data.price);
		divider.setVisibility(hasNext ? View.VISIBLE : View.GONE);
		FootprintCallback callback = getCallback();
		boolean editing = callback != null && callback.getSpanMode() != 0;
		selectLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
		similarButton.setVisibility(editing ? View.GONE : View.VISIBLE);
		checkBox.setChecked(editing && callback.isSelected(position));
	}
}
