/*
 * Receives each cell picked during a long-press drag, then a signal that the selection ended.
 */
package melrelor.emoji.listener;

import android.view.View;

/**
 * RecyclerView长按选择条目的listener
 */
public interface EmotionSelectListener {

    void onItemSelected(View view, int position);

    void onSelectionCleared();
}
