/*
 * Lets the user place tags on one picture before publishing it in a feed. onCreate reads the image
 * path from the intent, sizes the view from the file's decoded bounds and loads the image. A tap
 * on the image stores touchPoint and shows a menu whose buttons open a tag picker or an item-link
 * picker through routes that take a request code. onActivityResult then drops the returned tag at
 * the stored touchPoint. The "next" button turns every tag into JSON, caches a watermarked
 * snapshot of the view under the image path and opens the publish screen; the image file is
 * deleted when the activity is destroyed.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.cache.ImageCache;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.TagInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.ImageTagView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.util.WdImageCacheManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageTagActivity extends DefaultActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Request codes passed to the routes and matched in onActivityResult to tell which screen
	 * returned.
	 */
	private static final int Request_AddTag = 1;
	private static final int Request_AddItemLink = 2;
	private static final int Request_PublishFeed = 3;
	/**
	 * Posts the delayed reveal of the item-link button in showOperateView.
	 */
	private Handler handler = new Handler();
	private CommonTitlebar titlebar;
	private ImageTagView imageTagView;
	private View operateView;
	private View addTagView;
	private View addItemLinkView;
	private Animation addTagAnimation;
	private Animation addItemLinkAnimation;
	/**
	 * Tap position relative to imageTagView's rect. It is written on each tap that opens the menu
	 * and read later when a picker returns, so the tag lands where the user tapped.
	 */
	private Point touchPoint = new Point();

	private String imagePath;
	/**
	 * Read from the "returnFeeds" intent extra; when true, a successful publish also routes to the
	 * home screen before finishing.
	 */
	private boolean returnFeeds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_addtag_activity);
		
		titlebar = findViewById(R.id.titlebar);
		titlebar.addTextWidget(CommonTitlebar.Position.Right, "下一步",14,Color.parseColor("#537BA9"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick drops rapid repeat taps that would otherwise open the publish screen
				// twice.
				if(!ClickUtils.isFastClick()) {
					publishFeed();
				}
			}
		});
		
		imageTagView = findViewById(R.id.imagetagview);
		imageTagView.setEditable(true);
		imageTagView.setScaleByWidth(0.75f);
		imageTagView.setOnTouchListener(this);

		operateView = findViewById(R.id.operate_view);
		addTagView = findViewById(R.id.add_tag);
		addItemLinkView = findViewById(R.id.add_item_link);
		addTagView.setOnClickListener(this);
		addItemLinkView.setOnClickListener(this);

		// Only sellers see the item-link button, and its GONE state is what showOperateView and
		// hideOperateView test to skip it.
		if(!AuthorityManager.isQualatorSeller(this)){
			addItemLinkView.setVisibility(View.GONE);
		}

		addTagAnimation = AnimationUtils.loadAnimation(this, R.anim.wdb_top_in);
		addItemLinkAnimation = AnimationUtils.loadAnimation(this, R.anim.wdb_top_in);

		returnFeeds = getIntent().getBooleanExtra("returnFeeds", false);
		imagePath = getIntent().getStringExtra("imagePath");

		// Height-to-width ratio. Decoding only the bounds reads the size without loading pixels,
		// so 1080x1440 gives 1440/1080 ≈ 1.333. A missing or unreadable file leaves the bounds
		// non-positive, so the ratio stays 0.75.
		float ratio = 0.75f;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			if(options.outWidth > 0 && options.outHeight > 0){
				ratio = options.outHeight / (float)options.outWidth;
			}
		}catch(Exception e){}
		if(ratio <= 0){
			ratio = 0.75f;
		}
		logger.d("ImageTagActivity ratio:" + ratio);

		String url = imagePath;
		if(!TextUtils.isEmpty(url)){
			Uri uri = Uri.fromFile(new File(url));
			// Drops any memory and disk cached copy keyed by this file URI so the load reads the
			// file as it is now.
			WdImageCacheManager.getInstance().removeFromMemoryAndDiskCache(uri);
			url = uri.toString();
		}
		int width = AppUtil.getScreenWidth(this);
		// The view height follows the ratio at full screen width: 1080 px wide at 1.333 gives 1440
		// px.
		int height = (int)(width * ratio);
		ImageFetcher.loadImageWithSize(imageTagView.getImageView(), url, ratio, width, height);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker adds nothing and leaves touchPoint as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == Request_AddTag) {
				if (data != null && data.hasExtra("tag")) {
					TagInfo tag = new TagInfo();
					// Type 1 is a plain text tag whose tagUrl carries the tag text as its id. Type
					// 2 below is an item link carrying the returned id and distributor flag;
					// publishFeed counts these two types.
					tag.type = 1;
					tag.tag = data.getStringExtra("tag");
					tag.tagUrl = "type=20&id=" + tag.tag;
					imageTagView.addTag(touchPoint.x, touchPoint.y, tag);
					WDUT.commitClickEvent("DT_fb_tupian_biaoqian_queding");
				}
			} else if (requestCode == Request_AddItemLink) {
				if (data != null && data.hasExtra("tag") && data.hasExtra("id")) {
					TagInfo tagInfo = new TagInfo();
					tagInfo.type = 2;
					tagInfo.is_distributor = data.getIntExtra("is_distributor", 0);
					tagInfo.tag = data.getStringExtra("tag");
					tagInfo.tagUrl = "type=0&id=" + data.getStringExtra("id");

					imageTagView.addTag(touchPoint.x, touchPoint.y, tagInfo);
					WDUT.commitClickEvent("DT_fb_tupian_gmlj_queding");
				}
			} else if (requestCode == Request_PublishFeed) {
				// The publish screen returned OK: optionally go home, then close this screen,
				// which runs onDestroy and deletes the image file.
				if(returnFeeds) {
					WDBRoute.homeTop(this,"home");
				}
				finish();
			}
		}
				
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger lift acts. Returning true consumes the gesture, so the view keeps
		// receiving events through to ACTION_UP.
		if(event.getAction() == MotionEvent.ACTION_UP){
			// A tap while the menu is open only dismisses the menu and the dot, without moving
			// touchPoint.
			if (isOperateViewShown()) {	
				imageTagView.hideDot();
				hideOperateView();
			} else {
				Rect rect = imageTagView.getRect();
				int x = (int)event.getX();
				int y = (int)event.getY();
				// Offsets the tap into the coordinate space of getRect: a tap at (300, 500) with
				// rect left 0 and top 40 stores (300, 460).
				touchPoint.x = x - rect.left;
				touchPoint.y = y - rect.top;

				imageTagView.showDot(touchPoint.x, touchPoint.y);
				showOperateView();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_tag:
				addTag();
				break;
			case R.id.add_item_link:
				addItemLink();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//删除原图
		if(imagePath != null){
			File file = new File(imagePath);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	public boolean supportSlideBack() {
		return false;
	}

	private void showOperateView(){
		operateView.setVisibility(View.VISIBLE);
		addTagView.setVisibility(View.VISIBLE);
		addTagView.startAnimation(addTagAnimation);
		// The 50 ms delay staggers the second button's drop-in animation after the first; this
		// runs for sellers only.
		if(addItemLinkView.getVisibility() != View.GONE) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					addItemLinkView.setVisibility(View.VISIBLE);
					addItemLinkView.startAnimation(addItemLinkAnimation);
				}
			}, 50);
		}
	}

	private void hideOperateView(){
		operateView.setVisibility(View.GONE);
		// The item-link button is set INVISIBLE rather than GONE, so GONE keeps meaning "not a
		// seller".
		addTagView.setVisibility(View.INVISIBLE);
		if(addItemLinkView.getVisibility() != View.GONE) {
			addItemLinkView.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isOperateViewShown(){
		return operateView.getVisibility() == View.VISIBLE;
	}

	private void addTag(){
		WDUT.commitClickEvent("DT_fb_tupian_biaoqian");
		hideOperateView();

		// Both buttons share the limit from canAddTag. The dot is hidden in either branch because
		// the tag is placed from touchPoint when the result comes back.
		if(imageTagView.canAddTag()){
			imageTagView.hideDot();
			WDBRoute.searchTag(this, Request_AddTag);
		}else{
			imageTagView.hideDot();
			ToastManager.appDefaultToast(this, "标签数量已达到上限");
		}
	}

	private void addItemLink(){
		WDUT.commitClickEvent("DT_fb_tupian_gmlj");
		hideOperateView();
		if(imageTagView.canAddTag()){
			imageTagView.hideDot();

			Bundle bundle = new Bundle();
			// The goods picker is scoped to the current seller's shop id.
			bundle.putString("shopId", AuthorityManager.getQualatorId(this));
			WDBRoute.selectGoodsLink(this,bundle,Request_AddItemLink);
		}else{
			imageTagView.hideDot();
			ToastManager.appDefaultToast(this, "标签数量已达到上限");
		}
	}

	private void publishFeed(){
		// The dot is hidden before the view is captured below.
		if (isOperateViewShown()) {
			imageTagView.hideDot();
			hideOperateView();
		}

		List<TagInfo> tags = imageTagView.getTags();
		String tagsStr = "";
		try{
			JSONArray array = new JSONArray();
			// Each tag becomes one object holding its text, type, distributor flag, URL, position
			// and side. An empty list gives "[]"; a JSON failure leaves tagsStr empty.
			for(TagInfo tag : tags){
				JSONObject object = new JSONObject();
				object.put("tagName", tag.tag);
				object.put("tagType", tag.type);
				object.put("isFx", tag.is_distributor);
				object.put("tagUrl", tag.tagUrl);
				object.put("locX", tag.locX);
				object.put("locY", tag.locY);
				object.put("isLeft", tag.isLeft);	
				array.put(object);
			}
			tagsStr = array.toString();
		}catch(Exception e){}
		logger.d("tags:" + tagsStr);

		// Captures the view as drawn, with its tags, and stamps the logo on it. The result is
		// cached under imagePath, the same value passed below as "image".
		imageTagView.setDrawingCacheEnabled(true);
		imageTagView.buildDrawingCache();
		Bitmap compose = composeWatermark(imageTagView.getDrawingCache(),
				BitmapFactory.decodeResource(getResources(), R.drawable.ic_pic_logo_2));
		//缓存
		ImageCache.getInstance(this).put(imagePath, compose);

		Bundle params = new Bundle();
		params.putString("image", imagePath);
		params.putFloat("ratio", 0.75f);
		params.putString("tags", tagsStr);

		WDBRoute.publishFeed(this,params,Request_PublishFeed);
		Map<String,String> properties = new HashMap<>();
		// Analytics counts per tag type: 1 for text tags, 2 for item links.
		properties.put("biaoqian",String.valueOf(imageTagView.countTagsOfType(1)));
		properties.put("lianjie",String.valueOf(imageTagView.countTagsOfType(2)));
		WDUT.commitClickEvent("DT_fb_tupian_all_queding",properties);
	}

	//生成水印图片
	private Bitmap composeWatermark(Bitmap bitmap, Bitmap watermark) {
		// Returns null when either bitmap is missing, and publishFeed caches that null.
		if(bitmap == null || watermark == null) {
			return null;
		}
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// A new ARGB_8888 bitmap of the same size receives the drawing, so the source drawing
		// cache is not drawn on.
		Bitmap merged = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merged);
		canvas.drawBitmap(bitmap, 0, 0, null);

		Paint paint = new Paint();
		int watermarkHeight = watermark.getHeight();
		paint.setAlpha(100);
		// Draws the logo 6 px from the left and bottom edges at alpha 100 of 255. On a 1440-high
		// image with a 60-high logo, it is drawn at y = 1374.
		canvas.drawBitmap(watermark, 6, bitmapHeight - watermarkHeight - 6, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return merged;
	}

}
