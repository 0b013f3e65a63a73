package com.fenvolin.qualator.buyer.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolin.qualator.buyer.model.address.AddressInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The buyer's service addresses, kept on the device. Each new address gets the next id and becomes the
 * default one.
 */
public final class AddressProvider {

    private static final String PREFS = "buyer_addresses";
    private static final String KEY_LIST = "addresses";
    private static final String KEY_DEFAULT = "default_id";
    private static final String KEY_NEXT_ID = "next_id";
    private static final Gson GSON = new Gson();

    private AddressProvider() {
    }

    private static SharedPreferences prefs() {
        return AppUtil.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** All addresses, oldest first. */
    public static synchronized ArrayList<AddressInfo> getAddresses() {
        String json = prefs().getString(KEY_LIST, null);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            ArrayList<AddressInfo> list = GSON.fromJson(json, new TypeToken<ArrayList<AddressInfo>>() {
            }.getType());
            return list == null ? new ArrayList<AddressInfo>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    /** The id of the default address, 0 when there is none. */
    public static synchronized int getDefaultId() {
        return prefs().getInt(KEY_DEFAULT, 0);
    }

    /** The default address, or null when there is none. */
    public static synchronized AddressInfo getDefaultAddress() {
        int defaultId = getDefaultId();
        for (AddressInfo info : getAddresses()) {
            if (info.getId() == defaultId) {
                return info;
            }
        }
        return null;
    }

    /** Stores the address under a new id and makes it the default. */
    public static synchronized void addNewAddress(AddressInfo info) {
        SharedPreferences prefs = prefs();
        int id = prefs.getInt(KEY_NEXT_ID, 1);
        info.setId(id);
        ArrayList<AddressInfo> list = getAddresses();
        list.add(info);
        prefs.edit().putString(KEY_LIST, GSON.toJson(list)).putInt(KEY_NEXT_ID, id + 1).putInt(KEY_DEFAULT, id).apply();
    }
}
