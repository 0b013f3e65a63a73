/*
 * Chat bubble text view that adds clickable spans for web and e-mail addresses on top of the emoji
 * handling of EmojiSpannableTextView. handleText runs the parent's processing first and then
 * handleUri, which scans the text with two regular expressions. It attaches a CustomURLSpan or
 * CustomEmailSpan over each match. Phone auto-linking is enabled in the constructor only when some
 * app can handle a call intent. A tap on a URL goes through CustomURLSpan, which adds a scheme
 * when missing and passes the URL to IMUtils.processUrlInMsg.
 */
package com.fenvolin.lib.im.ui.costomview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 气泡里需要处理表情和文字
 */
public class IMChatSpannableTextView extends EmojiSpannableTextView {

    private boolean isCheckUrl = false;
    private IMMessage message;

    public IMChatSpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 如果可以发出tel电话请求才允许设置TelAutoLink
        setAutoLinkMask(bCanTel(context) ? Linkify.PHONE_NUMBERS : 0);
    }


    /**
     * Builds a VIEW intent for a fixed http address and asks AppUtils2 whether any activity can
     * handle it.
     */
    protected boolean bCanBrowserUrl(Context context) {
        Uri uri = Uri.parse("http://www.qq.com");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);

        return AppUtils2.canHandleIntent(context,it);
    }

    protected boolean bCanTel(Context context) {
        Uri uri = Uri.parse("tel:");
        Intent it = new Intent(Intent.ACTION_CALL, uri);

        return AppUtils2.canHandleIntent(context,it);
    }

    /**
     * 校验是否可发出邮件请求
     *
     * @return
     */
    protected boolean bCanSendMail(Context context) {
        Uri uri = Uri.parse("mailto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);

        return AppUtils2.canHandleIntent(context,it);
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    @Override
    protected Spannable handleText(Context ctx, CharSequence text){
        // The parent runs first so its emoji spans are already present; SpannableString copies
        // spans from a Spanned source, so handleUri keeps them.
        Spannable spannable = super.handleText(ctx, text);
        return this.handleUri(ctx, spannable);
    }


    private SpannableString handleUri(Context ctx, CharSequence src) {
        // Empty or null input returns an empty SpannableString rather than null.
        if (TextUtils.isEmpty(src)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(src);
        // match url
        Pattern webPattern = Pattern.compile("(http[s]{0,1}://)?[a-zA-Z0-9\\.\\-]+((\\.com)|(\\.net)|(\\.org)|(\\.cn)|(\\.mobi)|(\\.biz)|(\\.info)|(\\.cc)|(\\.tv)|(\\.hk)|(\\.fm)|(\\.tel)|(\\.name))+(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?", Pattern.CASE_INSENSITIVE);
            // Matches an optional http or https prefix, a host ending in one or more of the listed
            // domain suffixes, and an optional path. For example, "see abc.com/x" gets a span over
            // "abc.com/x", while a host ending in an unlisted suffix gets none.
            Matcher webMatcher = webPattern.matcher(src);
            int urlIndex = 0;
            // Each search resumes at the end of the previous match. The span start is the end
            // minus the match length, which equals the match start.
            while (webMatcher.find(urlIndex)) {
                urlIndex = webMatcher.end();
                String webUrl = webMatcher.group();
                spannableString.setSpan(new CustomURLSpan(ctx, webUrl), urlIndex - webUrl.length(), urlIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        //match email address
        Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+", Pattern.CASE_INSENSITIVE);
            Matcher emailMatcher = emailPattern.matcher(src);
            int index = 0;
            while (emailMatcher.find(index)) {
                index = emailMatcher.end();
                String email = emailMatcher.group();
                spannableString.setSpan(new CustomEmailSpan(ctx, email), index - email.length(), index,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        return spannableString;
    }

    public static class CustomEmailSpan extends ClickableSpan{

        private Context mContext;
        private String mEmail;

        public CustomEmailSpan(Context context, String email) {
            mContext = context;
            mEmail = email;
        }

        @Override
        public void onClick(View widget) {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:"));
            data.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmail});

            // The mail intent is started only when some activity resolves it; otherwise the tap
            // does nothing.
            if (data.resolveActivity(mContext.getPackageManager()) != null) {
                AppUtils2.startActivitySafely(mContext, data);

            }
        }
    }

    public static class CustomURLSpan extends ClickableSpan {

        private String mUrl;
        private Context mContext;

        private String[] mJalneLixUrls = new String[]{
                "portal.example",
                "store.example",
                "mall.example",
                "shortlink.example",
                "market.example",
        };

        public CustomURLSpan(Context ctx, String url) {
            this.mContext = ctx;
            this.mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // A non-null tag on the widget makes this click do nothing and is then cleared, so it
            // suppresses exactly one click.
            if (widget.getTag() != null) {
                widget.setTag(null);
                return;
            }
            if (TextUtils.isEmpty(mUrl) || mUrl.startsWith("tel:") || mUrl.startsWith("mailto:")){
                defaultWebLinkJump();
                return;
            }

            try {
                checkUrl();
                IMUtils.processUrlInMsg(mContext, mUrl);

            } catch (Exception e) {
                ImLog.warn("url jump error", e);
            }
        }

        private void defaultWebLinkJump() {
            // If any receiver is registered for the app's web-link action, the URL is broadcast to
            // it. Otherwise it opens with ACTION_VIEW, with the package name as the browser
            // application id extra.
            Intent intent = new Intent(IMUtils.ActionUtil.getStartWebLinkAction(mContext));
            intent.putExtra("url", mUrl);
            List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryBroadcastReceivers(intent, 1);
            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                mContext.sendBroadcast(intent);
            } else {
                try {
                    Uri uri = Uri.parse(mUrl);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    String packageName = mContext.getPackageName();
                    browserIntent.putExtra("com.android.browser.application_id", packageName);
                    mContext.startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    ImLog.warn("intent:action_view:url is error");
                }
            }
        }

        /**
         * check http and https
         */
        private void checkUrl() {
            if (!mUrl.regionMatches(true, 0, "http://", 0, 7) && !mUrl.regionMatches(true, 0, "https://", 0, 8)) {
                boolean isJalneLix = false;
                for (String str : mJalneLixUrls) {
                    if (mUrl.contains(str)) {
                        isJalneLix = true;
                        break;
                    }
                }
                if (isJalneLix) {
                    mUrl = "https://" + mUrl;
                } else {
                    mUrl = "http://" + mUrl;
                }
            } else {
                // Intent filters match the scheme case-sensitively, so HTTP://a.com goes on as
                // http://a.com.
                int schemeEnd = mUrl.indexOf(':');
                mUrl = mUrl.substring(0, schemeEnd).toLowerCase(Locale.ROOT) + mUrl.substring(schemeEnd);
            }
        }
    }

}
