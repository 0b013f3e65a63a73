/*
 * Holds tag items and a set of selected positions for a flow layout, and tells one registered
 * listener when the selection is replaced or notifyChanged is called. Subclasses create each tag
 * view; by default binding does nothing and every item reports not enabled.
 */
package framework.tagflow;

import android.view.View;

import com.fenvolin.lib.design.widget.flowlayout.FlowLayout;
import com.fenvolin.lib.design.widget.flowlayout.TagView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private List<T> items;

    private DataChangeListener changeListener;

    /**
     * Holds positions, not items, and they are not checked against getCount. getSelected hands out
     * this same set.
     */
    private HashSet<Integer> selected = new HashSet<>();

    public TagAdapter(T[] data) {
        // The array is copied into a new ArrayList. The list constructor keeps the caller's list,
        // so later changes to it show through.
        items = new ArrayList<>(Arrays.asList(data));
    }

    public TagAdapter(List<T> items) {
        this.items = items;
    }

    public void setChangeListener(DataChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setSelectedPositions(int... positions) {
        Set<Integer> set = new HashSet<>();
        // Duplicates collapse in the set, so (2, 2, 5) selects two positions.
        for (int iter : positions) {
            set.add(iter);
        }
        selectItems(set);
    }

    public void selectItems(Set<Integer> set) {
        // The selection is replaced, not merged. A null set clears it, and the listener is told in
        // both cases.
        selected.clear();
        if (set != null) {
            selected.addAll(set);
        }
        notifyChanged();
    }

    public HashSet<Integer> getSelected() {
        return selected;
    }

    public int getCount() {
        // A null list, possible through the list constructor, counts as zero items.
        return items == null ? 0 : items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public void notifyChanged() {
        if (changeListener != null) changeListener.onDataChanged();
    }

    public boolean isItemEnabled(int position, T item) {
        return false;
    }

    public void onBindView(TagView view, int position, T item) {

    }

    public abstract View createView(FlowLayout parent, int position, T item);


    public interface DataChangeListener {
        void onDataChanged();
    }
}
