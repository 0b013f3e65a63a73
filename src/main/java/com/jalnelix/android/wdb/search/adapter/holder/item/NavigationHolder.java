/*
 * Shows a titled card of up to eight guide words in a two-row grid, and reports each tap to an
 * OnWordClickListener together with a click-tracking event. The constructor collects the word
 * TextViews by walking a fixed child-index path: root child 0, then its child 1, then rows 0 and 1
 * with four cells each. The layout's nesting must match that path. bind chooses two or four
 * columns from the navigation type through setVisibleColumns, which rebuilds wordViews, and then
 * fills the cells in row order and hides the cells left over.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.Navigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationHolder extends BaseSearchHolder {

    public interface OnWordClickListener {
        /**
         * isClickValues is true for types 2 and 3 and false for type 1.
         */
        void onClick(String keyword, boolean isClickValues);
    }

    /**
     * Starts at 4 to match the eight cells the constructor collects, so a first bind with four
     * columns returns early in setVisibleColumns.
     */
    private int                 visibleCount = 4;

    private TextView            descView;
    private List<TextView>      wordViews;
    private OnWordClickListener clickListener;

    public NavigationHolder(ViewGroup parent, LayoutInflater inflater, OnWordClickListener clickListener) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_navigation, parent, false));
        descView = itemView.findViewById(R.id.tv_des);
        this.clickListener = clickListener;
        setBackground();

        // Word cells: two rows, each holding four TextViews
        wordViews = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Cells are added row by row, cells 0–3 of row 0 and then of row 1, so with four
            // columns list index i is row i/4, cell i%4.
            wordViews.add((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0))
                    .getChildAt(1)).getChildAt(i)).getChildAt(0));
            wordViews.add((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0))
                    .getChildAt(1)).getChildAt(i)).getChildAt(1));
            wordViews.add((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0))
                    .getChildAt(1)).getChildAt(i)).getChildAt(2));
            wordViews.add((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0))
                    .getChildAt(1)).getChildAt(i)).getChildAt(3));
        }
    }

    public void bind(final Navigation navigation) {
        descView.setText(navigation.title);
        // Type 3 uses two columns and every other type uses four.
        if (navigation.type == 3) {
            setVisibleColumns(2);
        } else {
            setVisibleColumns(4);
        }

        int i = 0;
        // Fills as many cells as there are both cells and values. For example, with four columns
        // (8 cells) and 5 values, cells 0–4 are filled and 5–7 are hidden. With two columns only 4
        // cells exist, so the value at index 2 lands in row 1, cell 0.
        for (; i < wordViews.size() && i < navigation.values.size(); i++) {
            wordViews.get(i).setVisibility(View.VISIBLE);
            wordViews.get(i).setText(navigation.values.get(i));
            final int index = i;
            wordViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener == null)
                        return;
                    String keyword = "";
                    // For a type other than 1, 2 or 3 the listener is not called, but the event is
                    // still sent with an empty keyword.
                    switch (navigation.type) {
                        case 2:
                            keyword = navigation.values.get(index);
                            clickListener.onClick(navigation.values.get(index), true);
                            break;
                        case 3:
                            keyword = navigation.values.get(index);
                            clickListener.onClick(navigation.values.get(index), true);
                            break;
                        case 1:
                            keyword = navigation.values.get(index);
                            clickListener.onClick(navigation.values.get(index), false);
                            break;
                    }

                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("keyWord", keyword);
                    paramsMap.put("wordIndex", "" + index);
                    paramsMap.put("cardType", "" + getItemViewType());
                    paramsMap.put("positionIndex", "" + getItemPositionForUT());
                    paramsMap.put("wordType", "" + navigation.type);
                    WDUT.commitClickEvent("search_guide_word", paramsMap);
                }
            });
        }

        for (; i < wordViews.size(); i++) {
            // INVISIBLE keeps the cell's space, so the grid keeps its shape when there are fewer
            // values than cells.
            wordViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private void setVisibleColumns(int columns) {
        if (visibleCount == columns)
            return;
        visibleCount = columns;

        // In two-column mode the list holds row 0 cells 0–1 and then row 1 cells 0–1. Cells 2 and
        // 3 are GONE and left out of the list, so bind's hiding loop never touches them, and a
        // later switch to four columns makes them VISIBLE again.
        wordViews.clear();
        for (int i = 0; i < 2; i++) {
            TextView v1 = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0))
                    .getChildAt(1)).getChildAt(i)).getChildAt(0);
            TextView v2 = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0))
                    .getChildAt(1)).getChildAt(i)).getChildAt(1);
            TextView v3 = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0))
                    .getChildAt(1)).getChildAt(i)).getChildAt(2);
            TextView v4 = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0))
                    .getChildAt(1)).getChildAt(i)).getChildAt(3);
            wordViews.add(v1);
            wordViews.add(v2);
            if (columns == 2) {
                v3.setVisibility(View.GONE);
                v4.setVisibility(View.GONE);
            } else {
                v3.setVisibility(View.VISIBLE);
                v4.setVisibility(View.VISIBLE);
                wordViews.add(v3);
                wordViews.add(v4);
            }
        }
    }
}
