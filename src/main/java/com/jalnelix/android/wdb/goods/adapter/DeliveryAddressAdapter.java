/*
 * Lists a buyer's delivery addresses, highlights the one whose defaultChoosed flag is set, and
 * ends selection when a row is tapped. The selection lives in the address objects' defaultChoosed
 * flags and is mirrored by selectedIndex and selectedAddress. A tap moves the flag and hands the
 * chosen address to the hosting DeliveryAddressDialogActivity. setAddresses must be called before
 * addAddress, which prepends a new address and selects it.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.dialog.DeliveryAddressDialogActivity;

import java.util.ArrayList;

/**
 * 配送地址
 */

public class DeliveryAddressAdapter extends RecyclerView.Adapter {

    private ArrayList<ItemInfoResponse.BuyerAddress> addresses;
    private ItemInfoResponse.BuyerAddress selectedAddress;
    /**
     * Starts at 0 and is updated when the flagged row is bound, so a tap knows which flag to
     * clear.
     */
    private int selectedIndex = 0;
    /**
     * Must be a DeliveryAddressDialogActivity, because the click handler casts it to that type.
     */
    private Context context;

    public DeliveryAddressAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.wdb_goods_delivery_address_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
        ItemInfoResponse.BuyerAddress buyerAddress = addresses.get(position);
        if (buyerAddress.defaultChoosed) {
            // Only rows bound so far can update selectedIndex.
            selectedIndex = position;
            addressViewHolder.logoImage.setImageResource(R.drawable.wdb_goods_delivery_address_select_icon);
            addressViewHolder.addressText.setTextColor(Color.parseColor("#333333"));
        } else {
            addressViewHolder.logoImage.setImageResource(R.drawable.wdb_goods_delivery_address_default_icon);
            addressViewHolder.addressText.setTextColor(Color.parseColor("#666666"));
        }
        addressViewHolder.addressText.setText(buyerAddress.addressStr);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the old flag first. If the tapped row is the old one, the next line sets
                // it again.
                addresses.get(selectedIndex).defaultChoosed = false;
                // 设置选中
                addresses.get(position).defaultChoosed = true;
                selectedIndex = position;
                selectedAddress = addresses.get(position);
                // 通知Activity终止图层
                ((DeliveryAddressDialogActivity) context).finishActivity(selectedAddress);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (addresses == null) {
            return 0;
        } else {
            return addresses.size();
        }
    }

    public ItemInfoResponse.BuyerAddress getSelectedAddress() {
        return selectedAddress;
    }

    public void setAddresses(ArrayList<ItemInfoResponse.BuyerAddress> addresses) {
        // Stores the caller's list itself and does not notify.
        this.addresses = addresses;
    }

    public void addAddress(ItemInfoResponse.BuyerAddress address) {
        // 新增的地址默认选中
        for (ItemInfoResponse.BuyerAddress item : addresses) {
            item.defaultChoosed = false;
        }
        address.defaultChoosed = true;
        // Inserted at position 0 to match selectedIndex 0; the full refresh below redraws all rows
        // with the moved flags.
        addresses.add(0, address);
        selectedIndex = 0;
        selectedAddress = address;
        notifyDataSetChanged();
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoImage;
        public TextView addressText;

        public AddressViewHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.logo_img);
            addressText = itemView.findViewById(R.id.address_tv);
        }
    }
}
