/*
 * An untyped request body that maps string keys to arbitrary values; the class adds nothing to
 * HashMap.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.HashMap;

public class RfidDecryptRequest extends HashMap<String,Object> {
}
