package com.jalnelix.android.wdb.buyertip.bean.request;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Charge one paid click on a promoted tip.
 */
public class DeductCpcRequest implements Serializable {
    public String adsk;
}
