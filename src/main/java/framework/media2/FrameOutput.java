/*
 * Base for consumers that are fed frames. startOutput and stopOutput do nothing unless the
 * component is prepared and not stopped. onOutputStart runs at most once per instance.
 * dispatchFrame and dispatchFormat forward codec output and format changes to an optional
 * listener.
 */
package framework.media2;

import android.media.MediaFormat;

public abstract class FrameOutput<T extends RecyclableFrame> extends LifecycleComponent {
    private boolean outputStarted;
    private Listener listener;

    public final void startOutput() {
        if (!isActive()) {
            return;
        }
        // outputStarted is never cleared, so startOutput after stopOutput does not call
        // onOutputStart again.
        if (!outputStarted) {
            outputStarted = true;
            onOutputStart();
        }
    }

    public final void stopOutput() {
        if (!isActive()) {
            return;
        }
        // There is no started guard here, so onOutputStop can run more than once, or before any
        // start.
        onOutputStop();
    }

    public abstract void feed(T frame);

    public abstract boolean isInputEnded();

    protected abstract void onOutputStart();

    protected abstract void onOutputStop();

    void dispatchFrame(CodecOutputFrame frame) {
        if (listener != null) {
            listener.onFrame(frame);
        }
    }

    void dispatchFormat(MediaFormat format) {
        if (listener != null) {
            listener.onFormatChanged(format);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onFrame(CodecOutputFrame frame);

        void onFormatChanged(MediaFormat format);
    }
}
