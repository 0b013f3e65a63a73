/*
 * Plain RecyclerView view holder that only hands the item view to its superclass.
 */
package melrelor.holder2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemHolder extends RecyclerView.ViewHolder {

    public RecyclerItemHolder(View itemView) {
        super(itemView);
    }
}
