package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.address.PoiAddress;
import com.fenvolin.qualator.buyer.model.user.PoiItem;

import java.util.Map;

/**
 * The address search of the older place picker: the nearby places, or those matching key_word,
 * by GetPoiListRequest's request (lat, lng, key_word, page, limit), answered as PoiAddress items.
 */
public class AddressSearchTask extends GetPoiListRequest {

    public AddressSearchTask(Context context, Map<String, String> param, Message msg) {
        super(context, param, msg);
    }

    @Override
    protected Object parseResponse(Object data) throws org.json.JSONException {
        AddressSearchResult result = new AddressSearchResult();
        for (PoiItem poi : ((PoiListResult) super.parseResponse(data)).getPoiItems()) {
            PoiAddress address = new PoiAddress();
            address.setName(poi.getName());
            address.setAddress(poi.getAddress());
            address.setPoiName(poi.getName());
            address.setPoiAddress(poi.getAddress());
            address.setLatitude(poi.getLatitude());
            address.setLongitude(poi.getLongitude());
            result.getItems().add(address);
        }
        return result;
    }
}
