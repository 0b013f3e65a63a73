package melrelor.holder2;

import android.view.View;

/**
 * Shared bits of the description rows: the gap above a row is its top padding, in dp.
 */
final class DescriptionHolders {

    private DescriptionHolders() {
    }

    static void applySpacing(View itemView, int spacingDp) {
        int top = Math.round(spacingDp * itemView.getResources().getDisplayMetrics().density);
        itemView.setPadding(itemView.getPaddingLeft(), top, itemView.getPaddingRight(), itemView.getPaddingBottom());
    }
}
