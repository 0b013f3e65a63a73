package melrelor.dialog;

import android.content.Context;

/**
 * The payment pages' selection dialog (see SelectionDialog), made by create.
 */
public class CachedMaterial extends SelectionDialog {

    /**
     * Told which way the selection dialog was left.
     */
    public interface BannerPagerAdapter {
        void onClick(SelectionDialog dialog);
    }

    public static CachedMaterial create(Context context) {
        return new CachedMaterial(context, themeOf(context));
    }

    public CachedMaterial(Context context, int theme) {
        super(context, theme);
    }
}
