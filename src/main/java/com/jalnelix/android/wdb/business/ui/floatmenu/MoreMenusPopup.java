/*
 * Shows a dropdown popup holding a list of menu entries and reports which one was tapped. The
 * constructor inflates the popup layout, finds its ListView and makes the window wrap its content,
 * take focus and close on outside touches. setMenus wraps the given items in a fresh
 * MenuItemAdapter, which draws each row as a label with its icon on the left. It also installs a
 * click handler that passes the tapped item's id to the listener registered through setListener
 * and then dismisses the popup. The listener is read at click time, so it may be set before or
 * after setMenus.
 */
package com.jalnelix.android.wdb.business.ui.floatmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnelix.android.wdb.compat.R;

import java.util.ArrayList;
import java.util.List;

public class MoreMenusPopup extends PopupWindow{

    private ListView menusList;

    private Context context;

    private OnMenuItemClickListener listener;

    public MoreMenusPopup(Context context) {
        super(context);
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.wdb_float_more_menus, null);
        setContentView(rootView);
        menusList = rootView.findViewById(R.id.wdb_menu_list);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions; the color itself comes from a resource.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.wdb_ui_trans)));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Each call replaces the adapter with a new one built from menuItems, so earlier items are
     * dropped rather than appended; a null or empty list leaves the list with no rows.
     */
    public void setMenus(List<MenuItem> menuItems){
        MenuItemAdapter adapter = new MenuItemAdapter(context);
        adapter.addMenus(menuItems);
        menusList.setAdapter(adapter);
        menusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter just built, so getItem returns the MenuItem
                // shown in that row; the popup closes after the click whether or not a listener is
                // set.
                MenuItem menuItem = (MenuItem) parent.getAdapter().getItem(position);
                if (listener != null) {
                    listener.menuItemClick(menuItem.id);
                }
                dismiss();
            }
        });
    }

    /**
     * Keeps its own list of items, so adding to or removing from the caller's list afterwards does
     * not change the rows.
     */
    private static class MenuItemAdapter extends BaseAdapter {

        private List<MenuItem> items = new ArrayList<>();

        private Context context;

        public MenuItemAdapter(Context context) {
            this.context = context;
        }

        /**
         * Null or empty input is ignored; otherwise the items are appended after any already held.
         */
        public void addMenus(List<MenuItem> items) {
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; it is not the MenuItem id that is passed to the
            // listener.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows carry their ViewHolder in the tag, so the label lookup runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.wdb_float_menu_item,null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.wdb_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position < items.size()) {
                MenuItem menuItem = items.get(position);
                // Text is set on both branches so a recycled row never keeps the previous item's
                // label.
                if (!TextUtils.isEmpty(menuItem.btnText)) {
                    holder.label.setText(menuItem.btnText);
                } else {
                    holder.label.setText("");
                }
                // The icon is drawn at its intrinsic size to the left of the text, sharing the
                // single TextView.
                Drawable drawable = context.getResources().getDrawable(menuItem.iconResId);
                holder.label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            return convertView;
        }

        public static class ViewHolder{
            private TextView label;
        }
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {

        void menuItemClick(int id);
    }
}
