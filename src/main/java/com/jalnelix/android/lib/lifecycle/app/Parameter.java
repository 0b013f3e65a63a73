/*
 * A keyed bag of lifecycle arguments: set stores one value per Key, replacing any earlier value,
 * and get returns it, or null when the key was never set or was set to null.
 */
package com.jalnelix.android.lib.lifecycle.app;

import java.util.HashMap;

public final class Parameter {

    private final HashMap<Key, Object> _data = new HashMap<>();

    public void set(Key key, Object object) {
        _data.put(key, object);
    }

    public Object get(Key key) {
        return _data.get(key);
    }

    public enum Key {
        Context,
        Activity,

        Fragment,

        SaveInstanceState,
        Inflater,
        Container,

        Configuration,

        RequestCode,
        ResultCode,
        IntentData,
    }

}
