package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;
import java.util.List;

/**
 * The extension buttons of a group's input panel.
 */
public class PanelConfigBean implements Serializable {
    public List<ExtendItem> panelConfig;
}
