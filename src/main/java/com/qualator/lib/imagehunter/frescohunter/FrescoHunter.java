/*
 * Adapts the IHunter fluent interface to Fresco. Each configuration call forwards to the one
 * ImageRequestBuilder2 held by the hunter and returns this, and into(ImageView) hands the request
 * to the view. String and Uri loads may first rewrite the Uri: they pack HTTP headers into an
 * "x-headers" query parameter and add a "file" scheme to bare paths of existing files. A listener
 * must be set before one of those loads, because the load step is what registers a
 * ControllerListener on the builder. Operations that Fresco is not mapped to here throw
 * UnsupportedOperationException.
 */
package com.qualator.lib.imagehunter.frescohunter;

import android.app.Fragment;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.qualator.lib.imagehunter.Format;
import com.qualator.lib.imagehunter.ImageType;
import com.qualator.lib.imagehunter.impl.BitmapTarget;
import com.qualator.lib.imagehunter.impl.DrawableTarget;
import com.qualator.lib.imagehunter.impl.FileTarget;
import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IListener;
import com.qualator.lib.imagehunter.interfaces.ITransformation;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrescoHunter implements IHunter {
	/**
	 * Request builder shared by every chained call on this hunter; it is assigned once, in the
	 * constructor.
	 */
	private final ImageRequestBuilder2 builder;
	/**
	 * Read by attachListener at load time, and read again inside the callbacks when they fire.
	 */
	private IListener listener;

	/**
	 * Uses the application context of the fragment's activity, so the fragment must be attached,
	 * with getActivity() non-null, when this runs.
	 */
	public FrescoHunter(Fragment fragment) {
		this(fragment.getActivity().getApplicationContext());
	}

	public FrescoHunter(androidx.fragment.app.Fragment fragment) {
		this(fragment.getActivity().getApplicationContext());
	}

	/**
	 * Fresco is initialized only if no earlier call has done so, and later hunters reuse that
	 * setup. Every new builder starts with auto-played animations and progressive rendering turned
	 * on.
	 */
	public FrescoHunter(Context context) {
		if (!Fresco.hasBeenInitialized()) {
			Fresco.initialize(context);
		}
		builder = ImageRequestBuilder2.with(context);
		builder.setAutoPlayAnimations(true);
		builder.setProgressiveRenderingEnabled(true);
	}

	@Override
	public IHunter placeholder(int resourceId) {
		if (builder != null) {
			builder.setPlaceholderImage(resourceId);
		}
		return this;
	}

	@Override
	public IHunter placeholder(Drawable drawable) {
		if (builder != null) {
			builder.setPlaceholderImage(drawable);
		}
		return this;
	}

	@Override
	public IHunter error(int resourceId) {
		if (builder != null) {
			builder.setFailureImage(resourceId);
		}
		return this;
	}

	@Override
	public IHunter error(Drawable drawable) {
		if (builder != null) {
			builder.setFailureImage(drawable);
		}
		return this;
	}

	/**
	 * Applies the same scale type to the actual, failure, placeholder and progress bar images, so
	 * every state fills the view alike; centerInside mirrors this.
	 */
	@Override
	public IHunter centerCrop() {
		if (builder != null) {
			builder.setActualImageScaleType(ImageView.ScaleType.CENTER_CROP);
			builder.setFailureImageScaleType(ImageView.ScaleType.CENTER_CROP);
			builder.setPlaceholderImageScaleType(ImageView.ScaleType.CENTER_CROP);
			builder.setProgressBarImageScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		return this;
	}

	@Override
	public IHunter centerInside() {
		if (builder != null) {
			builder.setActualImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
			builder.setFailureImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
			builder.setPlaceholderImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
			builder.setProgressBarImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		return this;
	}

	@Override
	public IHunter circleCrop() {
		if (builder != null) {
			builder.roundAsCircle();
		}
		return this;
	}

	/**
	 * Width and height go straight to the builder, with no range check here.
	 */
	@Override
	public IHunter size(int width, int height) {
		if (builder != null) {
			builder.resize(width, height);
		}
		return this;
	}

	/**
	 * A fade duration of 0 shows the image without a fade-in.
	 */
	@Override
	public IHunter dontAnimate() {
		if (builder != null) {
			builder.setFadeDuration(0);
		}
		return this;
	}

	@Override
	public IHunter load(String string) {
		return load(string, null);
	}

	@Override
	public IHunter load(String string, Map<String, String> headers) {
		if (builder != null) {
			Uri uri = Uri.parse(string);
			// Headers travel inside the Uri. The map becomes JSON, which is Base64-encoded
			// URL-safe without line breaks so it fits in one query value, then appended as
			// "x-headers".
			if (headers != null && headers.size() > 0) {
				// Any failure while encoding is swallowed, and the Uri is then loaded without the
				// header parameter.
				try {
					String headersJson = buildHeadersJson(headers);
					if (headersJson != null && headersJson.length() > 0) {
						String queryParameter = new String(android.util
								.Base64.encode(headersJson.getBytes(),
										android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP), "UTF-8");
						uri = uri.buildUpon().appendQueryParameter("x-headers", queryParameter).build();
					}
				} catch (Throwable tr) {
				}
			}
			// Only a scheme-less string that names an existing regular file gets the "file"
			// scheme; other scheme-less strings go to the builder unchanged. The check uses the
			// original string, not the Uri with headers added.
			if (TextUtils.isEmpty(uri.getScheme())) {
				if (isLocalFile(string)) {
					uri = uri.buildUpon().scheme("file").build();
				}
			}
			// The listener is wired here, so listener() must be called before load() for callbacks
			// to arrive.
			boolean attachListener = attachListener(uri);
			builder.setHasListener(attachListener);
			builder.load(uri);
		}
		return this;
	}

	@Override
	public IHunter load(Uri uri) {
		return load(uri, null);
	}

	@Override
	public IHunter load(Uri uri, Map<String, String> headers) {
		if (builder != null) {
			// Packs headers the same way as the String overload, but adds no "file" scheme; the
			// caller's scheme is kept.
			if (headers != null && headers.size() > 0) {
				try {
					String headersJson = buildHeadersJson(headers);
					if (headersJson != null && headersJson.length() > 0) {
						String queryParameter = new String(android.util
								.Base64.encode(headersJson.getBytes(),
										android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP), "UTF-8");
						uri = uri.buildUpon().appendQueryParameter("x-headers", queryParameter).build();
					}
				} catch (Throwable tr) {
				}
			}
			boolean attachListener = attachListener(uri);
			builder.setHasListener(attachListener);
			builder.load(uri);
		}
		return this;
	}

	/**
	 * Registers a ControllerListener that reports the final image as a success and a failure as
	 * failed, both tagged with the loaded Uri. Submit, intermediate and release events are
	 * ignored. The return value tells the builder whether a listener was attached.
	 */
	private boolean attachListener(final Uri uri) {
		if (listener != null) {
			builder.setControllerListener(new ControllerListener() {

				@Override
				public void onSubmit(String s, Object o) {

				}

				@Override
				public void onFinalImageSet(String s, Object o, Animatable animatable) {
					// Passes Fresco's image info object as the second argument; the third is
					// always null here.
					listener.onLoadSucceed(uri, o, null);
				}

				@Override
				public void onIntermediateImageSet(String s, Object o) {

				}

				@Override
				public void onIntermediateImageFailed(String s, Throwable throwable) {

				}

				@Override
				public void onFailure(String s, Throwable throwable) {
					// Fresco's Throwable is not forwarded; the listener receives only the Uri.
					listener.onLoadFailed(uri, null);
				}

				@Override
				public void onRelease(String s) {

				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Unlike the String and Uri loads, the File and resource loads call neither attachListener nor
	 * setHasListener.
	 */
	@Override
	public IHunter load(File file) {
		if (builder != null) {
			builder.load(file);
		}
		return this;
	}

	@Override
	public IHunter load(int resourceId) {
		if (builder != null) {
			builder.load(resourceId);
		}
		return this;
	}

	@Override
	public void into(ImageView imageView) {
		if (builder != null) {
			builder.into(imageView);
		}
	}

	/**
	 * All three target overloads delegate to into(ImageView) with the target's view.
	 */
	@Override
	public void into(BitmapTarget target) {
		into(target.getView());
	}

	@Override
	public void into(DrawableTarget target) {
		into(target.getView());
	}

	@Override
	public void into(FileTarget target) {
		into(target.getView());
	}

	/**
	 * RemoteViews, notification and app widget targets are not supported, and these overloads
	 * always throw.
	 */
	@Override
	public void into(Context context, int appWidgetId, RemoteViews remoteViews, Notification notification, int notificationId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void into(Context context, int appWidgetId, RemoteViews remoteViews, Notification notification, int notificationId, String tag) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void into(Context context, int appWidgetId, RemoteViews remoteViews, int[] appWidgetIds) {
		throw new UnsupportedOperationException();
	}

	/**
	 * transform and every method after listener() throw UnsupportedOperationException.
	 */
	@Override
	public IHunter transform(ITransformation transformation) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only stores the listener; it takes effect on the next String or Uri load.
	 */
	@Override
	public IHunter listener(IListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public IHunter query(int key, boolean val) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter thumbnail(float sizeMultiplier) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter priority(int priority) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter skipMemoryCache() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter disableDiskCache() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter imageType(ImageType imageType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter encodeFormat(Bitmap.CompressFormat compressFormat) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter encodeQuality(int letterbox) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter decodeFormat(Format format) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter asBitmap() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter dontTransform() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IHunter disallowHardwareConfig() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void pauseRequests() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resumeRequests() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearDiskCache() {
		throw new UnsupportedOperationException();
	}


	/**
	 * 判断地址串是否指向一个存在的本地文件
	 *
	 * @param resId 地址串
	 * @return true-本地文件; false-非本地文件;
	 */
	private boolean isLocalFile(String resId) {
		// Returns true only for an existing regular file; a directory or a missing path returns
		// false. A relative path resolves against the process working directory.
		File f = new File(resId);
		return f.exists() && f.isFile();
	}

	/**
	 * 将httpheader转为json字符串
	 *
	 * @param headers httpheader map
	 * @return json字符串, 非法参数时返回null
	 */
	private String buildHeadersJson(Map<String, String> headers) {
		// Builds an array of {"n": name, "v": value} objects, so {"Accept": "image/webp"} becomes
		// [{"n":"Accept","v":"image/webp"}]. An entry whose put throws is logged and skipped. A
		// null or empty map, or one where every entry fails, yields null, which the callers treat
		// as no headers.
		String retVal = null;
		if (headers != null && headers.size() != 0) {
			JSONArray headersJsonArray = new JSONArray();
			Set<String> set = headers.keySet();
			for (String name : set) {
				try {
					String value = headers.get(name);
					JSONObject j = new JSONObject();
					j.put("n", name);
					j.put("v", value);
					headersJsonArray.put(j);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (headersJsonArray.length() != 0) {
				retVal = headersJsonArray.toString();
			}
		}
		return retVal;
	}
}
