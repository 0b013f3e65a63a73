/*
 * Shows a manicurist's profile, ratings, tags and four comment tabs, and lets the buyer submit an
 * order the caller has already built and then pay for it in a web page. start packs the
 * manicurist, order params, order type, title, time, address and product into the intent. onCreate
 * injects the views, initData reads the extras back and makes one CommentFragment per tab, and the
 * screen closes if the manicurist or params are missing. The buy button sends params through
 * OrderSubmitter under task 1001. A pay URL opens WebViewActivity for result 2001, and a RESULT_OK
 * return opens OrderSuccessActivity with prices taken from the product extra.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.webview.WebViewActivity;
import com.fenvolin.qualator.buyer.adapter.CommentPagerAdapter;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.fragment.CommentCallback;
import com.fenvolin.qualator.buyer.fragment.CommentFragment;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;
import com.fenvolin.qualator.buyer.model.manicure.Manicurist;
import com.fenvolin.qualator.buyer.request.PayInfo;
import com.fenvolin.qualator.buyer.request.OrderSubmitter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.H5UrlConfig;
import com.fenvolin.qualator.buyer.util.HtmlUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatter;
import com.fenvolin.qualator.buyer.widget.tag.TagView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 指甲：美甲师详情
 */
public class ManicuristEvaluationActivity extends BaseActivity implements CommentCallback {

    @InjectView(R.id.ivManicurist)
    SimpleDraweeView ivManicurist;

    @InjectView(R.id.textName)
    TextView textName;

    @InjectView(R.id.ratingBar)
    RatingBar ratingBar;

    @InjectView(R.id.textDistance)
    TextView textDistance;

    @InjectView(R.id.textServeTimes)
    TextView textServeTimes;

    @InjectView(R.id.textAccurate)
    TextView textAccurate;

    @InjectView(R.id.textTechnique)
    TextView textTechnique;

    @InjectView(R.id.textService)
    TextView textService;

    @InjectView(R.id.tagView)
    TagView tagView;

    @InjectView(R.id.rgComment)
    RadioGroup rgComment;

    @InjectView(R.id.rbCommentAll)
    RadioButton rbCommentAll;

    @InjectView(R.id.rbCommentGood)
    RadioButton rbCommentGood;

    @InjectView(R.id.rbCommentNormal)
    RadioButton rbCommentNormal;

    @InjectView(R.id.rbCommentBad)
    RadioButton rbCommentBad;

    @InjectView(R.id.viewPager)
    ViewPager viewPager;

    @InjectView(R.id.progressView)
    View progressView;

    @InjectView(R.id.textTitle)
    TextView textTitle;

    /**
     * Four CommentFragments created with indexes 0 to 3 and the manicurist id, in the order the
     * comment pager gets them.
     */
    private ArrayList fragments;

    private Manicurist manicurist;

    /**
     * Order parameters from the caller, sent unchanged to OrderSubmitter when buying.
     */
    private HashMap params;

    private LoadingDialog loadingDialog;

