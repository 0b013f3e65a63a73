/*
 * Resolves the src of img tags in Html.fromHtml as drawable resource names. It looks in the app's
 * package first and then in the platform "android" package, and returns null when neither has the
 * name.
 */
package melrelor.html;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class ResourceImageGetter implements Html.ImageGetter {
    Context context;

    public ResourceImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        int id;

        // getIdentifier returns 0 when the name is not found, and the checks below rely on that.
        id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());

        if (id == 0) {
            id = context.getResources().getIdentifier(source, "drawable", "android");
        }

        if (id == 0) {
            return null;
        } else {
            Drawable d = context.getResources().getDrawable(id);
            // Bounds must be set for the drawable to show inside spanned text, and here it gets
            // its intrinsic size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    }
}
