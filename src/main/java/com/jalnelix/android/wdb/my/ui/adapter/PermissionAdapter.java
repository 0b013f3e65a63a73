/*
 * Shows a list of permission descriptions in a RecyclerView, one row per PermissionDesModel.
 * setPermissions swaps in a new list and refreshes every row, while onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindPermission. bindPermission fills the row and
 * stores its model as the row view's tag. The holder's click listener reads that tag back to open
 * a detail page for the permission type and to record a click event.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.PermissionDesModel;

import java.util.ArrayList;

public class PermissionAdapter extends RecyclerView.Adapter {

    private ArrayList<PermissionDesModel> permissions;

    public ArrayList<PermissionDesModel> getPermissions() {
        return permissions;
    }

    /**
     * Keeps the given list reference rather than copying it, then redraws all rows; a null list
     * makes getItemCount report zero.
     */
    public void setPermissions(ArrayList<PermissionDesModel> permissions) {
        this.permissions = permissions;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPermission((PermissionHolder) holder,position);
    }

    public PermissionHolder createHolder(ViewGroup parent, int viewType){
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        return new PermissionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_my_permission_item, parent,false));
    }

    public void bindPermission(PermissionHolder holder, int position){
        PermissionDesModel model = permissions.get(position);
        // The title wraps the model name in a fixed prefix and suffix, so a model named X reads as
        // a request to allow access to the X permission.
        holder.titleView.setText("允许访问"+model.name+"权限");
        holder.desView.setText(model.sub);
        // Granted permissions show an "allowed" label, others a "permission settings" label; in
        // each branch the label text and the arrow icon get the same color.
        if(model.hasAllow){
            holder.stateView.setText("已允许");
            holder.stateView.setTextColor(Color.parseColor("#FF999999"));
            holder.arrowView.setColorFilter(Color.parseColor("#FF999999"));
        }else{
            holder.stateView.setText("权限设置");
            holder.stateView.setTextColor(Color.parseColor("#FF4A90E2"));
            holder.arrowView.setColorFilter(Color.parseColor("#FF4A90E2"));
        }
        // The click listener in PermissionHolder reads this tag to find the model for the tapped
        // row, so it must be set on every bind.
        holder.itemView.setTag(model);
    }

    @Override
    public int getItemCount() {
        return permissions != null?permissions.size():0;
    }

    static final class PermissionHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView desView;
        public TextView stateView;
        public ImageView arrowView;

        public PermissionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
            desView = itemView.findViewById(R.id.txt_des);
            stateView = itemView.findViewById(R.id.txt_state);
            arrowView = itemView.findViewById(R.id.img_arrow);
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    PermissionDesModel model = (PermissionDesModel) v.getTag();
                    // Only the model's type goes into the detail URI; the tracked click event
                    // records both type and name.
                    Nav.from(v.getContext()).toUri("weidianbuyer://wdb/privacy_right_detail?type=" + model.type);

                    NullMap<String, Object> params = new NullMap<>(2);
                    params.put("type", model.type);
                    params.put("name",model.name);
                    WDUT.trackClickEvent("go_detail", params);
                }
            });
        }
    }
}
