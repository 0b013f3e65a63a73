package com.fenvolin.payment.model;

import java.io.Serializable;

/**
 * The status popup shown while a fast pay runs: icon, title, text, the bank card and the
 * insurance note, held at least showTime ms. loadingType 1 asks for the plain loading instead.
 */
public class PopupInfo implements Serializable {

    public int loadingType;
    public String icon;
    public String title;
    public String showText;
    public String showBankName;
    public String insuraanceDesc;
    public String insuraanceIcon;
    public int showTime;
}
