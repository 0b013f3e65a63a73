package com.jalnelix.android.wdb.shop.request;

/** Parameters of the shop's experience list: the same shop, tab, sort and page window as the tab item list. */
public class ExperienceRequest extends AllCategoryRequestV1 {
}
