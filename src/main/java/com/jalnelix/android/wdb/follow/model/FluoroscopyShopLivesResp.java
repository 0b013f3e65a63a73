package com.jalnelix.android.wdb.follow.model;

public class FluoroscopyShopLivesResp implements java.io.Serializable {
}
