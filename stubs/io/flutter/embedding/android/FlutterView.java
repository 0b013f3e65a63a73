// Stand-in for the Flutter engine (io.flutter), which can't run here: the view a Flutter page shows in; it attaches to an engine but never renders a frame.
package io.flutter.embedding.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

public class FlutterView extends FrameLayout {
    public interface FlutterEngineAttachmentListener {
        void onFlutterEngineAttachedToFlutterView(FlutterEngine engine);

        void onFlutterEngineDetachedFromFlutterView();
    }

    private final RenderMode renderMode;
    private final TransparencyMode transparencyMode;
    private final List<FlutterEngineAttachmentListener> attachmentListeners = new ArrayList<>();
    private final List<FlutterUiDisplayListener> firstFrameListeners = new ArrayList<>();
    private FlutterEngine flutterEngine;
    private AndroidTouchProcessor androidTouchProcessor;
    private boolean renderedFirstFrame;

    public FlutterView(Context context) {
        this(context, null, RenderMode.surface, TransparencyMode.opaque);
    }

    public FlutterView(Context context, RenderMode renderMode) {
        this(context, null, renderMode, TransparencyMode.opaque);
    }

    public FlutterView(Context context, TransparencyMode transparencyMode) {
        this(context, null, RenderMode.surface, transparencyMode);
    }

    public FlutterView(Context context, RenderMode renderMode, TransparencyMode transparencyMode) {
        this(context, null, renderMode, transparencyMode);
    }

    public FlutterView(Context context, AttributeSet attrs) {
        this(context, attrs, RenderMode.surface, TransparencyMode.opaque);
    }

    private FlutterView(Context context, AttributeSet attrs, RenderMode renderMode, TransparencyMode transparencyMode) {
        super(context, attrs);
        this.renderMode = renderMode;
        this.transparencyMode = transparencyMode;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public TransparencyMode getTransparencyMode() {
        return transparencyMode;
    }

    public void attachToFlutterEngine(FlutterEngine engine) {
        if (flutterEngine == engine) {
            return;
        }
        if (flutterEngine != null) {
            detachFromFlutterEngine();
        }
        flutterEngine = engine;
        androidTouchProcessor = new AndroidTouchProcessor(engine);
        for (FlutterEngineAttachmentListener l : new ArrayList<>(attachmentListeners)) {
            l.onFlutterEngineAttachedToFlutterView(engine);
        }
    }

    public void detachFromFlutterEngine() {
        if (flutterEngine == null) {
            return;
        }
        flutterEngine = null;
        androidTouchProcessor = null;
        renderedFirstFrame = false;
        for (FlutterEngineAttachmentListener l : new ArrayList<>(attachmentListeners)) {
            l.onFlutterEngineDetachedFromFlutterView();
        }
    }

    public boolean isAttachedToFlutterEngine() {
        return flutterEngine != null;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return flutterEngine;
    }

    /** No frame is ever rendered here. */
    public boolean hasRenderedFirstFrame() {
        return renderedFirstFrame;
    }

    public void addOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        firstFrameListeners.add(listener);
    }

    public void removeOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        firstFrameListeners.remove(listener);
    }

    public void addFlutterEngineAttachmentListener(FlutterEngineAttachmentListener listener) {
        attachmentListeners.add(listener);
    }

    public void removeFlutterEngineAttachmentListener(FlutterEngineAttachmentListener listener) {
        attachmentListeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return androidTouchProcessor != null ? androidTouchProcessor.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
