/*
 * Text-bubble sticker built from TCBubbleViewParams through BubbleViewHelper, whose
 * BubbleViewLayout becomes the content view. The constructor sizes the element from the layout's
 * measured size and applies the bubble alignment as text gravity. updateParams and setText push
 * new params into the helper and then call adjustForAlignment. That shifts posX so left- or
 * right-aligned bubbles keep their edge as the width changes, and then runs the overridden
 * updateLayout. createDecorationView moves the content view into the decoration so both rotate and
 * fade together. getElementBitmap renders the content with rotation and scale applied.
 */
package melrelor.overlay;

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

public class FontBubbleSticker extends BaseStickerElement {
    private static final String TAG = "FontBubbleStickerElement";
    private TCBubbleViewParams params;
    /**
     * Alignment code: 1 is left, 2 is right, and anything else is centered. applyAlignment reads
     * it, and adjustForAlignment uses it again.
     */
    private int alignment;
    private BubbleViewHelper bubbleBuilder;
    private Context context;
    private BubbleViewLayout bubbleLayout;
    private BubbleTextView bubbleTextView;
    /**
     * When true, the first post after onAdded turns decoration drawing off once and then clears
     * the flag.
     */
    private boolean highlightPending = false;

    /**
     * Used only by copyOf; params, helper and bubble views stay null.
     */
    private FontBubbleSticker() {
        super(0, 0);
    }

    public FontBubbleSticker(Context context, TCBubbleViewParams params, boolean highlight) {
        super(0, 0);
        this.context = context;
        this.params = params;
        // With null params the constructor returns before building the helper, so bubbleLayout
        // stays null and createContentView returns null.
        if (this.params == null) {
            return;
        }

        // Null text is replaced before the helper sees the params.
        if (this.params.text == null) {
            this.params.text = "";
        }

        this.bubbleBuilder = new BubbleViewHelper();
        this.bubbleBuilder.setBubbleTextParams(context, params);
        this.bubbleLayout = this.bubbleBuilder.getBubbleViewLayout();
        this.bubbleTextView = this.bubbleLayout.getBubbleTextView();
        highlightPending = highlight;
        setElementType(6);
        // The size comes from the layout's measured dimensions as they are at construction.
        setWidth(this.bubbleLayout.getMeasuredWidth());
        setHeight(this.bubbleLayout.getMeasuredHeight());
        applyAlignment(params);
    }

    public FontBubbleSticker(Context context, TCBubbleViewParams params) {
        this(context, params, false);
    }

    /**
     * Copies only position, rotation, scale and element type. The copy has no params or bubble
     * views, so its content view is null.
     */
    public static FontBubbleSticker copyOf(FontBubbleSticker original) {
        FontBubbleSticker sticker = new FontBubbleSticker();
        sticker.setPosX(original.getPosX());
        sticker.setPosY(original.getPosY());
        sticker.setRotation(original.getRotation());
        sticker.setScale(original.getScale());
        sticker.setElementType(6);
        return sticker;
    }

    @Override
    protected View createContentView() {
        return this.bubbleLayout;
    }

    @Override
    public void showDecoration() {
        super.showDecoration();
        // Raises the decoration above sibling views each time it is shown.
        this.decoration.bringToFront();
    }

    @Override
    protected DecorationView createDecorationView() {
        final DecorationView decorationView = super.createDecorationView();
        // Moves the content only while it is attached directly to container, so a repeat call does
        // not move it again.
        if (contentView != null && contentView.getParent() == container) {
            // remove view from sticker framework
            container.removeView(contentView);
            // and add to decorationView
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            decorationView.addView(contentView, params);
        }
        return decorationView;
    }

    @Override
    protected void onAdded() {
        super.onAdded();
        // Posting to the text view defers the check to a later turn of the view's message queue,
        // after onAdded returns.
        this.bubbleTextView.post(new Runnable() {
            @Override
            public void run() {
                if (highlightPending) {
                    highlightPending = false;
                    decoration.setDrawDecoration(false);
                }
            }
        });
    }

