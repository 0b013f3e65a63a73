package com.qualator.lib.wdjsbridge.interfaces;

import java.util.List;

import org.json.JSONObject;

/**
 * A bridge plugin: serves the identifiers it lists within its module.
 */
public interface IPlugin<T extends ICallback> {
    List<String> identifiers();

    void handle(String identifier, JSONObject param, T callback);

    String module();
}
