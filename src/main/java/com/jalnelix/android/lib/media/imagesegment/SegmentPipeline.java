/*
 * Wraps a GL context, a 1x1 offscreen surface and an OutlineFilter to render an uploaded texture
 * and read the result back as a Bitmap. The constructor prepares the surface on the context, and
 * callers follow start, process, release. After release every call returns immediately, with
 * process yielding null.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.graphics.Bitmap;

import melrelor.render2.EglContextImpl;
import melrelor.render2.EglCore;
import melrelor.render2.FixedSizeSurface;

class SegmentPipeline {

    final EglCore source = new EglContextImpl();
    final FixedSizeSurface processor = new FixedSizeSurface();
    final OutlineFilter engine;

    private boolean released;

    public SegmentPipeline() {
        processor.setWidth(1);
        processor.setHeight(1);
        processor.setEglCore(source);
        processor.prepare();
        engine = new OutlineFilter();
    }

    /**
     * Frees the filter, surface and context in that order, once; repeated calls do nothing.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        engine.release();
        processor.release();
        source.release();
    }

    public void start() {
        if (released) {
            return;
        }
        processor.shareSurface(processor);
    }

    public void stop() {
        if (released) {
            return;
        }
        processor.makeNothingCurrent();
    }

    public Bitmap process(BitmapTexture evaluator, int width, int height) {
        if (released) {
            return null;
        }
        engine.setInputTexture(evaluator.getTextureId());
        engine.setWidth(evaluator.getWidth());
        engine.setHeight(evaluator.getHeight());
        engine.setOutlineWidth(width);
        engine.setOutlineColor(height);
        engine.render();
        return engine.readBitmap();
    }
}
