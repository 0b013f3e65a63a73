/*
 * Shows the product page's service details dialog, built from two serializable intent extras. When
 * a ConsumerProtect object is present, it fills the top section with a logo, a description ending
 * in a rule link, and one row per protection item. Its base services then go into a lower section
 * below a divider. Without that object, only the lower section is filled, from the plain service
 * list. The overridden finish and start methods report each close and each launch of a following
 * activity to ActivityStore.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.BaseDialogActivity;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.view.ScaleTextView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:
 *       商品详情页 服务详情弹窗
 */
public class ServiceDetailDialogInGood extends BaseDialogActivity {
    /**
     * Intent extra keys: callers put an ArrayList of BaseService under SERVICE_ICONS and a
     * ConsumerProtect under WDGUARANTEE, and loadData reads both back by these names.
     */
    public static String SERVICE_ICONS = "serviceCerts";
    public static String WDGUARANTEE = "wdGuarantee";
    private LinearLayout serviceContent;
    private LinearLayout commonContent;
    private TextView divideLine;
    private TextView doneButton;
    private ImageView closeButton;
    /**
     * Starts empty, but loadData replaces it with the extra, so it is null when the caller sent
     * none; the fallback branch checks for that.
     */
    private ArrayList<ItemInfoResponse.BaseService> serviceList = new ArrayList<>();
    /**
     * Also read by RuleLinkSpan when the rule link is tapped, so it must stay set for as long as
     * the dialog shows.
     */
    private ItemInfoResponse.ConsumerProtect consumerProtect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: adjustDialogLayout binds the views that loadData fills, so swapping these
        // calls would leave the fields null.
        adjustDialogLayout();
        loadData();
    }

    private void adjustDialogLayout() {
        setContentView(R.layout.wdb_goods_view_detail_dialog_service);

        serviceContent = findViewById(R.id.ll_service_content);
        commonContent = findViewById(R.id.ll_common_content);
        divideLine = findViewById(R.id.divide_line_tv);
        doneButton = findViewById(R.id.done_button);
        closeButton = findViewById(R.id.close_btn);
    }

    private void loadData() {
        // Unchecked casts; getSerializableExtra returns null for a missing key, and both branches
        // below allow for that.
        serviceList = (ArrayList<ItemInfoResponse.BaseService>) getIntent().getSerializableExtra(SERVICE_ICONS);
        consumerProtect = (ItemInfoResponse.ConsumerProtect) getIntent().getSerializableExtra(WDGUARANTEE);

        // ConsumerProtect wins: when it is present, serviceList is ignored even if it has entries.
        if (consumerProtect != null) {
            serviceContent.setVisibility(View.VISIBLE);
            // Divider and lower section start hidden and are shown again only if base services
            // exist.
            divideLine.setVisibility(View.GONE);
            commonContent.setVisibility(View.GONE);
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wdb_goods_service_dialog_content_text, null);
            WdImageView imageView = contentView.findViewById(R.id.protect_logo_img);
            imageView.setResizeDownload(false);
            imageView.setAspectRatio(WdImageUrl.from(consumerProtect.logoUrl).getRatioInPath(4.769231f));
            imageView.load(consumerProtect.logoUrl);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(consumerProtect.desc);
            ssb.append("查看规则");

            // The span covers exactly the four characters just appended; for a 10-character desc
            // the text has length 14, so the span runs from 10 to 14.
            ssb.setSpan(new RuleLinkSpan(), ssb.toString().length() - 4, ssb.toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ScaleTextView content = contentView.findViewById(R.id.tv_content);
            content.setLineNumLimited(2);
            content.setText(ssb);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; long click is turned
            // off so a press goes to the link only.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setLongClickable(false);
            serviceContent.addView(contentView);
            List<ItemInfoResponse.BaseService> protects = consumerProtect.protects;
            // A null protects list is allowed and adds no rows; each item is appended to
            // serviceContent after the description block added above.
            for (int i = 0; protects != null && i < protects.size(); i++) {
                addProtectItem(protects.get(i));
            }
            List<ItemInfoResponse.BaseService> baseServices = consumerProtect.baseServices;
            // With no base services, the lower section and divider stay hidden, as set at the top
            // of this branch.
            if (baseServices != null && baseServices.size() > 0) {
                divideLine.setVisibility(View.VISIBLE);
                commonContent.setVisibility(View.VISIBLE);
                LinearLayout commonContentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wdb_goods_service_dialog_content_sub_title, null);
                TextView title = commonContentView.findViewById(R.id.tv_sub_title);
                title.setText("基础服务");
                commonContent.addView(commonContentView);
                for (int i = 0; baseServices != null && i < baseServices.size(); i++) {
                    addCommonItem(baseServices.get(i));
                }
            }
        } else if (serviceList != null && serviceList.size() > 0) {
            serviceContent.setVisibility(View.GONE);
            divideLine.setVisibility(View.GONE);
            commonContent.setVisibility(View.VISIBLE);
            LinearLayout commonContentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wdb_goods_service_dialog_content_sub_title, null);
            TextView title = commonContentView.findViewById(R.id.tv_sub_title);
            title.setText("基础服务");
            commonContent.addView(commonContentView);
            for (int i = 0; i < serviceList.size(); i++) {
                addCommonItem(serviceList.get(i));
            }
        }

        // Both buttons simply close the dialog through the overridden finish, so ActivityStore is
        // told either way.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds one row for the lower section. addProtectItem does the same with a different row
     * layout and appends to serviceContent instead.
     */
    private void addCommonItem(final ItemInfoResponse.BaseService service) {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wdb_goods_service_dialog_common_item, null);
        WdImageView imgLogo = itemView.findViewById(R.id.protect_item_logo);
        imgLogo.load(service.promiseIcon);
        ((TextView) itemView.findViewById(R.id.txt_type_name)).setText(service.promiseName);
        ((TextView) itemView.findViewById(R.id.txt_content_detail)).setText(service.promiseDesc);

        TextView moreView = itemView.findViewById(R.id.txt_more_content);
        ImageView imgMore = itemView.findViewById(R.id.img_more_content);
        // Only a row whose name is exactly 7天退货 shows the extra text and arrow; both open
        // openH5Page with that row's promiseUrl.
        if (service.promiseName.equals("7天退货")) {
            moreView.setVisibility(View.VISIBLE);
            imgMore.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openH5Page(service.promiseUrl);
                }
            });

            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openH5Page(service.promiseUrl);
                }
            });
        } else {
            moreView.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
        }
        // The highlight link is added only when both the URL and the phrase are non-empty; the
        // spanned text then replaces the plain promiseDesc set above.
        if (!TextUtils.isEmpty(service.wordPromiseUrl) && !TextUtils.isEmpty(service.highlightPromiseDesc)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(service.promiseDesc);
            // When highlightPromiseDesc does not occur in promiseDesc, lastIndexOf gives -1 and no
            // link is added. When the phrase occurs more than once, only the last occurrence is
            // linked: for "abc查看abc" with "abc", start is 5 and end is 8.
            int start = service.promiseDesc.lastIndexOf(service.highlightPromiseDesc);
            int end = start + service.highlightPromiseDesc.length();
            if (start >= 0) {
                // SPAN_EXCLUSIVE_INCLUSIVE: text later inserted at the end of the phrase would
                // join the link, but text inserted at its start would not.
                spannableStringBuilder.setSpan(new PromiseLinkSpan(service.wordPromiseUrl), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            ((TextView) itemView.findViewById(R.id.txt_content_detail)).setText(spannableStringBuilder);
            ((TextView) itemView.findViewById(R.id.txt_content_detail)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        commonContent.addView(itemView);
    }

    /**
     * Builds one row for the top section, using the same rules as addCommonItem.
     */
    private void addProtectItem(final ItemInfoResponse.BaseService service) {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wdb_goods_service_dialog_content_item, null);
        WdImageView imgLogo = itemView.findViewById(R.id.protect_item_logo);
        imgLogo.load(service.promiseIcon);
        ((TextView) itemView.findViewById(R.id.txt_type_name)).setText(service.promiseName);
        ((TextView) itemView.findViewById(R.id.txt_content_detail)).setText(service.promiseDesc);

        TextView moreView = itemView.findViewById(R.id.txt_more_content);
        ImageView imgMore = itemView.findViewById(R.id.img_more_content);
        // Same name match as in addCommonItem: only that promise gets the extra text and arrow.
        if (service.promiseName.equals("7天退货")) {
            moreView.setVisibility(View.VISIBLE);
            imgMore.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openH5Page(service.promiseUrl);
                }
            });

            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openH5Page(service.promiseUrl);
                }
            });
        } else {
            moreView.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
        }
        // Same condition as in addCommonItem: both the URL and the phrase must be non-empty.
        if (!TextUtils.isEmpty(service.wordPromiseUrl) && !TextUtils.isEmpty(service.highlightPromiseDesc)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(service.promiseDesc);
            // Same rule as in addCommonItem: no link when the highlight is absent from
            // promiseDesc, and only its last occurrence becomes the link.
            int start = service.promiseDesc.lastIndexOf(service.highlightPromiseDesc);
            int end = start + service.highlightPromiseDesc.length();
            if (start >= 0) {
                spannableStringBuilder.setSpan(new PromiseLinkSpan(service.wordPromiseUrl), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            ((TextView) itemView.findViewById(R.id.txt_content_detail)).setText(spannableStringBuilder);
            ((TextView) itemView.findViewById(R.id.txt_content_detail)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Rows are appended in the order of the protects list, under the description view.
        serviceContent.addView(itemView);
    }


    /**
     * A null or empty promiseUrl falls back to a fixed page; the page title is always the same
     * fixed text.
     */
    private void openH5Page(String promiseUrl) {
        String url = TextUtils.isEmpty(promiseUrl) ? "https://store.example/diyPage/index.php?id=113015" : promiseUrl;
        HybridClient.toStaticH5(this, url, "7天退货描述");
    }

    /**
     * Rule link shown in blue without underline. It is created only in the branch where
     * consumerProtect is non-null, so the click can read ruleUrl.
     */
    private class RuleLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#0f94f7"));
        }

        @Override
        public void onClick(View view) {
            // Uses the application context rather than this activity to open the page.
            HybridClient.toStaticH5(AppUtil.getAppContext(), consumerProtect.ruleUrl);
        }
    }

    /**
     * Highlight link inside a row's description, opening the URL given to its constructor.
     */
    class PromiseLinkSpan extends ClickableSpan {
        private String url;

        public PromiseLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super.updateDrawState is not called, so ClickableSpan's default link colour and
            // underline are not applied; only this colour is set.
            ds.setColor(Color.parseColor("#4A90E2"));
        }

        @Override
        public void onClick(View view) {
            // Passes the URL to HybridClient.request, unlike the other links here, which use
            // toStaticH5.
            HybridClient.request(AppUtil.getAppContext(), url);
        }
    }

    /**
     * Reports to ActivityStore before the activity actually finishes.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    /**
     * Records the launch only after super has started the activities.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Records after the launch, as startActivities does.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record comes first, because the result of super is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
