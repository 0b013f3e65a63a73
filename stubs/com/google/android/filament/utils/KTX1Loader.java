// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament.utils;

import com.google.android.filament.Engine;
import com.google.android.filament.IndirectLight;

import java.nio.Buffer;

public final class KTX1Loader {
    public static final KTX1Loader INSTANCE = new KTX1Loader();

    private KTX1Loader() {
    }

    public static class Options {
        public boolean srgb;
    }

    public IndirectLight createIndirectLight(Engine engine, Buffer buffer, Options options) {
        return new IndirectLight();
    }
}
