package melrelor.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by an adapter whose rows fall into groups with a header each; StickyHeaderDecoration
 * draws the headers. Rows of one group share a header id; a negative id means no header.
 */
public interface StickyHeaderCallbacks<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
