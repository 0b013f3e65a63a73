/*
 * Shows a list of named choices, each with a selected or unselected icon, and keeps the selection
 * in each Choice's localChoice flag. A mode of 1 makes the list single-choice; any other mode,
 * including null, lets each row be toggled on its own. Callers read the result through getChoices,
 * which returns the same list the taps have changed.
 */
package com.jalnelix.transaction.order.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.CustomInfo;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder>{
    private List<CustomInfo.Choice> choices=new ArrayList<>();
    private Integer mode;
    public ChoiceAdapter(List<CustomInfo.Choice> choices,Integer mode){
        this.choices=choices;
        this.mode=mode;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_choice_dialog_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final ChoiceViewHolder holder, final int position) {
        final CustomInfo.Choice choice = choices.get(position);
        holder.nameView.setText(choice.name);
        // Enlarges the icon's touch area through TouchUtil, passing 30.
        TouchUtil.expendTouchArea(holder.iconView,30);
        // After the icon is drawn for the current flag, the click listener is put on the icon's
        // parent view, so a tap anywhere in that view changes the choice.
        updateIcon(choice.localChoice, holder);
        ((View)holder.iconView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-choice mode every row's flag may change, so the whole list is redrawn.
                // In multi-choice mode only this row changes, and its icon is updated in place
                // without a notify.
                if(null!=mode&& mode ==1){
                    selectOnly(position, choices);
                    notifyDataSetChanged();
                } else {
                    choice.localChoice = !choice.localChoice;
                    updateIcon(choice.localChoice, holder);
                }
            }
        });
    }

    /**
     * Sets the flag at the given position and clears it everywhere else. With three choices and
     * position 2, only the third ends up selected.
     */
    private void selectOnly(int position, List<CustomInfo.Choice> choices) {

        for (int i = 0; i < choices.size(); i++) {
            if (i == position) {
                choices.get(i).localChoice = true;
            } else {
                choices.get(i).localChoice = false;
            }
        }
    }

    /**
     * Both the icon glyph and its color are set on every call, since a recycled holder may still
     * show the other state.
     */
    private void updateIcon(boolean selected, ChoiceViewHolder holder) {
        if(selected){
            holder.iconView.setIconData("&#xe709;");
            holder.iconView.setColor(Color.parseColor("#FFFF1F50"));
        } else {
            holder.iconView.setIconData("&#xe765;");
            holder.iconView.setColor(Color.parseColor("#FFC0C0C0"));
        }
    }

    @Override
    public int getItemCount() {
        return choices==null?0:choices.size();
    }

    public List<CustomInfo.Choice> getChoices(){
        return choices;
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public VIcon iconView;
        public ChoiceViewHolder(View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.choice_name_tv);
            iconView=itemView.findViewById(R.id.choice_icon);
        }
    }
}
