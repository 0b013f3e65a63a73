/*
 * Wraps a list row whose click handling comes from outside; setClickListener puts the given
 * listener on the whole row view.
 */
package melrelor.order.holder;

import android.view.View;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class ItemClickViewHolder extends BaseViewHolder {

    public ItemClickViewHolder(View itemView) {
        super(itemView);
    }

    public void setClickListener(View.OnClickListener listener){
        itemView.setOnClickListener(listener);
    }
}
