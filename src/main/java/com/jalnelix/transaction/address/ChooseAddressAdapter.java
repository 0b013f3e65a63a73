/*
 * Binds address entries to a RecyclerView as deliverable rows, undeliverable rows or a header,
 * chosen for each entry by getItemViewType. A row is selected when the stored selectedId matches
 * its id. Clicking a deliverable row or its checkbox changes that id, rebinds the list and reports
 * the id to the listener. Both row kinds show street plus house number, and the location tip on
 * deliverable rows and every edit icon report through onAddressEdit. Unlike AddressAdapter, it
 * compares no buyer address and logs no click events.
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

/**
 * 地址列表adapter
 *
 */

public class ChooseAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AddressAdapter";
    public static final int VIEW_TYPE_UNREACH_HEADER = 4;
    public static final int VIEW_TYPE_UNREACH_ADDRESS = 3;
    public static final int VIEW_TYPE_ADDRESS = 2;

    private List<AddressRespProxyDTO> addressList;
    /**
     * A null or empty value turns selection off: no row is checked, and row and checkbox clicks
     * return before reaching the listener.
     */
    private String selectedId;

    private ChooseAddressListener listener;
    private boolean showSelect;
    private boolean showTip;

    /**
     * onAddressSelected gets the id of a clicked deliverable row. onAddressEdit gets an id from
     * either an edit icon or the tip, and nothing tells the two apart.
     */
    public interface ChooseAddressListener {
        void onAddressSelected(String selectedId);

        void onAddressEdit(String selectedId);
    }

    /**
     * @param addressList 地址列表
     * @param selectedId  被选中的地址id
     * @param listener    地址改变异步
     * @param showSelect  是否显示勾选项
     */
    public ChooseAddressAdapter(List<AddressRespProxyDTO> addressList, String selectedId,
                                ChooseAddressListener listener, boolean showSelect, boolean showTip) {
        // The caller's list is stored as is, so its later changes appear after a notify call.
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
                if (isSelectedId(dto.getId())) {
                    viewHolder.selectBox.setChecked(true);
                } else {
                    viewHolder.selectBox.setChecked(false);
                }
                // Visible only when showTip is on and the entry lacks an address, longitude or
                // latitude. A click takes the same edit path as the edit icon.
                viewHolder.tipLayout.setVisibility(shouldShowTip(dto) ? View.VISIBLE : View.GONE);
                viewHolder.tipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddressEdit(dto.getId() + "");
                    }
                });
                viewHolder.nameText.setText(dto.getName());
                // An isDefault of 1 shows the badge and any other value hides it. changeSelectedId
                // can reset the flag to 0.
                if (dto.getIsDefault() == 1) {
                    viewHolder.defaultText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.defaultText.setVisibility(View.GONE);
                }
                viewHolder.phoneText.setText(dto.getPhone());

                // Street followed directly by houseNum, for example "Main St" and "12" give "Main
                // St12". An empty houseNum leaves the street unchanged.
                StringBuilder streetBuilder = new StringBuilder(dto.street);
                if(!TextUtils.isEmpty(dto.houseNum)){
                    streetBuilder.append(dto.houseNum);
                }
                viewHolder.streetText.setText(streetBuilder);
                viewHolder.townText.setText(dto.addressStrTown);
                viewHolder.addressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored when no selection exists, just as changeSelectedId refuses the
                        // change then.
                        if (TextUtils.isEmpty(selectedId)) {
                            return;
                        }
                        changeSelectedId(dto.getId() + "");
                        listener.onAddressSelected(dto.getId() + "");
                    }
                });
                viewHolder.selectBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(selectedId)) {
                            return;
                        }
                        // The checkbox flips itself when clicked, so its state is overwritten with
                        // isSelectedId's answer to match the adapter's selection.
                        changeSelectedId(dto.getId() + "");
                        ((AppCompatCheckBox) view).setChecked(isSelectedId(dto.getId()));
                        listener.onAddressSelected(dto.getId() + "");
                    }
                });
                viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddressEdit(dto.getId() + "");
                    }
                });
                break;
            }
            case VIEW_TYPE_UNREACH_ADDRESS: {
                ViewHolderUnReachAddress viewHolder = (ViewHolderUnReachAddress)holder;
                final AddressRespProxyDTO dto = addressList.get(position);
                if (showSelect) {
                    viewHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectBox.setVisibility(View.GONE);
                }
                if (isSelectedId(dto.getId())) {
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
                StringBuilder streetBuilder = new StringBuilder(dto.street);
                if(!TextUtils.isEmpty(dto.houseNum)){
                    streetBuilder.append(dto.houseNum);
                }
                viewHolder.streetText.setText(streetBuilder);
                viewHolder.townText.setText(dto.addressStrTown);
                // A no-op listener, so tapping an undeliverable row selects nothing and only the
                // edit icon acts.
                viewHolder.addressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                });
                viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddressEdit(dto.getId() + "");
                    }
                });
                break;
            }
            // The header layout has no data to bind.
            case VIEW_TYPE_UNREACH_HEADER: {
                break;
            }
        }
    }

    /**
     * True only when selectedId is non-empty and equals the given id. For example, selectedId "7"
     * and id "7" give true, while an empty selectedId gives false for every row.
     */
    private boolean isSelectedId(String id) {
        return !(TextUtils.isEmpty(selectedId) || !selectedId.equals(id));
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
     * Does nothing when there is no current selection or the id is unchanged. Otherwise it stores
     * the id and resets isDefault on the first default entry only. It then rebinds every row so
     * checkboxes and badges refresh.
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
     * undeliverable row, while null, "", "1" or "2" give a deliverable one.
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
     * Stores the id without notifying, so the caller must trigger a rebind for the checkboxes to
     * change. A non-empty value also enables click selection.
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
         * Looks up the item layout's views once for each holder, and the adapter reaches the
         * private tipLayout because the class is nested.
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

        public ViewHolderUnReachHeader(View itemView) {
            super(itemView);
        }
    }
}
