/*
 * A clickable span for a tag, drawn in a fixed color with no underline. A tap with an empty url is
 * ignored. When the url is set and the span is enabled, it logs a tag click event with authorId
 * and tagName, then opens the url through Nav with the application context.
 */
package melrelor.links;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;

import java.util.Map;

public class TagLinkSpan extends ClickableSpan {
    private String authorId;
    private boolean enabled;
    private String tagName;
    private String url;

    public TagLinkSpan(String url, String authorId, String tagName, boolean enabled) {
        this.url = url;
        this.tagName = tagName;
        this.authorId = authorId;
        this.enabled = enabled;
    }

    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(Color.parseColor("#FF4A90E2"));
        textPaint.setUnderlineText(false);
    }

    public void onClick(View view) {
        // The empty-url check runs before the enabled check; either failing ends the tap silently.
        if (TextUtils.isEmpty(this.url)) {
            return;
        }
        if (this.enabled) {
            // This event records the tag name rather than the url.
            Map hashMap = new NullMap(2);
            hashMap.put("authorId", this.authorId);
            hashMap.put("tagName", this.tagName);
            WDUT.trackClickEvent("tag", hashMap);
            Nav.from(AppUtil.getAppContext()).toUri(this.url);
        }
    }
}
