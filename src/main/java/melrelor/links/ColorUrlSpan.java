/*
 * A clickable span whose text color is given by the caller, drawn with no underline. When it is
 * enabled, a tap logs a url_click event with authorId and url and opens the url through Nav with
 * the application context. Unlike the other link spans, it does not check the url for emptiness
 * before logging and navigating.
 */
package melrelor.links;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;

import java.util.Map;

public class ColorUrlSpan extends ClickableSpan {
    String authorId;
    private int color;
    private boolean enabled;
    private String url;

    /**
     * color is a packed ARGB int applied directly to the paint.
     */
    public ColorUrlSpan(String url, int color, String authorId, boolean enabled) {
        this.url = url;
        this.color = color;
        this.authorId = authorId;
        this.enabled = enabled;
    }

    public void onClick(View view) {
        if (this.enabled) {
            Map hashMap = new NullMap(2);
            hashMap.put("authorId", this.authorId);
            hashMap.put("url", this.url);
            WDUT.trackClickEvent("url_click", hashMap);
            Nav.from(AppUtil.getAppContext()).toUri(this.url);
        }
    }

    public void updateDrawState(TextPaint textPaint) {
        // The default link styling runs first, then its color and underline are overridden.
        super.updateDrawState(textPaint);
        textPaint.setColor(this.color);
        textPaint.setUnderlineText(false);
    }
}
