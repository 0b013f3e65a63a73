/*
 * Holds the tag items and a set of selected positions for a flow layout. Subclasses build each tag
 * view, and optional hooks report selection and disable tags. Selection changes go through
 * setSelected, which replaces the whole set and tells the single OnDataChangedListener to refresh.
 */
package melrelor.tag;

import android.view.View;

import com.fenvolin.lib.design.widget.flowlayout.FlowLayout;
import com.fenvolin.lib.design.widget.flowlayout.TagView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 标签数据适配器
 */
abstract public class TagAdapter<T> {

    private List<T> items;

    private OnDataChangedListener onDataChangedListener;
    private HashSet<Integer> selectedPositions = new HashSet<>();

    public TagAdapter(List<T> items) {
        this.items = items;
    }
    public TagAdapter(T[] items) {
        // The array is copied into a new ArrayList, so the list can grow or shrink; the list
        // constructor keeps the caller's list as given.
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public void setSelectedList(int... poses) {
        // Duplicates collapse in the set, so setSelectedList(1, 1, 3) selects positions 1 and 3.
        Set<Integer> set = new HashSet<>();
        for (int pos : poses) {
            set.add(pos);
        }
        setSelected(set);
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    public void setSelected(Set<Integer> posList) {
        selectedPositions.clear();
        // A null set simply clears the selection.
        if (posList != null) {
            selectedPositions.addAll(posList);
        }
        notifyDataChanged();
    }

    /**
     * 获取标签数目
     *
     * @return 标签数目
     */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 通知标签改变
     */
    public void notifyDataChanged() {
        // Without a listener, the change is not passed on.
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * 创建标签View
     *
     * @param parent   -FlowLayout
     * @param position 位置
     * @param entity   当前需创建的标签
     * @return 创建好的tagView
     */
    abstract public View createTagView(FlowLayout parent, int position, T entity);

    /**
     * 某个标签被选中时
     *
     * @param view     被选中的View
     * @param position 被选中的标签
     * @param entity   被选中的标签的数据
     */
    public void onSelected(TagView view, int position, T entity) {

    }

    /**
     * 判断某个标签是否可以被选中
     *
     * @param position 标签
     * @param entity   标签数据
     * @return false-可以选中, true-不可选中
     */
    public boolean isDisabled(int position, T entity) {
        // Every tag is selectable unless a subclass overrides this.
        return false;
    }

    public HashSet<Integer> getSelectedPositions() {
        // Returns the live set, so edits made through it do not notify the listener.
        return selectedPositions;
    }

    public interface OnDataChangedListener {
        void onChanged();
    }

}
