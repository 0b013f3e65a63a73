/*
 * A clickable text span drawn in a fixed color with no underline. Only when it is enabled and has
 * a non-empty url, a tap logs a lottery_type click event with authorId and url and then opens the
 * url through Nav, using the clicked view's context.
 */
package melrelor.links;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;

import java.util.Map;

public class AuthorLinkSpan extends ClickableSpan {
    private String url;
    private String authorId;
    /**
     * When false, a tap does nothing, although the span is still drawn in the link color.
     */
    private boolean enabled;

    public AuthorLinkSpan(String url, String authorId, boolean enabled) {
        this.url = url;
        this.authorId = authorId;
        this.enabled = enabled;
    }

    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(Color.parseColor("#FF4A90E2"));
        textPaint.setUnderlineText(false);
    }

    public void onClick(View view) {
        // Both checks must pass; otherwise the tap is ignored and nothing is logged.
        if (!TextUtils.isEmpty(this.url) && this.enabled) {
            Map hashMap = new NullMap(2);
            hashMap.put("authorId", this.authorId);
            hashMap.put("url", this.url);
            WDUT.trackClickEvent("lottery_type", hashMap);
            Nav.from(view.getContext()).toUri(this.url);
        }
    }
}
