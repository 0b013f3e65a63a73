/*
 * Shows a bottom-sheet dialog whose content is a RecyclerView list. Callers pass a list plus an
 * ItemHolderFactory choosing the view-holder class, and setItems wraps them in a new AbsAdapter.
 * That adapter is attached at once if the RecyclerView exists, or later in onCreate. A row click
 * first reaches the optional DialogInterface listener with the row position as the button
 * argument, then onItemSelected, which can dismiss. SelectorBuilder gathers items, listener,
 * dismiss flag and layout manager, and applies them to the dialog after the base builder creates
 * it.
 */
package com.fenvolin.lib.design.widget.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.adapter.recycler.AbsAdapter;
import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import melrelor.adapter.ItemHolderFactory;

public class BottomSheetSelectorDialog extends BottomSheetCustomDialog {

    private RecyclerView recyclerView;
    /**
     * The list last passed to setItems, or a new empty list when null was passed.
     */
    private List items;

    private AbsAdapter adapter;
    private boolean dismissOnSelect;
    private DialogInterface.OnClickListener itemClickListener;

    private RecyclerView.LayoutManager layoutManager;

    public BottomSheetSelectorDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls the onCreateContentView override below, so the recycler view exists
        // only after this line.
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(createLayoutManager());
        if (null != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup contentPanel) {
        // Replaces the base content-view logic, so a content layout id or view set on the dialog
        // is not used here.
        return inflater.inflate(R.layout.design_bottom_sheet_selector, contentPanel, false);
    }

    /**
     * Returns the builder-supplied manager, or lazily creates a LinearLayoutManager, which lays
     * rows out vertically by default.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        return layoutManager;
    }

    public void setTextItems(List<String> list) {
        setItemsWithHolder(list, TextCenterHolder.class);
    }

    /**
     * Every position uses the same holder class and item type 0.
     */
    public <T> void setItemsWithHolder(List<T> list, final Class<? extends ItemViewHolder<? extends T>> holder) {
        setItems(list, new ItemHolderFactory<T>() {
            @Override
            public Class<? extends ItemViewHolder<? extends T>> getHolderClass(int position) {
                return holder;
            }

            @Override
            public int getItemType(int position, T data) {
                return 0;
            }
        });
    }

    /**
     * Builds a new adapter on each call, so a second call replaces the earlier items, factory and
     * click wiring.
     */
    public <T> void setItems(List<T> list, ItemHolderFactory<? extends T> viewFactory) {
        if (list == null) {
            list = new ArrayList<>();
        }
        items = list;
        // The factory only reads items of type T, so it can serve as the provider for List<T>.
        @SuppressWarnings("unchecked")
        ItemHolderFactory<T> factory = (ItemHolderFactory<T>) viewFactory;
        AbsAdapter<T> typedAdapter = new AbsAdapter<T>(getContext(), factory, list);
        adapter = typedAdapter;
        typedAdapter.setItemClickListener(new AbsAdapter.OnItemClickListener<T>() {
            @Override
            public boolean onItemClick(int pos, T data) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(BottomSheetSelectorDialog.this, pos);
                }
                // Runs after the caller's listener; its boolean result is handed back to the
                // adapter.
                return onItemSelected(pos, data);
            }
        });
        if (null != recyclerView) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setDismissOnSelect(boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
    }

    public List getItems() {
        return items;
    }

    /**
     * Subclasses can override this to react to a selection. The default dismisses only when
     * dismissOnSelect is set and always returns true.
     */
    protected boolean onItemSelected(int position, Object data) {
        if (dismissOnSelect) {
            dismiss();
        }
        return true;
    }

    public void setItemClickListener(DialogInterface.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public final void refresh() {
        // Does nothing before setItems has created an adapter.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each String to the android.R.id.title view of the row layout. The protected
     * constructor lets subclasses swap that layout, as TextLeftHolder does.
     */
    public static class TextCenterHolder extends ItemViewHolder<String> {
        protected TextView titleView;

        public TextCenterHolder(Context context, RecyclerView parent) {
            this(context, parent, R.layout.design_bottom_sheet_selector_text);
        }

        protected TextCenterHolder(Context context, RecyclerView parent, int layout) {
            super(context, parent, layout);
        }

        @Override
        protected void findViews(View itemView) {
            titleView = itemView.findViewById(android.R.id.title);
        }

        @Override
        protected void bindData(int position, String data) {
            titleView.setText(data);
        }
    }

    public static class TextLeftHolder extends TextCenterHolder {

        public TextLeftHolder(Context context, RecyclerView parent) {
            super(context, parent, R.layout.design_bottom_sheet_selector_text_left);
        }
    }

    public static final class SelectorBuilder extends BaseBottomSheetBuilder {
        List items;
        ItemHolderFactory itemFactory;

        DialogInterface.OnClickListener itemClickListener;
        boolean dismissOnSelect;
        RecyclerView.LayoutManager layoutManager;

        public SelectorBuilder(Context context) {
            super(context);
        }

        public SelectorBuilder setItemClickListener(DialogInterface.OnClickListener listener) {
            // This shorter form dismisses the dialog on each selection.
            return setItemClickListener(listener, true);
        }

        public SelectorBuilder setItemClickListener(DialogInterface.OnClickListener listener, boolean dismissOnSelect) {
            this.itemClickListener = listener;
            this.dismissOnSelect = dismissOnSelect;
            return this;
        }

        public SelectorBuilder setTextItems(List<String> list) {
            return setItemsWithHolder(list, BottomSheetSelectorDialog.TextCenterHolder.class);
        }

        public <T> SelectorBuilder setItemsWithHolder(List<T> list, final Class<? extends ItemViewHolder<? extends T>> holder) {
            return setItems(list, new ItemHolderFactory<T>() {
                @Override
                public Class<? extends ItemViewHolder<? extends T>> getHolderClass(int position) {
                    return holder;
                }

                @Override
                public int getItemType(int position, T data) {
                    return 0;
                }
            });
        }

        /**
         * Only stored here; buildDialog passes them to the dialog.
         */
        public <T> SelectorBuilder setItems(List<T> list, ItemHolderFactory<? extends T> viewFactory) {
            items = list;
            itemFactory = viewFactory;
            return this;
        }

        /**
         * Read by createLayoutManager during onCreate; when null, the dialog creates its own
         * LinearLayoutManager.
         */
        public SelectorBuilder setLayoutManager2(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        protected BottomSheetSelectorDialog newDialog() {
            return new BottomSheetSelectorDialog(getContext());
        }

        @Override
        protected BottomSheetCustomDialog createDialog() {
            return newDialog();
        }

        @Override
        public BottomSheetCustomDialog create() {
            return buildDialog();
        }

        public BottomSheetSelectorDialog buildDialog() {
            // The cast holds because createDialog returns the instance built by newDialog.
            BottomSheetSelectorDialog dialog = (BottomSheetSelectorDialog) super.create();
            dialog.setItems(items, itemFactory);
            dialog.setItemClickListener(itemClickListener);
            dialog.setDismissOnSelect(dismissOnSelect);
            // Set before show, because createLayoutManager reads it in onCreate.
            dialog.layoutManager = layoutManager;
            return dialog;
        }

        @Override
        public BottomSheetCustomDialog show() {
            return showDialog();
        }

        public BottomSheetSelectorDialog showDialog() {
            BottomSheetSelectorDialog dialog = buildDialog();
            dialog.show();
            return dialog;
        }
    }
}
