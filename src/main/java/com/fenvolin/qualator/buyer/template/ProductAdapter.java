package com.fenvolin.qualator.buyer.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.template.item.ProductItemCreator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Goods in a template, each made and bound by the {@link ProductItemCreator}. In select mode the
 * user picks goods (for instance to remove them); the picks are kept by the goods' ids.
 */
public class ProductAdapter<T extends ProductInfo> extends TemplateAdapter<T> {

    private final Context context;

    private final ProductItemCreator creator;

    private final Set<T> selected = new LinkedHashSet<T>();

    private boolean selectMode;

    /**
     * @param showStyle   the display style of the page's TemplateConfig; the creator has one
     * @param showSoldout whether taken-down goods are marked as such, until setSettings says
     */
    public ProductAdapter(Context context, ProductItemCreator creator, int showStyle, boolean showSoldout) {
        this.context = context;
        this.creator = creator;
        getSettings().showSoldout = showSoldout;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selected.clear();
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isSelected(T item) {
        return selected.contains(item);
    }

    public void select(T item) {
        selected.add(item);
    }

    public void unselect(T item) {
        selected.remove(item);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** The picks in the order they were made; always an ArrayList. */
    public List<T> getSelectedItems() {
        return new ArrayList<T>(selected);
    }

    @Override
    public void removeItems(List<T> removed) {
        selected.removeAll(removed);
        super.removeItems(removed);
    }

    @Override
    public void clear() {
        selected.clear();
        super.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : creator.createView(context, parent);
        creator.bindView(view, (T) getItem(position), getSettings(), isUserVisible());
        return view;
    }
}
