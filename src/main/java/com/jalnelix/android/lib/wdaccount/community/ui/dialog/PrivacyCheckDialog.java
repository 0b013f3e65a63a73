/*
 * Builds a privacy consent dialog that cannot be cancelled, with HTML agreement links, an agree
 * button and a disagree button. The constructor inflates the layout and fills the text through
 * buildAgreementText. It then swaps each parsed link for a PrivacyLinkSpan that opens
 * ACWebViewActivity, and calls WDUT.trackExposure. Agreement entries come from ACConfig, with
 * three fixed links used when none are configured. Agree runs the optional AgreeCallback and then
 * dismisses; disagree only dismisses.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;
import com.jalnelix.android.lib.wdaccount.utils.AccountConstants;

import java.util.HashMap;
import java.util.List;

public class PrivacyCheckDialog extends Dialog {
    /**
     * This is optional and read at click time, so it can be set any time before the user taps
     * agree.
     */
    private AgreeCallback agreeCallback;

    public PrivacyCheckDialog(Context context) {
        super(context, R.style.ac_community_dialog_style_no_anim);
        initView(context);
        // Runs once per instance at construction, before any show, with an empty map and the
        // "agreePrivacy" event name.
        WDUT.trackExposure(new HashMap<String, String>(1), "agreePrivacy");
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.ac_dialog_privacy_check, null);
        setContentView(contentView);
        final TextView contentTV = contentView.findViewById(R.id.tv_privacy_content);
        TextView agreeTV = contentView.findViewById(R.id.btn_alert_action1);
        TextView disAgreeTV = contentView.findViewById(R.id.btn_alert_action2);

        Spanned spanned = Html.fromHtml(buildAgreementText(context));
        contentTV.setText(spanned);
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());
        //disable long click
        contentTV.setLongClickable(false);
        if (spanned instanceof Spannable) {
            int end = spanned.length();
            // Offsets are read from the TextView's text and applied to a builder over the same
            // characters, so each link range carries over unchanged.
            Spannable spannable = (Spannable) contentTV.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(spanned);
            //for replace spans ,avoid can not remove spans
            spannableBuilder.clearSpans();
            // All spans were cleared, so the result holds only PrivacyLinkSpans, one per former
            // URL span, each bound to the constructor's context.
            for (URLSpan urlSpan : urlSpans) {
                spannableBuilder.setSpan(new PrivacyLinkSpan(context, urlSpan.getURL()), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentTV.setText(spannableBuilder);
        }
        agreeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss. When no callback is set, agree behaves like
                // disagree.
                if (agreeCallback != null) {
                    agreeCallback.onAgree();
                }
                PrivacyCheckDialog.this.dismiss();
            }
        });
        disAgreeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyCheckDialog.this.dismiss();
            }
        });
        // Neither outside taps nor the back key close the dialog, so the two buttons are the only
        // way to leave it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setDimAmount(0.6f);
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Returns HTML for Html.fromHtml: a fixed Chinese prompt, then the links, then a fixed suffix
     * about automatic registration.
     */
    private String buildAgreementText(Context context) {
        StringBuilder sb = new StringBuilder();
        //从配置系统获取用户服务协议
        List<ACAgreement> agreement = ACConfig.getInstance().getAgreement();
        // A null or empty config list falls back to user agreement, DIY page and privacy policy
        // links, with names taken from string resources.
        if (agreement == null || agreement.size() == 0) {
            sb.append(" <a href='")
                    .append(AccountConstants.getUserAgreementUrl())
                    .append("'>")
                    .append(context.getString(R.string.ac_login_qualator_agreement))
                    .append("</a> ")

                    .append(" <a href='").append(AccountConstants.getDiyPageUrl()).append("'>")
                    .append(context.getString(R.string.ac_login_prohibit_goods)).append("</a>")

                    .append(" <a href='").append(AccountConstants.getPrivacyPolicyUrl()).append("'>")
                    .append(context.getString(R.string.ac_privacy_statement)).append("</a> ");
            return "为保障您的合法权益，请您先阅读并同意" + sb.toString() + "，未注册绑定的手机号验证成功后将自动注册";
        }
        for (int i = 0; i < agreement.size(); i++) {
            sb.append(" <a href='").append(agreement.get(i).getUrl()).append("'>")
                    .append(String.format("《%s》", agreement.get(i).getName())).append("</a> ");
            // Separators go only between links. For three entries A, B and C: after A (i=0) the
            // check i>0 fails, so 和 is added; after B (i=1, equal to size-2) 以及 is added; C gets
            // none, giving A和B以及C. With two entries, i=0 equals size-2 but is not above 0, giving
            // A和B. A single entry gets no separator.
            if (i < agreement.size() - 1) {
                if (i == agreement.size() - 2 && i > 0) {
                    sb.append("以及");
                } else {
                    sb.append("和");
                }
            }
        }
        return "为保障您的合法权益，请您先阅读并同意" + sb.toString() + "，未注册绑定的手机号验证成功后将自动注册";
    }

    /**
     * Walks up the parent chain and returns the first ancestor whose context differs from the
     * view's own context and is an Activity. If no ancestor qualifies, it returns the view's own
     * context.
     */
    public static Context findActivityContext(View v) {
        Context context = v.getContext();
        // previous keeps the view's own context for the whole walk and is never reassigned.
        Context previous = v.getContext();
        while (v.getParent() instanceof View) {
            v = (View) v.getParent();
            context = v.getContext();
            if (context != previous) {
                if (context instanceof Activity) {
                    return context;
                }
            }
        }
        return previous;
    }


    public void setAgreeCallback(AgreeCallback agreeCallback) {
        this.agreeCallback = agreeCallback;
    }

    /**
     * This class is static, so it holds its own Context reference and starts the web activity from
     * that context.
     */
    private static class PrivacyLinkSpan extends ClickableSpan {

        private String url;
        private Context context;

        public PrivacyLinkSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(0xff2b7cdb);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, ACWebViewActivity.class);
            // Reuses an ACWebViewActivity already on the stack and clears the activities above it,
            // passing the link under the "url" extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }


    public interface AgreeCallback {
        void onAgree();
    }
}
