package com.jalnelix.android.lib.sybeza.api.response;

import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;

import java.io.Serializable;
import java.util.List;

/**
 * Response of ares app.dialog: the popup configs of each page.
 */
public class TrickThorResponse implements Serializable {

    public List<BuyerSybeZaConfig> dialogs;
}
