/*
 * Shows a read-only dialog that lists the delivery services passed in the "deliveryServices"
 * extra. onCreate inflates the layout, renderServices appends rows to deliveryLL, and
 * bindListeners makes both the cancel text and the close image finish the activity. The layout
 * must be inflated before rendering, because each row is added to deliveryLL. If the extra is
 * missing, the activity finishes before any row is added. The finish and start-activity overrides
 * report to ActivityStore.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.BaseDialogActivity;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

public class DeliveryServiceDialogActivity extends BaseDialogActivity {

    private LinearLayout deliveryLL;
    private TextView cancelTV;
    private ImageView closeImg;
    /**
     * Taken from the intent; stays null when the extra is missing.
     */
    private ArrayList<ItemInfoResponse.DeliveryService> deliveryServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustDialogLayout();
        renderServices();
        bindListeners();
    }

    private void adjustDialogLayout() {
        setContentView(R.layout.wdb_goods_view_detail_dialog_delivery);
        deliveryLL = findViewById(R.id.ll_delivery_detail);
        cancelTV = findViewById(R.id.cancel_tv);
        closeImg = findViewById(R.id.close_img);
    }

    private void renderServices() {
        // Unchecked cast: the extra is assumed to be an ArrayList of DeliveryService.
        deliveryServices = (ArrayList<ItemInfoResponse.DeliveryService>) getIntent()
            .getSerializableExtra("deliveryServices");

        if (deliveryServices == null) {
            // Returning here skips the row loop; onCreate still goes on to bindListeners.
            finish();
            return;
        }

        for (int i = 0; i < deliveryServices.size(); i++) {
            // A null entry is skipped; the entries after it are still processed.
            if (deliveryServices.get(i) == null) {
                continue;
            }
            // Only types 1 and 3 produce rows; any other type is ignored.
            switch (deliveryServices.get(i).type) {
                case 1:    // 服务
                    List<String> itemServices = deliveryServices.get(i).services;
                    // The service strings are joined with no separator, so ["A", "B"] becomes
                    // "AB"; if the entry has no strings or only empty ones, no row is added.
                    String itemSLString = "";
                    for (int j = 0; itemServices != null && j < itemServices.size(); j++) {
                        itemSLString += itemServices.get(j);
                    }
                    if (!TextUtils.isEmpty(itemSLString)) {
                        addServiceItem(deliveryServices.get(i).desc, itemSLString);
                    }
                    break;
                case 3:    // 门店地址
                    ArrayList<ItemInfoResponse.Address> addressList = deliveryServices.get(i).addressList;
                    String desc = deliveryServices.get(i).desc;
                    for (int m = 0; addressList != null && m < addressList.size(); m++) {
                        // Only the first address of an entry shows the entry's desc as a heading,
                        // so several shops are grouped under one title.
                        if (m == 0) {
                            addShopAddressItem(true, addressList.get(m), desc);
                        } else {
                            addShopAddressItem(false, addressList.get(m), desc);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void bindListeners() {
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addServiceItem(String title, String items) {
        // Rows are inflated with the application context and attachToRoot false, and are then
        // appended explicitly so they keep deliveryLL's layout params.
        LayoutInflater inflater = LayoutInflater.from(AppUtil.getAppContext());
        View item = inflater.inflate(R.layout.wdb_goods_view_detail_dialog_delivery_item, deliveryLL, false);
        TextView serviceTitle = item.findViewById(R.id.tv_title);
        TextView serviceItems = item.findViewById(R.id.tv_content);
        serviceTitle.setText(title);
        serviceItems.setText(items);
        deliveryLL.addView(item);
    }

    private void addShopAddressItem(boolean showTitle, ItemInfoResponse.Address address, String title) {
        LayoutInflater inflater = LayoutInflater.from(AppUtil.getAppContext());
        View item = inflater.inflate(R.layout.wdb_goods_view_detail_dialog_delivery_shop_address_item, deliveryLL,
                false);
        TextView siteName = item.findViewById(R.id.tv_shop_address_name);
        TextView addressDetail = item.findViewById(R.id.tv_shop_address_address);
        TextView businessHour = item.findViewById(R.id.tv_shop_address_time);
        TextView deliveryText = item.findViewById(R.id.tv_title);
        TextView divideLine = item.findViewById(R.id.divide_line);
        deliveryText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        // The divider appears only on a heading row that follows earlier rows. For example, if a
        // service row was added first, the child count is 1 and the divider shows; the dialog's
        // very first row never has one.
        divideLine.setVisibility(showTitle && deliveryLL.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        deliveryText.setText(title);
        siteName.setText(address.siteName);
        addressDetail.setText(address.addressDetail);
        // Business hours are shown after a fixed label prefix.
        businessHour.setText("营业时间：" + address.businessHour);
        deliveryLL.addView(item);
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the call, because the call's return value is passed straight back.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
