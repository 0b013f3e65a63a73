/*
 * Shows an image from a URI as a sticker whose action button toggles background segmentation.
 * Creating the decoration adds a rounded panel at its top right, holding a status text and a
 * spinner, and then calls segmentImage for the current state. When segmented is true, the image
 * path goes to the default ImageSegment instance and the result bitmap replaces the image; on
 * error the original is reloaded and a toast is shown. Otherwise the original URI is reloaded. The
 * processing flag blocks toggles until a request finishes, and the panel is shown on selection and
 * hidden on deselection.
 */
package framework.sticker;

import android.content.Context;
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

public class SegmentImageSticker extends StickerElement {

    /**
     * The panel is 130 px wide, the same as the action rect's span of 86 px inside the right edge
     * plus 44 px beyond it.
     */
    private static final int PANEL_WIDTH = 130;

    private final Uri imageUri;

    private WdImageView imageView;
    private FrameLayout panelLayout;
    private TextView statusText;

    private ProgressBar progressBar;

    private boolean processing = false;
    private boolean segmented = false;

    public SegmentImageSticker(float tx, float ty, Uri imageUri) {
        super(tx, ty);
        this.imageUri = imageUri;
    }

    @Override
    protected View createContentView() {
        imageView = new WdImageView(parentLayout.getContext());
        imageView.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.load(imageUri);
        imageView.setMaxWidth((int) width);
        imageView.setMaxHeight((int) height);
        return imageView;
    }

    @Override
    protected DecorationView createDecorationView() {
        DecorationView result = super.createDecorationView();
        Context context = result.getContext();
        // setup hint view
        panelLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        LP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        LP.width = PANEL_WIDTH;
        // A height of 88 px matches the action rect's span of 44 px above and 44 px below the
        // content's top edge.
        LP.height = 88;
        panelLayout.setBackgroundResource(R.drawable.bg_radius_44_round_rect);
        result.addView(panelLayout, LP);

        statusText = new TextView(result.getContext());
        statusText.setGravity(Gravity.CENTER);
        // Clipping is turned off so children can draw outside the decoration's bounds.
        result.setClipChildren(false);
        statusText.setText("");
        statusText.setTextColor(0xFFFFFFFF);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44);
        panelLayout.addView(statusText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // setup progress bar
        progressBar = new ProgressBar(result.getContext());
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        FrameLayout.LayoutParams LP3 = new FrameLayout.LayoutParams(50, 50);
        LP3.gravity = Gravity.CENTER;
        panelLayout.addView(progressBar, LP3);

        // Runs once here. Unless setSegmented was called first, segmented is still false, so a new
        // sticker just loads the original image and clears processing.
        segmentImage();

        return result;
    }

    @Override
    public void onSelected() {
        super.onSelected();
        if (panelLayout != null) {
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeselected() {
        super.onDeselected();
        if (panelLayout != null) {
            panelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tap area is a 130 by 88 px box over the content's top-right corner. For a right edge of
     * 500 and a top of 100, it spans x 414 to 544 and y 56 to 144.
     */
    @Override
    protected RectF getActionRect() {
        RectF bounds = getContentBounds();
        return new RectF(
                bounds.right - 86,
                bounds.top  - 44,
                bounds.right + 44,
                bounds.top + 44);
    }

    @Override
    public void onActionClick() {
        super.onActionClick();
        // Taps are ignored while a request is pending, so segmented cannot flip during a request.
        if (processing) {
            return;
        }
        segmented = !segmented;
        segmentImage();
    }

    private void segmentImage() {
        // Set first so that taps during the request are ignored; each branch clears it when it
        // finishes.
        processing = true;

        if (segmented) {
            progressBar.setVisibility(View.VISIBLE);
            statusText.setText("");
            ImageSegment.SegmentRequestBuilder segmentRequest = new ImageSegment.SegmentRequestBuilder(imageUri.getPath());
            ImageSegment.getDefault().segment(segmentRequest.build(), new ImageSegment.SegmentCallback() {
                @Override
                public void onSuccess(ImageSegment.SegmentResult segmentResult) {
                    imageView.setImageBitmap(segmentResult.bitmap);
                    processing = false;
                    progressBar.setVisibility(View.GONE);
                    statusText.setText("");
                }

                @Override
                public void onError(Throwable throwable) {
                    // On error, segmented stays true, so the next tap sets it to false and reloads
                    // the original again.
                    processing = false;
                    progressBar.setVisibility(View.GONE);
                    statusText.setText("");
                    imageView.load(imageUri);
                    Toast.makeText(panelLayout.getContext(), "", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            imageView.load(imageUri);
            progressBar.setVisibility(View.GONE);
            statusText.setText("");
            processing = false;
        }
    }

    public boolean isSegmented() {
        return segmented;
    }

    /**
     * Only stores the flag; nothing reloads until segmentImage runs, either from
     * createDecorationView or from an action click.
     */
    public void setSegmented(boolean segmented) {
        this.segmented = segmented;
    }

    @Override
    protected boolean hasActionButton() {
        return true;
    }

}
