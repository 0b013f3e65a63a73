package melrelor.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melrelor.adapter.GridSectionAdapter;
import melrelor.section.SectionManager;

/**
 * Holder of a group header row of GridSectionAdapter: binds the group with its children.
 */
public abstract class GroupClickableViewHolder<G, C> extends BaseViewHolder2 {

    public GroupClickableViewHolder(Context context, RecyclerView parent) {
        super(context, parent);
    }

    protected GroupClickableViewHolder(Context context, RecyclerView parent, int layoutRes) {
        super(context, parent, layoutRes);
    }

    protected GroupClickableViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    private SectionManager<G, C> sections() {
        return this.<GridSectionAdapter<G, C>>getAdapter(GridSectionAdapter.class).getSectionManager();
    }

    protected final int getGroupIndex() {
        return sections().getGroupIndex(getDataPosition());
    }

    @Override
    public final void bind(int position) {
        int groupIndex = getGroupIndex();
        bindData(position, groupIndex, sections().getGroup(groupIndex), sections().getChildren(groupIndex));
    }

    public final void setGroupClickListener(GridSectionAdapter.GridGroupClickListener<G, C> listener) {
        int position = getDataPosition();
        int groupIndex = getGroupIndex();
        G group = sections().getGroup(groupIndex);
        List<C> children = sections().getChildren(groupIndex);
        if (listener != null && listener.onGroupClick(position, groupIndex, group, children)) {
            return;
        }
        onGroupClick(position, groupIndex, group, children);
    }

    public final boolean setGroupLongClickListener(GridSectionAdapter.GridGroupLongClickListener<G, C> listener) {
        int position = getDataPosition();
        int groupIndex = getGroupIndex();
        G group = sections().getGroup(groupIndex);
        List<C> children = sections().getChildren(groupIndex);
        if (listener != null && listener.onGroupLongClick(position, groupIndex, group, children)) {
            return true;
        }
        return onGroupLongClick(position, groupIndex, group, children);
    }

    protected abstract void bindData(int position, int groupIndex, G group, List<C> children);

    protected void onGroupClick(int position, int groupIndex, G group, List<C> children) {
    }

    protected boolean onGroupLongClick(int position, int groupIndex, G group, List<C> children) {
        return false;
    }
}
