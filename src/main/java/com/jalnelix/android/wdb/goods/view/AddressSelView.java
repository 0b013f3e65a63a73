package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.transaction.address.AddressSelAdapter;
import com.jalnelix.transaction.vap.buy.model.Address;
import com.jalnelix.transaction.vap.buy.model.AddressRegionReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressRegionRespProxyDTO;

import java.util.ArrayList;
import java.util.List;

import melrelor.api2.GoodsThorApi;

/**
 * Picks a delivery region level by level on the goods page: province, city, area, then town. Each
 * pick asks the gateway for the regions under it; when there are none, or the town is picked, the
 * listener gets the address.
 */
public class AddressSelView extends LinearLayout {
    private static final String[] LEVEL_KEYS = {"province", "city", "area", "town"};

    public interface AddressSelectListener {
        void onAddressSelected(Address addr);
    }

    private final List<AddressRegionRespProxyDTO> regions = new ArrayList<>();
    private AddressSelAdapter adapter;
    private TextView pathView;
    private TextView statusView;
    private AddressSelectListener listener;
    private Address address = new Address();
    private int level;
    private long parentId;

    public AddressSelView(Context context) {
        super(context);
        init(context);
    }

    public AddressSelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.wdb_goods_view_address_sel, this);
        pathView = findViewById(R.id.address_sel_path);
        statusView = findViewById(R.id.address_sel_status);
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failure a tap asks again for the same level.
                loadRegions(parentId);
            }
        });
        RecyclerView list = findViewById(R.id.address_sel_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AddressSelAdapter(context, regions, new AddressSelAdapter.OnRegionSelectListener() {
            @Override
            public void onRegionSelected(AddressRegionRespProxyDTO region) {
                pick(region);
            }
        });
        list.setAdapter(adapter);
        showPath();
    }

    public void setResBackListener(AddressSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Each time the view is shown the pick starts again from the provinces.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE && adapter != null) {
            address = new Address();
            level = 0;
            adapter.getSelectedPositions().clear();
            showPath();
            loadRegions(0);
        }
    }

    private void loadRegions(long parent) {
        parentId = parent;
        regions.clear();
        adapter.notifyDataSetChanged();
        adapter.setSelectKey(LEVEL_KEYS[level]);
        statusView.setVisibility(VISIBLE);
        statusView.setText("加载中...");
        AddressRegionReqProxyDTO req = new AddressRegionReqProxyDTO();
        req.parentId = parent;
        final int requestLevel = level;
        ThorManager.getInstance().getService(GoodsThorApi.class).getSubAddress(req, new ThorCallback<List<AddressRegionRespProxyDTO>>() {
            @Override
            public void onSuccess(ThorStatus status, List<AddressRegionRespProxyDTO> result) {
                if (requestLevel != level) {
                    return;
                }
                statusView.setVisibility(GONE);
                if (result == null || result.isEmpty()) {
                    // Nothing under the last pick: the address is complete.
                    done();
                    return;
                }
                regions.clear();
                regions.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ThorException e) {
                if (requestLevel != level) {
                    return;
                }
                statusView.setText(e == null || TextUtils.isEmpty(e.getDescription()) ? "加载失败，点击重试" : e.getDescription());
            }
        });
    }

    /**
     * Sets the picked region on its level, clears the levels below, and goes one level down.
     */
    private void pick(AddressRegionRespProxyDTO region) {
        int id = (int) region.getId();
        String name = region.getValue();
        switch (level) {
            case 0:
                address = new Address();
                address.setProvince(id);
                address.provinceName = name;
                break;
            case 1:
                address.setCity(id);
                address.cityName = name;
                break;
            case 2:
                address.setArea(id);
                address.areaName = name;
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
        for (String part : new String[]{address.provinceName, address.cityName, address.areaName, address.townName}) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(part).append(' ');
            }
        }
        pathView.setText(sb.length() == 0 ? "请选择" : sb.toString().trim());
    }

    private void done() {
        if (address.getProvince() == 0 || listener == null) {
            return;
        }
        listener.onAddressSelected(address);
    }
}
