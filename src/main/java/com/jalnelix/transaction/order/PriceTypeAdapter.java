/*
 * Shows a single-choice list of price types, each row a label with a check box. The checked state
 * lives in each PriceType's isChecked field, where 1 means checked. Binding reads that field and
 * records the checked row in selectedType. A row tap goes through selectType, which moves the
 * flag, redraws the list and then tells the listener.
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

public class PriceTypeAdapter extends RecyclerView.Adapter<PriceTypeAdapter.PriceTypeViewHolder> {

    private OnPriceTypeSelectListener listener;
    /**
     * Updated only while binding, so it holds the last bound row whose isChecked is 1, not the row
     * just tapped.
     */
    private PriceType selectedType;
    private ArrayList<PriceType> priceTypes;

    public ArrayList<PriceType> getPriceTypes() {
        return priceTypes;
    }

    public PriceTypeAdapter(ArrayList<PriceType> priceTypes,OnPriceTypeSelectListener listener){
        this.priceTypes = priceTypes;
        this.listener = listener;
    }

    @Override
    public PriceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_price_type_list_item, parent,false);
        return new PriceTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PriceTypeViewHolder holder, final int postion) {
        final PriceType priceType = priceTypes.get(postion);
        holder.valueView.setText(priceType.desc);
        if(priceType.isChecked==1){
            selectedType = priceType;
            holder.selectBox.setChecked(true);
        } else {
            holder.selectBox.setChecked(false);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(priceType,postion);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return priceTypes !=null?priceTypes.size():0;
    }

    private void selectType(PriceType priceType,int position){
        // selectedType is set only once a row with isChecked == 1 has been bound; until then a
        // tap counts as a change.
        boolean isSame = selectedType != null && priceType.type.equals(selectedType.type);
        // The flag moves only on a change: the first row with isChecked 1 is cleared, the tapped
        // row is set, and the rebind from notifyDataSetChanged then points selectedType at it.
        // With rows A (checked) and B, a tap on B leaves only B checked. A second tap on B finds
        // it already selected and changes nothing.
        if(!isSame){
            for (PriceType priceType1 : priceTypes) {
                if (priceType1.isChecked == 1) {
                    priceType1.isChecked = 0;
                    break;
                }
            }
            priceTypes.get(position).isChecked = 1;
            notifyDataSetChanged();
        }
        // The listener hears every tap, including repeats, and isSame lets it tell a new choice
        // from a re-tap of the current one.
        if(null != listener){
            listener.onSelect(priceType,isSame);
        }
    }

    public static class PriceTypeViewHolder extends RecyclerView.ViewHolder{
        TextView valueView;
        AppCompatCheckBox selectBox;
        RelativeLayout itemLayout;

        PriceTypeViewHolder(View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.discount_value);
            selectBox = itemView.findViewById(R.id.discount_select);
            itemLayout = itemView.findViewById(R.id.discount_item);
        }
    }

    public interface OnPriceTypeSelectListener{
        void onSelect(PriceType priceType,boolean isSame);
    }
}
