package com.jalnelix.transaction.order.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.vap.buy.model.VCardActivityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored value card offers of the order page, side by side; tapping one picks it (or drops
 * it when it was picked), at most one at a time.
 */
public class VCardActivityAdapter extends RecyclerView.Adapter<VCardActivityAdapter.Holder> {

    public interface VCardActivityCallback {
        void onCardChanged(boolean selected, VCardActivityInfo cardInfo);

        void onCardSelected(String url);
    }

    private final List<VCardActivityInfo> data = new ArrayList<>();
    private VCardActivityCallback callback;

    public void setNewData(List<VCardActivityInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setCallback(VCardActivityCallback callback) {
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final VCardActivityInfo info = data.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText("充值" + info.capital + "元 送" + info.storeCardGiftValue + "元");
        view.setTextColor(info.selected ? Color.parseColor("#E4393C") : Color.parseColor("#333333"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !info.selected;
                for (VCardActivityInfo other : data) {
                    other.selected = false;
                }
                info.selected = select;
                notifyDataSetChanged();
                if (callback != null) {
                    callback.onCardChanged(select, info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
