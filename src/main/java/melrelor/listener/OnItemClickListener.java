package melrelor.listener;

import android.view.View;

/**
 * Click on a thumbnail of the selected-media panel.
 */
public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
