/*
 * Collects the key names for passing an H5 page's address, request flag, post data, title, encrypt
 * flag and headers. Lookups match these strings exactly.
 */
package com.fenvolin.qualator.buyer.base;

public class WebParams {

    // H5页面的一些参数
    public static final String URL = "url";
    public static final String H5_BACK_FILTER_URL = "h5BackFilterUrl";
    public static final String IS_GET_REQUEST = "isGetRequest";
    public static final String POST_PARAMS = "post_params";
    public static final String TITLE = "title";
    public static final String ENCRYPT_FLAG = "encrypt_flag";
    public static final String SP = "sp";
    public static final String HEADERS = "headers";

}
