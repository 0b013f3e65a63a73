package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of the design adapters ({@code AbsAdapter}, {@code AbsAdapterGroup}) and of their
 * header and footer views.
 * <p>
 * The adapter calls {@link #setup(View, Bundle, RecyclerView.Adapter)} once after creating the
 * holder (which runs {@link #findViews(View)} and then {@link #onSetup()}), and
 * {@link #bind(int)} for every bind with the data position: the index into the adapter's data,
 * or the raw adapter position for header and footer holders.
 */
public abstract class AbsViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private Bundle extras;
    private RecyclerView.Adapter<?> adapter;
    private int dataPosition = RecyclerView.NO_POSITION;
    private boolean setUp;

    public AbsViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    /** Inflates layout into parent (not attached) as the item view. */
    public AbsViewHolder(Context context, ViewGroup parent, int layout) {
        this(LayoutInflater.from(context).inflate(layout, parent, false));
        this.context = context;
    }

    /**
     * Called by the adapter once, before click listeners are attached. A holder set up before
     * (a header reused as a view type) keeps its views and only takes the new extras and adapter.
     */
    public void setup(View itemView, Bundle extras, RecyclerView.Adapter<?> adapter) {
        this.extras = extras;
        this.adapter = adapter;
        if (!setUp) {
            setUp = true;
            findViews(itemView);
            onSetup();
        }
    }

    /** Looks up the child views; empty by default. */
    protected void findViews(View itemView) {
    }

    /** Runs once after {@link #findViews(View)}; empty by default. */
    protected void onSetup() {
    }

    /** Shows the item at this data position. */
    public abstract void bind(int position);

    /** Click on a holder without its own dispatch (headers, footers); position is the adapter position. */
    public void onItemClick(int position) {
    }

    /** Long click counterpart of {@link #onItemClick(int)}; true when handled. */
    public boolean onItemLongClick(int position) {
        return false;
    }

    public void setDataPosition(int dataPosition) {
        this.dataPosition = dataPosition;
    }

    /** The position last bound, or -1 before the first bind. */
    public int getDataPosition() {
        return dataPosition;
    }

    public Context getContext() {
        return context;
    }

    /** The extras the adapter had when this holder was set up; may be null. */
    public Bundle getExtras() {
        return extras;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    /** Shortcut for itemView.findViewById. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }
}
