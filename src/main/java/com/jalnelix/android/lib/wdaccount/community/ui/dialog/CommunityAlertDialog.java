/*
 * Shows a frameless, dimmed alert as a DialogFragment with an optional title, an optional
 * description, up to two action buttons and a close button. Callers configure it through the
 * setters before showing it. onViewCreated then reads the stored fields to fill in and reveal
 * views, and onStart adjusts the window and wires the dismiss listener. When URL linking is on,
 * the description's URL spans are replaced by spans that open ACWebViewActivity. All configuration
 * lives only in instance fields, not in fragment arguments or saved state.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;

public class CommunityAlertDialog extends DialogFragment {
    private CharSequence title;
    private CharSequence description;
    private String actionText1;
    private String actionText2;
    private View.OnClickListener closeListener;
    private View.OnClickListener action1Listener;
    private View.OnClickListener action2Listener;

    /**
     * The close button defaults to shown, but it appears only when closeListener is also non-null.
     */
    private boolean showClose = true;
    private boolean centerText = false;
    /**
     * When true and the description is Spannable, URL spans are swapped for WebLinkSpan. Otherwise
     * links keep the default LinkMovementMethod handling.
     */
    private boolean linkifyUrls = false;

    /**
     * This is read only in onStart, so it must be set before the dialog starts to take effect.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME,R.style.ac_community_dialog_style);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is used without a dialog, and all window setup is
        // skipped in that case.
        if (getDialog() != null&&getDialog().getWindow()!=null) {
            getDialog().getWindow().setDimAmount(0.6f);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().setCanceledOnTouchOutside(false);
            // Returning false consumes no key, so the back key still gets default handling; only
            // outside taps are blocked.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            if (dismissListener!=null){
                // A Dialog holds a single dismiss listener, so this wrapper calls the fragment's
                // own onDismiss first and then the caller's listener.
                final DialogInterface.OnDismissListener listener = dismissListener;
                getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        CommunityAlertDialog.this.onDismiss(dialog);
                        listener.onDismiss(dialog);
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_dialog_risk_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.tv_alert_title);
        TextView tvDescription = view.findViewById(R.id.tv_alert_desc);
        TextView tvAction1 = view.findViewById(R.id.btn_alert_action1);
        TextView tvAction2 = view.findViewById(R.id.btn_alert_action2);
        // Each text view is made visible only when its text is non-empty; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            tvDescription.setText(description);
            // LinkMovementMethod makes link spans in the description respond to taps.
            tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
            tvDescription.setLongClickable(false);
            tvDescription.setVisibility(View.VISIBLE);
            if (linkifyUrls) {
                if (description instanceof Spannable) {
                    int end = description.length();
                    // Offsets are read from the TextView's text and applied to a builder over the
                    // same characters, so each range carries over unchanged.
                    Spannable spannable = (Spannable) tvDescription.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(spannable);
                    // clearSpans drops every span, including non-link styling, so only the former
                    // URL ranges stay marked. For example, a description with a URL span over
                    // chars 5 to 12 and a bold span ends up with a single WebLinkSpan over 5 to
                    // 12.
                    spannableBuilder.clearSpans();
                    for (URLSpan urlSpan : urlSpans) {
                        spannableBuilder.setSpan(new WebLinkSpan(urlSpan.getURL()), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tvDescription.setText(spannableBuilder);
                }
            } else {
                // Without linking, the text is set again as given, and any URL spans keep their
                // default click handling.
                tvDescription.setText(description);
            }
        }
        if (!TextUtils.isEmpty(actionText1)) {
            tvAction1.setText(actionText1);
            tvAction1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(actionText2)) {
            tvAction2.setText(actionText2);
            tvAction2.setVisibility(View.VISIBLE);
        }
        // Listeners are attached even to buttons that stay hidden because their text is empty.
        if (action1Listener != null) {
            tvAction1.setOnClickListener(action1Listener);
        }
        if (action2Listener != null) {
            tvAction2.setOnClickListener(action2Listener);
        }
        if (showClose && closeListener != null) {
            view.findViewById(R.id.btn_alert_close).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_alert_close).setOnClickListener(closeListener);
        }
        if (centerText){
            tvDescription.setGravity(Gravity.CENTER);
        }
    }

    /**
     * This stores values only. It must be called before the view is created, because onViewCreated
     * is the only place these fields are read.
     */
    public void setContent(String title, CharSequence description,
                           String actionText1, String actionText2,
                           boolean showClose) {
        this.title = title;
        this.description = description;
        this.actionText1 = actionText1;
        this.actionText2 = actionText2;
        this.showClose = showClose;
    }

    public void setLinkifyUrls(boolean linkifyUrls) {
        this.linkifyUrls = linkifyUrls;
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setCenterText(boolean centerText) {
        this.centerText = centerText;
    }

    public void setActionListeners(View.OnClickListener action1Listener, View.OnClickListener action2Listener) {
        this.action1Listener = action1Listener;
        this.action2Listener = action2Listener;
    }


    /**
     * Stores the caller's listener for the wrapper that onStart installs.
     */
    public void setOnDismissListener2(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * This is an inner class so that onClick can use the fragment's getContext and startActivity.
     */
    private class WebLinkSpan extends ClickableSpan {

        private String url;

        public WebLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in a fixed opaque color with no underline.
            ds.setUnderlineText(false);
            ds.setColor(0xff4384d8);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getContext(), ACWebViewActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an ACWebViewActivity already on the stack and
            // clears the activities above it, instead of stacking a new one. The link is passed
            // under the "url" extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}
