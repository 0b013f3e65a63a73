/*
 * Lets the user choose a city and hands it back to the calling screen as an activity result, then
 * closes. The caller may pass a city name and coordinates under the EXTRA_ keys, and these fill
 * the current-location text and the stored position. A choice comes from tapping an entry of the
 * recent-location list, tapping the current-location text, or pressing the locate button, which
 * runs startLocating and then applyLocation. Each successful path ends in returnLocation, which
 * records a click event, puts the city and coordinates under the same keys with RESULT_OK and
 * finishes.
 */
package com.fenvolin.qualator.buyer.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.CitywideListUtil;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.util.DeviceUtil;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * The same three keys are read from the launching intent and written to the result intent.
     */
    public final static String EXTRA_CITY_NAME = "city_name";
    public final static String EXTRA_LAT = "lat";
    public final static String EXTRA_LNG = "lng";

    private TextView currentLocationText;
    private TextView locateButton;
    private WdRecyclerView recyclerView;
    /**
     * Both stay 0 when the caller gives no coordinates; applyLocation treats a latitude and
     * longitude that are both 0 as a failed fix.
     */
    private double latitude;
    private double longitude;
    private String cityName;
    private List<GpsManager.LastKnownLocation> locations = new ArrayList<>();
    /**
     * Starts true, so tapping the current-location text before any locate attempt returns the
     * caller's values; set false only when applyLocation gives up for lack of network or
     * permission.
     */
    private boolean locationAvailable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_loaction_activity);
        initViews();
    }

    private void initViews(){
        currentLocationText = findViewById(R.id.current_location);
        locateButton = findViewById(R.id.locate_btn);
        recyclerView = findViewById(R.id.content_recycleView);
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        // The field is replaced by this list, and the click listener below indexes into the same
        // list the adapter shows, so positions line up.
        locations = CitywideListUtil.getLastKnownLocationList();
        CityAdapter adapter = new CityAdapter(locations);
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                returnLocation(locations.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        currentLocationText.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        Intent intent = getIntent();
        if(intent!=null){
            cityName = intent.getStringExtra(EXTRA_CITY_NAME);
            if(!TextUtils.isEmpty(cityName)){
                currentLocationText.setText(cityName);
                CitywideListUtil.isCurrentCity(cityName);
            }
            latitude = intent.getDoubleExtra(EXTRA_LAT, 0);
            longitude = intent.getDoubleExtra(EXTRA_LNG, 0);
        }
    }

    private void startLocating(){
        locateButton.setText("正在定位中");
        if(GpsManager.getLastKnownLocation()==null){
            // With no cached fix a new request is made, and each callback funnels into
            // applyLocation; failure and exception pass an empty city with (0,0) so applyLocation
            // reports the cause.
            GpsManager gpsManager = new GpsManager(AppUtil.getAppContext(),new GpsManager.LocationCallback() {

                @Override
                public void onLocationSuccess(TencentLocation location) {
                    if(location!=null) {
                        applyLocation(location.getCity(), location.getLatitude(), location.getLongitude());
                    }
                }

                @Override
                public void onLocationFail(String desc) {
                    applyLocation("",0,0);
                }

                @Override
                public void onLocationException(Exception e) {
                    applyLocation("",0,0);
                }

                @Override
                public void onLocationUnChanged(TencentLocation location) {
                    applyLocation(location.getCity(),location.getLatitude(),location.getLongitude());
                }
            });
            gpsManager.requestLocation(5*60*1000L,1000);
        }else{
            // A cached fix skips the request and is applied at once, which also returns it and
            // closes the screen.
            applyLocation(GpsManager.getLastKnownLocation().city,GpsManager.getLastKnownLocation().latitude,GpsManager.getLastKnownLocation().longitude);
        }
    }

    /**
     * Either reports why locating failed and keeps the screen open, or stores the fix, updates the
     * labels and returns it. Only a (0,0) position is checked: no network is reported first, then
     * missing permission, meaning both fine and coarse location are denied. For example ("",0,0)
     * with no network shows the network message, clears the city text and returns early; with
     * network and either permission granted it falls through and returns the empty city at (0,0).
     */
    private void applyLocation(String cityname,double latitude,double longitude){
        // A (0, 0) position means locating failed
        if(latitude==0&&longitude==0){
            if(!AppUtil.hasNetWork(this)){
                locateButton.setText("定位失败，请检查网络情况");
                currentLocationText.setText("");
                locationAvailable = false;
                return;
            }
            boolean selfLocatePermissionDisable;
            if(!DeviceUtil.checkPermissions(this,Manifest.permission.ACCESS_FINE_LOCATION)&&!DeviceUtil.checkPermissions(this,Manifest.permission.ACCESS_COARSE_LOCATION)){
                selfLocatePermissionDisable = true;
            }else{
                selfLocatePermissionDisable = false;
            }
            if(selfLocatePermissionDisable){
                locateButton.setText("定位失败，请对微店打开app定位服务");
                currentLocationText.setText("");
                locationAvailable = false;
                return;
            }
        }
        // The name is normalised before being stored and shown; returnLocation normalises it again
        // when building the result.
        String formatCityName = CitywideListUtil.subFormatCityName(cityname);
        this.latitude = latitude;
        this.longitude = longitude;
        cityName = formatCityName;
        locationAvailable =true;
        locateButton.setText("定位成功");
        currentLocationText.setText(formatCityName);
        returnLocation(createLocation(formatCityName,latitude,longitude));
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case  R.id.locate_btn:
                WDUT.commitClickEvent("city_area_pos");
                relocate();
                break;
            case R.id.current_location:
                // Does nothing after a failed locate has cleared the label; otherwise returns the
                // stored city and position.
                if(locationAvailable){
                    returnLocation(createLocation(cityName,latitude,longitude));
                }
                break;
            case R.id.back:
                finish();
        }
    }

    private void relocate(){
        startLocating();
    }

    static class CityViewHolder extends BaseViewHolder {
        public TextView cityNameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityNameView = itemView.findViewById(R.id.city);
        }
    }

    /**
     * Raw-typed adapter: items arrive as Object and are cast to LastKnownLocation in convert, so
     * the list passed in must hold only that type.
     */
    static class CityAdapter extends BaseQuickAdapter{

        public CityAdapter(List<GpsManager.LastKnownLocation> data){
            super(data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return new CityViewHolder(getItemView(R.layout.wdb_loaction_city_itemview,parent));
        }

        protected void bindItem(BaseViewHolder holder, GpsManager.LastKnownLocation item, int position) {
            // Guards the cast, so a holder of another type is left unbound.
            if(holder instanceof CityViewHolder){
                ((CityViewHolder) holder).cityNameView.setText(item.city);
            }
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item, int position){
            bindItem(baseViewHolder,(GpsManager.LastKnownLocation) item, position);
        }
    }

    /**
     * Wraps a name and coordinates in the same type the list uses, so returnLocation handles both
     * sources alike.
     */
    private GpsManager.LastKnownLocation createLocation(String cityname,double lat,double lng){
        GpsManager.LastKnownLocation location = new GpsManager.LastKnownLocation();
        location.city = cityname;
        location.latitude = lat;
        location.longitude = lng;
        return location;
    }

    /**
     * Ends every selection path; the city is formatted here so list entries and located values
     * come back in the same form.
     */
    private void returnLocation(GpsManager.LastKnownLocation location){
        Map<String,String> map = new HashMap<>();
        map.put("cityName",location.city);
        WDUT.commitClickEvent("city_area_hot",map);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CITY_NAME,CitywideListUtil.subFormatCityName(location.city));
        intent.putExtra(EXTRA_LAT,location.latitude);
        intent.putExtra(EXTRA_LNG,location.longitude);
        setResult(RESULT_OK,intent);
        finish();
    }
}
