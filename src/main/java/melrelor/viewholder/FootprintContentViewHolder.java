package melrelor.viewholder;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.Content;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

import melrelor.footprint2.FootprintBaseViewHolder;
import melrelor.footprint2.FootprintCallback;

/**
 * A visited content (feed) card. Out of edit mode a tap opens the feed; in edit mode a tap toggles
 * the card's selection.
 */
public class FootprintContentViewHolder extends FootprintBaseViewHolder<Content> {
	private final View selectLayout;
	private final AppCompatCheckBox checkBox;
	private final View divider;
	private Content content;

	public FootprintContentViewHolder(View itemView, FootprintCallback callback) {
		super(itemView, callback);
		selectLayout = itemView.findViewById(R.id.flayout_foot_print_select);
		checkBox = itemView.findViewById(R.id.checkbox_foot_print_checked);
		divider = itemView.findViewById(R.id.view_foot_print_divider);
		checkBox.setClickable(false);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCardClick(v);
			}
		});
	}

	private void onCardClick(View v) {
		if (content == null) {
			return;
		}
		FootprintCallback callback = getCallback();
		if (callback != null && callback.getSpanMode() != 0) {
			int index = getAdapterPosition() - callback.getHeaderCount();
			if (index < 0) {
				return;
			}
			checkBox.setChecked(!checkBox.isChecked());
			callback.onItemSelected(index, checkBox.isChecked(), content);
			return;
		}
		Map<String, String> params = new HashMap<>(2);
		params.put("feedId", content.feedId);
		WDBRoute.feedDetail(contextOf(v), params);
	}

	@Override
	public void bind(Content data, int position) {
		bind(data, position, true);
	}

	/** showBottomLine draws the line to the next card of the same day. */
	public void bind(Content data, int position, boolean showBottomLine) {
		content = data;
		divider.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
		FootprintCallback callback = getCallback();
		boolean editing = callback != null && callback.getSpanMode() != 0;
		selectLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
		checkBox.setChecked(editing && callback.isSelected(position));
	}
}
