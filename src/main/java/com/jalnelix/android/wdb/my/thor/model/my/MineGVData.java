/*
 * Value type of five strings for one grid item, with equality defined across all five.
 */
package com.jalnelix.android.wdb.my.thor.model.my;

import android.text.TextUtils;

import com.jalnelix.android.wdb.my.util.HashCodeUtil2;

/**
 * 我的My GridView 单个数据
 *
 */

public class MineGVData {
    public String desc;
    public String identifier;
    public String name;
    public String iconurl;
    public String clickUrl;

    public MineGVData(){

    }

    /**
     * Arguments come in the order iconurl, name, identifier, desc, clickUrl, which differs from
     * the order the fields are declared in.
     */
    public MineGVData(String iconurl, String name, String identifier, String desc, String clickUrl){
        this.iconurl = iconurl;
        this.name = name;
        this.identifier = identifier;
        this.desc = desc;
        this.clickUrl = clickUrl;
    }



    /**
     * TextUtils.equals treats two nulls as equal, so entries whose unset fields are all null can
     * still match. hashCode covers the same five fields, so equal entries hash alike.
     */
    @Override public boolean equals(Object obj) {
        if(!(obj instanceof MineGVData)){
            return false;
        }
        MineGVData other = (MineGVData) obj;
        return TextUtils.equals(iconurl, other.iconurl) && TextUtils.equals(name, other.name)
                && TextUtils.equals(identifier, other.identifier) && TextUtils.equals(desc, other.desc)&& TextUtils.equals(clickUrl, other.clickUrl);
    }

    @Override public int hashCode() {
        return HashCodeUtil2.hash(iconurl, name, identifier, desc, clickUrl);
    }
}
