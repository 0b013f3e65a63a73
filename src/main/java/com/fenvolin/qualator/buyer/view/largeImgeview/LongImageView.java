/*
 * Shows very tall images by decoding square horizontal tiles with a BitmapRegionDecoder on a
 * worker pool, while the Fresco pipeline fetches the encoded image. setImageUri either applies the
 * URI at once or parks it in pendingUri until layout gives the view a size. Attaching to a window
 * loads the image and detaching releases it. On each draw, drawTiles paints cached tiles, requests
 * missing ones with recycled bitmaps, evicts tiles beyond the preload range and drops queued work
 * for tiles that are no longer visible. The URI, image holder, decoder and tile cache are guarded
 * by the view's monitor.
 */
package com.fenvolin.qualator.buyer.view.largeImgeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewTreeObserver;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Objects;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fenvolin.lib.log.Logger;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.RefCounted;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 长图按tile分块解码显示的图片组件
 */
public class LongImageView extends WdImageView {

	private OnImageSizeListener listener; // 图片大小加载完毕的监听
	/**
	 * Width divided by height at or below this value triggers tiling, so a 1000x4000 image (0.25)
	 * is tiled while a 1000x3000 image (0.33) is drawn whole.
	 */
	final public float ratioThreshold = 0.28f; // 宽高比不大于这个阈值时显示为长图效果
	Logger logger = Logger.getLogger(LongImageView.class.getSimpleName());

	Uri imageUri;
	private Uri pendingUri;
	/**
	 * Decode tasks retain their own reference while they run; releaseImage drops only the view's
	 * reference.
	 */
	RefCounted<EncodedImage> imageHolder;
	private BitmapRegionDecoder regionDecoder;
	/**
	 * Overwritten with the view width each time loadImage starts a fetch.
	 */
	private int tileSize = 800;
	private int preloadRange = 1;// 可视范围外预加载的tile数
	private boolean attached = false;
	/**
	 * Passed to every executor at construction; drawTiles filters it and releaseImage clears it to
	 * drop decode work that is no longer needed.
	 */
	private BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
	SparseArray<Runnable> pendingTasks = new SparseArray<Runnable>();
	private ThreadPoolExecutor executor;
	/**
	 * Maps tile keys to bitmaps, where key k covers scaled-image rows k*width to (k+1)*width. A
	 * null value marks a visible tile that still needs decoding, or a slot whose bitmap was lent
	 * out for reuse.
	 */
	private SparseArray<Bitmap> tileCache = new SparseArray<Bitmap>();
	private Rect visibleRect = new Rect();
	private List<Runnable> drainedTasks = new ArrayList<Runnable>();
	Matrix matrix = new Matrix();
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new PreDrawListener(this);

	public LongImageView(Context context) {
		super(context);
		executor = new TileDecodeExecutor(this, 1, 4, 5000L, TimeUnit.MILLISECONDS, taskQueue);
		init();
	}

