/*
 * Extends the footprint callback with setting, clearing, unselecting and checking item selection
 * keyed by an id and a state.
 */
package melrelor.footprint2;

/**
 * 足迹列表本地交互接口
 */

public interface ItemActionListener extends FootprintCallback{

	void setItemState(String id, int state);

	void clearSelection();

	void unselectItem(String id, int state);

	boolean isItemSelected(String id, int state);
}
