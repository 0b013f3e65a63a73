package com.fenvolin.qualator.buyer.model.citypage;

import java.io.Serializable;
import java.util.List;

/**
 * The city page's content in the answer to the city request: its panels, top to bottom.
 */
public class DiscoveryChannel implements Serializable {
    List<Panel> panels;

    public List<Panel> getPanels() {
        return panels;
    }
}
