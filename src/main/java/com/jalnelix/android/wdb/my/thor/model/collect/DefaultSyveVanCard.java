package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;

/**
 * A group-list row that carries only its type, such as the recommendations' title row.
 */
public class DefaultSyveVanCard implements SyveVanCard, Serializable {
    private int collectCardType;

    public void setCollectCardType(int collectCardType) {
        this.collectCardType = collectCardType;
    }

    @Override
    public int getCollectCardType() {
        return collectCardType;
    }
}
