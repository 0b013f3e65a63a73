package com.fenvolin.payment.model;

import java.util.List;
import java.util.Map;

/**
 * The banks that take card payment, by card kind (the kind's name to its banks), as the gateway's
 * getSupportBanks answers.
 */
public class GetSupportBanksBean {
    public Map<String, List<BankInfo>> map;
}
