/*
 * Serializable response of a relation deletion, holding one boolean result.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class DeleteRelationResponse implements Serializable{

    public boolean result;
}
