/*
 * Shows a selectable list inside the custom bottom sheet, using a RecyclerView fed by a
 * SlimListAdapter. Items and click handling can be set on the dialog directly or through
 * SelectorDialogBuilder. The builder creates the dialog, then passes on the items, listener,
 * dismiss flag and layout manager. The adapter may be set before or after onCreate; whichever of
 * the two runs second attaches it to the RecyclerView. An item click first notifies the optional
 * listener, with the position as the which argument, then calls onItemSelected, which may dismiss
 * the dialog.
 */
package framework.bottomsheet;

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

import framework.adapter.SlimListAdapter;
import framework.holder.TouchHolder;
import framework.typeresolve.ItemTypeResolver;

import java.util.ArrayList;
import java.util.List;

public class SelectorBottomSheetDialog extends CustomBottomSheetDialog {

    private RecyclerView recyclerView;
    private SlimListAdapter adapter;
    private List items;
    private RecyclerView.LayoutManager layoutManager;
    private DialogInterface.OnClickListener itemClickListener;
    private boolean dismissOnSelect;

    public SelectorBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs setupView, which inflates the selector layout through
        // onCreateContentView. The recycler can only be found after that.
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(createLayoutManager());
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parentPanel) {
        // Replaces any content view or layout id from BottomSheetParams with the selector layout,
        // which must contain R.id.recycler.
        return inflater.inflate(R.layout.design_bottom_sheet_selector, parentPanel, false);
    }

    /**
     * Called only from onCreate, so a layout manager assigned later has no effect. Without one, a
     * vertical LinearLayoutManager is created.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        return layoutManager;
    }

    public void setTextItems(List<String> items) {
        setItems(items, TextSelectorItem.class);
    }

    public <T> void setItems(List<T> items, final Class<? extends TouchHolder<? extends T>> holderClass) {
        setItems(items, new ItemTypeResolver<T>() {
            @Override
            public int getItemViewType(int position, T item) {
                // Every item uses view type 0, so all rows share holderClass.
                return 0;
            }

            @Override
            public Class<? extends TouchHolder<? extends T>> getHolderClass(int viewType) {
                return holderClass;
            }
        });
    }

    public <T> void setItems(List<T> items, final ItemTypeResolver<? extends T> adapterFactory) {

        // A null list becomes an empty one, so neither getItems nor the adapter sees null.
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        adapter = new SlimListAdapter<T>(getContext(), (ItemTypeResolver<T>) adapterFactory,
                items);
        adapter.setClickListener(new SlimListAdapter.ClickCallback<T>() {
            @Override
            public boolean onItemClick(int position, T data) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(SelectorBottomSheetDialog.this, position);
                }
                // The listener runs first, then onItemSelected, whose result is returned to the
                // adapter.
                return onItemSelected(position, data);
            }
        });
        // Before onCreate the recycler is null; onCreate attaches the stored adapter then.
        if (recyclerView != null) {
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
     * Subclasses can override this to react to a selection. The default only dismisses, and only
     * when dismissOnSelect is set.
     */
    protected boolean onItemSelected(int position, Object data) {
        if (dismissOnSelect) {
            dismiss();
        }
        return true;
    }

    public void setOnItemClickListener(DialogInterface.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Redraws all rows after the list from getItems has been changed in place. Does nothing before
     * items are set.
     */
    public final void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static final class SelectorDialogBuilder extends BaseDialogBuilder {

        List items;
        boolean dismissOnSelect;
        DialogInterface.OnClickListener itemClickListener;
        ItemTypeResolver adapterFactory;
        RecyclerView.LayoutManager layoutManager;

        public SelectorDialogBuilder(Context context) {
            super(context);
        }

        public SelectorDialogBuilder setOnItemClickListener(DialogInterface.OnClickListener itemClickListener) {
            // The one-argument form turns dismiss-on-select on.
            return setOnItemClickListener(itemClickListener, true);
        }

        public SelectorDialogBuilder setOnItemClickListener(DialogInterface.OnClickListener itemClickListener, boolean dismissOnSelect) {
            this.itemClickListener = itemClickListener;
            this.dismissOnSelect = dismissOnSelect;
            return this;
        }

        public SelectorDialogBuilder setTextItems(List<String> items) {
            return setItems(items, TextSelectorItem.class);
        }

        public <T> SelectorDialogBuilder setItems(List<T> items, final Class<? extends TouchHolder<? extends T>> holderClass) {
            return setItems(items, new ItemTypeResolver<T>() {
                @Override
                public int getItemViewType(int position, T item) {
                    return 0;
                }

                @Override
                public Class<? extends TouchHolder<? extends T>> getHolderClass(int viewType) {
                    return holderClass;
                }
            });
        }

        public <T> SelectorDialogBuilder setItems(List<T> items, final ItemTypeResolver<? extends T> adapterFactory) {
            this.items = items;
            this.adapterFactory = adapterFactory;
            return this;
        }

        public SelectorDialogBuilder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        @Override
        protected CustomBottomSheetDialog createDialog() {
            return newSelectorDialog();
        }

        protected SelectorBottomSheetDialog newSelectorDialog() {
            return new SelectorBottomSheetDialog(getContext());
        }

        @Override
        public CustomBottomSheetDialog create() {
            // create and show both go through build, so the items and listener are always applied.
            return build();
        }

        public SelectorBottomSheetDialog build() {
            // The cast holds because createDialog returns newSelectorDialog.
            SelectorBottomSheetDialog dialog = (SelectorBottomSheetDialog) super.create();
            dialog.setItems(items, adapterFactory);
            dialog.setOnItemClickListener(itemClickListener);
            dialog.setDismissOnSelect(dismissOnSelect);
            // Set directly on the field. It takes effect only if onCreate has not run yet.
            dialog.layoutManager = layoutManager;
            return dialog;
        }

        @Override
        public CustomBottomSheetDialog show() {
            return buildAndShow();
        }

        public SelectorBottomSheetDialog buildAndShow() {
            SelectorBottomSheetDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Row holder that shows a String in the view with id android.R.id.title. The protected
     * constructor lets subclasses supply another layout that has the same id.
     */
    public static class TextSelectorItem extends TouchHolder<String> {
        protected TextView titleView;

        public TextSelectorItem(Context context, RecyclerView parent) {
            super(context, parent, R.layout.design_bottom_sheet_selector_text);
        }

        protected TextSelectorItem(Context context, RecyclerView parent, int layoutId) {
            super(context, parent, layoutId);
        }

        @Override
        protected void initView(View itemView) {
            titleView = itemView.findViewById(android.R.id.title);
        }

        @Override
        protected void bindData(int param, String data) {
            titleView.setText(data);
        }

    }

    /**
     * Same binding as TextSelectorItem, inflated from a different layout.
     */
    public static class LeftTextSelectorItem extends TextSelectorItem {

        public LeftTextSelectorItem(Context context, RecyclerView parent) {
            super(context, parent, R.layout.design_bottom_sheet_selector_text_left);
        }
    }

}
