// Stand-in for the Tencent search SDK (com.tencent.lbssearch), not served: reverse geocoding handed on to Android's Geocoder.
package com.tencent.lbssearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.tools.net.http.HttpResponseListener;

import java.util.List;
import java.util.Locale;

public class TencentSearch {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Looks the point up on a worker thread and answers on the main thread. */
    public void geo2address(final Geo2AddressParam param, final HttpResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (param == null || param.location == null || !Geocoder.isPresent()) {
                        throw new IllegalStateException("no geocoder or no location");
                    }
                    List<Address> list = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(param.location.latitude, param.location.longitude, 1);
                    if (list == null || list.isEmpty()) {
                        throw new IllegalStateException("no address");
                    }
                    Address a = list.get(0);
                    final Geo2AddressResultObject result = new Geo2AddressResultObject();
                    result.result.address = a.getAddressLine(0);
                    result.result.ad_info.nation = a.getCountryName();
                    result.result.ad_info.province = a.getAdminArea();
                    result.result.ad_info.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                    result.result.ad_info.district = a.getSubLocality();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(0, result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(-1, e.getMessage(), e);
                        }
                    });
                }
            }
        }, "geo2address").start();
    }
}
