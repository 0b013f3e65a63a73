/*
 * Holds product line identifiers as lowercase string constants, to be passed where a product type
 * string is expected.
 */
package com.jalnelix.login.constants;

/**
 * 登陆接口的 产品线类型
 */

public class ProductType {

    public static final String BUYER = "buyer";
    public static final String FENVOLIN = "fenvolin";
    public static final String JINRIBANJIA = "jinribanjia";
    public static final String QUANQIUGOU = "quanqiugou";
    public static final String CAMPUS = "campus";
    public static final String TUWEN = "tuwen";

}
