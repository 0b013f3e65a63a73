package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Rewards shown at one exhibit place of the app.
 */
public class PoseidonRewardsRequest implements Serializable {
    public String exhibitCode;
}
