/*
 * Shows a Fresco-loaded image as an inline span inside a TextView, scaled to a size limit and
 * aligned against the text line. The Builder collects the view and the sizing options, and the
 * constructor builds a drawee holder and starts loading if a URI was given. The holder's top-level
 * drawable is what the span draws. Its callbacks pass invalidation and animation frames back to
 * the TextView, but only after attach(). When the final image arrives, the listener sets the
 * drawable's bounds from the size limits and asks for a relayout. attach() hooks the view's window
 * and text events, and detach() undoes this, which also happens by itself once the span leaves the
 * text.
 */
package com.jalnelix.transaction.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.lang.ref.WeakReference;

public class FrescoImageSpan extends DynamicDrawableSpan implements Drawable.Callback {

	//以行底部为底部对齐
	public static final int ALIGN_DEFAULT = 0;
	//以基准线为底部对齐
	public static final int ALIGN_DESCENT = 1;
	//以文本框中心为垂直中点
	public static final int ALIGN_MIDDLE = 2;
	//以文本框顶部为底部对齐
	public static final int ALIGN_TOP = 3;

	/**
	 * Its onAttach and onDetach calls are driven by attach(), detach() and the TextView's window
	 * events.
	 */
	private DraweeHolder<GenericDraweeHierarchy> draweeHolder;
	/**
	 * Held weakly, so getTextView returns null once the view is collected, and every callback
	 * checks for that.
	 */
	private WeakReference<TextView> textViewRef;
	/**
	 * True between attach() and detach(); it gates invalidation and frame scheduling and keeps
	 * both methods from running twice.
	 */
	private boolean attached;
	// 需要裁剪的宽度
	private int resizeWidth;
	// 需要裁剪的高度
	private int resizeHeight;
	//最大宽度
	private int maxWidth;
	//最大高度
	private int maxHeight;

	public static Builder builder(TextView textView) {
		return new Builder(textView);
	}

	/**
	 * 描述：加载图片
	 */
	public void loadImage(Uri imageUri) {
		// A resize is requested only if at least one dimension is positive, and the other then
		// falls back to 2048: resize 0 by 42 becomes ResizeOptions(2048, 42), while 0 by 0 leaves
		// options null, so no resize is requested.
		ResizeOptions options = null;
		int resizeWidth = this.resizeWidth;
		int resizeHeight = this.resizeHeight;
		if (resizeWidth > 0 || resizeHeight > 0) {
			if (resizeWidth <= 0) {
				resizeWidth = 2048;
			}
			if (resizeHeight <= 0) {
				resizeHeight = 2048;
			}
			options = new ResizeOptions(resizeWidth,resizeHeight);
		}
		WdImageUrl wdImageUrl = WdImageUrl.from(imageUri);
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(wdImageUrl.getFinalUri())
				.setResizeOptions(options)
				.build();
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(imageRequest)
				.setAutoPlayAnimations(true)
				.setControllerListener(controllerListener)
				.setOldController(draweeHolder.getController())
				.build();
		draweeHolder.setController(controller);
	}

	/**
	 * Only affects later loadImage calls; the current image is not reloaded.
	 */
	public void setResizeSize(int resizeWidth, int resizeHeight) {
		this.resizeWidth = resizeWidth;
		this.resizeHeight = resizeHeight;
	}

