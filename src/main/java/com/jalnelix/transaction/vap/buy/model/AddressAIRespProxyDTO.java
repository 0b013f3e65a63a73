package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An address read out of free text (name, phone and region found in it).
 */
public class AddressAIRespProxyDTO extends AddressDetailRespProxyDTO implements Serializable {

}
