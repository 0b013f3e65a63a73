// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class ColorGrading {
    private final ToneMapper toneMapper;

    private ColorGrading(ToneMapper toneMapper) {
        this.toneMapper = toneMapper;
    }

    public static class Builder {
        private ToneMapper toneMapper;

        public Builder toneMapper(ToneMapper toneMapper) {
            this.toneMapper = toneMapper;
            return this;
        }

        public ColorGrading build(Engine engine) {
            return new ColorGrading(toneMapper);
        }
    }
}
