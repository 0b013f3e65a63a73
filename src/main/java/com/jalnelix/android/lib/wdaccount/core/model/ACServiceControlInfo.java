package com.jalnelix.android.lib.wdaccount.core.model;

/**
 * How the server asks a login page to react: 1 toast the message, 3 open the url, else a dialog.
 */
public class ACServiceControlInfo {

    public int showType;
    public String message;
    public String url;
    public String cancel;
    public String ensure;
}
