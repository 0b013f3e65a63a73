package com.jalnelix.android.lib.ut;

import com.fenvolin.lib.statistics.KDEntity;

/**
 * Receives the device entity (cuid and the device's ids) once it is known.
 */
public interface EntityCallback {
    void result(KDEntity kdEntity);
}
