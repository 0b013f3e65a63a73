/*
 * Background image plus two function-entry lists, the fixed ones and the others.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class MineFunctionListBean {
    public String bgImg;
    public List<MineFunctionBean> fixFunctionList;
    public List<MineFunctionBean> functionList;
}
