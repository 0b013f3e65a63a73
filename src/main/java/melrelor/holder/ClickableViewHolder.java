package melrelor.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melrelor.adapter.ItemAdapter;

/**
 * Holder of one ItemAdapter item: binds the item at its data position and hands clicks to the
 * adapter's listener first, then to onItemClick.
 */
public abstract class ClickableViewHolder<T> extends BaseViewHolder2 {

    public ClickableViewHolder(Context context, RecyclerView parent) {
        super(context, parent);
    }

    protected ClickableViewHolder(Context context, RecyclerView parent, int layoutRes) {
        super(context, parent, layoutRes);
    }

    protected ClickableViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public final void bind(int position) {
        bindText(position, getItem());
    }

    private ItemAdapter<T> adapter() {
        return this.<ItemAdapter<T>>getAdapter(ItemAdapter.class);
    }

    protected final T getItem() {
        return adapter().getItem(getDataPosition());
    }

    protected final List<T> getItems() {
        return adapter().getItems();
    }

    /**
     * Called by the adapter on a click: the listener may consume it, else onItemClick gets it.
     */
    public final void setClickListener(ItemAdapter.ItemClickListener<T> listener) {
        int position = getDataPosition();
        T item = getItem();
        if (listener != null && listener.onItemClick(position, item)) {
            return;
        }
        onItemClick(position, item);
    }

    public final boolean setLongClickListener(ItemAdapter.ItemLongClickListener<T> listener) {
        int position = getDataPosition();
        T item = getItem();
        if (listener != null && listener.onItemLongClick(position, item)) {
            return true;
        }
        return onItemLongClick(position, item);
    }

    /**
     * Sends an event of this row to the adapter's event listener.
     */
    public final void sendEvent(String eventName, Bundle payload) {
        adapter().dispatchEvent(eventName, getDataPosition(), getItem(), payload);
    }

    protected abstract void bindText(int position, T item);

    protected void onItemClick(int position, T item) {
    }

    protected boolean onItemLongClick(int position, T item) {
        return false;
    }
}
