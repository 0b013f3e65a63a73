/*
 * Lists address entries as normal rows, undeliverable rows or a header row, chosen per entry by
 * getItemViewType. It binds name, phone, default tag, street and area text and reports taps
 * through AddressSelectListener. Selection is tracked only by selectedId: a row is checked when
 * its id equals it, and tapping a row or checkbox moves it through selectDefaultAddress. That call
 * clears one default flag in the caller's entries and redraws all rows. An empty selectedId turns
 * off selection by tapping.
 */
package com.jalnelix.transaction.address;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.AddressRespProxyDTO;

import java.util.List;

public class AddressSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must agree with getItemViewType and the switches in onCreateViewHolder and onBindViewHolder.
     * Unknown types get a null holder.
     */
    public static final int TYPE_ADDRESS = 2;
    public static final int TYPE_UNREACH_ITEM = 3;
    public static final int TYPE_UNREACH_HEADER = 4;

    private static final String TAG = "AddressAdapter";
    /**
     * Called directly by every click handler, so it must be non-null before rows can be tapped.
     */
    private AddressSelectListener listener;

    /**
     * Held as given, not copied. Binding and getItemViewType index it directly, while getItemCount
     * reports zero for null.
     */
    private List<AddressRespProxyDTO> addresses;

    /**
     * Shows or hides the checkbox on both normal and undeliverable rows.
     */
    private boolean showCheckBox;
    /**
     * Enables the prompt on normal rows whose address lacks coordinates.
     */
    private boolean showTip;
    /**
     * Null or empty means no row is checked and taps do not select.
     */
    private String selectedId;

    public AddressSelectAdapter(List<AddressRespProxyDTO> addresses, String selectedId, AddressSelectListener listener,
        boolean showCheckBox, boolean showTip) {
        this.addresses = addresses;
        this.selectedId = selectedId;
        this.listener = listener;
        this.showCheckBox = showCheckBox;
        this.showTip = showTip;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADDRESS:
                View view = LayoutInflater.from(parent.getContext())
                                          .inflate(R.layout.lib_transaction_address_list_item, parent, false);
                return new AddressItemHolder(view);
            case TYPE_UNREACH_HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.lib_transaction_address_unreach_list_header, parent,
                                                    false);
                return new HeaderViewHolder(headerView);
            case TYPE_UNREACH_ITEM:
                View unreachItem = LayoutInflater.from(parent.getContext())
                                                 .inflate(R.layout.lib_transaction_address_unreach_list_item, parent,
                                                     false);
                return new UnreachItemHolder(unreachItem);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type so each cast matches the holder built for it.
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_ADDRESS:
                AddressItemHolder itemHolder = (AddressItemHolder) holder;
                // Final so the click handlers keep this entry even after the holder is rebound for
                // another position.
                final AddressRespProxyDTO address = addresses.get(position);

                if (showCheckBox) {
                    itemHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.selectBox.setVisibility(View.GONE);
                }

                if (isSelectedId(address.getId())) {
                    itemHolder.selectBox.setChecked(true);
                } else {
                    itemHolder.selectBox.setChecked(false);
                }

                // Shown only when tips are on and the address lacks a location. Tapping it sends
                // the same action as the edit icon.
                itemHolder.tipLayout.setVisibility(shouldShowTip(address) ? View.VISIBLE : View.GONE);
                itemHolder.tipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressAction("" + address.getId());
                    }
                });

                itemHolder.nameView.setText(address.getName());

                if (address.getIsDefault() == 1) {
                    itemHolder.defaultTag.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.defaultTag.setVisibility(View.GONE);
                }

                itemHolder.phoneView.setText(address.getPhone());

                // House number follows the street with no separator. For example, "Road 5" and
                // "Unit 2" show "Road 5Unit 2".
                StringBuilder builder = new StringBuilder(address.street);
                if (!TextUtils.isEmpty(address.houseNum)) {
                    builder.append(address.houseNum);
                }
                itemHolder.streetView.setText(builder);
                itemHolder.areaView.setText(address.addressStrTown);

                // Only acts in selection mode. It updates selectedId and redraws all rows before
                // telling the listener.
                itemHolder.addressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(selectedId)) {
                            selectDefaultAddress("" + address.getId());
                            listener.onAddressSelected("" + address.getId());
                        }
                    }
                });

                // After the same steps as a row tap, sets the box from isSelectedId. In selection
                // mode it ends checked because selectedId now equals this id. With selection off
                // it reverts to unchecked.
                itemHolder.selectBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(selectedId)) {
                            selectDefaultAddress("" + address.getId());
                            listener.onAddressSelected("" + address.getId());
                        }
                        ((AppCompatCheckBox) v).setChecked(isSelectedId(address.getId()));
                    }
                });

                itemHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressAction("" + address.getId());
                    }
                });
                break;
            // Undeliverable rows get no tip and no checkbox click handler, but still show
            // selection state and allow editing.
            case TYPE_UNREACH_ITEM:
                UnreachItemHolder unreachItemHolder = (UnreachItemHolder) holder;
                final AddressRespProxyDTO unreachAddress = addresses.get(position);

                if (showCheckBox) {
                    unreachItemHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    unreachItemHolder.selectBox.setVisibility(View.GONE);
                }

                if (isSelectedId(unreachAddress.getId())) {
                    unreachItemHolder.selectBox.setChecked(true);
                } else {
                    unreachItemHolder.selectBox.setChecked(false);
                }

                unreachItemHolder.nameView.setText(unreachAddress.getName());

                if (unreachAddress.getIsDefault() == 1) {
                    unreachItemHolder.defaultTag.setVisibility(View.VISIBLE);
                } else {
                    unreachItemHolder.defaultTag.setVisibility(View.GONE);
                }

                unreachItemHolder.phoneView.setText(unreachAddress.getPhone());

                StringBuilder unreachBuilder = new StringBuilder(unreachAddress.street);
                if (!TextUtils.isEmpty(unreachAddress.houseNum)) {
                    unreachBuilder.append(unreachAddress.houseNum);
                }
                unreachItemHolder.streetView.setText(unreachBuilder);
                unreachItemHolder.areaView.setText(unreachAddress.addressStrTown);

                // Row taps on an undeliverable address do nothing, so it cannot be selected from
                // the list.
                unreachItemHolder.addressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                unreachItemHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressAction("" + unreachAddress.getId());
                    }
                });
                break;
            // Header rows show fixed content and bind nothing.
            case TYPE_UNREACH_HEADER:
            default:
                break;
        }
    }

    /**
     * False whenever selectedId is null or empty; otherwise a plain string equality test against
     * the row's id.
     */
    private boolean isSelectedId(String addressId) {
        boolean isSelectedId = false;
        if (!TextUtils.isEmpty(selectedId) && selectedId.equals(addressId)) {
            isSelectedId = true;
        }

        return isSelectedId;

    }

    /**
     * True only when tips are on and hasLocation fails.
     */
    private boolean shouldShowTip(AddressRespProxyDTO address) {
        return showTip && !hasLocation(address);
    }

    /**
     * Requires a non-null entry and address object plus non-empty longitude and latitude; any one
     * missing counts as no location.
     */
    private boolean hasLocation(AddressRespProxyDTO address) {
        return address != null
               && address.getAddress() != null
               && !TextUtils.isEmpty(address.longitude)
               && !TextUtils.isEmpty(address.latitude);
    }

    @Override
    public int getItemCount() {
        return addresses != null ? addresses.size() : 0;
    }

    /**
     * Ignored when selection is off or the id is unchanged. Otherwise it stores the new id and
     * clears isDefault on only the first default entry found. It then rebinds every row so
     * checkboxes and default tags refresh together. For example, entries 1 (default) and 2 with
     * selectedId "1" become selectedId "2" with no default tag shown.
     */
    private void selectDefaultAddress(String addressId) {
        if (TextUtils.isEmpty(selectedId)) {
            return;
        }
        if (selectedId.equals(addressId)) {
            return;
        }
        this.selectedId = addressId;

        for (AddressRespProxyDTO address : addresses) {
            if (address.getIsDefault() == 1) {
                address.setIsDefault(0);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The header flag is checked first. supportDelivery "0" means undeliverable, while empty, "1"
     * or any other value is treated as a normal address.
     */
    @Override
    public int getItemViewType(int position) {
        AddressRespProxyDTO addressRespProxyDTO = addresses.get(position);
        if (addressRespProxyDTO.unReachAddressHead) {
            return TYPE_UNREACH_HEADER;
        } else if (!TextUtils.isEmpty(addressRespProxyDTO.supportDelivery)
                   && !addressRespProxyDTO.supportDelivery.equals("1")) {
            if (addressRespProxyDTO.supportDelivery.equals("0")) {
                return TYPE_UNREACH_ITEM;
            } else {
                return TYPE_ADDRESS;
            }
        } else {
            return TYPE_ADDRESS;
        }
    }

    /**
     * Does not redraw; rows keep their old checkbox state until the adapter is notified.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * onAddressSelected follows a completed selection, and onAddressAction requests editing from
     * either the tip or the edit icon.
     */
    public interface AddressSelectListener {

        void onAddressSelected(String addressId);

        void onAddressAction(String addressId);
    }

    /**
     * Caches each child view once per inflated row. The tip container exists only in this layout.
     */
    public static class AddressItemHolder extends RecyclerView.ViewHolder {

        public AppCompatCheckBox selectBox;
        public ImageView editIcon;
        public View addressView;
        public TextView nameView;
        public TextView defaultTag;
        public TextView phoneView;
        public TextView areaView;
        public TextView streetView;
        private LinearLayout tipLayout;

        public AddressItemHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.address_select);
            editIcon = itemView.findViewById(R.id.address_edit);
            addressView = itemView.findViewById(R.id.address);
            nameView = itemView.findViewById(R.id.address_name);
            defaultTag = itemView.findViewById(R.id.address_default);
            phoneView = itemView.findViewById(R.id.address_num);
            areaView = itemView.findViewById(R.id.address_des);
            streetView = itemView.findViewById(R.id.street_des);
            tipLayout = itemView.findViewById(R.id.tip_ll);
        }
    }

    /**
     * The header layout is static, so no child views are kept.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Uses the same ids as the normal row minus the tip, so both layouts must define them.
     */
    public static class UnreachItemHolder extends RecyclerView.ViewHolder {

        public AppCompatCheckBox selectBox;
        public ImageView editIcon;
        public View addressView;
        public TextView nameView;
        public TextView defaultTag;
        public TextView phoneView;
        public TextView areaView;
        public TextView streetView;

        public UnreachItemHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.address_select);
            editIcon = itemView.findViewById(R.id.address_edit);
            addressView = itemView.findViewById(R.id.address);
            nameView = itemView.findViewById(R.id.address_name);
            defaultTag = itemView.findViewById(R.id.address_default);
            phoneView = itemView.findViewById(R.id.address_num);
            areaView = itemView.findViewById(R.id.address_des);
            streetView = itemView.findViewById(R.id.street_des);
        }
    }
}
