package framework.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the Slim adapters' holders: keeps the owning adapter, the bound position and the data
 * position the adapter hands in, and leaves the binding to the subclasses.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final RecyclerView parent;
    private RecyclerView.Adapter<?> adapter;
    private Bundle savedState;
    private int position = RecyclerView.NO_POSITION;
    private int dataPosition = RecyclerView.NO_POSITION;

    /**
     * The item view is an empty container that initView fills.
     */
    public BaseHolder(Context context, RecyclerView parent) {
        this(context, parent, new FrameLayout(context));
    }

    public BaseHolder(Context context, RecyclerView parent, int resId) {
        this(context, parent, LayoutInflater.from(context).inflate(resId, parent, false));
    }

    public BaseHolder(Context context, RecyclerView parent, View view) {
        super(view);
        this.context = context;
        this.parent = parent;
        initView(view);
    }

    public Context getContext() {
        return context;
    }

    public RecyclerView getParent() {
        return parent;
    }

    /**
     * Called once by the adapter right after it created the holder.
     */
    public void onViewCreated(View itemView, Bundle savedState, RecyclerView.Adapter<?> adapter) {
        this.savedState = savedState;
        this.adapter = adapter;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    /**
     * The adapter this holder was created by, cast to the type the caller names.
     */
    @SuppressWarnings("unchecked")
    public <T extends RecyclerView.Adapter> T getAdapter(Class<? super T> type) {
        if (adapter == null) {
            throw new IllegalStateException("holder is not attached to an adapter yet");
        }
        return (T) type.cast(adapter);
    }

    /**
     * Binds the holder for the position the adapter hands in.
     */
    public void onBind(int position) {
        setPosition(position);
        bindItem(position);
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    /**
     * The position this holder was last bound for.
     */
    public int getItemPosition() {
        return position;
    }

    public void setDataPosition(int dataPosition) {
        this.dataPosition = dataPosition;
    }

    public int getDataPosition() {
        return dataPosition;
    }

    /**
     * Looks views up once the item view exists; subclasses find their subviews here.
     */
    protected void initView(View itemView) {
    }

    /**
     * Binds again the data at location, the older entry point of onBind.
     */
    public void bindData(int location) {
        onBind(location);
    }

    /**
     * Refreshes the row after its data changed.
     */
    public void refreshData(int location) {
        bindData(location);
    }

    public void onItemClick(int position) {
    }

    public boolean onItemLongClick(int position) {
        return false;
    }

    public abstract void bindItem(int position);

    public abstract void onItemUnbound(int position);

    public abstract boolean isItemSelectable(int position);
}
