/*
 * A clickable span that does nothing when tapped and only redraws its text in a fixed dark color
 * with no underline.
 */
package melrelor.links;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PlainTextSpan extends ClickableSpan {
    public void onClick(View view) {
    }

    public PlainTextSpan() {
    }

    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setUnderlineText(false);
    }
}
