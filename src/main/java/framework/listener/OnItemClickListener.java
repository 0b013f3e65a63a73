package framework.listener;

import android.view.View;

/**
 * Click on an item of the media picker grid.
 */
public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