    public void updateParams(TCBubbleViewParams params) {
        this.params = params;
        if (this.params == null) {
            return;
        }

        if (this.params.text == null) {
            this.params.text = "";
        }

        // Steps run in this order: alignment first, then the new params into the helper, then the
        // position shift. That shift compares the resized view against the width stored by the
        // last updateLayout.
        applyAlignment(params);
        bubbleBuilder.setBubbleTextParams(context, params);
        adjustForAlignment();
    }


    private void applyAlignment(TCBubbleViewParams params) {
        if (bubbleTextView == null)
            return;
        // If reading the nested bubble info throws, alignment keeps its previous value. That is 0,
        // meaning centered, if nothing was read before.
        try {
            alignment = params.wordParamsInfo.getBubbleInfo().getBubbleAlignment();
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (alignment) {
            case 1:
                bubbleTextView.setGravity(Gravity.LEFT);
                break;
            case 2:
                bubbleTextView.setGravity(Gravity.RIGHT);
                break;
            default:
                bubbleTextView.setGravity(Gravity.CENTER);
                break;
        }
    }

    /**
     * change text
     */
    public void setText(String text) {
        if (this.params == null) {
            return;
        }
        this.params.text = text;
        if (this.bubbleTextView != null) {
            bubbleBuilder.updateBubbleTextParams(bubbleTextView, params);
        }

        adjustForAlignment();
    }

    /**
     * The difference between contentView's current width and the width stored in the content
     * layout params is scaled and halved, then added to posX: rightward for left alignment,
     * leftward for right alignment. For example, left alignment with width going from 200 to 260
     * at scale 1.5 moves posX by 60*1.5/2 = 45.
     */
    private void adjustForAlignment() {
        if (contentView == null) {
            return;
        }
        int delta;
        switch (alignment) {
            case 1: // left
                delta = contentView.getWidth() - getContentLayoutParams().width;
                posX += delta * scale / 2.0F;

                break;
            case 2: // right
                delta = -(contentView.getWidth() - getContentLayoutParams().width);
                posX += delta * scale / 2.0F;
                break;
            default:
                break;
        }
        // updateLayout records the new width, so the next adjustment measures against it.
        updateLayout();
    }

    @Override
    public void updateLayout() {
        // update width/height
        getContentLayoutParams().width = contentView.getWidth();
        getContentLayoutParams().height = contentView.getHeight();

        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) decoration.getLayoutParams();
        // The decoration size is the scaled content plus the content margins. Width 200 at scale
        // 1.5 with left and right margins of 20 gives 300 + 40 = 340.
        layoutParams.width = (int) (contentView.getWidth() * scale + getContentLayoutParams().leftMargin + getContentLayoutParams().rightMargin);
        layoutParams.height = (int) (contentView.getHeight() * scale + getContentLayoutParams().topMargin + getContentLayoutParams().bottomMargin);
        layoutParams.x = (int) toLayoutX(posX, decoration);
        layoutParams.y = (int) toLayoutY(posY, decoration);
        decoration.setLayoutParams(layoutParams);
        // Scale goes on the content view and rotation on the decoration, so the margins rotate
        // with the content but are not scaled.
        contentView.setScaleX(scale);
        contentView.setScaleY(scale);
        contentView.setAlpha(alpha);
        decoration.setRotation(rotation);
        decoration.setAlpha(alpha);
        decoration.bringToFront();
    }

    public TCBubbleViewParams getParams() {
        return this.params;
    }

    @Override
    public Bitmap getElementBitmap() {
        // Returns null before the content has been measured, because Bitmap.createBitmap rejects a
        // zero width or height.
        if (contentView.getMeasuredWidth() == 0 || contentView.getMeasuredHeight() == 0) {
            return null;
        }
        Bitmap elementContent = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(elementContent);
        contentView.draw(canvas);

        // Compute and apply transformation matrix
        Matrix matrix = decoration.getMatrix();
        // setRotate replaces the matrix contents, leaving rotation followed by scale. createBitmap
        // then sizes the output to the transformed bounds, so 100x50 at 90 degrees and scale 2
        // yields 100x200.
        matrix.setRotate(rotation);
        matrix.postScale(scale, scale);

        Bitmap result = Bitmap.createBitmap(elementContent, 0, 0, elementContent.getWidth(), elementContent.getHeight(), matrix, true);
        elementContent.recycle();
        return result;
    }

    @Override
    protected boolean isTextElement() {
        return true;
    }

}
