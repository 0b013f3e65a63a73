/*
 * Response holding the list of message group summaries.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.util.ArrayList;

public class MsgGroupIndexResult{

	public ArrayList<MessageGroupArea> groupList;
}
