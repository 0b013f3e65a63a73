package melrelor.extra;

import android.content.Context;

/**
 * Header and footer holders of AbsAdapterGroup; the same mapping as ExtraViewHelper.
 */
public class GroupExtraViewHelper extends ExtraViewHelper {

    public GroupExtraViewHelper(Context context) {
        super(context);
    }
}
