/*
 * Declares what footprint rows need from their owner: reports of time-row selection, item
 * selection and deletion, plus reads of selection state, span mode and header count.
 */
package melrelor.footprint2;

import com.jalnelix.android.wdb.footprint.bean.BaseFootprintBean;
import com.jalnelix.android.wdb.footprint.bean.FootPrintTimeBean;

/**
 * 回调
 */

public interface FootprintCallback {
	void onTimeItemSelected(int index, boolean selected, FootPrintTimeBean data);

	void onItemSelected(int index, boolean selected, BaseFootprintBean data);

	void onItemDelete(String shopId, int index, boolean selected, BaseFootprintBean data);

	boolean isSelected(int index);

	/**
	 * 如果是编辑态，返回1，否则返回0
	 */
	int getSpanMode();


	/**
	 * Rows subtract this from their adapter position to get the index they pass to the selection
	 * and delete callbacks.
	 */
	int getHeaderCount();
}
