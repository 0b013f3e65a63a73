package com.jalnelix.transaction.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.Address;
import com.jalnelix.transaction.vap.buy.model.AddressRegionReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressRegionRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressSortedRegionRespProxyDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a region level by level: province, city, area, then town. Each pick asks for the regions
 * under it; when there are none, or the town is picked, the address goes back as the "address"
 * result extra and on the "address_change" route.
 */
public class AddressSelDialogActivity extends BaseDialogActivity {

    private static final String[] LEVEL_KEYS = {"province", "city", "area", "town"};

    private final List<AddressRegionRespProxyDTO> regions = new ArrayList<>();
    private AddressSelAdapter adapter;
    private TextView pathView;
    private TextView statusView;
    private Address address;
    private int level;
    private int listLevel;
    private int loadSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_address_sel_dialog);
        pathView = findViewById(R.id.address_sel_path);
        statusView = findViewById(R.id.address_sel_status);
        findViewById(R.id.address_sel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = findViewById(R.id.address_sel_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressSelAdapter(this, regions, new AddressSelAdapter.OnRegionSelectListener() {
            @Override
            public void onRegionSelected(AddressRegionRespProxyDTO region) {
                pick(region);
            }
        });
        list.setAdapter(adapter);
        // A new pick starts from the province; the old address only names what was there.
        address = new Address();
        level = 0;
        showPath();
        loadRegions(0);
    }

    private void loadRegions(long parentId) {
        adapter.setSelectKey(LEVEL_KEYS[level]);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText("加载中...");
        AddressRegionReqProxyDTO req = new AddressRegionReqProxyDTO();
        req.parentId = parentId;
        final int seq = ++loadSeq;
        ThorService.getBuyThorServer().addressRegionList(req, new ThorCallback<AddressSortedRegionRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus status, AddressSortedRegionRespProxyDTO resp) {
                if (isFinishing() || seq != loadSeq) {
                    return;
                }
                statusView.setVisibility(View.GONE);
                if (resp == null || resp.list == null || resp.list.isEmpty()) {
                    // Nothing under the last pick: the address is complete.
                    done();
                    return;
                }
                regions.clear();
                regions.addAll(resp.list);
                listLevel = level;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ThorException e) {
                if (isFinishing() || seq != loadSeq) {
                    return;
                }
                statusView.setText(TextUtils.isEmpty(e.getDescription()) ? "加载失败,请稍后重试" : e.getDescription());
            }
        });
    }

    /**
     * Sets the picked region on its level, clears the levels below, and goes one level down.
     */
    private void pick(AddressRegionRespProxyDTO region) {
        level = listLevel;
        int id = (int) region.getId();
        String name = region.getValue();
        switch (level) {
            case 0:
                address.setProvince(id);
                address.provinceName = name;
                address.setCity(0);
                address.cityName = null;
                address.setArea(0);
                address.areaName = null;
                address.setTown(0);
                address.townName = null;
                break;
            case 1:
                address.setCity(id);
                address.cityName = name;
                address.setArea(0);
                address.areaName = null;
                address.setTown(0);
                address.townName = null;
                break;
            case 2:
                address.setArea(id);
                address.areaName = name;
                address.setTown(0);
                address.townName = null;
                break;
            default:
                address.setTown(id);
                address.townName = name;
                break;
        }
        showPath();
        if (level >= LEVEL_KEYS.length - 1) {
            done();
            return;
        }
        level++;
        loadRegions(region.getId());
    }

    private void showPath() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{address.getProvinceVal(), address.getCityVal(), address.getAreaVal(), address.getTownVal()}) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(part).append(' ');
            }
        }
        pathView.setText(sb.length() == 0 ? getString(R.string.lib_transaction_please_select) : sb.toString().trim());
    }

    private void done() {
        if (address.getProvince() == 0) {
            TransactionUtil.showToast(getString(R.string.lib_transaction_please_select));
            return;
        }
        Intent data = new Intent();
        data.putExtra("address", address);
        setResult(RESULT_OK, data);
        WDMessager.getInstance().post(WDMessage.builder().route("address_change").extra("address", address).build());
        finish();
    }
}
