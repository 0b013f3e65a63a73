/*
 * Binds a list of address entries to a RecyclerView as three row kinds: deliverable addresses,
 * undeliverable addresses and a header row, chosen for each entry by getItemViewType. A
 * deliverable row shows a checkbox, a default badge, street and town text and, when enabled, a tip
 * for entries without coordinates. Clicking the row or its checkbox changes the selected id,
 * rebinds the whole list, reports the id to the listener and logs a click event. Undeliverable
 * rows show the same data but ignore row clicks and offer only editing. A row counts as selected
 * by matching the optional buyer address when one was given, and otherwise by the stored selected
 * id.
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

/**
 * 地址列表adapter
 *
 */

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AddressAdapter";
    /**
     * These codes are returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so the three values must stay distinct.
     */
    public static final int VIEW_TYPE_UNREACH_HEADER = 4;
    public static final int VIEW_TYPE_UNREACH_ADDRESS = 3;
    public static final int VIEW_TYPE_ADDRESS = 2;

    /**
     * Read by position in getItemViewType and onBindViewHolder, and the header entry lives in the
     * same list, flagged by unReachAddressHead. The caller's list is stored as is, so its later
     * changes appear after a notify call.
     */
    private List<AddressRespProxyDTO> addressList;
    /**
     * When non-null, isSelected matches rows against this address instead of selectedId. Only the
     * six-argument constructor sets it.
     */
    private ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress;
    /**
     * A null or empty value turns selection off: no row is checked through it, and row and
     * checkbox clicks return before reaching the listener.
     */
    private String selectedId;

    private AddressActionListener listener;
    private boolean showSelect;
    private boolean showTip;

    /**
     * onAddressSelected gets the id of a clicked deliverable row. onAddressAction gets an id with
     * true when the location tip was clicked and false when an edit icon was clicked.
     */
    public interface AddressActionListener {
        void onAddressSelected(String selectedId);

        void onAddressAction(String selectedId, boolean isFromTip);
    }

    /**
     * @param addressList 地址列表
     * @param selectedId  被选中的地址id
     * @param listener    地址改变异步
     * @param showSelect  是否显示勾选项
     */
    public AddressAdapter(List<AddressRespProxyDTO> addressList, String selectedId,
                          ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress,
                          AddressActionListener listener, boolean showSelect, boolean showTip) {
        // Sets the shared fields through the other constructor first, then adds the buyer address
        // that switches isSelected to field matching.
        this(addressList, selectedId, listener, showSelect, showTip);
        this.buyerAddress = buyerAddress;
    }

    /**
     * @param addressList 地址列表
     * @param selectedId  被选中的地址id
     * @param listener    地址改变异步
     * @param showSelect  是否显示勾选项
     */
    public AddressAdapter(List<AddressRespProxyDTO> addressList, String selectedId,
                          AddressActionListener listener, boolean showSelect, boolean showTip) {
        // Leaves buyerAddress null, so selection follows selectedId alone.
        this.addressList = addressList;
        this.selectedId = selectedId;
        this.listener = listener;
        this.showSelect = showSelect;
        this.showTip = showTip;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ADDRESS:
                View item = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_address_list_item, parent, false);
                return new ViewHolderAddress(item);
            case VIEW_TYPE_UNREACH_ADDRESS:
                item = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_address_unreach_list_item, parent, false);
                return new ViewHolderUnReachAddress(item);
            case VIEW_TYPE_UNREACH_HEADER:
                item = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_address_unreach_list_header, parent, false);
                return new ViewHolderUnReachHeader(item);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type was produced by getItemViewType for this same position, which makes
        // the casts below match the holders built in onCreateViewHolder.
        int type = holder.getItemViewType();
        switch (type) {
            case VIEW_TYPE_ADDRESS: {
                ViewHolderAddress viewHolder = (ViewHolderAddress)holder;
                final AddressRespProxyDTO dto = addressList.get(position);
                if (showSelect) {
                    viewHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectBox.setVisibility(View.GONE);
                }
                // The checked state is set in both branches because recycled holders would
                // otherwise keep a previous row's state.
                if (isSelected(dto)) {
                    viewHolder.selectBox.setChecked(true);
                } else {
                    viewHolder.selectBox.setChecked(false);
                }
                // The tip shows only when showTip is on and the entry lacks an address, longitude
                // or latitude. Clicking it passes true so the listener can tell it apart from the
                // edit icon.
                viewHolder.tipLayout.setVisibility(shouldShowTip(dto) ? View.VISIBLE : View.GONE);
                viewHolder.tipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddressAction(dto.getId() + "", true);
                    }
                });
                viewHolder.nameText.setText(dto.getName());
                // An isDefault of 1 shows the badge and any other value hides it. changeSelectedId
                // can reset this flag to 0.
                if (dto.getIsDefault() == 1) {
                    viewHolder.defaultText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.defaultText.setVisibility(View.GONE);
                }
                viewHolder.phoneText.setText(dto.getPhone());
                // The street line is addressStr with every occurrence of the town text removed,
                // because the town is shown on its own line. For example, "TownRoad 5" minus
                // "Town" gives "Road 5". When addressStr is empty the view is cleared.
                if (!TextUtils.isEmpty(dto.addressStr)) {
                    viewHolder.streetText.setText(dto.addressStr.replace(dto.addressStrTown, ""));
                } else {
                    viewHolder.streetText.setText("");
                }
                viewHolder.townText.setText(dto.addressStrTown);
                viewHolder.addressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no current selection the click is ignored, just as changeSelectedId
                        // would refuse the change.
                        if (TextUtils.isEmpty(selectedId)) {
                            return;
                        }
                        // The selection is updated and the list rebound before the listener hears
                        // of it. The click is then logged with the address id as its only
                        // parameter.
                        changeSelectedId(dto.getId() + "");
                        listener.onAddressSelected(dto.getId() + "");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("addressId", dto.getId() + "");
                        TransactionUtil.commitClickEvent("address_select", params);
                    }
                });
                viewHolder.selectBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(selectedId)) {
                            return;
                        }
                        // The checkbox flips its own state when clicked, so that state is
                        // overwritten with isSelected's answer to follow the adapter's selection
                        // rather than the raw toggle.
                        changeSelectedId(dto.getId() + "");
                        ((AppCompatCheckBox) view).setChecked(isSelected(dto));
                        listener.onAddressSelected(dto.getId() + "");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("addressId", dto.getId() + "");
                        TransactionUtil.commitClickEvent("address_select", params);
                    }
                });
                viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddressAction(dto.getId() + "", false);
                    }
                });
                break;
            }
            case VIEW_TYPE_UNREACH_ADDRESS: {
                ViewHolderUnReachAddress viewHolder = (ViewHolderUnReachAddress)holder;
                // Undeliverable rows get no tip and no checkbox listener. Their checkbox only
                // mirrors isSelected, and just the edit icon reports anything.
                final AddressRespProxyDTO dto = addressList.get(position);
                if (showSelect) {
                    viewHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectBox.setVisibility(View.GONE);
                }
                if (isSelected(dto)) {
                    viewHolder.selectBox.setChecked(true);
                } else {
                    viewHolder.selectBox.setChecked(false);
                }
                viewHolder.nameText.setText(dto.getName());
                if (dto.getIsDefault() == 1) {
                    viewHolder.defaultText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.defaultText.setVisibility(View.GONE);
                }
                viewHolder.phoneText.setText(dto.getPhone());
                // The street line here is street followed directly by houseNum, for example "Main
                // St" and "12" give "Main St12". An empty houseNum leaves the street unchanged.
                StringBuilder streetBuilder = new StringBuilder(dto.street);
                if(!TextUtils.isEmpty(dto.houseNum)){
                    streetBuilder.append(dto.houseNum);
                }
                viewHolder.streetText.setText(streetBuilder);
                viewHolder.townText.setText(dto.addressStrTown);
                // A no-op listener, so tapping an undeliverable row selects nothing.
                viewHolder.addressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                });
                viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddressAction(dto.getId() + "", false);
                    }
                });
                break;
            }
            case VIEW_TYPE_UNREACH_HEADER: {
                // The header layout has no data to bind.
                break;
            }
        }
    }

    /**
     * With buyerAddress set, a row is selected only when its id, name and phone and a composed
     * address string all equal the buyer address fields. The string joins province, city, area,
     * town and street names and skips empty ones, so "P", "C", "", "T", "S" give "PCTS". Without
     * buyerAddress, a row is selected when selectedId is non-empty and equals the row id.
     */
    private boolean isSelected(AddressRespProxyDTO dto) {
        if (buyerAddress != null) {
            StringBuilder addressStrBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(dto.address.provinceName)) {
                addressStrBuilder.append(dto.address.provinceName);
            }
            if (!TextUtils.isEmpty(dto.address.cityName)) {
                addressStrBuilder.append(dto.address.cityName);
            }
            if (!TextUtils.isEmpty(dto.address.areaName)) {
                addressStrBuilder.append(dto.address.areaName);
            }
            if (!TextUtils.isEmpty(dto.address.townName)) {
                addressStrBuilder.append(dto.address.townName);
            }
            if (!TextUtils.isEmpty(dto.address.street)) {
                addressStrBuilder.append(dto.address.street);
            }
            if (buyerAddress.address_id.equals(dto.getId()) && buyerAddress.address_str.equals(addressStrBuilder.toString()) && buyerAddress.buyer_name.equals(dto.getName()) && buyerAddress.phone.equals(dto.phone)) {
                return true;
            }

            return false;
        }

        return !(TextUtils.isEmpty(selectedId) || !selectedId.equals(dto.getId()));
    }

    private boolean shouldShowTip(AddressRespProxyDTO dto) {
        return showTip && !hasLocation(dto);
    }

    /**
     * Returns false for a null entry, a null address or an empty longitude or latitude, and true
     * only when all of them are present.
     */
    private boolean hasLocation(AddressRespProxyDTO dto) {
        if (dto == null || dto.getAddress() == null || TextUtils.isEmpty(dto.longitude) || TextUtils.isEmpty(dto.latitude)) {
            return false;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return addressList != null ? addressList.size() : 0;
    }

    /**
     * Does nothing when there is no selection yet or the id is unchanged, so a repeated click does
     * not rebind. Otherwise it stores the id and clears isDefault on the first entry that has it,
     * since the loop stops after one. It then rebinds every row so checkboxes and badges refresh.
     * For example, with A as the default and selected, clicking B selects B and removes A's badge.
     */
    private void changeSelectedId(String selectedId) {
        if (TextUtils.isEmpty(this.selectedId) || this.selectedId.equals(selectedId)) {
            return;
        }
        this.selectedId = selectedId;
        for (AddressRespProxyDTO addressRespProxyDTO : addressList) {
            if (addressRespProxyDTO.getIsDefault() == 1) {
                addressRespProxyDTO.setIsDefault(0);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The header flag is checked first. After that, only a supportDelivery of exactly "0" gives an
     * undeliverable row, while null, "", "1" or any other text such as "2" gives a deliverable
     * one.
     */
    @Override
    public int getItemViewType(int position) {
        AddressRespProxyDTO dto = addressList.get(position);
        if (dto.unReachAddressHead) {
            return VIEW_TYPE_UNREACH_HEADER;
        }

        if (TextUtils.isEmpty(dto.supportDelivery) || dto.supportDelivery.equals("1")
                || !dto.supportDelivery.equals("0")) {
            return VIEW_TYPE_ADDRESS;
        }

        return VIEW_TYPE_UNREACH_ADDRESS;
    }

    /**
     * Stores the id without notifying, so rows already bound keep their checkbox state until the
     * caller triggers a rebind. A non-empty value also enables click selection.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * ViewHolder 地址
     */
    public static class ViewHolderAddress extends RecyclerView.ViewHolder {
        public AppCompatCheckBox selectBox;
        public ImageView editIcon;
        public View addressView;
        public TextView nameText;
        public TextView defaultText;
        public TextView phoneText;
        public TextView townText;
        public TextView streetText;
        private LinearLayout tipLayout;

        /**
         * Looks up the item layout's views once for each holder. tipLayout is private, but the
         * enclosing adapter can still reach it because the class is nested.
         */
        public ViewHolderAddress(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.address_select);
            editIcon = itemView.findViewById(R.id.address_edit);
            addressView = itemView.findViewById(R.id.address);
            nameText = itemView.findViewById(R.id.address_name);
            defaultText = itemView.findViewById(R.id.address_default);
            phoneText = itemView.findViewById(R.id.address_num);
            townText = itemView.findViewById(R.id.address_des);
            streetText = itemView.findViewById(R.id.street_des);
            tipLayout = itemView.findViewById(R.id.tip_ll);
        }
    }

    /**
     * ViewHolder 不支持配送的地址
     */
    public static class ViewHolderUnReachAddress extends RecyclerView.ViewHolder {
        public AppCompatCheckBox selectBox;
        public ImageView editIcon;
        public View addressView;
        public TextView nameText;
        public TextView defaultText;
        public TextView phoneText;
        public TextView townText;
        public TextView streetText;

        /**
         * The same views as the deliverable holder minus the tip layout, found in the
         * undeliverable item layout.
         */
        public ViewHolderUnReachAddress(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.address_select);
            editIcon = itemView.findViewById(R.id.address_edit);
            addressView = itemView.findViewById(R.id.address);
            nameText = itemView.findViewById(R.id.address_name);
            defaultText = itemView.findViewById(R.id.address_default);
            phoneText = itemView.findViewById(R.id.address_num);
            townText = itemView.findViewById(R.id.address_des);
            streetText = itemView.findViewById(R.id.street_des);
        }
    }

    /**
     * ViewHolder 不支持配送的title
     */
    public static class ViewHolderUnReachHeader extends RecyclerView.ViewHolder {

        /**
         * Holds no view references because nothing is bound into the header.
         */
        public ViewHolderUnReachHeader(View itemView) {
            super(itemView);
        }
    }
}
