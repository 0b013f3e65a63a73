/*
 * Bottom-sheet dialog that shows items in a RecyclerView and reports taps by position, plus a
 * Builder that gathers list settings and pushes them onto the dialog. Items may be set before or
 * after the dialog's onCreate. setItems always builds a new ItemAdapter and attaches it if the
 * RecyclerView already exists, while onCreate attaches any adapter set earlier. A tap first calls
 * the DialogInterface click listener with the position, then onItemClick, which dismisses the
 * sheet when dismissOnClick is set. TextSelector and LeftTextSelector are the built-in row holders
 * for String items.
 */
package melrelor.bottomsheet;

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

import java.util.ArrayList;
import java.util.List;

import melrelor.adapter.ItemAdapter;
import melrelor.binding.ViewTypeResolver;
import melrelor.holder.ClickableViewHolder;

public class BottomSheetSelector extends BottomSheetAlertDialog {
    /**
     * Holds the list last passed to setItems, or the empty list used in place of null; getItems
     * returns this same reference.
     */
    private List items;
    private DialogInterface.OnClickListener clickListener;
    private boolean dismissOnClick;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Builder.build sets this field. If it is still null at onCreate, createLayoutManager makes a
     * vertical LinearLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;

    public BottomSheetSelector(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the view from onCreateContentView holding a RecyclerView with the recycler id.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(createLayoutManager());
        // setItems may have run before the dialog was created, so its adapter is attached here;
        // without any items the list stays empty.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.design_bottom_sheet_selector, parent, false);
    }

    /**
     * Creates the manager lazily and caches it. A manager given through the Builder is used as is,
     * and later calls return the same instance.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        return layoutManager;
    }

    /**
     * 通过该方法设置的列表项，系统会使用内置的样式展示在BottomSheet中，如果开发者有个性化展示的需求，
     * 可以使用
     * {@link #setItems(List, ViewTypeResolver)}
     * 自行定制Item项及其展示样式。
     * 如果一个Item项被点击，会触发该方法设置的OnClickListener。
     * 开发者需要确保items的items项为String类型。
     */
    public void setItems(List<String> items) {
        // Every row is a TextSelector, which binds each String item as its text.
        setItems(items, TextSelector.class);
    }

    /**
     * 通过该方法设置的列表项，开发者必须确认的是，holderClass必须与items的items项类型一致。
     * 系统会使用holderClass对应的样式展示Item项。
     * 如果一个Item项被点击，会触发该方法设置的OnClickListener。
     *
     * @param holderClass 定制的展示Item的样式
     */
    public <T> void setItems(List<T> items, final Class<? extends ClickableViewHolder<? extends T>> holderClass) {
        // Wraps the single holder class in a resolver that reports view type 0 for every position,
        // so all rows share that holder.
        setItems(items, new ViewTypeResolver<T>() {
            @Override
            public Class<? extends ClickableViewHolder<? extends T>> getHolderClass(int viewType) {
                return holderClass;
            }

            @Override
            public int getViewType(int position, T item) {
                return 0;
            }
        });
    }