	public LongImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		executor = new TileDecodeExecutor(this, 1, 4, 5000L, TimeUnit.MILLISECONDS, taskQueue);
		init();
	}

	public LongImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		executor = new TileDecodeExecutor(this, 1, 4, 5000L, TimeUnit.MILLISECONDS, taskQueue);
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		attached = true;// 标记attach状态
		super.onAttachedToWindow();
		updateAttachState(); // 根据attach状态，加载或者释放图片
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
		updateAttachState();
	}

	/**
	 * 设置图片加载完毕的监听
	 * 
	 * @param listener
	 */
	public void setListener(OnImageSizeListener listener) {
		this.listener = listener;
	}

	// 设置图片
	public synchronized void setImageUri(Uri uri) {
		// Setting the URI that is already shown does nothing; otherwise the old image and its
		// queued work are released first.
		if (Objects.equal(uri, imageUri)) {
			return;
		}
		releaseImage();
		// With a known size the URI takes effect now. Otherwise it waits in pendingUri until
		// onLayout sees a nonzero width; a null URI clears the base image and returns without
		// loading.
		if (getWidth() != 0 && getHeight() != 0) {
			setUris(uri, null);
			if (imageUri == null) {
				super.setImageUrl((String) null);
				return;
			}
		} else {
			setUris(null, uri);
		}
		updateAttachState();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Completes a deferred setImageUri once layout has given the view a width.
		if (pendingUri != null && getWidth() > 0) {
			setUris(pendingUri, null);
			updateAttachState();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTiles(canvas);
	}

	private void init() {
	}

	/**
	 * The base view also loads the URI at 800x800, which is what shows in whole-image mode, and
	 * the listener receives the encoded pixel size. postInvalidate can be called from any thread.
	 */
	final void notifyImageReady() {
		EncodedImage image = getImage();
		if (image != null) {
			displayImage(imageUri.toString(), 800, 800);
		}
		if (listener != null && image != null) {
			listener.onImageSize(this, image.getWidth(), image.getHeight());
		}
		postInvalidate();
	}

	/**
	 * 缓存解码好的tile并重绘
	 * 
	 * @param key
	 * @param tile
     */
	private void putTile(int key, Bitmap tile) {
		logger.debug("put :" + key);
		putCachedTile(key, tile);

		// Called from a decode thread, so the redraw is posted rather than requested directly.
		postInvalidate();
	}

	private synchronized void drawTiles(Canvas canvas) {
		// Whole-image mode or an off-screen view drops all queued tasks, pending markers and
		// cached tiles.
		if (shouldDrawWhole() || !computeVisibleRect(visibleRect)) {
			taskQueue.clear();
			pendingTasks.clear();
			tileCache.clear();
			return;
		}
		EncodedImage image = getImage();
		int width = getWidth();
		int top = visibleRect.top;
		int bottom = visibleRect.bottom;
		// Offset that centers the scaled image vertically. A 1000x5000 image in a 1080x1920 view
		// scales to 5400 pixels tall, giving (5400-1920)/2 = 1740.
		int offset = (width * image.getHeight() / image.getWidth() - this.getHeight()) / 2; // Y轴偏移（始终截取图片中间显示）
		if (offset < 0) {
			offset = 0;
		}
		// Tiles are squares of the view width. With width 1080 and a visible span of 2500..4400,
		// the loop covers keys 2, 3 and 4 and leaves endKey at 5.
		int startKey = top / width;
		int endKey = startKey;
		int tileTop = startKey * width;
		int tileBottom = tileTop + width;
		while (tileBottom >= top && tileTop <= bottom) { // 遍历当前可视范围内的tile
			if (tileBottom <= tileTop) {
				break;
			}
			Bitmap tile = tileCache.get(endKey); // 查看缓存中是否存在，不存在返回null
			if (tile != null) {
				if (canvas != null) {
					matrix.reset();
					float scale = getWidth() * 1.0f / tile.getWidth();
					matrix.postScale(scale, scale);
					matrix.postTranslate(0, tileTop - offset);
					canvas.drawBitmap(tile, matrix, null);
				}
			}
			// Null is stored for missing tiles too, so every visible key has an entry for the
			// index walk below.
			tileCache.put(endKey, tile);
			tileTop = tileBottom;
			tileBottom = tileTop + width;
			endKey++;
		}
		//设置是否需要回收前面的及后面的
		int startIndex = tileCache.indexOfKey(startKey);// 最上面的tile的index
		int endIndex = tileCache.indexOfKey(endKey - 1);// 最下面的tile的index
		int length = tileCache.size();
		int recyleIndex;
		int index = startIndex;
		// Candidates for reuse are cache entries outside the visible run. The search starts just
		// after the run when nothing lies above it, and from the first entry otherwise.
		if (index == 0) { // 第一位可以用来回收的tile位置
			recyleIndex = endIndex + 1;
		} else {
			recyleIndex = 0;
		}
		// 保证已下载的列表，除回收的tile可以继续利用外，其他的以键值从低到高排列
		// 将回收tile索引始终放在最后一个
		while (index <= endIndex) {// 遍历当前可视范围内的tile，还需要重新下载的话就下载下来
			// A missing visible tile is requested with the bitmap at recyleIndex, and that slot is
			// cleared. Once the pointer reaches the end of the cache, the tile is requested
			// without a bitmap. The pointer jumps from startIndex to endIndex+1 so it never lands
			// inside the visible run.
			if (tileCache.valueAt(index) == null) {
				if (recyleIndex == length) { // 该位置的tile被回收的话，直接请求tile
					requestTile(tileCache.keyAt(index), null);
					index++;
					continue;
				} else if (tileCache.valueAt(recyleIndex) != null) {// 还没到最后，但是还有空位或可回收的
						requestTile(tileCache.keyAt(index), tileCache.valueAt(recyleIndex));// 请求tile并传入复用的tile
						tileCache.setValueAt(recyleIndex, null);
						index++;
				}
				recyleIndex++;
				if (recyleIndex == startIndex) {// 移动到了开头，则从结尾开始回收
					recyleIndex = endIndex + 1;
				}
			} else {
				index++;
			}

		}
		// 将前几个tile释放
		for (int i = startIndex - 1; i >= 0; i--) {
			if (startKey - tileCache.keyAt(i) > preloadRange) {// 超过预加载范围的进行删除
				tileCache.removeAt(i);
			}
		}
		// 将后面几个位置tile位置释放
		for (int i = tileCache.size() - 1; i > tileCache.indexOfKey(endKey - 1); i--) {
			if (tileCache.keyAt(i) - endKey + 1 > preloadRange) {// 超过预加载范围的进行删除
				tileCache.removeAt(i);
			}
		}

		// 过滤掉不需要加载的tile
		taskQueue.drainTo(drainedTasks);
		int taskSize = drainedTasks.size();
		for (int i = 0; i < taskSize; i++) {
			RegionDecodeTask task = (RegionDecodeTask) drainedTasks.get(i);
			if (task.key < startKey || task.key > endKey - 1) {
				drainedTasks.remove(task);
				pendingTasks.remove(task.key);
				i--;
				taskSize--;
			}
		}
		taskQueue.addAll(drainedTasks);
		drainedTasks.clear();
	}

	/**
	 * 开启线程解码
	 * @param key
     * @param writeBitmap
     */
	private void requestTile(int key, Bitmap writeBitmap) {
		// A key already marked pending is not submitted again. writeBitmap may be null, in which
		// case decoding allocates a new bitmap.
		if (pendingTasks.get(key) == null) {
			RegionDecodeTask regionDecodeTask = new RegionDecodeTask(imageUri, key);
			regionDecodeTask.setBitmap(writeBitmap);
			executor.execute(regionDecodeTask);
		}
	}

	private boolean computeVisibleRect(Rect visibleRect2) {
		// Returns false when the view is off screen or the image size is unknown. Otherwise the
		// rect is shifted by half the overflow, so it uses the same centered coordinates as
		// drawTiles.
		if (!getLocalVisibleRect(visibleRect2)) {
			return false;
		}
		EncodedImage image = getImage();
		if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
			return false;
		}
		float ratio = image.getWidth() * 1.0f / image.getHeight();
		int layoutHeight = (int) (getWidth() / ratio);
		if (layoutHeight > getHeight()) {
			int offset = (layoutHeight - getHeight()) >> 1;
			visibleRect2.offset(0, offset);
		}
		if (visibleRect2.left < visibleRect2.right && visibleRect2.top < visibleRect2.bottom) {
			return true;
		}
		return false;
	}

	/**
	 * 根据attach状态加载图片
	 */
	private void updateAttachState() {
		if (attached) {
			loadImage();
		} else {
			unregisterPreDraw();
		}

	}

	/**
	 * 加载图片
	 */
	private void loadImage() {
		// With no size yet, the URI is parked back in pendingUri for onLayout to resume.
		if (imageUri == null)
			return;

		if (getWidth() == 0 || getHeight() == 0) {
			setUris(null, imageUri);
			return;
		}

		// Removing the listener before adding it keeps repeated loads from registering it twice.
		getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		final Uri uri = imageUri;
		// A fetch starts only when no encoded image is held. Results reach RegionDecodeSubscriber
		// through the UI-thread immediate executor.
		if (imageHolder == null) {
			tileSize = getWidth();
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
					.setRotationOptions(RotationOptions.autoRotate())
					.setResizeOptions(new ResizeOptions(tileSize, tileSize, 2.1474836E9F)).build();
			Fresco.getImagePipeline().fetchEncodedImage(imageRequest, this)
					.subscribe(new RegionDecodeSubscriber(this, uri, imageRequest), UiThreadImmediateExecutorService.getInstance());
		}
	}

	/**
	 * unregister pre-draw listener and release the image
	 */
	private void unregisterPreDraw() {
		getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		releaseImage();
	}

	private synchronized void setUris(Uri uri, Uri pendingUri) {
		this.imageUri = uri;
		this.pendingUri = pendingUri;
	}

	private synchronized void setImage(EncodedImage image, BitmapRegionDecoder regionDecoder) {
		imageHolder = new EncodedImageHolder(this, image);
		this.regionDecoder = regionDecoder;
	}

	private synchronized EncodedImage getImage() {
		return imageHolder == null ? null : imageHolder.get();
	}

	private synchronized void putCachedTile(int tileKey, Bitmap tile) {
		tileCache.put(tileKey, tile);
	}

	/**
	 * 图片回收
	 */
	private synchronized void releaseImage() {
		// Only queued tasks are dropped; a task already decoding keeps its retained reference
		// until it finishes.
		taskQueue.clear();
		pendingTasks.clear();
		if (regionDecoder != null) {
			regionDecoder = null;
		}
		if (imageHolder != null) {
			imageHolder.release();
			imageHolder = null;
		}
	}

	/**
	 * 判断是否整张图显示，如果不是则进行tile切割
	 * @return
     */
	private boolean shouldDrawWhole() {
		// Tiling applies only to still images whose longer side exceeds 2048 pixels and whose
		// width-to-height ratio is at most ratioThreshold, and only after the view has a size.
		EncodedImage image = imageHolder == null ? null : imageHolder.get();
		return image == null
				|| image.getImageFormat() == DefaultImageFormats.GIF
				|| Math.max(image.getHeight(), image.getWidth()) <= 2048.0f
				|| getWidth() == 0
				|| getHeight() == 0 || image.getImageFormat() == DefaultImageFormats.WEBP_ANIMATED
				|| image.getWidth() * 1.0f / image.getHeight() > ratioThreshold;
	}

	/**
	 * 解码任务
	 */
	class RegionDecodeTask implements Runnable {
		/**
		 * The URI is fixed at creation, which lets the task detect that the view has since
		 * switched images.
		 */
		private Uri uri;
		int key;
		private Bitmap bitmap;

		public RegionDecodeTask(Uri uri, int key) {
			this.uri = uri;
			this.key = key;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public int getKey() {
			return key;
		}

		public void run() {
			logger.debug("start decode key: " + key);
			BitmapRegionDecoder decoder;
			RefCounted<EncodedImage> imageHolder;
			// The decoder and holder are read under the view's lock, and the holder is retained
			// before the lock is released so the release in finally balances it. The early returns
			// here happen before that retain.
			synchronized (LongImageView.this) {
				if (!Objects.equal(imageUri, uri)) {
					return;
				}
				decoder = regionDecoder;
				imageHolder = LongImageView.this.imageHolder;
				if (imageHolder == null || imageHolder.isClosed()) {
					return;
				}
				imageHolder.retain();// adds ref.
			}

			try {
				Rect rect = new Rect();
				EncodedImage image = imageHolder.get();
				int imageWidth = image.getWidth();
				// Key k covers image rows k*w to (k+1)*w, where w is the image width. For a
				// 1000x4500 image, key 4 is clamped to rows 4000..4500, and key 5 becomes empty
				// and is skipped.
				rect.set(0, key * imageWidth, imageWidth, key * imageWidth + imageWidth);
				rect.bottom = rect.bottom > image.getHeight() ? image.getHeight() : rect.bottom;
				rect.right = rect.right > image.getWidth() ? image.getWidth() : rect.right;
				rect.top = rect.top > image.getHeight() ? image.getHeight() : rect.top;
				if (rect.left >= rect.right || rect.top >= rect.bottom) {
					return;
				}
				// 复用内存
				if (bitmap != null && bitmap.getWidth() * (rect.bottom - rect.top) != (rect.right - rect.left)
						* bitmap.getHeight()) {
					bitmap = null;
				}
				Bitmap tile = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = image.getSampleSize();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				if(bitmap != null && !bitmap.isMutable()){
					bitmap = null;
				}
				options.inBitmap = bitmap;
				options.inMutable = true;
				logger.debug("use old bitmap: " + bitmap);
				tile = decoder.decodeRegion(rect, options);
				// Checked again under the lock so that a tile decoded for a replaced image is
				// never cached.
				synchronized (LongImageView.this) {
					if (!Objects.equal(imageUri, uri)) {
						return;
					}
					putTile(key, tile);
				}
		
			} finally {
				imageHolder.release();// removes ref.
			}
		}

	}

	public static interface OnImageSizeListener {
		void onImageSize(LongImageView view, int width, int height);
	}

}
