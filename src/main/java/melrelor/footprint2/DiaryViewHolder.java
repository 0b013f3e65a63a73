package melrelor.footprint2;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.FootprintDiaryResponse;

/**
 * A read diary of the footprints: in edit mode its box selects it; the divider under it shows while the next row
 * is of the same day.
 */
public class DiaryViewHolder extends FootprintBaseViewHolder<FootprintDiaryResponse.DiaryResultBean> {
	private final FrameLayout deleteLayout;
	private final AppCompatCheckBox checkBox;
	private final View divider;
	private FootprintDiaryResponse.DiaryResultBean diary;

	public DiaryViewHolder(View itemView, FootprintCallback callback) {
		super(itemView, callback);
		deleteLayout = itemView.findViewById(R.id.flayout_foot_print_delete);
		checkBox = itemView.findViewById(R.id.checkbox_foot_print_checked);
		checkBox.setClickable(false);
		divider = itemView.findViewById(R.id.view_divider);
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = getAdapterPosition() - getCallback().getHeaderCount();
				if (index < 0) {
					return;
				}
				checkBox.performClick();
				getCallback().onItemSelected(index, checkBox.isChecked(), diary);
			}
		});
	}

	public void bind(FootprintDiaryResponse.DiaryResultBean data, int position, boolean sameDayNext) {
		divider.setVisibility(sameDayNext ? View.VISIBLE : View.GONE);
		bind(data, position);
	}

	@Override
	public void bind(FootprintDiaryResponse.DiaryResultBean data, int position) {
		this.diary = data;
		deleteLayout.setVisibility(getCallback().getSpanMode() == 0 ? View.GONE : View.VISIBLE);
		checkBox.setChecked(getCallback().isSelected(position));
	}
}
