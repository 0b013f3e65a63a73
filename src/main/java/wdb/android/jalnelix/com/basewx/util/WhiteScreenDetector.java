package wdb.android.jalnelix.com.basewx.util;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Run a while after a Weex page rendered: if its container shows no visible content, the page
 * counts as a white screen and the callback hears of it.
 */
public class WhiteScreenDetector implements Runnable {
    public interface WhiteScreenCallback {
        void onWhiteCallBack();
    }

    static final long CHECK_DELAY_MS = 3000;
    private final WeakReference<View> mContainer;
    private final WhiteScreenCallback mCallback;

    public WhiteScreenDetector(View container, WhiteScreenCallback callback) {
        this.mContainer = new WeakReference<>(container);
        this.mCallback = callback;
    }

    public long getTimeout() {
        return CHECK_DELAY_MS;
    }

    public long getCheckDelay() {
        return CHECK_DELAY_MS;
    }

    @Override
    public void run() {
        View container = mContainer.get();
        if (container == null || !container.isAttachedToWindow()) {
            return;
        }
        if (!hasContent(container) && mCallback != null) {
            mCallback.onWhiteCallBack();
        }
    }

    static boolean hasContent(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (!(view instanceof ViewGroup)) {
            return view.getWidth() > 0 && view.getHeight() > 0;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (hasContent(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
