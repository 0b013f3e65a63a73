package melrelor.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import melrelor.adapter.GridSectionAdapter;
import melrelor.section.SectionManager;

/**
 * Holder of a child row of GridSectionAdapter: binds the child with its group.
 */
public abstract class ItemClickableViewHolder<G, C> extends BaseViewHolder2 {

    public ItemClickableViewHolder(Context context, RecyclerView parent) {
        super(context, parent);
    }

    protected ItemClickableViewHolder(Context context, RecyclerView parent, int layoutRes) {
        super(context, parent, layoutRes);
    }

    protected ItemClickableViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    private SectionManager<G, C> sections() {
        return this.<GridSectionAdapter<G, C>>getAdapter(GridSectionAdapter.class).getSectionManager();
    }

    @Override
    public final void bind(int position) {
        SectionManager.SectionInfo info = sections().getSectionInfo(position);
        bindData(position, info.groupIndex, sections().getGroup(info.groupIndex),
                info.childIndex, sections().getChild(info.groupIndex, info.childIndex));
    }

    public final void setItemClickListener(GridSectionAdapter.GridItemClickListener<G, C> listener) {
        int position = getDataPosition();
        SectionManager.SectionInfo info = sections().getSectionInfo(position);
        G group = sections().getGroup(info.groupIndex);
        C child = sections().getChild(info.groupIndex, info.childIndex);
        if (listener != null && listener.onItemClick(position, info.groupIndex, group, info.childIndex, child)) {
            return;
        }
        onChildClick(position, info.groupIndex, group, info.childIndex, child);
    }

    public final boolean setItemLongClickListener(GridSectionAdapter.GridItemLongClickListener<G, C> listener) {
        int position = getDataPosition();
        SectionManager.SectionInfo info = sections().getSectionInfo(position);
        G group = sections().getGroup(info.groupIndex);
        C child = sections().getChild(info.groupIndex, info.childIndex);
        if (listener != null && listener.onItemLongClick(position, info.groupIndex, group, info.childIndex, child)) {
            return true;
        }
        return onChildLongClick(position, info.groupIndex, group, info.childIndex, child);
    }

    protected abstract void bindData(int position, int groupIndex, G group, int childIndex, C child);

    protected void onChildClick(int position, int groupIndex, G group, int childIndex, C child) {
    }

    protected boolean onChildLongClick(int position, int groupIndex, G group, int childIndex, C child) {
        return false;
    }
}
