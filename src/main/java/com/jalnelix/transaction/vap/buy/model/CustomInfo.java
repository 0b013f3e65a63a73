/*
 * Describes one custom input an order form asks for: its name, format, default and alert texts,
 * whether it is required, a picture limit and an optional list of choices, all bound directly by
 * fastjson through public fields.
 */
package com.jalnelix.transaction.vap.buy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class CustomInfo implements Serializable {

    public String name;
    public String format;
    public int max_pics;
    public String def_value;
    public int required;
    public String alert_text_head;
    public String alert_text;
    public String customName;

    @JSONField(name = "choice_type")
    public Integer choiceType;

    @JSONField(name = "choice_list")
    public List<Choice> choiceList;

    public static class Choice implements Serializable {
        public String name;
        public boolean localChoice = false;
    }
}
