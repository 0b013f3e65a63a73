package com.jalnelix.flutter.buyer_base.page;

import android.os.Bundle;

/**
 * The Flutter page activity for transparent routes: its window is translucent, so the page below
 * stays visible.
 */
public class WDBBriroZoTranslucentActivity extends WDBBriroZoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTranslucency.makeTranslucent(this);
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    public static class TranslucentActivityBuilder extends IntentBuilder<TranslucentActivityBuilder> {
        public TranslucentActivityBuilder() {
            super(WDBBriroZoTranslucentActivity.class);
        }
    }
}
