/*
 * Shows a text bubble as a sticker. Its content view is a bubble layout that BubbleViewHelper
 * builds from TCBubbleViewParams, and the sticker's size comes from that layout's measured size.
 * The text gravity follows the bubble alignment read from the params. The content view is moved
 * from the parent layout into the decoration view and centered there, and applyTransform sizes the
 * decoration around the scaled content. Changing the text or params re-applies the alignment and
 * shifts x so the aligned edge stays in place as the width changes; toBitmap returns a rotated and
 * scaled snapshot.
 */
package framework.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.jalnelix.android.lib.media.ugckit.sticker.DecorationView;
import com.jalnelix.android.lib.media.ugckit.view.bubble.BubbleTextView;
import com.jalnelix.android.lib.media.ugckit.view.bubble.BubbleViewHelper;
import com.jalnelix.android.lib.media.ugckit.view.bubble.BubbleViewLayout;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewParams;

/**
 * Text bubble sticker.
 */

public class FontBubbleSticker extends StickerElement {

    private static final String TAG = "FontBubbleStickerElement";

    private Context context;

    private BubbleViewLayout bubbleViewLayout;
    private BubbleTextView bubbleTextView;
    private BubbleViewHelper bubbleHelper;
    private TCBubbleViewParams bubbleParams;

    private int alignment;
    private boolean drawDecorationPending = false;

    /**
     * Used only by copyOf; it leaves the params, helper and bubble views unset.
     */
    private FontBubbleSticker() {
        super(0.0F, 0.0F);
    }

    public FontBubbleSticker(Context context, TCBubbleViewParams params) {
        this(context, params, false);
    }

    public FontBubbleSticker(Context context, TCBubbleViewParams params, boolean drawDecor) {
        super(0.0F, 0.0F);
        this.context = context;
        this.bubbleParams = params;
        // With null params, construction stops here, leaving the helper and views unset and the
        // size at zero.
        if (bubbleParams == null) {
            return;
        }
        if (bubbleParams.text == null) {
            // A null text is replaced before the helper builds the layout from these params.
            bubbleParams.text = "";
        }
        bubbleHelper = new BubbleViewHelper();
        bubbleHelper.setBubbleTextParams(context, params);
        bubbleViewLayout = bubbleHelper.getBubbleViewLayout();
        bubbleTextView = bubbleViewLayout.getBubbleTextView();
        // Remembered so that render can hide the decoration once.
        this.drawDecorationPending = drawDecor;
        setElementType(6);
        setWidth(bubbleViewLayout.getMeasuredWidth());
        setHeight(bubbleViewLayout.getMeasuredHeight());
        applyAlignment(params);
    }

    /**
     * Copies only position, rotation, scale and type; the copy has no context, params or bubble
     * views.
     */
    public static FontBubbleSticker copyOf(FontBubbleSticker other) {
        FontBubbleSticker element = new FontBubbleSticker();
        element.setX(other.getX());
        element.setY(other.getY());
        element.setRotation(other.getRotation());
        element.setScale(other.getScale());
        element.setElementType(6);
        return element;
    }

    @Override
    protected View createContentView() {
        return bubbleViewLayout;
    }

    @Override
    public void onSelected() {
        super.onSelected();
        // Keeps the selected bubble's decoration above its sibling views.
        decorationView.bringToFront();
    }

    @Override
    protected DecorationView createDecorationView() {
        DecorationView result = super.createDecorationView();

        // The content is moved into the decoration, centered, only while it still sits directly in
        // the parent layout, so a later call does not move it again.
        if (contentView != null && contentView.getParent() == parentLayout) {
            parentLayout.removeView(contentView);
            RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LP.addRule(RelativeLayout.CENTER_IN_PARENT);
            result.addView(contentView, LP);
        }
        return result;
    }

    @Override
    protected void render() {
        // super render
        super.render();

        // hide the decoration once if requested
        bubbleTextView.post(new Runnable() {
            @Override
            public void run() {
                // This check runs later on the text view's thread; clearing the flag means only
                // the first render hides the decoration.
                if (drawDecorationPending) {
                    drawDecorationPending = false;
                    decorationView.setDrawDecoration(false);
                }
            }
        });
    }

