/*
 * Serializable request listing general order ids, badge order ids and magazine item strings.
 */
package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;
import java.util.List;

public class PaySuccessMagazineRequest implements Serializable {
    public List<Long> generalOrderIds;
    public List<Long> badgeOrderIds;
    public List<String> magItems;
}
