/*
 * Holds a list row whose view gets no data bound; reset leaves the row unchanged.
 */
package melrelor.order.holder;

import android.view.View;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class BlankViewHolder extends BaseViewHolder {
    public BlankViewHolder(View itemView) {
        super(itemView);
    }

    public void reset() {
        
    }
}
