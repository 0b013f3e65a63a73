// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class Renderer {
    public static class ClearOptions {
        public boolean clear;
    }

    private ClearOptions clearOptions = new ClearOptions();
    private SwapChain current;

    public void setClearOptions(ClearOptions options) {
        this.clearOptions = options;
    }

    /** Starts a frame on the swap chain; false while another frame is still open. */
    public boolean beginFrame(SwapChain swapChain, long frameTimeNanos) {
        if (current != null || swapChain == null) {
            return false;
        }
        current = swapChain;
        return true;
    }

    public void render(View view) {
        if (current == null) {
            throw new IllegalStateException("render() outside beginFrame/endFrame");
        }
    }

    public void endFrame() {
        current = null;
    }
}
