/*
 * A chat message text view that turns web, phone and mail text into links only when the device has
 * an app for that kind of link. Long-pressing copies the text to the clipboard. Clicking opens the
 * first web link, when the view is clickable. The message set by setMessage is read only by the
 * long-press handler.
 */
package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.DensityUtils;
import com.fenvolin.lib.im.util.others.DisplayUtils;
import com.fenvolin.lib.im.util.others.IntentUtils;
import com.fenvolin.lib.im.util.others.MainThreadUtils;

public class IMSpannbleTextView extends AppCompatTextView {
    private IMMessage message;

    public IMSpannbleTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // These bits are the platform's Linkify flags: 0x01 for web urls, 0x02 for email
        // addresses, 0x04 for phone numbers.
        int autoLinkMask = 0;
        if (canOpenWeb(context)){
            autoLinkMask |= 0x01;
        }
        if (canDial(context)){
            autoLinkMask |= 0x04;
        }
        if (canSendMail(context)){
            autoLinkMask |= 0x02;
        }
        setAutoLinkMask(autoLinkMask);

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String text = IMSpannbleTextView.this.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    String content = text;
                    if (message != null && message.mGroupAllFlag) {
                        // For a group message flagged to notify everyone, that notice text is
                        // taken out of what gets copied.
                        content = content.replace(context.getString(R.string.message_all_notify), "");
                    }
                    if (MainThreadUtils.copyToClipboard(context, content)) {
                        Toast.makeText(context.getApplicationContext(),
                                "消息内容已经复制到粘贴板", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                return false;
            }
        });

        // Caps the width at the smaller of three fifths of the screen and 250dp. On a 1080px-wide
        // screen at density 3, that is min(648, 750) = 648px.
        setMaxWidth(Math.min((DisplayUtils.getScreenWidth(context) * 3) / 5, DensityUtils.dpToPx(context, 250.0F)));

        // This reads the clickable state the view has at this point in construction; setting it
        // later does not add the handler.
        if (isClickable()) {
            setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFirstLink();
                }
            });
        }


        // Link spans do not react to touches themselves; clicks go through the view's click
        // handler.
        setLinksClickable(false);
    }

    private void openFirstLink() {
        try {
            if (getAutoLinkMask() != 0) {
                Layout layout = getLayout();
                // The text has no spans until it is Spannable, and it has no layout before the
                // first layout pass; both cases do nothing.
                if (!(getText() instanceof Spannable) || layout == null) {
                    return;
                }

                // Only the first clickable span is opened, and only if it is a web url.
                Spannable buffer = (Spannable) getText();
                ClickableSpan[] spans = buffer.getSpans(0, getText().length(), ClickableSpan.class);
                if (spans.length > 0) {
                    if (spans[0] instanceof URLSpan) {
                        String url = ((URLSpan) spans[0]).getURL();
                        if (!TextUtils.isEmpty(url)) {
                            // This prefix check also accepts https urls, but not tel: or mailto:
                            // spans.
                            if (url.startsWith("http")) {
                                openUrl((URLSpan) spans[0]);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void openUrl(URLSpan urlSpan) {
        IMUtils.processUrlInMsg(getContext(), urlSpan.getURL());
    }

    private boolean canOpenWeb(Context context) {
        // Any sample http address works here; only whether some activity handles web views
        // matters.
        Uri uri = Uri.parse("http://www.qq.com");
        Intent web = new Intent(Intent.ACTION_VIEW, uri);
        return IntentUtils.isIntentAvailable(context, web);
    }

    private boolean canDial(Context context) {
        Uri uri = Uri.parse("tel:");
        Intent dial = new Intent(Intent.ACTION_CALL, uri);
        return IntentUtils.isIntentAvailable(context, dial);
    }

    private boolean canSendMail(Context context) {
        Uri uri = Uri.parse("mailto:");
        Intent selectIntent = new Intent(Intent.ACTION_SENDTO, uri);
        return IntentUtils.isIntentAvailable(context, selectIntent);
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
