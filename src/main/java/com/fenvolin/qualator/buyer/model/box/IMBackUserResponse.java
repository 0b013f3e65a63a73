/*
 * Serializable flags saying whether writing a saying, adding a favour or commenting is allowed.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.io.Serializable;

@SuppressWarnings("serial")
public class IMBackUserResponse implements Serializable{
	
	public boolean canWriteSaying;
	public boolean canAddFavour;
	public boolean canAddComment;
}
