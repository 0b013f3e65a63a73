/*
 * Serializable response wrapper exposing a public list of HomeDailogData records.
 */
package com.fenvolin.qualator.buyer.sybeza.data;

import java.io.Serializable;
import java.util.List;

public class ThemResponse implements Serializable {

    public List<HomeDailogData> data;
}
