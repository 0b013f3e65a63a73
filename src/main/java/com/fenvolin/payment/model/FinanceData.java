package com.fenvolin.payment.model;

/**
 * The buyer's credit account as the gateway's getFinanceInfo gives it: whether it is offered and
 * open, the amounts, the due date, the last bill's period and the page it links to.
 */
public class FinanceData {
    public boolean isWhite;
    public boolean isOpen;
    public String curAmt;
    public String toPaidAmt;
    public String initAmt;
    public String dueDateStr;
    public String briefStr;
    public String recentBillDateBegin;
    public String recentBillDateEnd;
    public String jumpUrl;
}
