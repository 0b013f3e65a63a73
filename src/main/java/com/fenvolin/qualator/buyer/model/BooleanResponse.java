/*
 * Serializable response that carries one boolean relation flag, set from outside.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class BooleanResponse implements Serializable{
    public boolean relation;
}
