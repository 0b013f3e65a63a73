package melrelor.separatebuy;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.dialog.SeparateBuyDialogFragment;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionResp;
import com.jalnelix.transaction.vap.cart.model.SeperateBuyResp;
import com.jalnelix.transaction.widget.SeparateBuyGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a cart that has to be ordered in parts: one SeparateBuyGroupView a group, each
 * with its own settle button.
 */
public class SeparateBuyGroupAdapter extends RecyclerView.Adapter<SeparateBuyGroupAdapter.GroupHolder> {

    private final List<SeperateBuyResp.Group> groups = new ArrayList<>();
    private ArrayList<RefreshCartPromotionResp.SelectedItem> selectedItems;
    private SeparateBuyDialogFragment dialogFragment;

    public void setData(List<SeperateBuyResp.Group> groups, ArrayList<RefreshCartPromotionResp.SelectedItem> selectedItems,
                        SeparateBuyDialogFragment dialogFragment) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        this.selectedItems = selectedItems;
        this.dialogFragment = dialogFragment;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SeparateBuyGroupView view = new SeparateBuyGroupView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        ((SeparateBuyGroupView) holder.itemView).bind(groups.get(position), selectedItems, dialogFragment);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        GroupHolder(SeparateBuyGroupView itemView) {
            super(itemView);
        }
    }
}
