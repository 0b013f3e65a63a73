/*
 * Shows a list of address entries as three row kinds: normal addresses, addresses that cannot be
 * delivered to, and a header row above the undeliverable ones. getItemViewType picks the kind for
 * each entry, and onBindViewHolder fills the row's text and wires its clicks to
 * AddressActionListener. Whether a row is selected comes from selectedId. When a buyerAddress is
 * given, it instead comes from matching id, name, phone and joined region text against that buyer
 * address. A tap on a row or checkbox moves selectedId through selectDefaultAddress, redraws every
 * row, tells the listener and commits an "address_select" click event. The adapter changes
 * isDefault on the caller's DTOs in place.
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
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.AddressRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;

import java.util.HashMap;
import java.util.List;

public class AddressManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must match both what getItemViewType returns and the cases in
     * onCreateViewHolder and onBindViewHolder. Any other value gets a null holder.
     */
    public static final int TYPE_ADDRESS = 2;
    public static final int TYPE_UNREACH_ITEM = 3;
    public static final int TYPE_UNREACH_HEADER = 4;

    private static final String TAG = "AddressAdapter";
    /**
     * Every click handler calls this directly, so it must be non-null before rows can be tapped.
     */
    private AddressActionListener listener;

    /**
     * The getItemCount method treats a null list as empty, but getItemViewType and binding index
     * into it, so it must hold an entry for every position reported.
     */
    private List<AddressRespProxyDTO> addresses;

    /**
     * Applies to both normal and undeliverable rows.
     */
    private boolean showCheckBox;
    /**
     * When true, a normal row whose address lacks coordinates shows a tip that leads to editing.
     */
    private boolean showTip;
    /**
     * An empty or null value turns off selection by tapping, because both click handlers check it
     * first. When buyerAddress is null, isSelected also compares rows against it.
     */
    private String selectedId;
    /**
     * When non-null, isSelected ignores selectedId and matches rows on id, region text, name and
     * phone instead.
     */
    private ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress;

    /**
     * Delegates the shared fields to the other constructor, then adds the buyer address that
     * switches isSelected to field matching.
     */
    public AddressManageAdapter(List<AddressRespProxyDTO> addresses, String selectedId,
        ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress, AddressActionListener listener, boolean showCheckBox,
        boolean showTip) {
        this(addresses, selectedId, listener, showCheckBox, showTip);
        this.buyerAddress = buyerAddress;
    }

    /**
     * Keeps the given list itself rather than a copy, so isDefault edits made here are seen by the
     * caller.
     */
    public AddressManageAdapter(List<AddressRespProxyDTO> addresses, String selectedId, AddressActionListener listener,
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
                return new UnreachHeaderHolder(headerView);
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
        // Uses the holder's own view type, so each cast below matches the holder class that
        // onCreateViewHolder built for that type.
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_ADDRESS:
                AddressItemHolder itemHolder = (AddressItemHolder) holder;
                // Captured as final so the click handlers below act on this entry even after the
                // holder is rebound later.
                final AddressRespProxyDTO address = addresses.get(position);

                if (showCheckBox) {
                    itemHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.selectBox.setVisibility(View.GONE);
                }

                if (isSelected(address)) {
                    itemHolder.selectBox.setChecked(true);
                } else {
                    itemHolder.selectBox.setChecked(false);
                }

                // The tip shows only when showTip is on and hasLocation fails. Tapping it asks the
                // listener to edit with forceEdit true.
                itemHolder.tipLayout.setVisibility(shouldShowTip(address) ? View.VISIBLE : View.GONE);
                itemHolder.tipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressAction("" + address.getId(), true);
                    }
                });

                itemHolder.nameView.setText(address.getName());

                if (address.getIsDefault() == 1) {
                    itemHolder.defaultTag.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.defaultTag.setVisibility(View.GONE);
                }

                itemHolder.phoneView.setText(address.getPhone());

                // Takes the town part out of the full address text so it appears only in areaView.
                // For example, addressStr "North Town Road 5" with addressStrTown "North Town "
                // leaves "Road 5". An empty addressStr shows a blank street line.
                if (!TextUtils.isEmpty(address.addressStr)) {
                    String addrShow = address.addressStr.replace(address.addressStrTown, "");
                    itemHolder.streetView.setText(addrShow);
                } else {
                    itemHolder.streetView.setText("");
                }

                itemHolder.areaView.setText(address.addressStrTown);

                // Selection runs only in selection mode, when selectedId is non-empty. State is
                // updated and every row redrawn first, then the listener is told, then the click
                // event is sent with the address id.
                itemHolder.addressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(selectedId)) {
                            selectDefaultAddress("" + address.getId());
                            listener.onAddressSelected("" + address.getId());

                            HashMap<String, String> map = new HashMap<>();
                            map.put("addressId", "" + address.getId());
                            TransactionUtil.commitClickEvent("address_select", map);
                        }
                    }
                });

                // Runs the same steps as a row tap, then sets the box from isSelected so a tap
                // that changed nothing does not leave it toggled. With buyerAddress set, the box
                // follows that match and not the new selectedId.
                itemHolder.selectBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(selectedId)) {
                            selectDefaultAddress("" + address.getId());
                            listener.onAddressSelected("" + address.getId());

                            HashMap<String, String> map = new HashMap<>();
                            map.put("addressId", "" + address.getId());
                            TransactionUtil.commitClickEvent("address_select", map);
                        }
                        ((AppCompatCheckBox) v).setChecked(isSelected(address));
                    }
                });

                // Plain edit request, so forceEdit is false, unlike the tip tap.
                itemHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressAction("" + address.getId(), false);
                    }
                });
                break;
            // Undeliverable rows have no tip. They build the street text from street and house
            // number rather than from addressStr.
            case TYPE_UNREACH_ITEM:
                UnreachItemHolder unreachItemHolder = (UnreachItemHolder) holder;
                final AddressRespProxyDTO unreachAddress = addresses.get(position);

                if (showCheckBox) {
                    unreachItemHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    unreachItemHolder.selectBox.setVisibility(View.GONE);
                }

                if (isSelected(unreachAddress)) {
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

                // House number is appended with no separator. For example, street "Road 5" and
                // houseNum "Unit 2" give "Road 5Unit 2"; an empty houseNum leaves just the street.
                StringBuilder builder = new StringBuilder(unreachAddress.street);
                if (!TextUtils.isEmpty(unreachAddress.houseNum)) {
                    builder.append(unreachAddress.houseNum);
                }
                unreachItemHolder.streetView.setText(builder);
                unreachItemHolder.areaView.setText(unreachAddress.addressStrTown);

                // Tapping the body of an undeliverable row does nothing, so it cannot be chosen
                // here. Only the edit icon acts.
                unreachItemHolder.addressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                unreachItemHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressAction("" + unreachAddress.getId(), false);
                    }
                });
                break;
            // The header layout carries no entry data, so nothing is bound.
            case TYPE_UNREACH_HEADER:
            default:
                break;
        }
    }

    /**
     * With a buyer address, joins province, city, area, town and street with no separators,
     * skipping empty parts. For example, "P", "C", empty, "T", "S" gives "PCTS". All four of id,
     * that text, name and phone must equal the buyer address's values. Without one, a row is
     * selected only when a non-empty selectedId equals its id.
     */
    private boolean isSelected(AddressRespProxyDTO address) {
        boolean isSelected = false;
        if (buyerAddress != null) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(address.address.provinceName)) {
                builder.append(address.address.provinceName);
            }
            if (!TextUtils.isEmpty(address.address.cityName)) {
                builder.append(address.address.cityName);
            }
            if (!TextUtils.isEmpty(address.address.areaName)) {
                builder.append(address.address.areaName);
            }
            if (!TextUtils.isEmpty(address.address.townName)) {
                builder.append(address.address.townName);
            }
            if (!TextUtils.isEmpty(address.address.street)) {
                builder.append(address.address.street);
            }

            if (buyerAddress.address_id.equals(address.getId()) &&
                buyerAddress.address_str.equals(builder.toString()) &&
                buyerAddress.buyer_name.equals(address.getName()) &&
                buyerAddress.phone.equals(address.phone)) {
                isSelected = true;
            }
        } else {
            if (!TextUtils.isEmpty(selectedId) && selectedId.equals(address.getId())) {
                isSelected = true;
            }
        }
        return isSelected;
    }

    /**
     * The tip is shown only when tips are enabled and the address is missing its address object or
     * either coordinate.
     */
    private boolean shouldShowTip(AddressRespProxyDTO address) {
        return showTip && !hasLocation(address);
    }

    /**
     * All four checks must pass. A null entry, null address object, or an empty longitude or
     * latitude counts as having no location.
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
     * Does nothing when selection is off or the id is already selected. Otherwise it records the
     * new id and clears isDefault on the first default entry found, not on the tapped one. It then
     * redraws all rows so every checkbox and default tag updates. For example, with ids 1
     * (default) and 2 and selectedId "1", tapping 2 sets selectedId to "2", clears entry 1's
     * default, and no row shows the default tag.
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
     * The header flag wins over delivery support. Only supportDelivery "0" gives an undeliverable
     * row. An empty value, "1" or any other value such as "2" gives a normal address row.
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
     * Does not redraw. The caller must notify the adapter for checkboxes to reflect the new id.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * onAddressSelected follows a completed selection. onAddressAction asks for editing, with
     * forceEdit true from the tip and false from the edit icon.
     */
    public interface AddressActionListener {

        void onAddressSelected(String addressId);

        void onAddressAction(String addressId, boolean forceEdit);
    }

    /**
     * Looks up each child view once per inflated row. Only this layout has the tip container.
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
     * The header layout is static, so the holder keeps no views.
     */
    public static class UnreachHeaderHolder extends RecyclerView.ViewHolder {

        public UnreachHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Uses the same view ids as the normal row minus the tip, so both layouts must define them.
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
