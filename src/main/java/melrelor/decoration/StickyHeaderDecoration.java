package melrelor.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import melrelor.stickyheader.StickyHeaderCallbacks;

/**
 * Draws a header above the first row of each group of a vertical list, and keeps the header of the
 * topmost group pinned to the top until the next group's header pushes it up.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private static final long NO_HEADER = -1L;

    @SuppressWarnings("rawtypes")
    private final StickyHeaderCallbacks adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderCallbacks<?> adapter) {
        this.adapter = adapter;
    }

    /**
     * Forgets the built headers, so they are made again after the data changed.
     */
    public void clearHeaderCache() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = getHeader(parent, position).itemView.getHeight();
        }
    }

    private boolean startsGroup(int position) {
        long id = adapter.getHeaderId(position);
        if (id < 0) {
            return false;
        }
        return position == 0 || adapter.getHeaderId(position - 1) != id;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(key);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(key, holder);
        }
        adapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        header.measure(childWidth, childHeight);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        long previousId = NO_HEADER;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            if (id < 0 || id == previousId) {
                continue;
            }
            // The first visible row of the list pins its group's header; later rows draw theirs
            // only where a group starts.
            if (i != 0 && !startsGroup(position)) {
                continue;
            }
            previousId = id;
            View header = getHeader(parent, position).itemView;
            int left = child.getLeft();
            int top = headerTop(parent, child, header, position, i);
            c.save();
            c.translate(left, top);
            header.draw(c);
            c.restore();
        }
    }

    private int headerTop(RecyclerView parent, View child, View header, int position, int layoutIndex) {
        int height = header.getHeight();
        int top = (int) child.getY() - height;
        if (layoutIndex != 0) {
            return top;
        }
        // Pinned header: stays at the top, pushed up by the header of the next group.
        top = Math.max(0, top);
        long id = adapter.getHeaderId(position);
        int count = parent.getChildCount();
        for (int i = 1; i < count; i++) {
            View next = parent.getChildAt(i);
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != id) {
                int nextHeaderTop = (int) next.getY() - height;
                if (nextHeaderTop < top + height) {
                    top = nextHeaderTop - height;
                }
                break;
            }
        }
        return top;
    }
}
