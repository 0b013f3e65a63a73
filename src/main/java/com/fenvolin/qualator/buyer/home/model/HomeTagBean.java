/*
 * Serializable holder for the home page's list of tag items.
 */
package com.fenvolin.qualator.buyer.home.model;

import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;

import java.io.Serializable;
import java.util.List;

public class HomeTagBean implements Serializable {
    public List<HomeTagItemBean> tagList;
}
