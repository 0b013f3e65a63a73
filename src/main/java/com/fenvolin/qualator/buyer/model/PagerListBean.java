/*
 * Generic holder of one page of results as an ArrayList of T.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.ArrayList;

public class PagerListBean<T> {
    public ArrayList<T> list;
}