    public void setParams(TCBubbleViewParams params) {
        this.bubbleParams = params;
        if (bubbleParams == null) {
            return;
        }
        if (bubbleParams.text == null) {
            bubbleParams.text = "";
        }
        // The alignment is read before the helper updates the text, so adjustForAlignment uses the
        // new value.
        applyAlignment(params);
        bubbleHelper.setBubbleTextParams(context, params);
        adjustForAlignment();
    }

    private void applyAlignment(TCBubbleViewParams params) {
        if (bubbleTextView == null) {
            return;
        }
        try {
            // If any step of this chain throws, the stack trace is printed and the earlier
            // alignment is kept (0, centered, on first use).
            alignment = params.wordParamsInfo.getBubbleInfo().getBubbleAlignment();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        switch (alignment) {
            case 1: // left
                bubbleTextView.setGravity(Gravity.LEFT);
                break;
            case 2: // right
                bubbleTextView.setGravity(Gravity.RIGHT);
                break;
            default: // center
                bubbleTextView.setGravity(Gravity.CENTER);
                break;
        }
    }

    public void setText(String text) {
        TCBubbleViewParams params = bubbleParams;
        if (params == null) {
            return;
        }
        params.text = text;
        if (bubbleTextView != null) {
            // The views are updated only when they exist, but x is adjusted in either case.
            bubbleHelper.updateBubbleTextParams(bubbleTextView, params);
        }
        adjustForAlignment();
    }

    /**
     * Shifts x by half the scaled change in width so the bubble grows away from its aligned edge.
     * With left alignment, a width growing from 200 to 260 at scale 1.5 moves x right by 60 * 1.5
     * / 2 = 45. Right alignment moves x left by the same amount, and center leaves it unchanged.
     */
    private void adjustForAlignment() {
        if (contentView == null) return;
        switch (alignment) {
            case 1: // left
            {
                int offsetW = contentView.getWidth() - getContentLayoutParams().width;
                x += offsetW * scale / 2;
            }
            break;
            case 2: // right
            {
                int offsetW = contentView.getWidth() - getContentLayoutParams().width;
                offsetW = -offsetW;
                x += offsetW * scale / 2;
            }
            break;
            default: // center
                break;
        }
        applyTransform();
    }

    /**
     * Sizes and places the decoration around the scaled content view.
     */
    @Override
    public void applyTransform() {
        // The current content size is stored in the layout params so the next adjustForAlignment
        // can compare the old and new widths.
        getContentLayoutParams().width = contentView.getWidth();
        getContentLayoutParams().height = contentView.getHeight();
        AbsoluteLayout.LayoutParams LP = (AbsoluteLayout.LayoutParams) decorationView.getLayoutParams();
        // The decoration size is the scaled content plus the content margins. For example, width
        // 200 at scale 1.5 with left and right margins of 20 gives 340.
        LP.width = (int) (contentView.getWidth() * scale + getContentLayoutParams().leftMargin + getContentLayoutParams().rightMargin);
        LP.height = (int) (contentView.getHeight() * scale + getContentLayoutParams().topMargin + getContentLayoutParams().bottomMargin);
        LP.x = (int) toLayoutX(x, decorationView);
        LP.y = (int) toLayoutY(y, decorationView);
        decorationView.setLayoutParams(LP);
        contentView.setScaleX(scale);
        contentView.setScaleY(scale);
        contentView.setAlpha(alpha);
        decorationView.setRotation(rotation);
        decorationView.setAlpha(alpha);
        decorationView.bringToFront();
    }

    public TCBubbleViewParams getParams() {
        return bubbleParams;
    }

    @Override
    public Bitmap toBitmap() {
        // Returns null until the content has been measured.
        if (contentView.getMeasuredWidth() == 0 || contentView.getMeasuredHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        contentView.draw(canvas);

        Matrix matrix = decorationView.getMatrix();
        matrix.setRotate(rotation);
        matrix.postScale(scale, scale);
        // The snapshot is rotated by the sticker's rotation and then scaled. The unscaled snapshot
        // is recycled once the transformed copy exists.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return resizedBitmap;
    }

    @Override
    protected boolean hasCustomLayout() {
        return true;
    }

}
