package com.jalnelix.android.wdb.my.thor.request;

import java.io.Serializable;

/** Asks for the wallet entrances; from names the client platform. */
public class MineWalletReq implements Serializable {
    public String from;
}
