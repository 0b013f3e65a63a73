package com.fenvolin.qualator.buyer.request;

/**
 * A page of the goods the user collected.
 */
public class GetFavProductRequest extends BasePageRequest {
}
