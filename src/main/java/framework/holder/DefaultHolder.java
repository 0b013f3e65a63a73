/*
 * Gives a holder with no binding work: binding and unbinding do nothing and rows are never
 * selectable, so it wraps a layout or view as it is. The view constructor passes no RecyclerView
 * parent.
 */
package framework.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DefaultHolder extends BaseHolder {
    public DefaultHolder(Context context, RecyclerView parent) {
        super(context, parent);
    }

    public DefaultHolder(Context context, RecyclerView parent, int resId) {
        super(context, parent, resId);
    }

    public DefaultHolder(Context context, View view) {
        super(context, null, view);
    }


    @Override
    public void bindItem(int position) {

    }

    @Override
    public void onItemUnbound(int position) {

    }

    @Override
    public boolean isItemSelectable(int position) {
        return false;
    }
}
