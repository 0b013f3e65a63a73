// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class View {
    public enum BlendMode { OPAQUE, TRANSLUCENT }

    private Camera camera;
    private Scene scene;
    private Viewport viewport = new Viewport(0, 0, 0, 0);
    private ColorGrading colorGrading;
    private BlendMode blendMode = BlendMode.OPAQUE;

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    public void setColorGrading(ColorGrading colorGrading) {
        this.colorGrading = colorGrading;
    }

    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }
}
