/*
 * Holds a list of activities along with two notation page urls.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class JifenListBean {
    public String pointNotationUrl;
    public List<JifenGVData> activities;
    public String checkinNotationUrl;
}
