/*
 * A row view that shows one shop-update entry: an optional plain prefix followed by bold content
 * on the left, a suffix on the right, and a tag image. bind fills the texts and the image, taking
 * the bitmap from a per-view cache of soft references keyed by URL or fetching it through the
 * image library. Tapping the row reports a click event with the shop and position data and opens
 * the entry's target URL as a static H5 page.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ShopUpdateModel;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺更新Item
 */
public class ShopUpdateFlipperItem extends RelativeLayout {

    private TextView leftText;
    private TextView rightText;
    private ImageView tagImage;

    /**
     * The cache belongs to this view instance only. Its soft references may be cleared by the
     * garbage collector, leaving a key that maps to null.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<>();

    private Context context;
    private ShopUpdateModel.ShopUpdateItem item;
    private int position;
    private String positionIndex;
    private String cardType;

    public ShopUpdateFlipperItem(Context context, String positionIndex, String cardType) {
        super(context);
        this.context = context;
        this.positionIndex = positionIndex;
        this.cardType = cardType;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.wdb_homepage_update_flipper_item, this, true);
        leftText = findViewById(R.id.left_text);
        rightText = findViewById(R.id.right_text);
        tagImage = findViewById(R.id.tag);
    }

    public void bind(int position, ShopUpdateModel.ShopUpdateItem item) {
        this.position = position;
        this.item = item;
        // A missing item or blank content clears both texts and returns early. The tag image and
        // any earlier click listener stay as they were.
        if (item == null || TextUtils.isEmpty(item.content)) {
            leftText.setText("");
            rightText.setText("");
            return;
        }
        // A cached key whose bitmap has been collected passes null to applyTagImage, which then
        // fetches the URL again. An empty URL leads to the placeholder image.
        if (this.item != null && !TextUtils.isEmpty(this.item.imgUrl) && imageCache.containsKey(this.item.imgUrl)) {
            applyTagImage(imageCache.get(this.item.imgUrl).get(),
                    this.item.imgUrl);
        } else {
            loadTagImage(this.item.imgUrl);
        }

        // The bold span covers only the trimmed content, after the prefix. For prefix "A" and
        // content " new ", the text is "Anew" and the bold range is 1 to 4.
        int prefixLen = TextUtils.isEmpty(this.item.prefix) ? 0 : this.item.prefix.length();
        int contentLen = TextUtils.isEmpty(this.item.content) ? 0 : this.item.content.trim().length();
        SpannableString content = new SpannableString((TextUtils.isEmpty(this.item.prefix) ? "" : this.item.prefix) + this.item.content.trim());
        content.setSpan(new StyleSpan(Typeface.BOLD), prefixLen, prefixLen + contentLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        leftText.setText(content);
        rightText.setText(this.item.suffix);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               onItemClick();
            }
        });
    }

    /**
     * An empty URL, a failed or cancelled fetch, and a thrown exception all end in the placeholder
     * image.
     */
    private void loadTagImage(final String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                setTagImg(null);
                return;
            }
            WdImageFetchListener callBack = new WdImageFetchListener() {
                @Override
                public void onFetchSuccess(String s, Bitmap bitmap) {
                    // A mutable copy of the fetched bitmap is shown and cached under the requested
                    // URL.
                    Bitmap finalBitmap = bitmap.copy(bitmap.getConfig(), true);
                    SoftReference<Bitmap> reference = new SoftReference<>(finalBitmap);
                    setTagImg(reference.get());
                    imageCache.put(url, reference);
                }

                @Override
                public void onFetchFailed(String s) {
                    setTagImg(null);
                }

                @Override
                public void onCanceled(String s) {
                    setTagImg(null);
                }
            };
            WdFetcherBuilder.newBuilderWithString(url)
                    .setCallBack(callBack)
                    .setFetchBehavior(new FetchImgForCallback())
                    .build()
                    .performFetch();
        } catch (Exception e) {
            setTagImg(null);
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap triggers a refetch when a URL is given, otherwise the placeholder is shown.
     * setTagImg passes an empty URL, so failure paths cannot start another fetch.
     */
    private void applyTagImage(Bitmap bitmap, final String url) {
        if (bitmap == null) {
            if (!TextUtils.isEmpty(url)) {
                loadTagImage(url);
            } else {
                tagImage.setImageDrawable(getResources().getDrawable(R.drawable.wdb_homepage_default_place_holder));
            }
        } else {
            tagImage.setImageBitmap(bitmap);
        }
    }

    private void setTagImg(Bitmap bitmap) {
        applyTagImage(bitmap, "");
    }

    public void onItemClick() {
        // Only entries with a target URL react to taps. A failed JSON put is logged, and the event
        // is still tracked and the page still opened.
        if (item != null && !TextUtils.isEmpty(item.targetUrl)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shopId", this.item.shopId);
                jsonObject.put("positionIndex", this.positionIndex);
                jsonObject.put("cardType", this.cardType);
                jsonObject.put("url", this.item.targetUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WDUT.trackClickEvent("feed_message", jsonObject);
            HybridClient.toStaticH5(AppUtil.getAppContext(), this.item.targetUrl);

        }
    }
}
