/*
 * Shows a navigation card with a title and a grid of clickable words, and reports each click both
 * to an OnWordClickListener and as a search_guide_word click event. The word slots come from four
 * rows, each with a first and a second TextView. setLayoutMode rebuilds wordViews so that type 3
 * navigations use only the first view of each row, while other types use both. bindNavigation
 * picks the mode first, then fills words in wordViews order and hides the leftover slots.
 */
package melrelor.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.NavigationHolder.OnWordClickListener;
import com.jalnelix.android.wdb.search.model.response.productsearch.Navigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationHolder extends BaseSearchHolder {

    private TextView descText;
    private OnWordClickListener listener;
    /**
     * Word slots in fill order: 8 views in flow mode (row 0 first, row 0 second, row 1 first, and
     * so on) and 4 in single mode, kept in step with layoutMode.
     */
    private List<TextView> wordViews;

    /**
     * Starts as FLOW_LAYOUT because the constructor fills wordViews with all eight views, which
     * matches that mode.
     */
    private int layoutMode = FLOW_LAYOUT;
    private static final int SINGLE_LAYOUT = 1;
    private static final int FLOW_LAYOUT = 2;

    public NavigationHolder(ViewGroup parent, LayoutInflater inflater, OnWordClickListener listener) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_navigation, parent, false));
        this.listener = listener;
        this.descText = itemView.findViewById(R.id.tv_des);
        wordViews = new ArrayList<>();
        for (int index = 0; index < 4; index++) {
            this.wordViews.add((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0)).getChildAt(1)).getChildAt(index)).getChildAt(0));
            this.wordViews.add((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0)).getChildAt(1)).getChildAt(index)).getChildAt(1));
        }
    }

    public void bindNavigation(final Navigation navigation) {
        this.descText.setText(navigation.title);

        // The mode must be set before the loop below, because it decides how many slots wordViews
        // offers.
        if (navigation.type == 3) {
            setLayoutMode(SINGLE_LAYOUT);
        } else {
            setLayoutMode(FLOW_LAYOUT);
        }

        int index = 0;
        // Fills min(slot count, values size) words; e.g. five values in flow mode fill both views
        // of rows 0 and 1 plus the first view of row 2, and the other three views turn INVISIBLE.
        for (; index < wordViews.size() && index < navigation.values.size(); index++) {
            wordViews.get(index).setVisibility(View.VISIBLE);
            wordViews.get(index).setText(navigation.values.get(index));
            // idx is a final copy so each listener reads its own word when clicked.
            final int idx = index;
            wordViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) { return; }
                    String str = "";
                    // Type 1 sends the word with false, types 2 and 3 with true; any other type
                    // skips the listener, leaves str empty and still logs the event below.
                    switch (navigation.type) {
                        case 1:
                            str = navigation.values.get(idx);
                            listener.onClick(navigation.values.get(idx), false);
                            break;
                        case 2:
                        case 3:
                            str = navigation.values.get(idx);
                            listener.onClick(navigation.values.get(idx), true);
                            break;
                        default:
                            break;
                    }
                    Map<String, String> param = new HashMap<>();
                    param.put("keyWord", str);
                    param.put("wordIndex", String.valueOf(idx));
                    param.put("cardType", "" + getItemViewType());
                    param.put("positionIndex", "" + getItemPositionForUT());
                    param.put("wordType", "" + navigation.type);
                    WDUT.commitClickEvent("search_guide_word", param);
                }
            });
        }

        for (; index < wordViews.size(); index++) {
            wordViews.get(index).setVisibility(View.INVISIBLE);
        }
    }

    private void setLayoutMode(int mode) {
        // Returns early when the mode is unchanged, so rebinding the same type does not rebuild
        // the list.
        if (layoutMode == mode) { return; }
        layoutMode = mode;
        wordViews.clear();
        for (int index = 0; index < 4; index++) {
            TextView hotWord = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0)).getChildAt(1)).getChildAt(index)).getChildAt(0);
            TextView word = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) itemView).getChildAt(0)).getChildAt(1)).getChildAt(index)).getChildAt(1);
            wordViews.add(hotWord);
            // In single mode the second view of each row is GONE, so it takes no space and is left
            // out of wordViews.
            if (mode == SINGLE_LAYOUT) {
                word.setVisibility(View.GONE);
            } else {
                wordViews.add(word);
                word.setVisibility(View.VISIBLE);
            }
        }
    }
}
