package com.fenvolin.qualator.buyer.category.bean.response;

/**
 * A street recommended at the top of a category tab; it carries the fields of a street.
 */
public class RecStreet extends CategoryInfoResponse.Street {
}
