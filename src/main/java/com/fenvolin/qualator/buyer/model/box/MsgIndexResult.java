/*
 * Response holding the list of message areas for the index.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.util.ArrayList;

public class MsgIndexResult {

	public ArrayList<MessageArea> messageAreaIndexList;
}
