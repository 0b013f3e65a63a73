package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;
import java.util.List;

/**
 * The config center's "TalkExtendConfig": the entries of the chat's extension panel.
 */
public class TalkExtendConfig implements Serializable {
    public List<ExtendItem> extList;
}
