package com.jalnelix.android.wdb.business.ui.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.nav.Nav;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text whose web addresses become links: each address shows as the link text (when one is
 * set, e.g. "网页链接") or as itself; a tap goes to the listener, else opens the address.
 */
public class HttpTextView extends AppCompatTextView {
    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[\\w\\-./?%&=#:~+@!$*',;()]+", Pattern.CASE_INSENSITIVE);
    private static final int LINK_COLOR = 0xFF3F7FD6;

    /** Told of a tapped address instead of opening it. */
    public interface UrlClickListener {
        void onClick(String url);
    }

    private String linkUrlText;
    private UrlClickListener urlClickListener;
    private boolean openRegionUrl = true;

    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HttpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLinkUrlText(String linkUrlText) {
        this.linkUrlText = linkUrlText;
    }

    public void setUrlClickListener(UrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }

    /** Whether a tapped address is opened (true unless set); the listener hears of it either way. */
    public void setOpenRegionUrl(boolean openRegionUrl) {
        this.openRegionUrl = openRegionUrl;
    }

    /** True when data holds a web address. */
    public boolean hasMatchUrl(String data) {
        return !TextUtils.isEmpty(data) && URL.matcher(data).find();
    }

    /** Shows text with its web addresses made links. */
    public void setUrlText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            setText(text);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = URL.matcher(text);
        int last = 0;
        boolean found = false;
        while (matcher.find()) {
            found = true;
            builder.append(text.subSequence(last, matcher.start()));
            final String url = matcher.group();
            String shown = TextUtils.isEmpty(linkUrlText) ? url : linkUrlText;
            int start = builder.length();
            builder.append(shown);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (urlClickListener != null) {
                        urlClickListener.onClick(url);
                    }
                    if (openRegionUrl) {
                        String target = url.toLowerCase().startsWith("www.") ? "http://" + url : url;
                        Nav.from(widget.getContext()).toUri(target);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(LINK_COLOR);
                    ds.setUnderlineText(false);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(text.subSequence(last, text.length()));
        setText(builder);
        if (found) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
