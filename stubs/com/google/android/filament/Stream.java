// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class Stream {
    private final Object source;

    private Stream(Object source) {
        this.source = source;
    }

    public static class Builder {
        private Object source;

        public Builder stream(Object streamSource) {
            this.source = streamSource;
            return this;
        }

        public Stream build(Engine engine) {
            return new Stream(source);
        }
    }
}
