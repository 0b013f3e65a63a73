/*
 * Wraps a caller-supplied View as a sticker element whose size follows the view's own layout. The
 * element starts at 0x0. Attach registers a global layout listener; when the view's laid-out size
 * differs from the stored width and height, it shifts the view by half its size, resizes the
 * content layout params and calls updateLayout. Release removes that listener.
 */
package melrelor.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;

import com.jalnelix.android.lib.media.ugckit.sticker.ElementContainerView;

public class ViewOverlay extends BaseStickerElement {

    private View view;

    public ViewOverlay(View view) {
        super(0, 0);
        this.view = view;
        // A view that already has a parent is rejected, because it becomes the content view
        // itself.
        if(view.getParent() != null) {
            throw new IllegalStateException("view must not in other viewGroup");
        }
    }

    @Override
    public void release() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.release();
    }

    @Override
    public void attach(ElementContainerView containerView) {
        super.attach(containerView);
        // Removing before adding means repeated attach calls register the listener only once.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public View getView() {
        return view;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // An unchanged size returns early, so the layout pass triggered below ends the cycle.
            if (width == view.getWidth() && height == view.getHeight()) {
                return;
            }
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
            // For example, a 200x100 view gets x = -100 and y = -50; the view must already carry
            // AbsoluteLayout params.
            layoutParams.x = -view.getWidth() / 2;
            layoutParams.y = -view.getHeight() / 2;
            view.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams params = getContentLayoutParams();
            params.width = view.getWidth();
            params.height = view.getHeight();
            width = view.getWidth();
            height = view.getHeight();
            updateLayout();
        }
    };

    @Override
    protected View createContentView() {
        return view;
    }
}
