/*
 * Shows a list of price types with a check box on each row and lets the user move the check to a
 * tapped row. State lives in each PriceType's isChecked field; bindItemViewHolder records the
 * checked type it binds in selectedType, which selectType uses to decide whether a tap is a
 * repeat. A tap that is not a repeat clears the first checked type, checks the tapped one and
 * redraws every row. In both cases the listener then receives the tapped type and the repeat flag.
 */
package com.jalnelix.transaction.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.PriceType;

import java.util.ArrayList;

public class PriceTypeListAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is used directly, so getTypes returns it with the isChecked values changed
     * by taps.
     */
    private ArrayList<PriceType> types;
    private OnPriceTypeSelectedListener listener;
    /**
     * Set only while binding, to the last bound row whose isChecked is 1; the redraw after a tap
     * rebinds the rows and so points it at the newly checked type.
     */
    private PriceType selectedType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView descText;
        AppCompatCheckBox checkBox;
        RelativeLayout itemLayout;

        ViewHolder(View itemView){
            super(itemView);

            descText = itemView.findViewById(R.id.discount_value);
            checkBox = itemView.findViewById(R.id.discount_select);
            itemLayout = itemView.findViewById(R.id.discount_item);
        }
    }

    public ArrayList<PriceType> getTypes() {
        return types;
    }

    public PriceTypeListAdapter(ArrayList<PriceType> types,OnPriceTypeSelectedListener listener){
        this.types = types;
        this.listener = listener;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_transaction_price_type_list_item,parent,false);
        return new ViewHolder(view);
    }

    public void bindItemViewHolder(ViewHolder holder,int position){
        PriceType type = types.get(position);
        holder.descText.setText(type.desc);

        // Both branches set the check box, because a recycled holder may still show the previous
        // row's state.
        if(type.isChecked == 1) {
            selectedType = type;
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        final PriceType priceType = type;
        // The click is taken on the whole row layout, not on the check box itself.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(priceType,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types != null ? types.size() : 0;
    }

    private void selectType(final PriceType type,int position) {
        // Tapping the type that is already selected changes nothing, but the listener still fires
        // with isRepeat true. Before any checked row has been bound, a tap counts as a change.
        boolean isRepeat = selectedType != null && type.type.equals(selectedType.type);

        if(!isRepeat) {
            // Only the first checked type is cleared; the loop stops there.
            for (PriceType temp : types) {
                if (temp.isChecked == 1) {
                    temp.isChecked = 0;
                    break;
                }
            }

            // Uses the position captured when the row was bound.
            types.get(position).isChecked = 1;
            // A full redraw updates both the old and the new row, and refreshes selectedType
            // during rebinding.
            notifyDataSetChanged();
        }

        if (listener != null) {
            listener.onPriceTypeSelected(type, isRepeat);
        }
    }

    public interface OnPriceTypeSelectedListener {
        void onPriceTypeSelected(PriceType type, boolean isRepeat);
    }
}
