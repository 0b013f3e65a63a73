/*
 * One push setting entry. toString produces its JSON form, which PushDelegate writes to its cache
 * file and later parses back, so toString must stay JSON.
 */
package com.fenvolin.qualator.buyer.push;

import com.jalnelix.android.wdb.business.tool.FastJsonUtil;

public class RemotePushState {
    public String name;
    public byte statues;
    public int category;
    public String userId;

    @Override
    public String toString() {
        return FastJsonUtil.toJson(this);
    }
}