    /**
     * Read from the intent with 6 as the default, and passed unchanged to OrderSuccessActivity
     * after payment.
     */
    private int orderType;
    private String time;
    private String title;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manicurist_evaluation_layout);
        ButterKnife.inject(this);

        initData();

        // This check runs after injection, so the views exist but are left unbound when the screen
        // closes.
        if (manicurist == null || params == null) {
            finish();
        } else {
            bindViews();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        manicurist = (Manicurist) intent.getSerializableExtra("manicurist");
        params = (HashMap) intent.getSerializableExtra("params");
        orderType = intent.getIntExtra("orderType", 6);
        title = intent.getStringExtra("title");
        time = intent.getStringExtra("time");
        address = intent.getStringExtra("address");

        if (manicurist != null) {
            // Fragments are only created when a manicurist was passed; otherwise onCreate finishes
            // before bindViews needs them.
            fragments = new ArrayList();
            fragments.add(CommentFragment.newInstance(0, manicurist.getId()));
            fragments.add(CommentFragment.newInstance(1, manicurist.getId()));
            fragments.add(CommentFragment.newInstance(2, manicurist.getId()));
            fragments.add(CommentFragment.newInstance(3, manicurist.getId()));
        }

    }

    @OnClick(R.id.btnBack)
    void onBack() {
        finish();
    }

    public boolean isLoginRequired() {
        return false;
    }

    /**
     * 绑定界面数据
     */
    private void bindViews() {

        bindManicurist();

        // The adapter is created with the pager, the fragments and a page listener that holds this
        // activity, and no field keeps a reference to it.
        new CommentPagerAdapter(getSupportFragmentManager(), viewPager, fragments, new CommentPageListener(this));

        // Tab changes go to a listener that holds this activity, so the radio group and the pager
        // can be kept in step.
        rgComment.setOnCheckedChangeListener(new CommentTabListener(this));
    }

    /**
     * 绑定美甲师信息
     */
    private void bindManicurist() {

        textName.setText(manicurist.getName());
        // The distance is divided by 1000f before formatting; for example, 2500 becomes 2.5.
        textDistance.setText(getString(R.string.qualator_distance_gt, manicurist.getDistance() / 1000f));

        ratingBar.setRating((float) manicurist.getRating());
        textServeTimes.setText(getString(R.string.qualator_service_count, manicurist.getServiceCount()));

        // Each score is put into its format string first, and the result is highlighted in the
        // theme's primary colour.
        textAccurate
                .setText(HtmlUtil.highlight(getString(R.string.qualator_accurate_rating, manicurist.getAccuracyScore()),
                        R.color.qualator_theme_primary_color));
        textTechnique
                .setText(HtmlUtil.highlight(getString(R.string.qualator_technical_rating, manicurist.getTechniqueScore()),
                        R.color.qualator_theme_primary_color));
        textService
                .setText(HtmlUtil.highlight(getString(R.string.qualator_service_rating, manicurist.getServiceScore()),
                        R.color.qualator_theme_primary_color));

        ArrayList<String> imageUrls = manicurist.getImageUrls();
        // Only the first image URL is shown; with no images the view keeps whatever it had from
        // the layout.
        if (null != imageUrls && imageUrls.size() > 0) {
            ImageFetcher.load(ivManicurist, imageUrls.get(0));
        }

        ArrayList<String> tagList = manicurist.getTags();
        // The tag list is copied into an array because setTags takes String[]. With no tags the
        // view becomes INVISIBLE, so its space is kept.
        if (null != tagList && tagList.size() > 0) {
            String[] tags = new String[tagList.size()];
            tagList.toArray(tags);
            tagView.setTags(tags);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Called through CommentCallback by the comment fragments; it writes the four counts into the
     * tab labels.
     */
    @Override
    public void onCommentSummary(int total, int good, int normal, int bad) {
        rbCommentAll.setText(getString(R.string.qualator_comment_all, total));
        rbCommentGood.setText(getString(R.string.qualator_comment_good, good));
        rbCommentNormal.setText(getString(R.string.qualator_comment_normal, normal));
        rbCommentBad.setText(getString(R.string.qualator_comment_bad, bad));
    }

    /**
     * 下订单
     */
    @OnClick(R.id.btnBuy)
    void makeOrder() {
        // params comes from the intent and onCreate has already checked it is not null, so it is
        // logged and sent as it is.
        logger.debug(params.toString());
        submitOrder(params);
    }

    /**
     * 生成订单
     */
    protected void submitOrder(HashMap params) {
        // The loading dialog is shown before execute, and both result handlers for task 1001
        // dismiss it.
        Message task = handler.obtainMessage(1001);
        OrderSubmitter payRequest = new OrderSubmitter(this, params, task);
        showLoading(getString(R.string.qualator_submit_tips));
        payRequest.execute();
    }

    @Override
    protected void onRequestSuccess(int taskCode, Object result) {
        super.onRequestSuccess(taskCode, result);
        switch (taskCode) {
            case 1001:
                dismissLoading();
                PayInfo payInfo = (PayInfo) result;
                // Only a non-empty pay URL leads to payment; a null result or an empty URL shows
                // the pay error toast.
                if (payInfo != null && !TextUtils.isEmpty(payInfo.getPayUrl())) {
                    String url = payInfo.getPayUrl();
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "支付");
                    intent.putExtra("sp", 6);
                    intent.putExtra("isGetRequesst", true);
                    // The back-filter URL is looked up through H5UrlConfig under "staticUrl" and
                    // "djPayUrl" and passed to the web page with the other extras.
                    intent.putExtra("h5BackFilterUrl",
                            H5UrlConfig
                                    .getUrl(this, "staticUrl",
                                            "djPayUrl"));
                    // Request code 2001 is the case that onActivityResult waits for.
                    startActivityForResult(intent, 2001);
                } else {
                    AppUtil.makeToast(this, R.string.pay_error_tips, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onRequestFail(int taskCode, NetError error) {
        // Besides dismissing the dialog, a failed submit also hides progressView.
        super.onRequestFail(taskCode, error);
        switch (taskCode) {
            case 1001:
                dismissLoading();
                progressView.setVisibility(View.INVISIBLE);
                AppUtil.makeToast(this, R.string.pay_error_tips, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it, changing only its message on later calls.
     */
    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showMessage(msg);
    }

    /**
     * Does nothing when no dialog has been made yet or it is already hidden.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    // The product is read from this activity's own intent, where start stored it
                    // under "manicure_product".
                    BeautyServiceItem product = (BeautyServiceItem)getIntent()
                            .getSerializableExtra("manicure_product");
                    double price = product.getPrice();
                    String note = product.getDiscountNote();
                    // Without a discount note both prices are getPrice. With a note, originalPrice
                    // becomes getDiscountPrice and every non-digit is removed from the note; for
                    // example, "save 20" becomes "20".
                    double originalPrice = price;
                    if(!TextUtils.isEmpty(note)){
                        originalPrice = product.getDiscountPrice();
                        String regEx="\\D";
                        note = note.replaceAll(regEx, "");
                    }
                    OrderSuccessActivity.startOrderWithPayment(this, orderType, "", title, time, address, null, PriceFormatter.format(price), PriceFormatter.format(originalPrice), note, 6);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Stores every argument as an intent extra under the keys that initData and onActivityResult
     * read back.
     */
    public static void start(Activity context, Manicurist manicurist, HashMap params,
                             int orderType, String title, String time, String address, BeautyServiceItem manicureProduct) {
        Intent intent = new Intent(context, ManicuristEvaluationActivity.class);
        intent.putExtra("manicurist", manicurist);
        intent.putExtra("params", params);
        intent.putExtra("orderType", orderType);
        intent.putExtra("title", title);
        intent.putExtra("time", time);
        intent.putExtra("address", address);
        intent.putExtra("manicure_product", manicureProduct);
        context.startActivity(intent);
    }

}
