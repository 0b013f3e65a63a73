/*
 * Shows a "more footprints" entry row. A tap calls the listener and logs a click event, unless
 * setAllShown(true) has switched the row to its all-shown text, in which case taps are ignored.
 */
package melrelor.footprint2;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * 内容是更多入口
 */

public class FootprintMoreViewHolder extends BaseViewHolder {
	private MoreClickListener listener;
	private TextView moreText;
	private boolean allShown; //是否显示完所有的了，显示完了就不响应点击事件


	public FootprintMoreViewHolder(View itemView, MoreClickListener listener) {
		super(itemView);
		this.listener = listener;
		moreText = itemView.findViewById(R.id.footprint_goods_bottom);


		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks run at tap time, so a null listener, or the flag set after
				// construction, drops the tap without logging.
				if (listener != null && !allShown) {
					listener.onMoreClick();
					WDUT.commitClickEvent("footprint_more");
				}
			}
		});
	}

	/**
	 * The flag and text stay on the holder until this is called again, so a reused row keeps its
	 * previous state unless it is set on every bind.
	 */
	public void setAllShown(boolean allShown) {
		this.allShown = allShown;
		if (this.allShown) {
			moreText.setText("- 已展示完所有足迹 -");
			moreText.setTextColor(itemView.getResources().getColor(R.color.wdb_footprint_gray02));
		} else {
			moreText.setText("查看更多足迹 > ");
			moreText.setTextColor(itemView.getResources().getColor(R.color.wdb_footprint_gray01));
		}
	}

	public interface MoreClickListener {
		void onMoreClick();
	}
}
