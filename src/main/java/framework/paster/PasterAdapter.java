package framework.paster;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.edit.paster.PasterInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The paster panel's grid: each sticker's icon; a tap hands the sticker to the listener.
 */
public class PasterAdapter extends RecyclerView.Adapter<PasterAdapter.PasterHolder> {

    public interface OnItemClickListener {
        void onItemClick(PasterInfo info, int position);
    }

    private List<PasterInfo> data = new ArrayList<>();
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<PasterInfo> data) {
        this.data = data != null ? data : new ArrayList<PasterInfo>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PasterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PasterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paster, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PasterHolder holder, final int position) {
        final PasterInfo info = data.get(position);
        holder.iconView.load(Uri.fromFile(new File(info.iconPath)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(info, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class PasterHolder extends RecyclerView.ViewHolder {
        final WdImageView iconView;

        PasterHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.paster_iv_icon);
        }
    }
}
