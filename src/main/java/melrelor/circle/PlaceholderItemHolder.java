/*
 * Empty holder that only wraps its item view; bind() changes nothing about what is shown.
 */
package melrelor.circle;

import android.view.View;

import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;

public class PlaceholderItemHolder extends BaseSearchHolder {
    public PlaceholderItemHolder(View itemView) {
        super(itemView);
    }

    public void bind() {
    }
}
