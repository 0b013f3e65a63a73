/*
 * Holds one filled-in custom input for submission: the typed value or chosen options, plus labels
 * copied from the input's description. originalUrl and required stay in memory but are kept out of
 * the JSON.
 */
package com.jalnelix.transaction.vap.buy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomInfoReq implements Serializable {
    public String name;
    public String format;
    public String value;
    public String def_value;
    public String alert_text_head;
    public String alert_text;
    public String customName;
    public String ecodeTicketAttrId;

    public int serialId;

    @JSONField(name = "choice_type")
    public Integer choiceType;

    @JSONField(name = "choice_value_list")
    public List<String> choiceList;

    //not serialize
    @JSONField(serialize = false)
    public String originalUrl;

    //not serialize
    @JSONField(serialize = false)
    public int required;

    /**
     * Copies each field one by one; Strings and ints can be shared, but the choice list is rebuilt
     * as a new ArrayList, so later edits to either list leave the other alone, and a null list
     * stays null.
     */
    public CustomInfoReq copyForSubmit() {
        CustomInfoReq target = new CustomInfoReq();
        target.name = this.name;
        target.format = this.format;
        target.value = this.value;
        target.def_value = this.def_value;
        target.alert_text_head = this.alert_text_head;
        target.alert_text = this.alert_text;
        target.customName = this.customName;
        target.ecodeTicketAttrId = this.ecodeTicketAttrId;
        target.serialId = this.serialId;
        target.choiceType = this.choiceType;
        target.choiceList = this.choiceList == null ? null : new ArrayList<>(this.choiceList);
        target.originalUrl = this.originalUrl;
        target.required = this.required;
        return target;
    }
}
