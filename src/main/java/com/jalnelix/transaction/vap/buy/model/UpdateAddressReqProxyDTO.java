package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request to change an address: the new-address fields and the id of the address.
 */
public class UpdateAddressReqProxyDTO extends NewAddressReqProxyDTO implements Serializable {

}
