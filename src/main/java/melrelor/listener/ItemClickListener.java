package melrelor.listener;

import android.view.View;

/**
 * Click on an item of a media list.
 */
public interface ItemClickListener {
    void onItemClick(View itemView, int position);
}
