package com.fenvolin.qualator.buyer.model.manicure;

import java.io.Serializable;

/**
 * A filter tab of the manicure list: the name shown, the value sent and the choice made in it.
 */
public class FilterOption implements Serializable {
    public String name;
    public String value;
    public String selectedName;
}
