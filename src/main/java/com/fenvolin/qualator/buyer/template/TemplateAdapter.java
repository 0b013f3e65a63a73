package com.fenvolin.qualator.buyer.template;

import android.widget.BaseAdapter;

import com.fenvolin.qualator.buyer.model.ProductViewSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a {@link Template} lays out, with the page's view settings. While the page is not seen
 * by the user (setUserVisible(false)) its item views load no pictures.
 */
public abstract class TemplateAdapter<T extends TemplateItem> extends BaseAdapter {

    private final List<T> items = new ArrayList<T>();

    private ProductViewSetting settings = new ProductViewSetting();

    private boolean enabled = true;

    private boolean userVisible = true;

    private Template template;

    public void setSettings(ProductViewSetting settings) {
        if (settings != null) {
            this.settings = settings;
        }
    }

    public ProductViewSetting getSettings() {
        return settings;
    }

    /** Whether the items can be tapped. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    /** Becoming visible again binds the items anew, so that their pictures load. */
    public void setUserVisible(boolean userVisible) {
        boolean shown = userVisible && !this.userVisible;
        this.userVisible = userVisible;
        if (shown) {
            notifyDataSetChanged();
        }
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    void setTemplate(Template template) {
        this.template = template;
    }

    public Template getTemplate() {
        return template;
    }

    public void setItems(List<T> newItems) {
        items.clear();
        addItems(newItems);
    }

    public void addItems(List<T> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void removeItems(List<T> removed) {
        items.removeAll(removed);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
