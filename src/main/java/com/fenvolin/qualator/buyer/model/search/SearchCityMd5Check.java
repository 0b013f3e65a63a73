/*
 * Pairs an equality flag with an md5 string, held as two public fields.
 */
package com.fenvolin.qualator.buyer.model.search;

public class SearchCityMd5Check {

    public boolean equal;
    public String md5;

}
