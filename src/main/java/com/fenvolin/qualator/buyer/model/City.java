/*
 * Plain holder of a city's index, its name and its list of area names.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class City {
    public String index;
    public String name;
    public List<String> areaList;
}
