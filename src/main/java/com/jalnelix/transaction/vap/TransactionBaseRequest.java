package com.jalnelix.transaction.vap;

import java.io.Serializable;

/**
 * Common base of the trade requests and answers sent through the gateway; they add their own fields.
 */
public class TransactionBaseRequest implements Serializable {

}
