/*
 * Date header row in the footprint list. bind formats the bean's date according to its target
 * type, and in edit mode shows a delete area. A tap on that area flips the row's check box and
 * reports the new state through onTimeItemSelected. The check box itself is not clickable, so that
 * area is the only user path to toggle it, and bind restores its state from the callback.
 */
package melrelor.footprint2;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 有时间标的叫时间
 */

public class FootprintTimeViewHolder extends FootprintBaseViewHolder<FootPrintTimeBean> {
	private TextView dateText;
	private FrameLayout deleteLayout;
	private AppCompatCheckBox checkBox;

	private FootPrintTimeBean timeBean;
	/**
	 * True only while bind sets the check box, so the listener can tell programmatic changes from
	 * taps.
	 */
	private boolean binding;

	public FootprintTimeViewHolder(View itemView, FootprintCallback callback) {
		super(itemView, callback);
		dateText = itemView.findViewById(R.id.txt_foot_print_time);
		checkBox = itemView.findViewById(R.id.checkbox_foot_print_checked);
		// Taps on the box are disabled; only the delete area toggles it.
		checkBox.setClickable(false);
		deleteLayout = itemView.findViewById(R.id.flayout_foot_print_delete);
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCallback() == null) {
					return;
				}

				int headerCount = getCallback().getHeaderCount();
				int index = getAdapterPosition() - headerCount;
				// An unbound holder gives a negative index, and the tap is dropped.
				if (index < 0) {
					return;
				}
				// performClick toggles the box even though it is not clickable, so isChecked()
				// afterwards is the new state sent to the callback.
				checkBox.performClick();
				getCallback().onTimeItemSelected(getAdapterPosition() - headerCount, checkBox.isChecked(), timeBean);
			}
		});

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !binding) {
					WDUT.commitClickEvent("footprint_edit_day");
				}
			}
		});
	}

	@Override
	public void bind(FootPrintTimeBean data, int position) {
		this.timeBean = data;
		int spanMode = getCallback() != null ? getCallback().getSpanMode() : 0;
		if (spanMode == 0) {
			deleteLayout.setVisibility(View.GONE);
		} else {
			deleteLayout.setVisibility(View.VISIBLE);
		}

		// Type 3 is parsed as yyyy.MM.dd and shown as month and day. The year is prefixed only
		// when it differs from the current year, giving year年M月DD日 with the month unpadded and the
		// day padded to two digits. A parse failure is caught and keeps the old text.
		if (data.getTargetType() == 3) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(sdf.parse(data.getDate()));
				String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
				String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
				int targetYear = calendar.get(Calendar.YEAR);
				calendar.setTime(new Date());
				int currentYear = calendar.get(Calendar.YEAR);

				SpannableStringBuilder sb = new SpannableStringBuilder();
				if (targetYear != currentYear) {
					sb.append((String.valueOf(targetYear))).append("年");
				}
				sb.append(month).append("月").append(day).append("日");
				dateText.setText(sb);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.getTargetType() == 5) {
			if (!TextUtils.isEmpty(data.getDate())) {
				SpannableStringBuilder sb = new SpannableStringBuilder();

				sb.append(data.getDate());
				sb.setSpan(new StyleSpan(Typeface.BOLD), 0, data.getDate().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				dateText.setText(sb);
			}
		}
		// setChecked(true) also fires the listener above; the binding flag keeps it from logging
		// the edit-day event during bind.
		if (getCallback() != null) {
			binding = true;
			checkBox.setChecked(getCallback().isSelected(position));
			binding = false;
		}
	}
}