	/**
	 * Read when the next final image arrives; bounds that were already set are left as they are.
	 */
	public void setMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/**
	 * 描述：监听TextView的绑定和解绑事件，并进行相应的处理
	 */
	private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
			draweeHolder.onAttach();
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			draweeHolder.onDetach();
		}
	};

	/**
	 * 描述：监听TextView中文本的变化，并进行相应的处理
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Nothing happens while this exact span instance is still in the text; once it has
			// been removed, the span detaches itself.
			FrescoImageSpan[] spans = s.getSpans(0, s.length(), FrescoImageSpan.class);
			for (FrescoImageSpan span : spans) {
				if (span == FrescoImageSpan.this) {
					return;
				}
			}
			//当前span不存在，进行资源回收
			detach();
		}
	};

	/**
	 * 描述：图片加载过程监听，并针对加载成功的进行相应的处理
	 */
	private BaseControllerListener<Object> controllerListener = new BaseControllerListener<Object>() {
		@Override
		public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
			Drawable d = getDrawable();
			if (imageInfo instanceof CloseableImage) {
				CloseableImage image = (CloseableImage) imageInfo;
				int width = image.getWidth();
				int height = image.getHeight();
				// The scale is the smaller of maxWidth/width and maxHeight/height, each used only
				// if positive, and it can enlarge as well as shrink: a 400x200 image with limits
				// 100 and 40 gets min(0.25, 0.2) = 0.2 and becomes 80x40.
				float scale = Float.MAX_VALUE;
				if (maxWidth > 0) {
					scale = maxWidth * 1f / width;
				}
				if (maxHeight > 0) {
					scale = Math.min(scale, maxHeight * 1f / height);
				}
				// With neither limit positive, the scale stays at Float.MAX_VALUE and the image
				// keeps its own size.
				if (scale != Float.MAX_VALUE) {
					width = (int) (width * scale);
					height = (int) (height * scale);
				}
				d.setBounds(0, 0, width, height);
			}
			TextView textView = getTextView();
			if (textView != null) {
				// The span's size is taken from the drawable bounds, so the line must be measured
				// again after they change.
				textView.requestLayout();
			}
		}
	};

	private FrescoImageSpan(Builder builder) {
		// This alignment is read back through getVerticalAlignment in draw.
		super(builder.verticalAlignment);
		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(builder.textView.getResources())
				.setActualImageScaleType(builder.scaleType)
				.setFadeDuration(0)
				.build();
		this.draweeHolder = DraweeHolder.create(hierarchy,builder.textView.getContext());
		this.textViewRef = new WeakReference<>(builder.textView);
		this.resizeWidth = builder.resizeWidth;
		this.resizeHeight = builder.resizeHeight;
		this.maxWidth = builder.maxWidth;
		this.maxHeight = builder.maxHeight;
		// Sends the drawable's invalidate and schedule requests through this span's
		// Drawable.Callback methods to the TextView.
		this.draweeHolder.getTopLevelDrawable().setCallback(this);
		if (builder.imageUri != null) {
			loadImage(builder.imageUri);
		}
	}

	private TextView getTextView() {
		return textViewRef.get();
	}
	@Override
	public Drawable getDrawable() {
		return draweeHolder.getTopLevelDrawable();
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		TextView textView = getTextView();
		// Ignored before attach() and after detach().
		if (textView != null && attached) {
			textView.invalidate();
		}
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		TextView textView = getTextView();
		if (textView != null && attached) {
			// The drawable gives an absolute uptime, but postDelayed needs a delay counted from
			// now.
			textView.postDelayed(what, when - SystemClock.uptimeMillis());
		}
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		TextView textView = getTextView();
		// Not gated by the attached flag, so frames posted earlier can still be removed after
		// detach.
		if (textView != null) {
			textView.removeCallbacks(what);
		}
	}

	public void attach() {
		TextView textView = getTextView();
		if (textView != null && !attached) {
			textView.addOnAttachStateChangeListener(attachListener);
			textView.addTextChangedListener(textWatcher);
			// The attach listener only reports later attachments, so a view that is already in a
			// window needs onAttach now.
			if (ViewCompat.isAttachedToWindow(textView)) {
				draweeHolder.onAttach();
			}
			attached = true;
			textView.postInvalidate();
		}
	}

	public void detach() {
		TextView textView = getTextView();
		if (attached && textView != null) {
			textView.removeOnAttachStateChangeListener(attachListener);
			textView.removeTextChangedListener(textWatcher);
			draweeHolder.onDetach();
			attached = false;
		}
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
					 float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();

		// By default the image's bottom edge sits on the line bottom.
		int transY = bottom - b.getBounds().bottom;
		int vAlign = getVerticalAlignment();
		if (vAlign == ALIGN_DESCENT) {
			// Raising it by the descent puts the image's bottom on the baseline.
			transY -= paint.getFontMetricsInt().descent;
		} else if (vAlign == ALIGN_MIDDLE) {
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();
			// Centers the image on the middle of the text: with y 100, ascent -30, descent 8 and
			// an image 40 high, the center is (8+200-30)/2 = 89 and the top is 89-20 = 69.
			transY = (fm.descent + y + y + fm.ascent) / 2
					- b.getBounds().bottom / 2;
		} else if (vAlign == ALIGN_TOP) {
			// This leaves top minus the image height, so the image's bottom sits on the line top.
			transY -= bottom - top;
		}
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();

	}

	public static class Builder {
		private final TextView textView;
		private Uri imageUri;
		private int resizeWidth;
		private int resizeHeight;
		private int maxWidth;
		private int maxHeight;
		private int verticalAlignment = ALIGN_MIDDLE;
		private ScalingUtils.ScaleType scaleType;

		public Builder(TextView textView) {
			this.textView = textView;
			// The height limits default to the text size in pixels, so without setMaxSize an image
			// is scaled to one text line high. The widths stay 0, which means no width limit.
			this.resizeHeight = this.maxHeight = (int) textView.getTextSize();
		}

		public Builder setResizeSize(int resizeWidth, int resizeHeight) {
			this.resizeWidth = resizeWidth;
			this.resizeHeight = resizeHeight;
			return this;
		}

		public Builder setMaxSize(int maxWidth, int maxHeight) {
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			return this;
		}

		public Builder setImageUri(Uri imageUri) {
			this.imageUri = imageUri;
			return this;
		}

		public Builder setScaleType(ScalingUtils.ScaleType scaleType) {
			this.scaleType = scaleType;
			return this;
		}

		public Builder setVerticalAlignment(int verticalAlignment) {
			this.verticalAlignment = verticalAlignment;
			return this;
		}

		public FrescoImageSpan build() {
			return new FrescoImageSpan(this);
		}
	}
}
