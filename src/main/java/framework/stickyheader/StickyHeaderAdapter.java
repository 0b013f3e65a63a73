package framework.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

import melrelor.stickyheader.StickyHeaderCallbacks;

/**
 * An adapter with grouped rows and a header per group, drawn by StickyHeaderDecoration.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> extends StickyHeaderCallbacks<VH> {
}
