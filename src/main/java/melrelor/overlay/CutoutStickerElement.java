/*
 * Image sticker whose decoration carries a toggle button that switches the shown picture between
 * the original image and a segmented cutout from ImageSegment. createDecorationView builds the
 * button, a text hint and a white spinner in a rounded frame, and then calls runCutout at once.
 * The view therefore reflects whatever cutoutEnabled held when the decoration was created. Each
 * click flips cutoutEnabled and reruns runCutout; the processing flag drops clicks while a
 * segmentation is in flight, and both segmentation callbacks clear it. showDecoration and
 * hideDecoration show or hide the button along with the rest of the decoration.
 */
package melrelor.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.jalnelix.android.lib.media.imagesegment.ImageSegment;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationView;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class CutoutStickerElement extends BaseStickerElement {

    /**
     * Button width in pixels, with the height set to 88 below. getEditButtonRect spans right-86 to
     * right+44, which is 130 wide, and top-44 to top+44, which is 88 high, so the touch area
     * matches this size.
     */
    private static final int BUTTON_WIDTH = 130;
    private final Uri imageUri;
    private FrameLayout buttonLayout;
    private WdImageView imageView;
    private TextView hintText;
    private ProgressBar progressBar;
    /**
     * Set from the start of runCutout until segmentation ends, either way; onEditButtonClick
     * ignores clicks while it is true.
     */
    private boolean processing = false;
    /**
     * Chooses which image runCutout shows. setCutoutEnabled only stores it, so the view changes on
     * the next runCutout: when the decoration is created, or on a click.
     */
    private boolean cutoutEnabled = false;

    public CutoutStickerElement(float x, float y, Uri uri) {
        super(x, y);
        imageUri = uri;
    }

    @Override
    protected View createContentView() {
        // width and height must already be set, because they cap the view's maximum size.
        // FIT_CENTER keeps the picture's aspect ratio inside that box.
        imageView = new WdImageView(container.getContext());
        imageView.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.load(imageUri);

        imageView.setMaxWidth((int) width);
        imageView.setMaxHeight((int) height);

        return imageView;
    }

    @Override
    protected DecorationView createDecorationView() {
        DecorationView decorationView = super.createDecorationView();
        Context context = decorationView.getContext();
        // add edit button
        buttonLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.width = BUTTON_WIDTH;
        layoutParams.height = 88;
        buttonLayout.setBackgroundResource(R.drawable.bg_radius_44_round_rect);
        decorationView.addView(buttonLayout, layoutParams);

        hintText = new TextView(decorationView.getContext());
        hintText.setGravity(Gravity.CENTER);
        decorationView.setClipChildren(false);
        hintText.setText("");
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44.0F);
        buttonLayout.addView(hintText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(decorationView.getContext());
        // Tints the spinner white so it matches the hint text on the rounded background.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(50, 50);
        progressLayoutParams.gravity = Gravity.CENTER;
        buttonLayout.addView(progressBar, progressLayoutParams);
        // Uses the current cutoutEnabled: false, the default, just loads the original, while true
        // starts segmentation. The button, hint and spinner must exist before this call, because
        // runCutout touches all three.
        runCutout();
        return decorationView;
    }

    @Override
    public void showDecoration() {
        super.showDecoration();
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideDecoration() {
        super.hideDecoration();
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected RectF getEditButtonRect() {
        RectF rect = getFrameRect();
        return new RectF(rect.right - 86.0F, rect.top - 44.0F, rect.right + 44.0F, rect.top + 44.0F);
    }


    @Override
    public void onEditButtonClick() {
        super.onEditButtonClick();

        // A click during segmentation leaves cutoutEnabled unchanged, so a result never arrives
        // for a state that was already toggled away.
        if (processing) {
            return;
        }

        cutoutEnabled = !cutoutEnabled;

        runCutout();
    }


    private void runCutout() {
        // Set before branching. The else branch clears it at once, and the segmentation branch
        // clears it in whichever callback fires.
        processing = true;
        if (cutoutEnabled) {
            // cutout and set bitmap
            progressBar.setVisibility(View.VISIBLE);
            hintText.setText("");
            //图片抠图
            ImageSegment.SegmentRequestBuilder requestBuilder = new ImageSegment.SegmentRequestBuilder(imageUri.getPath());
            ImageSegment.getDefault().segment(requestBuilder.build(), new ImageSegment.SegmentCallback() {
                @Override
                public void onSuccess(ImageSegment.SegmentResult segmentResult) {
                    // Shows the segmented bitmap in place of the loaded image. Toggling back
                    // reloads the original from imageUri.
                    imageView.setImageBitmap(segmentResult.bitmap);
                    processing = false;
                    progressBar.setVisibility(View.GONE);
                    hintText.setText("");
                }

                @Override
                public void onError(Throwable error) {
                    processing = false;
                    progressBar.setVisibility(View.GONE);
                    hintText.setText("");
                    // On failure the original is reloaded and processing is cleared, but
                    // cutoutEnabled stays true. The next click therefore switches cutout off
                    // rather than retrying it.
                    imageView.load(imageUri);
                    Toast.makeText(buttonLayout.getContext(), "", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // load original bitmap
            imageView.load(imageUri);
            progressBar.setVisibility(View.GONE);
            hintText.setText("");
            processing = false;
        }
    }


    @Override
    protected boolean hasEditButton() {
        return true;
    }

    public boolean isCutoutEnabled() {
        return cutoutEnabled;
    }

    public void setCutoutEnabled(boolean cutoutEnabled) {
        this.cutoutEnabled = cutoutEnabled;
    }
}
