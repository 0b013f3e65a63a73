package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.address.PoiAddress;

import java.util.ArrayList;

/**
 * One page of the places an address search found, in the order of the reply.
 */
public class AddressSearchResult {

    private final ArrayList<PoiAddress> items = new ArrayList<>();

    public ArrayList<PoiAddress> getItems() {
        return items;
    }
}
