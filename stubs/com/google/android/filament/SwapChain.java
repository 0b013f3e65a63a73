// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class SwapChain {
    private final Object surface;
    private final long flags;

    SwapChain(Object surface, long flags) {
        this.surface = surface;
        this.flags = flags;
    }
}
