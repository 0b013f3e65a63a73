package com.fenvolin.qualator.buyer.request;

/**
 * One page of the seller's shop notes.
 */
public class GetSellerNoteRequest extends BasePageRequest {
}
