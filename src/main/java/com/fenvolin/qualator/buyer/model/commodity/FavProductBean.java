/*
 * One page of collected products, with the total count, the page index and a last-page flag.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import com.fenvolin.qualator.buyer.model.ProductInfo;

import java.util.List;

public class FavProductBean {
    public List<ProductInfo> item;
    public int collectItemCount;
    public String pageIndex;
    public boolean lastPage;
}
