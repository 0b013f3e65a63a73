package com.fenvolin.qualator.buyer.model.citypage;

import java.io.Serializable;
import java.util.List;

/**
 * One panel of the city page: the atoms that one find view shows.
 */
public class Panel implements Serializable {
    private List<Atom> list;

    public List<Atom> getList() {
        return list;
    }
}
