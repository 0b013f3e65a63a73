/*
 * Declares no fields or methods, so its instances carry no data of their own.
 */
package com.fenvolin.qualator.buyer.request.feed;

public class ChooseActivityRequest {
}
