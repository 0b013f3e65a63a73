/*
 * Declares an empty model type with no fields or methods.
 */
package com.fenvolin.qualator.buyer.model;

public class BoxMessage {
}
