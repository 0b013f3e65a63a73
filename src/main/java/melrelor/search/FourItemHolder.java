/*
 * Adapts RankCardHolder to a four-slot card whose item views sit in a two-by-two grid inside
 * imagesContainer.
 */
package melrelor.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.adapter.holder.item.RankCardHolder;

import java.util.ArrayList;

public class FourItemHolder extends RankCardHolder {
    public FourItemHolder(ViewGroup parent, LayoutInflater inflater, int viewType) {
        super(parent, inflater, viewType);
    }

    @Override
    protected void initItemViews() {
        // Replaces the list with four holders in row-major order, one per grid cell; the layout
        // must nest two rows of two ViewGroups.
        itemViews = new ArrayList<>();
        itemViews.add(createItemHolder((ViewGroup) ((ViewGroup) imagesContainer.getChildAt(0)).getChildAt(0)));
        itemViews.add(createItemHolder((ViewGroup) ((ViewGroup) imagesContainer.getChildAt(0)).getChildAt(1)));
        itemViews.add(createItemHolder((ViewGroup) ((ViewGroup) imagesContainer.getChildAt(1)).getChildAt(0)));
        itemViews.add(createItemHolder((ViewGroup) ((ViewGroup) imagesContainer.getChildAt(1)).getChildAt(1)));
    }
}