    /**
     * 通过该方法设置的列表项，系统会通过传入的viewTypeResolver，完成items到自定义Item样式的映射。
     * 如果一个Item项被点击，会触发该方法设置的OnClickListener。
     */
    public <T> void setItems(List<T> items, ViewTypeResolver<? extends T> viewTypeResolver) {
        // A null list is replaced by an empty one, so neither the adapter nor getItems sees null.
        if (items == null) {
            items = new ArrayList<T>();
        }
        this.items = items;
        // Each call builds a new adapter, which replaces the previous one along with its click
        // wiring.
        adapter = new ItemAdapter<T>(getContext(), (ViewTypeResolver<T>) viewTypeResolver, items);
        // clickListener is read at tap time, so setClickListener may be called before or after
        // setItems.
        adapter.setItemClickListener(new ItemAdapter.ItemClickListener<T>() {
            @Override
            public boolean onItemClick(int position, T t) {
                if (clickListener != null) {
                    clickListener.onClick(BottomSheetSelector.this, position);
                }
                // Runs after the external listener has seen the click; the boolean it returns is
                // handed back to ItemAdapter.
                return BottomSheetSelector.this.onItemClick(position, t);
            }
        });
        // Before onCreate the RecyclerView is still null, and onCreate attaches this adapter
        // later.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 设置Item被点击后是否自动关闭BottomSheet
     */
    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public List getItems() {
        return items;
    }

    /**
     * 在给定position位置的Item项被点击后回调到该方法中。
     * 默认实现中，根据dismissOnClick决定是否自动关闭BottomSheet。
     *
     * @param position 被点击的Item项位置
     * @param item     被点击的Item项
     */
    protected boolean onItemClick(int position, Object item) {
        // The default returns true and dismisses only when dismissOnClick is set; subclasses may
        // override both.
        if (dismissOnClick) {
            dismiss();
        }
        return true;
    }

    /**
     * 设置点击Item项的事件监听
     */
    public void setClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 刷新BottomSheet中的内容
     */
    public final void refresh() {
        // Does nothing until setItems has created an adapter; after that it tells the adapter to
        // rebind every row.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static class TextSelector extends ClickableViewHolder<String> {
        protected TextView titleView;

        public TextSelector(Context context, RecyclerView parent) {
            super(context, parent, R.layout.design_bottom_sheet_selector_text);
        }

        protected TextSelector(Context context, RecyclerView parent, int layoutRes) {
            super(context, parent, layoutRes);
        }

        @Override
        protected void initView(View rootView) {
            // Both built-in row layouts must hold a TextView with the platform title id.
            titleView = rootView.findViewById(android.R.id.title);
        }

        @Override
        protected void bindText(int position, String item) {
            titleView.setText(item);
        }
    }

    /**
     * Binds rows the same way as TextSelector but inflates a different row layout.
     */
    public static class LeftTextSelector extends TextSelector {
        public LeftTextSelector(Context context, RecyclerView parent) {
            super(context, parent, R.layout.design_bottom_sheet_selector_text_left);
        }
    }

    /**
     * Keeps the list settings next to the inherited dialog Params. Both create and show go through
     * build, so whichever is called, the selector receives its items, listener, dismiss flag and
     * layout manager.
     */
    public static final class Builder extends BottomSheetBuilder {
        List items;
        ViewTypeResolver typeMapper;
        DialogInterface.OnClickListener clickListener;
        boolean dismissOnClick;
        RecyclerView.LayoutManager layoutManager;

        public Builder(Context context) {
            super(context);
        }

        public Builder setClickListener(DialogInterface.OnClickListener listener) {
            // The one-argument form turns dismiss-on-click on. If setClickListener is never
            // called, dismissOnClick stays false.
            return setClickListener(listener, true);
        }

        public Builder setClickListener(DialogInterface.OnClickListener listener, boolean dismissOnClick) {
            this.clickListener = listener;
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        /**
         * 通过该方法设置的列表项，系统会使用内置的样式展示在BottomSheet中，如果开发者有个性化展示的需求，
         * 可以使用
         * {@link #setItems(List, ViewTypeResolver)}
         * 自行定制Item项及其展示样式。
         * 如果一个Item项被点击，会触发该方法设置的OnClickListener。
         * 开发者需要确保items的items项为String类型。
         */
        public Builder setItems(List<String> items) {
            return setItems(items, TextSelector.class);
        }

        /**
         * 通过该方法设置的列表项，开发者必须确认的是，holderClass必须与items的items项类型一致。
         * 系统会使用holderClass对应的样式展示Item项。
         * 如果一个Item项被点击，会触发该方法设置的OnClickListener。
         *
         * @param holderClass 定制的展示Item的样式
         */
        public <T> Builder setItems(final List<T> items, final Class<? extends ClickableViewHolder<? extends T>> holderClass) {
            return setItems(items, new ViewTypeResolver<T>() {
                @Override
                public Class<? extends ClickableViewHolder<? extends T>> getHolderClass(int viewType) {
                    return holderClass;
                }

                @Override
                public int getViewType(int position, T item) {
                    return 0;
                }
            });
        }

        /**
         * 通过该方法设置的列表项，系统会通过传入的viewTypeResolver，完成items到自定义Item样式的映射。
         * 如果一个Item项被点击，会触发该方法设置的OnClickListener。
         */
        public <T> Builder setItems(List<T> items, ViewTypeResolver<? extends T> viewTypeResolver) {
            // The values are only stored here. build passes them to the selector, which replaces a
            // null list with an empty one.
            this.items = items;
            this.typeMapper = viewTypeResolver;
            return this;
        }

        public Builder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /**
         * Override this to return a BottomSheetSelector subclass; createDialog calls it for each
         * new dialog.
         */
        protected BottomSheetSelector newSelector() {
            return new BottomSheetSelector(getContext());
        }

        public BottomSheetSelector build() {
            // super.create runs the base builder's create, which calls createDialog and applies P.
            // Calling the overridden create here would loop back into build.
            BottomSheetSelector selector = (BottomSheetSelector) super.create();
            selector.setItems(items, typeMapper);
            selector.setClickListener(clickListener);
            selector.setDismissOnClick(dismissOnClick);
            // Assigned before the dialog is shown, so it is in place when onCreate calls
            // createLayoutManager; null leaves the lazy default.
            selector.layoutManager = layoutManager;
            return selector;
        }

        @Override
        protected BottomSheetAlertDialog createDialog() {
            return newSelector();
        }

        @Override
        public BottomSheetAlertDialog create() {
            return build();
        }

        public BottomSheetSelector buildAndShow() {
            BottomSheetSelector selector = build();
            selector.show();
            return selector;
        }

        @Override
        public BottomSheetAlertDialog show() {
            // Builds a fresh selector and shows it immediately.
            return buildAndShow();
        }
    }
}
