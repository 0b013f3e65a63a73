/*
 * Generic holder for a list of items; items stays null until assigned.
 */
package com.jalnelix.android.wdb.goods.model;

import java.util.ArrayList;

/**
 * desc   : 泛型item list简单实现
 */
public class ItemList<T> {
    public ArrayList<T> items;
}
