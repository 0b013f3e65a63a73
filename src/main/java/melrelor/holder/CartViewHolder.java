package melrelor.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Plain holder of the cart's extra rows (empty state, load more, other carts); the adapters look
 * the row's views up on itemView when they bind.
 */
public class CartViewHolder extends RecyclerView.ViewHolder {
    public CartViewHolder(View itemView) {
        super(itemView);
    }
}
