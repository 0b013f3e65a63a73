package melrelor.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of ItemAdapter and GridSectionAdapter: keeps the owning adapter and the data position
 * it was bound for, and turns the adapter's click calls into onItemClick / onItemLongClick.
 */
public abstract class BaseViewHolder2 extends RecyclerView.ViewHolder {

    private final Context context;
    private RecyclerView.Adapter<?> adapter;
    private Bundle extras;
    private int dataPosition = RecyclerView.NO_POSITION;

    /**
     * The item view is an empty container that initView fills.
     */
    public BaseViewHolder2(Context context, RecyclerView parent) {
        this(context, new FrameLayout(context));
    }

    public BaseViewHolder2(Context context, RecyclerView parent, int layoutRes) {
        this(context, LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    public BaseViewHolder2(Context context, View itemView) {
        super(itemView);
        this.context = context;
        initView(itemView);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Called once by the adapter right after it created the holder.
     */
    public void init(View itemView, Bundle extras, RecyclerView.Adapter<?> adapter) {
        this.extras = extras;
        this.adapter = adapter;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * The adapter that created this holder, cast to the type the caller names.
     */
    @SuppressWarnings("unchecked")
    public <T extends RecyclerView.Adapter> T getAdapter(Class<? super T> type) {
        if (adapter == null) {
            throw new IllegalStateException("holder is not attached to an adapter yet");
        }
        return (T) type.cast(adapter);
    }

    /**
     * Data position for data rows, adapter position for header and footer rows.
     */
    public void setPosition(int position) {
        dataPosition = position;
    }

    public int getDataPosition() {
        return dataPosition;
    }

    public void performClick(int position) {
        onItemClick(position);
    }

    public boolean performLongClick(int position) {
        return onItemLongClick(position);
    }

    /**
     * Looks views up once the item view exists.
     */
    protected void initView(View itemView) {
    }

    public void onItemClick(int position) {
    }

    public boolean onItemLongClick(int position) {
        return false;
    }

    public abstract void bind(int position);
}
