/*
 * Keeps a private copy of launch parameters for each registered token and tracks which token is
 * current, so the current launch parameters can be read. Tokens are matched by identity, not
 * equals. Both reads return a fresh copy, so callers can't change stored state. All methods
 * synchronize on the instance.
 */
package com.cocos.lib.jalnelix;

import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class VDGameEngineState {

    private final Map<Object, JSONObject> paramsByToken = new IdentityHashMap<>();
    private Object currentToken;

    public synchronized void register(Object token, JSONObject params) {
        if (token == null) {
            throw new IllegalArgumentException("token == null");
        }
        // Registering the same token again replaces its parameters and leaves the current token as
        // it was.
        paramsByToken.put(token, copy(params));
    }

    public synchronized boolean attach(Object token) {
        // Only a registered token can become current; an unknown or null token returns false and
        // leaves the current token unchanged.
        if (!paramsByToken.containsKey(token)) {
            return false;
        }
        currentToken = token;
        return true;
    }

    public synchronized boolean detach(Object token) {
        if (token == null || currentToken != token) {
            return false;
        }
        currentToken = null;
        return true;
    }

    public synchronized boolean unregister(Object token) {
        if (token == null || !paramsByToken.containsKey(token)) {
            return false;
        }
        paramsByToken.remove(token);
        if (currentToken == token) {
            currentToken = null;
        }
        // Returns true only when this removal emptied the registry; false also covers an unknown
        // token.
        return paramsByToken.isEmpty();
    }

    public synchronized int registeredCount() {
        return paramsByToken.size();
    }

    public synchronized Object currentToken() {
        return currentToken;
    }

    public synchronized JSONObject currentLaunchParams() {
        if (currentToken == null) {
            return new JSONObject();
        }
        return paramsFor(currentToken);
    }

    public synchronized JSONObject paramsFor(Object token) {
        return copy(paramsByToken.get(token));
    }

    private static JSONObject copy(JSONObject params) {
        if (params == null) {
            return new JSONObject();
        }
        try {
            // Copies by serializing and reparsing, so nested objects are not shared; any failure
            // yields an empty object.
            return new JSONObject(params.toString());
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }
}
